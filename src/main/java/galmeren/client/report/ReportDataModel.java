/*
 * A table model over audit events fetched from the EventManager service through an MComProxy.
 * setFilter must be called first: it supplies the column names and the map that getData extends
 * with a time window before sending it. The result list replaces the rows on a background thread.
 * Each row is a StatObject whose names fill the first columns and whose values fill the rest.
 */
package galmeren.client.report;

import galmeren.common.MConstants;
import galmeren.common.StatObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

class ReportDataModel extends AbstractTableModel
{
  private String[] names = null;
  ArrayList eventListView = new ArrayList();
  private HashMap filter = null;
  /**
   * The default window is one hour in milliseconds, replaced by the filter's interval entry.
   */
  long timeInterval = 3600000l;

  public ReportDataModel()
  {
  }

  public void setFilter(HashMap filter)
  {
    // The comma-separated text entry must be present; its parts become the column headers.
    names = ( (String) filter.get("text")).split(",");
    String intervalstr = (String) filter.get("interval");
    if (intervalstr != null)
    {
      timeInterval = Long.parseLong(intervalstr);
    }
    this.filter = filter;
  }

  public void getData()
  {
    Thread invokeThread = new Thread()
    {
      public void run()
      {
        try
        {
          MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
          // The window ends at the current time and starts timeInterval earlier; both values are
          // written into the caller's filter map.
          filter.put("starttime", String.valueOf(System.currentTimeMillis() - timeInterval));
          filter.put("endtime", String.valueOf(System.currentTimeMillis()));
          String[] names =
              {
              "java.util.HashMap"};
          Object[] values =
              {
              filter};
          ArrayList re = (ArrayList) proxy.invoke("EventManager",
                                                  "auditEvent", values, names);
          proxy.close();
          eventListView.clear();
          eventListView.addAll(re);
          fireTableDataChanged();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        catch (MComProxyException e)
        {
          e.printStackTrace();
        }
      }
    };
    invokeThread.start();
  }

  public int getRowCount()
  {
    return eventListView.size();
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
    StatObject value = (StatObject) eventListView.get(row);
    if (column < value.names.length)
    {
      String namestr=value.names[column];
      if(getColumnName(column).equals("事件等级"))
      {
        // Priority text is stored 1-based, so "2" selects element 1 of EVENT_PRIORITY_TEXT.
        return MConstants.EVENT_PRIORITY_TEXT[Integer.parseInt(namestr)-1];
      }
      return namestr;
    }
    // Columns past the row's names index into values; with three names, column 4 reads values[1].
    return value.values[column - value.names.length];
  }
}
