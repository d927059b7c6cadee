/*
 * Table model that shows syslog records (MSyslog) in six columns: time, source host, priority,
 * facility, program and message. The first instance to find the priority map empty fetches the
 * priority, facility and program name-to-text lists through the "Local" MComProxy into static maps
 * shared by all instances. getValueAt then shows the text for a code when one is known and the raw
 * code otherwise. Rows are replaced wholesale with setRuleData, and cells are never written back.
 */
package galmeren.client.syslog;

import galmeren.common.MSyslog;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

class SyslogDataModel extends AbstractTableModel {
  public static int syslognum = 50;
  private SimpleDateFormat timeformatter = new SimpleDateFormat(
      "yyyyMMdd HH:mm:ss");
  

  private static HashMap prioritiesMap = new HashMap();
  private static HashMap facilitiesMap = new HashMap();
  private static HashMap programsMap = new HashMap();

  public SyslogDataModel() {
    // The fetch runs only while prioritiesMap is empty, so after a failed or empty fetch the next
    // instance tries again.
    if (prioritiesMap.isEmpty()) {
      MComProxy proxy = null;
      try {
        proxy = MComProxyConnector.lookupMComProxy("Local");

        ArrayList priorities = (ArrayList) proxy.invoke("SyslogHandleConfig",
            "getSyslogPriorityType", null, null);
        ArrayList facilities = (ArrayList) proxy.invoke("SyslogHandleConfig",
            "getSyslogFacilityType", null, null);
        ArrayList programs = (ArrayList) proxy.invoke("SyslogHandleConfig",
            "getSyslogProgramType", null, null);

        proxy.close();

        // Each element carries a Name code and a Text label; the code becomes the key.
        Iterator ilist = priorities.iterator();
        while (ilist.hasNext()) {
          HashMap element = (HashMap) ilist.next();
          prioritiesMap.put(element.get("Name"), element.get("Text"));
        }
        ilist = facilities.iterator();
        while (ilist.hasNext()) {
          HashMap element = (HashMap) ilist.next();
          facilitiesMap.put(element.get("Name"), element.get("Text"));
        }
        ilist = programs.iterator();
        while (ilist.hasNext()) {
          HashMap element = (HashMap) ilist.next();
          programsMap.put(element.get("Name"), element.get("Text"));
        }
      }
      catch (MComProxyException e0) {
        e0.printStackTrace();
      }
      catch (IOException e2) {
        e2.printStackTrace();
      }
      finally {
        // The finally block passes the proxy to MComProxyConnector.close also when an invoke call
        // throws; proxy is still null if the lookup failed.
        MComProxyConnector.close(proxy);
      }
    }

  }

  private final String[] names = {"时间", "日志源IP",  "等级", "来源", "程序", "日志内容"};

  private ArrayList tableList = new ArrayList();

  public void setRuleData(ArrayList list) {
    tableList.clear();
    // Copies the caller's entries, so later changes to the passed list do not change the rows.
    tableList.addAll(list);
  }

  public ArrayList getRuleData() {
    return tableList;
  }

  public int getRowCount() {
    return tableList.size();
  }

  public int getColumnCount() {
    return names.length;
  }

  public String getColumnName(int column) {
    return names[column];
  }
  public Object getValueAt(int row, int column) {
    if (tableList.isEmpty()) {
      return "";
    }
      MSyslog val = (MSyslog) tableList.get(row);
      if (val == null)
        return "";
      // The timestamp is taken as milliseconds and formatted with the yyyyMMdd HH:mm:ss pattern.
      if (column == 0)
        return timeformatter.format(new Date(val.timestamp));
      else if (column == 1)
        return val.host;
      else if (column == 2) {
        // Priority is a number turned into a string key: priority 3 looks up "3", and "3" itself
        // is shown when the map has no text for it.
        String valstr=String.valueOf(val.priority);
        String valtext=(String)prioritiesMap.get(valstr);
        if(valtext==null)
          return valstr;
        else
          return valtext;
      }
      else if (column == 3){
        String valstr=String.valueOf(val.facility);
        String valtext=(String)facilitiesMap.get(valstr);
        if(valtext==null)
          return valstr;
        else
          return valtext;
      }
      else if (column == 4){
        String valstr=val.processName;
        String valtext=(String)programsMap.get(valstr);
        if(valtext==null)
          return valstr;
        else
          return valtext;
      }

      else if (column == 5)
        return val.message;
      else
        return "";
  }

  /**
   * Cell edits are ignored; rows change only through setRuleData or the list returned by
   * getRuleData.
   */
  public void setValueAt(Object val, int row, int col) {}

}
