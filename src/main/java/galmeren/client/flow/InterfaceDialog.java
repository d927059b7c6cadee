/*
 * Shows a modal dialog that asks the SnmpInterface component for a device's interfaces, using a
 * task's IP and read community, and lists each interface as a check box. Call showInterfaces
 * first, and open the dialog only when it returns true. After the dialog closes,
 * getSelectedInterface gives the checked interface indexes joined by semicolons. It gives null
 * when the dialog was cancelled or nothing was checked.
 */
package galmeren.client.flow;

import galmeren.client.ui.PluginDialog;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InterfaceDialog extends PluginDialog {
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel portList = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  /**
   * IP, commGet and indexStr are filled by showInterfaces and the OK and Cancel handlers, never by
   * the constructor.
   */
  private String IP = null;
  private String commGet = null;
  private String indexStr = null;

  public InterfaceDialog() throws HeadlessException {
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setSize(400,300);
    this.setTitle("接口信息");
    this.setModal(true);
    jPanel1.setPreferredSize(new Dimension(10, 50));
    jPanel2.setLayout(borderLayout1);
    okButton.setMnemonic('O');
    okButton.setText("确定(O)");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setMnemonic('C');
    cancelButton.setText("取消(C)");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(okButton, null);
    jPanel1.add(cancelButton, null);
    getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(portList, null);
  }

  /**
   * Returns false for an empty list or a proxy or I/O error, so the caller can skip showing the
   * dialog. Each list element is a String array with the interface index at position 0 and its
   * description at position 1. The finally block closes the proxy on every path, including the
   * errors.
   */
  public boolean showInterfaces(Map task) {
    this.IP = (String)task.get("IP");
    this.commGet = (String)task.get("CommunityGet");
    HashMap en = new HashMap();
    en.put("SnmpCommunityGet",commGet);
    ArrayList interfaces = null;
    MComProxy mcp = null;
    try {
      mcp = MComProxyConnector.lookupMComProxy("Local");
      String[] names = new String[] {"java.lang.String","java.util.HashMap"};
      Object[] values = new Object[] {IP,en};
      interfaces = (ArrayList)mcp.invoke("SnmpInterface","getSnmpInterfaces",values,names);
      mcp.close();
      if (interfaces.isEmpty()) return false;
      // Clears check boxes from any earlier call so that repeated calls do not pile up.
      portList.removeAll();
      // 至少按10行布局
      int port = 10;
      // For example, 3 interfaces still give a 10-row grid with 7 empty rows, while 15 interfaces
      // give 15 rows.
      if (interfaces.size() > port) port = interfaces.size();
      portList.setLayout(new GridLayout(port,1));
      Iterator iinterfaces = interfaces.iterator();
      while (iinterfaces.hasNext()) {
        String[] portstr = (String[])iinterfaces.next();
        JCheckBox check = new JCheckBox();
        check.setPreferredSize(new Dimension(360,20));
        // The action command stores the interface index, which the OK handler reads back.
        check.setActionCommand(portstr[0]);
        check.setText("索引：" + portstr[0] + "  描述：" + portstr[1]);
        portList.add(check);
      }
      return true;
    } catch (MComProxyException e) {
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    } finally {
      MComProxyConnector.close(mcp);
    }
  }

  public String getSelectedInterface() {
    return indexStr;
  }

  void okButton_actionPerformed(ActionEvent e) {
    // 所选接口索引以分号连接, afresh each time the dialog is confirmed
    indexStr = null;
    // Only check boxes are added to portList, so every component can be cast. For example,
    // checking the boxes for indexes 2 and 5 gives "2;5".
    for (int i=0; i<portList.getComponentCount(); i++) {
      JCheckBox interBox = (JCheckBox)portList.getComponent(i);
      if (interBox.isSelected()) {
        if (indexStr == null) {
          indexStr = interBox.getActionCommand();
        }
        else {
          indexStr = indexStr + ";" + interBox.getActionCommand();
        }
      }
    }
    this.dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    // Clearing the result makes a cancelled dialog look the same as one with nothing checked.
    indexStr = null;
    this.dispose();
  }
}
