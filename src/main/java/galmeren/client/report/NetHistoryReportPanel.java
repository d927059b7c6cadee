/*
 * Splits the view into two CommonReportPanels, named longdevicestatus on the left and longalert on
 * the right, and passes initPanel and updatePanel on to both.
 */
package galmeren.client.report;

import galmeren.client.ui.PluginPanel;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JSplitPane;

/**
 * 历史数据报表
 */
public class NetHistoryReportPanel
    extends PluginPanel
{
  private CommonReportPanel devicePanel = new CommonReportPanel();
  private CommonReportPanel eventPanel = new CommonReportPanel();

  public NetHistoryReportPanel()
  {
  }

  public void initPanel()
  {
    devicePanel.setName("longdevicestatus");
    eventPanel.setName("longalert");

    JSplitPane spanel = new JSplitPane();

    // The divider starts at three eighths of the screen width, which is 720 pixels on a 1920-pixel
    // screen.
    int locate = Toolkit.getDefaultToolkit().getScreenSize().width * 3 / 8;
    spanel.setDividerLocation(locate);
    spanel.setDividerSize(5);

    spanel.setLeftComponent(devicePanel);
    spanel.setRightComponent(eventPanel);

    this.setLayout(new BorderLayout());
    this.add(spanel);

    // The children are set up only after their names are set and they have been placed in the
    // split pane.
    devicePanel.initPanel();
    eventPanel.initPanel();
  }

  public void updatePanel()
  {
    devicePanel.updatePanel();
    eventPanel.updatePanel();
  }
}
