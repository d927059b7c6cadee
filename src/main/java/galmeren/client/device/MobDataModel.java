/*
 * Holds a list of managed device objects and shows a filtered, sortable subset of them as a
 * five-column Swing table. setMObjectList fills both the full list mobList and the visible list
 * selectList. selectMObject rebuilds selectList from mobList, and sortSelectList reorders it.
 * Every row read goes through selectList. Type descriptions come from the devicetype map, which is
 * read from MGlobal once at construction.
 */
package galmeren.client.device;

import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.common.MObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

class MobDataModel extends AbstractTableModel
{
  /**
   * Column headers in display order; sortSelectList maps each header to the MObject key that its
   * column shows.
   */
  final String[] names = {"名称", "管理IP", "设备型号", "状态",
                          "描述"};
  private ArrayList mobList = new ArrayList();
  private SortComparator scomparator = new SortComparator();
  private ArrayList selectList = new ArrayList();
  private Map typemap;

  public MobDataModel()
  {
    typemap = (Map)MGlobal.get("devicetype");
  }

  public ArrayList getSelectList()
  {
    return this.selectList;
  }

  /**
   * Turns a header into its key (Name, IP, Type, Status, Description); any other text reaches the
   * comparator unchanged. flag is negated after each sort, so a repeated call runs with the
   * opposite flag value.
   */
  public void sortSelectList(String name)
  {
    if(name.equals("名称"))
      name = "Name";
    else if(name.equals("管理IP"))
      name = "IP";
    else if(name.equals("设备型号"))
      name = "Type";
    else if(name.equals("状态"))
      name = "Status";
    else if(name.equals("描述"))
      name = "Description";

    scomparator.name = name;
    Collections.sort(selectList, scomparator);
    scomparator.flag *= -1;
    fireTableDataChanged();
  }

  public void setMObjectList(List mobs)
  {
    mobList.clear();
    mobList.addAll(mobs);
    selectList.clear();
    selectList.addAll(mobs);
  }

  public void selectMObject(String name, String type)
  {
    selectList.clear();
    //在name和type都为空的情况下，则显示全部列表
    if(name.equals("")&&type.equals(""))
    {
      selectList.addAll(mobList);
      return;
    }
    name = name.toLowerCase();
    type = type.toLowerCase();
    Iterator ilist = mobList.iterator();
    while(ilist.hasNext())
    {
      MObject mob = (MObject)ilist.next();
      String namestr = (String)mob.get("Name");
      String ipstr = (String)mob.get("IP");
      String typestr = (String)mob.get("Type");
      if(name.equals(""))
      {
        if(typestr.toLowerCase().startsWith(type))
          selectList.add(mob);
      }
      else if(type.equals(""))
      {
        if(namestr.toLowerCase().startsWith(name)||ipstr.equals(name))
          selectList.add(mob);
      }
      else
      {
        if(typestr.toLowerCase().startsWith(type)&&
           (namestr.toLowerCase().startsWith(name)||ipstr.equals(name)))
          selectList.add(mob);
      }
    }
  }

  /**
   * Returns null, rather than throwing, for an index outside selectList.
   */
  public MObject getMObject(int index)
  {
    if(index<selectList.size()&&index>=0)
      return (MObject)selectList.get(index);
    return null;
  }

  public int getRowCount()
  {
    return selectList.size();
  }

  public int getColumnCount()
  {
    return names.length;
  }

  public String getColumnName(int column)
  {
    return names[column];
  }

  public Object getValueAt(int row, int column)
  {
    if(selectList.isEmpty())
      return "";
    Map mob = (Map)selectList.get(row);
    if(column==0)
      return (String)mob.get("Name");
    else if(column==1)
      return (String)mob.get("IP");
    else if(column==2)
    {
      // Shows the Description of the device's MObjectType, found by its Type value in the
      // devicetype map.
      MObjectType mtype = (MObjectType)typemap.get(mob.get("Type"));
      return (String)mtype.get("Description");
    }
    else if(column==3)
    {
      // Only status codes 1, 0, 2 and 4 have labels; any other code gives an empty cell.
      Integer status = (Integer)mob.get("Status");
      if(status.intValue()==1)
        return "正常";
      else if(status.intValue()==0)
        return "不响应";
      else if(status.intValue()==2)
        return "停止";
      else if(status.intValue()==4)
        return "不活动";
      else
        return "";
    }
    else if(column==4)
      return (String)mob.get("Description");
    else
      return "";
  }

  /**
   * Edits are ignored, so the table never changes the model.
   */
  public void setValueAt(Object val, int row, int col)
  {
    return;
  }
}
