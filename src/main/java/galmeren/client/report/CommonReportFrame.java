/*
 * Shows an HTML report page in a read-only pane inside a plugin frame, with a toolbar button that
 * opens ConfigDialog. Each setVisible call reloads the page from the file path in the second
 * ';'-separated field of the frame's command string. Activating a link turns the link's
 * description into a key/value map and opens a WaitDialog with it, so the page's links carry the
 * report settings.
 */
package galmeren.client.report;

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


public class CommonReportFrame extends PluginInternalFrame {
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JEditorPane reportPane = new JEditorPane();
  JButton configButton = new JButton();

  public CommonReportFrame() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {

    reportPane.setEditable(false);
    reportPane.setContentType("text/html");
    // Only ACTIVATED events lead to a report; the listener also receives ENTERED and EXITED
    // events, which reportPane_hyperlinkUpdate ignores.
    reportPane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        reportPane_hyperlinkUpdate(e);
      }
    });
        
    ImageIcon imageconfig = new ImageIcon(getClass().getResource("config.gif"));
    
    JToolBar toolbar = new JToolBar();
    
    configButton.setMnemonic('C');
    configButton.setIcon(imageconfig);
    configButton.setText("设置(C)");
    configButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        configButton_actionPerformed(e);
      }
    });
    this.getContentPane().add(toolbar, BorderLayout.NORTH);
    toolbar.add(configButton, null);
    this.getContentPane().add(jScrollPane1,  BorderLayout.CENTER);
    this.jScrollPane1.getViewport().add(reportPane, null);
  }

  public void setVisible(boolean isVisible)
  {
    try {
      // For a command such as 'x;report/a.htm' the page is read from report/a.htm. Any failure is
      // printed and the frame is still shown or hidden as asked. The page reloads on every call,
      // including setVisible(false).
      String strs[] = getCommand().split(";");
      File hfile=new File(strs[1]);
      reportPane.setPage(hfile.toURL());
    }catch(Exception e) {
      e.printStackTrace();
    }
    super.setVisible(isVisible);
  }

  void reportPane_hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
      // The first five characters of the description are dropped, so a link written as
      // 'show:a=1&b=2' yields the filter 'a=1&b=2'.
      showSyslogReport(e.getDescription().substring(5));
    }
  }

  public void showSyslogReport(String filter) {
    HashMap filtermap = new HashMap();
    String filters[] = filter.split("&");
    for(int i=0;i<filters.length;i++) {
      // Splitting at the first '=' keeps any later '=' in the value, so 'format=A=B' maps format
      // to 'A=B'. Pieces without '=' are skipped, and a repeated key keeps its last value.
      int start = filters[i].indexOf("=");
      if (start>-1) {
        filtermap.put(filters[i].substring(0,start)
                      ,filters[i].substring(start+1,filters[i].length()));
      }
    }
    WaitDialog dialog = new WaitDialog(filtermap);
    dialog.setVisible(true);
  }

  void configButton_actionPerformed(ActionEvent e) {
    ConfigDialog dialog = new ConfigDialog();
    dialog.setVisible(true);
  }


}
