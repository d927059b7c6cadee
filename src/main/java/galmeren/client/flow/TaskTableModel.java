/*
 * Shows one collect task with OID, threshold and grade fields as a fixed two-column property
 * sheet: column 0 is a label and column 1 the value from the task map. It has the same contract as
 * ServiceTaskTableModel: a null task yields no rows, and the owner sets the map and fires
 * refreshes. Some rows turn codes into labels rather than showing the raw value.
 */
package galmeren.client.flow;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

class TaskTableModel extends AbstractTableModel 
{
    private String names[] = {
            " ", " "
    };

    private Map task = null;
    
    public void setTask(Map task )
    {
        this.task = task;
    }
    
    public Map getTask()
    {
        return task;
    }

    public int getRowCount() {
        if ( task == null ) return 0;        
        // Thirteen rows, one per case 0 to 12 in getValueAt.
        return 13;
    }

    public int getColumnCount() {
        return names.length;
    }

    public String getColumnName(int column) {
        return names[column];
    }

    public Object getValueAt(int row, int column) {     
        switch( row )
        {
        case 0: 
            if( column == 0 ) return "名称";
            else return task.get("Name");            
        case 1:
            if( column == 0 ) return "状态";
            else 
            {
                if( task.get("Enable").equals("true") ) return "启动";
                else return "停止";
            }            
            
        case 2:
            if( column == 0 ) return "管理对象IP地址";
            else return task.get("IP");
            
        case 3:
            if( column == 0 ) return "管理端口";
            else return task.get("Port");
            
        case 4:
            if( column == 0 ) return "监控OID";
            else return task.get("Oid");
            
        case 5:
            if( column == 0 ) return "接口索引";
            else return task.get("IfIndex");
        case 6:
            if( column == 0 ) return "采样间隔";
            else return task.get("CollectInterval");
        case 7:
            if( column == 0 ) return "数据类型";
            else 
            {
                // "1" and "2" map to their own labels; any other "ValueType" falls through to the
                // third label.
                if( task.get("ValueType").equals("1")) return "绝对值";
                else if(task.get("ValueType").equals("2")) return "差值";
                else return "速率";
            }
        case 8:
            if( column == 0 ) return "数据基准值";
            else return task.get("ValueBase");
            
        case 9:
            if( column == 0 ) return "上升阈值";
            else return task.get("UpThreshold");
            
        case 10:
            if( column == 0 ) return "上升阈值告警等级";
            else{
                // An empty threshold leaves its grade cell blank, so the grade is read only when a
                // threshold is set.
                if( task.get("UpThreshold").equals("") ) return "";
                String grade = (String)task.get("UpGrade");
                // The grade is 1-based, so an "UpGrade" of "2" shows AlertGradeLabel[1].
                return FlowConfigFrame.AlertGradeLabel[(Integer.parseInt(grade)-1)];
            }
        case 11:
            if( column == 0 ) return "下降阈值";
            else return task.get("DownThreshold");
            
        case 12:
            if( column == 0 ) return "下降阈值告警等级";
            else{
                // Same rule as the rising threshold, but driven by "DownThreshold" and
                // "DownGrade".
                if( task.get("DownThreshold").equals("") ) return "";
                String grade = (String)task.get("DownGrade");
                return FlowConfigFrame.AlertGradeLabel[(Integer.parseInt(grade)-1)];
            }           
        default: return "";
        }
        
    }

}
