package galmeren.client.device;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of the ARP table as ArpTableFrame walks it: each row is the list of {OID, value} pairs
 * of the columns ipNetToMediaIfIndex to ipNetToMediaType.
 */
class ArpDataModel extends AbstractTableModel
{
  final String[] names = {"接口索引", "物理地址", "IP地址", "类型"};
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
    return RouteDataModel.cellValue(tableList, row, col);
  }
}
