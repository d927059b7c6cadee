/*
 * Uses the same split layout as the history report, with the left panel named devicestatus and the
 * right one named alert; initPanel builds it and updatePanel refreshes both halves.
 */
package galmeren.client.report;

import galmeren.client.ui.PluginPanel;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JSplitPane;

public class NetworkReportPanel
    extends PluginPanel
{
  private CommonReportPanel devicePanel = new CommonReportPanel();
  private CommonReportPanel eventPanel = new CommonReportPanel();

  public NetworkReportPanel()
  {
  }

  public void initPanel()
  {
    devicePanel.setName("devicestatus");
    eventPanel.setName("alert");

    JSplitPane spanel = new JSplitPane();

    // Integer arithmetic truncates: a 1366-pixel screen gives 4098 / 8 = 512.
    int locate = Toolkit.getDefaultToolkit().getScreenSize().width * 3 / 8;
    spanel.setDividerLocation(locate);
    spanel.setDividerSize(5);

    spanel.setLeftComponent(devicePanel);
    spanel.setRightComponent(eventPanel);

    this.setLayout(new BorderLayout());
    this.add(spanel);

    devicePanel.initPanel();
    eventPanel.initPanel();
  }

  public void updatePanel()
  {
    devicePanel.updatePanel();
    eventPanel.updatePanel();
  }
}
