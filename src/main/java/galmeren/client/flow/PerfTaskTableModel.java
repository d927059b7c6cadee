/*
 * Shows one task map as a two-column property table with blank headers: column 0 holds a fixed
 * label and column 1 the task's value. It has 12 rows while a task is set and none otherwise, so
 * getValueAt runs only when a task exists. Coded fields such as Enable, ValueType and the alert
 * grades are turned into readable words.
 */
package galmeren.client.flow;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

class PerfTaskTableModel extends AbstractTableModel {
    
  private String[] names = {" "," "};
  private Map task = null;

  //设置任务
  public void setTask(Map task) {
    this.task = task;
  }

  //返回任务
  public Map getTask() {
    return task;
  }

  //返回行数
  public int getRowCount() {
    // The fixed 12 matches cases 0 to 11 in getValueAt.
    if (task == null) return 0;
    else return 12;
  }

  //返回列数
  public int getColumnCount() {
    return names.length;
  }

  //返回列标题
  public String getColumnName(int column) {
    return names[column];
  }

  //返回某一格内的数据
  public Object getValueAt(int row,int column) {
    switch (row) {
      case 0:
        if (column == 0) return "名称";
        else return task.get("Name");
      case 1:
        if (column == 0) return "状态";
        else {
          // Only the exact string "true" shows as started; any other value shows as stopped.
          if (task.get("Enable").equals("true")) return "启动";
          else return "停止";
        }
      case 2:
        if (column == 0) return "管理对象IP地址";
        else return task.get("IP");
      case 3:
        if (column == 0) return "管理端口";
        else return task.get("Port");
      case 4:
        if (column == 0) return "监控OID";
        else return task.get("Oid");
      case 5:
        if (column == 0) return "采样间隔";
        else return task.get("CollectInterval");
      case 6:
        if (column == 0) return "数据类型";
        else {
          // "1" shows as absolute and "2" as difference; every other value falls through to rate.
          if (task.get("ValueType").equals("1")) return "绝对值";
          else if (task.get("ValueType").equals("2")) return "差值";
          else return "速率";
        }
      case 7:
        if (column == 0) return "数据基准值";
        else return task.get("ValueBase");
      case 8:
        if (column == 0) return "上升阈值";
        else return task.get("UpThreshold");
      case 9:
        if (column == 0) return "上升阈值告警等级";
        else if (task.get("UpThreshold").equals("")) return "";
        else {
          String grade = (String)task.get("UpGrade");
          return FlowConfigFrame.AlertGradeLabel[Integer.parseInt(grade) - 1];
        }
      case 10:
        if (column == 0) return "下降阈值";
        else return task.get("DownThreshold");
      case 11:
        if (column == 0) return "下降阈值告警等级";
        else if (task.get("DownThreshold").equals("")) return "";
        else {
          String grade = (String)task.get("DownGrade");
          return FlowConfigFrame.AlertGradeLabel[Integer.parseInt(grade) - 1];
        }
      // Not reached while the row count stays at 12.
      default:
        return "";
    }
  }
}
