package galmeren.client.device;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of the route table as RouteTableFrame walks it: each row is the list of {OID, value}
 * pairs of the columns ipRouteDest to ipRouteMask.
 */
class RouteDataModel extends AbstractTableModel
{
  final String[] names = {"目的地址", "接口索引", "度量1", "度量2", "度量3", "度量4",
                          "下一跳", "路由类型", "路由协议", "路由时间", "子网掩码"};
  ArrayList tableList = new ArrayList();

  public int getColumnCount()
  {
    return names.length;
  }

  public int getRowCount()
  {
    return tableList.size();
  }

  public String getColumnName(int col)
  {
    return names[col];
  }

  public Object getValueAt(int row, int col)
  {
    return cellValue(tableList, row, col);
  }

  /**
   * The value of a walked cell; blank for a row that is not there.
   */
  static Object cellValue(List rows, int row, int col)
  {
    if(row >= rows.size())
      return "";
    String[] cell = (String[])((List)rows.get(row)).get(col);
    return cell.length > 1 ? cell[1] : "";
  }
}
