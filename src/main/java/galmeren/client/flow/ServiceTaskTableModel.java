/*
 * Shows one service task as a fixed two-column property sheet: column 0 holds a row label and
 * column 1 the matching value from the task map. A null task produces an empty table.
 * ServiceConfigFrame sets the map and fires the refresh.
 */
package galmeren.client.flow;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

class ServiceTaskTableModel extends AbstractTableModel 
{
    /**
     * Both headers are a single space, so the header row shows no text while the column count
     * stays 2.
     */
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

    /**
     * Eleven rows, one per case 0 to 10 in getValueAt.
     */
    public int getRowCount() {
        if ( task == null ) return 0;        
        return 11;
    }

    public int getColumnCount() {
        return names.length;
    }

    public String getColumnName(int column) {
        return names[column];
    }

    /**
     * Column 1 expects the map to hold each key it reads; the status and alert rows call equals on
     * their values, so these keys must be present.
     */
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
                // Any "Enable" value other than "true" is shown as the stopped label.
                if( task.get("Enable").equals("true") ) return "启动";
                else return "停止";
            }            
            
        case 2:
            if( column == 0 ) return "管理对象IP地址";
            else return task.get("IP");
            
        case 3:
            if( column == 0 ) return "应用服务名称";
            else return task.get("ServiceType");
            
        case 4:
            if( column == 0 ) return "应用服务端口";
            else return task.get("ServicePort");
            
        case 5:
            if( column == 0 ) return "采样间隔";
            else return task.get("CollectInterval");
        case 6:
            if( column == 0 ) return "超时（秒）";
            else return task.get("ServiceTimeOut");
        case 7:
            if( column == 0 ) return "监控协议";
            else return task.get("Protocol");
        case 8:
            if( column == 0 ) return "重试次数";
            else return task.get("ServiceRetry");
        case 9:
            if( column == 0 ) return "数据保存时间（天）";
            else return task.get("SaveTime");
            
        case 10:
            if( column == 0 ) return "告警等级";
            else{
                // An empty grade shows a blank cell. Otherwise the grade is a 1-based number, so
                // "1" picks AlertGradeLabel[0] and "3" picks AlertGradeLabel[2].
                if( task.get("AlertGrade").equals("") ) return "";
                String grade = (String)task.get("AlertGrade");
                return FlowConfigFrame.AlertGradeLabel[(Integer.parseInt(grade)-1)];
            }
      
        default: return "";
        }
        
    }

}
