/*
 * Internal frame that shows the local page report/syslogreport.htm read-only and turns a clicked
 * link into a filter map for a report wait dialog. A toolbar button opens ReportConfigDialog to
 * set the default time range.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginInternalFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ReportConfigFrame extends PluginInternalFrame {
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JEditorPane reportPane = new JEditorPane();
  JButton configButton = new JButton();

  public ReportConfigFrame() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setTitle("日志审计");
    reportPane.setEditable(false);
    reportPane.setContentType("text/html");
    reportPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        reportPane_hyperlinkUpdate(e);
      }
    });

    ImageIcon imageconfig = new ImageIcon(getClass().getResource("config.gif"));
    JToolBar toolbar = new JToolBar();
    configButton.setMnemonic('C');
    configButton.setIcon(imageconfig);
    configButton.setText("设置(C)");
    configButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        configButton_actionPerformed(e);
      }
    });
    this.getContentPane().add(toolbar, BorderLayout.NORTH);
    toolbar.add(configButton, null);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(reportPane, null);

    // The path is relative, so it resolves against the process's working directory.
    File hfile = new File("report/syslogreport.htm");
    reportPane.setPage(hfile.toURL());
  }

  void reportPane_hyperlinkUpdate(HyperlinkEvent e) {
    // Only ACTIVATED (clicked) events act, so hover events are ignored. The first five characters
    // of the link's description are dropped and the rest is used as the filter string.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      showSyslogReport(e.getDescription().substring(5));
  }

  /**
   * Splits on & into pairs and cuts each at its first =. For example "a=1&b&c=x=y" gives a→"1" and
   * c→"x=y"; "b" has no = and is skipped, and a repeated key keeps its last value.
   */
  public void showSyslogReport(String filter){
    HashMap filtermap = new HashMap();
    String[] filters = filter.split("&");
    for(int i = 0; i < filters.length; i++){
      int start = filters[i].indexOf("=");
      if(start>-1){
        filtermap.put(filters[i].substring(0, start),
                      filters[i].substring(start+1, filters[i].length()));
      }
    }
    ReportWaitDialog dialog = new ReportWaitDialog(filtermap);
    dialog.setVisible(true);
  }

  void configButton_actionPerformed(ActionEvent e) {
    ReportConfigDialog dialog = new ReportConfigDialog();
    dialog.setVisible(true);
  }
}
