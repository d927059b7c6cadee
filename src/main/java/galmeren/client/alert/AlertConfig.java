/*
 * Edits the alert notification settings of each alert grade in an internal frame. The constructor
 * builds the form and then loads every grade into conf with one getAlertConf call to the
 * AlertNotifyEngin service. Selecting a grade copies its entry into the form, Apply validates the
 * form and writes it back into that entry, and OK sends the whole conf with setAlertConf. Nothing
 * reaches the service before OK. Flags are stored as the strings "true" and "false".
 */
package galmeren.client.alert;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MConstants;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AlertConfig extends PluginInternalFrame {
  private JPanel jPanel1 = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanel2 = new JPanel();
  private JPanel jPanel3 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JList gradeList = new JList();
  private JPanel jPanel4 = new JPanel();
  private TitledBorder titledBorder2;
  private JCheckBox consoleNotify = new JCheckBox();
  private JCheckBox wmsgNotify = new JCheckBox();
  private JCheckBox mailNotify = new JCheckBox();
  private JLabel jLabel1 = new JLabel();
  private JTextField smtpAddr = new JTextField();
  private JLabel jLabel2 = new JLabel();
  private JLabel jLabel3 = new JLabel();
  private JTextField userName = new JTextField();
  private JPasswordField userPass = new JPasswordField();
  private JLabel jLabel4 = new JLabel();
  private JTextField wmsgAddr = new JTextField();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  /**
   * All grades as loaded: Integer key i+1 belongs to list row i. Each value is a Map with keys
   * such as Name, ConsoleNotify, MsgNotify, MailNotify, IsAuth and the address and credential
   * strings. Apply changes these Maps in place.
   */
  private Map conf = null;
  private JButton applyButton = new JButton();
  private JButton resetButton = new JButton();
  private TitledBorder titledBorder1;
  JLabel jLabel5 = new JLabel();
  JTextField userMail = new JTextField();
  JCheckBox authCheckBox = new JCheckBox();

  public AlertConfig() {
    // The form must exist before initAlertConfig, which fills gradeList and may disable okButton.
    // Any exception from building or loading is printed, and the frame is left as far as it got.
    try {
      jbInit();
      initAlertConfig();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Every panel except jPanel1 uses a null layout, so each control is placed only by its setBounds
   * rectangle. jPanel2 gets a preferred width of 150 to hold the grade list on the west side.
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("告警等级");
    this.setTitle("事件配置");
    this.setSize(new Dimension(520, 480));
    titledBorder2 = new TitledBorder("告警通知方式");
    jPanel1.setLayout(borderLayout1);
    jPanel2.setPreferredSize(new Dimension(150, 150));
    jPanel2.setLayout(null);
    jScrollPane1.setBorder(titledBorder1);
    jScrollPane1.setBounds(new Rectangle(11, 15, 139, 380));
    jPanel3.setLayout(null);
    jPanel4.setBorder(titledBorder2);
    jPanel4.setBounds(new Rectangle(9, 15, 335, 383));
    jPanel4.setLayout(null);
    consoleNotify.setText("控制台实时告警");
    consoleNotify.setBounds(new Rectangle(16, 31, 240, 24));
    wmsgNotify.setText("MS Windows 消息");
    wmsgNotify.setBounds(new Rectangle(16, 64, 226, 24));
    mailNotify.setActionCommand("");
    mailNotify.setText("邮件通知");
    mailNotify.setBounds(new Rectangle(17, 135, 261, 24));
    jLabel1.setText("SMTP服务地址");
    jLabel1.setBounds(new Rectangle(29, 171, 98, 16));
    smtpAddr.setText("");
    smtpAddr.setBounds(new Rectangle(132, 166, 177, 26));
    jLabel2.setText("用户邮箱");
    jLabel2.setBounds(new Rectangle(29, 199, 94, 21));
    jLabel3.setText("认证密码");
    jLabel3.setBounds(new Rectangle(27, 299, 92, 25));
    // The credential fields start disabled. They are enabled only by the authentication checkbox
    // or by showing a grade whose IsAuth is "true".
    userName.setEnabled(false);
    userName.setText("");
    userName.setBounds(new Rectangle(132, 268, 177, 26));
    userPass.setEnabled(false);
    userPass.setEditable(true);
    userPass.setText("");
    userPass.setBounds(new Rectangle(132, 302, 177, 26));
    jLabel4.setText("接收地址");
    jLabel4.setBounds(new Rectangle(31, 100, 88, 23));
    wmsgAddr.setBounds(new Rectangle(131, 102, 177, 26));
    wmsgAddr.setText("");
    okButton.setBounds(new Rectangle(11, 410, 92, 26));
    okButton.setMnemonic('O');
    okButton.setText("确定(O)");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setBounds(new Rectangle(122, 410, 92, 26));
    cancelButton.setMnemonic('C');
    cancelButton.setText("取消(C)");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    // Each selection change reloads the form from conf, so form edits that were not applied are
    // lost when another grade is selected.
    gradeList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        gradeList_valueChanged(e);
      }
    });
    applyButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyButton_actionPerformed(e);
      }
    });
    applyButton.setText("应用(A)");
    applyButton.setMnemonic('A');
    // Apply and Reset are placed inside the notification panel; OK and Cancel are placed in the
    // outer panel below it.
    applyButton.setBounds(new Rectangle(50, 340, 92, 26));
    resetButton.setBounds(new Rectangle(178, 340, 92, 26));
    resetButton.setMnemonic('R');
    resetButton.setText("重置(R)");
    resetButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        resetButton_actionPerformed(e);
      }
    });
    gradeList.setBorder(BorderFactory.createEtchedBorder());
    jLabel5.setText("认证用户");
    jLabel5.setBounds(new Rectangle(29, 267, 59, 24));
    userMail.setText("");
    userMail.setBounds(new Rectangle(132, 201, 177, 26));
    authCheckBox.setText("SMTP服务器需要认证");
    authCheckBox.setBounds(new Rectangle(29, 240, 183, 16));
    authCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        authCheckBox_actionPerformed(e);
      }
    });
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, BorderLayout.WEST);
    jPanel2.add(jScrollPane1, null);
    jScrollPane1.getViewport().add(gradeList, null);
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jPanel4, null);
    jPanel4.add(smtpAddr, null);
    jPanel4.add(consoleNotify, null);
    jPanel4.add(wmsgNotify, null);
    jPanel4.add(jLabel4, null);
    jPanel4.add(wmsgAddr, null);
    jPanel4.add(mailNotify, null);
    jPanel4.add(jLabel1, null);
    jPanel4.add(userName, null);
    jPanel4.add(jLabel5, null);
    jPanel4.add(jLabel2, null);
    jPanel4.add(userMail, null);
    jPanel4.add(authCheckBox, null);
    jPanel4.add(jLabel3, null);
    jPanel4.add(userPass, null);
    jPanel4.add(applyButton, null);
    jPanel4.add(resetButton, null);
    jPanel3.add(cancelButton, null);
    jPanel3.add(okButton, null);
  }

  private void initAlertConfig() {
    try {
      MComProxy client = MComProxyConnector.lookupMComProxy("Local");
      // Called with no argument values or type names.
      conf = (Map)client.invoke("AlertNotifyEngin","getAlertConf",null,null);
      client.close();
    }
    catch(MComProxyException e) {
      // Settings that cannot be read leave the list empty and cannot be saved.
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      okButton.setEnabled(false);
      return;
    }
    catch(IOException e) {
      // An IOException is only printed, and loading continues with whatever conf holds.
      e.printStackTrace();
    }
    // Grade names are read from keys 1 to conf.size(), which relies on consecutive keys starting
    // at 1. With three grades, list rows 0, 1 and 2 show the Name of keys 1, 2 and 3.
    String[] grades = new String[conf.size()];
    for (int i = 0; i < grades.length; i++) {
      Map alert = (Map)conf.get(new Integer(i + 1));
      grades[i] = (String)alert.get("Name");
    }
    gradeList.setListData(grades);
  }
  void cancelButton_actionPerformed(ActionEvent e) {
    // Changes already applied to conf are dropped with the frame, since only OK sends them.
    this.dispose();
  }
  /**
   * Sends the whole conf, including every grade changed by Apply. Form edits that were never
   * applied are not included. The frame stays open when the call fails.
   */
  void okButton_actionPerformed(ActionEvent e) {
    try {
      MComProxy client = MComProxyConnector.lookupMComProxy("Local");
      String[] names = new String[]{"java.util.Map"};
      Object[] values = new Object[]{conf};
      client.invoke("AlertNotifyEngin","setAlertConf",values,names);
      client.close();
    }
    catch(MComProxyException ext) {
      ext.printStackTrace();
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      return;
    }
    catch(IOException ext) {
      // An IOException is only printed, and the frame still closes as on success.
      ext.printStackTrace();
    }
    this.dispose();
  }
  void gradeList_valueChanged(ListSelectionEvent e) {
    // A grade deselected leaves the form as it is.
    if (gradeList.getSelectedIndex() == -1) return;
    Map alert = (Map)conf.get(new Integer(gradeList.getSelectedIndex() + 1));
    // Boolean.valueOf is true only for "true" in any letter case and false for null, so a missing
    // flag shows as unchecked.
    String consolestr = (String)alert.get("ConsoleNotify");
    if (Boolean.valueOf(consolestr)) consoleNotify.setSelected(true);
    else consoleNotify.setSelected(false);
    String msgstr = (String)alert.get("MsgNotify");
    if (Boolean.valueOf(msgstr)) {
      wmsgNotify.setSelected(true);
      // The address is shown only when the message flag is set; otherwise the field is emptied.
      wmsgAddr.setText((String)alert.get("MsgAddress"));
    }
    else {
      wmsgNotify.setSelected(false);
      wmsgAddr.setText("");
    }
    String mailstr = (String)alert.get("MailNotify");
    if (Boolean.valueOf(mailstr)) {
      mailNotify.setSelected(true);
      smtpAddr.setText((String)alert.get("SmtpAddress"));
      userMail.setText((String)alert.get("UserMail"));
      // IsAuth is compared exactly with "true", so "TRUE" counts as false here, unlike the flags
      // parsed above.
      if (alert.get("IsAuth").equals("true")) {
        authCheckBox.setSelected(true);
        userName.setEnabled(true);
        userPass.setEnabled(true);
        userName.setText((String)alert.get("UserName"));
        userPass.setText((String)alert.get("UserPassword"));
      }
      else {
        authCheckBox.setSelected(false);
        userName.setText("");
        userPass.setText("");
        userName.setEnabled(false);
        userPass.setEnabled(false);
      }
    }
    else {
      // With mail off, the auth checkbox is cleared, but the name and password fields keep the
      // enabled state the previous grade gave them.
      mailNotify.setSelected(false);
      authCheckBox.setSelected(false);
      smtpAddr.setText("");
      userMail.setText("");
      userName.setText("");
      userPass.setText("");
    }
  }
  void applyButton_actionPerformed(ActionEvent e) {
    int sel = gradeList.getSelectedIndex();
    // Without a selected grade there is no entry in conf to write into.
    if (sel == -1) {
      JOptionPane.showMessageDialog(this, "请选择一个告警等级！");
      return;
    }
    Map alert = (Map)conf.get(new Integer(sel + 1));
    // Every check runs before the first put, so a rejected form leaves the grade's entry
    // unchanged.
    if (wmsgNotify.isSelected()) {
      if (wmsgAddr.getText().equals("")) {
        JOptionPane.showMessageDialog(this, "请输入MS Windows消息接收地址！");
        return;
      }
    }
    if (mailNotify.isSelected()) {
      if (smtpAddr.getText().equals("")) {
        JOptionPane.showMessageDialog(this, "请输入SMTP服务器地址！");
        return;
      }
      if (userMail.getText().equals("")) {
        JOptionPane.showMessageDialog(this, "请输入用户邮箱！");
        return;
      }
    }
    // Writes only into the selected grade's Map in conf; nothing is sent to the service until OK.
    if (wmsgNotify.isSelected()) {
      alert.put("MsgNotify", "true");
      alert.put("MsgAddress", wmsgAddr.getText());
    }
    else {
      alert.put("MsgNotify", "false");
      alert.put("MsgAddress", "");
    }
    if (mailNotify.isSelected()) {
      alert.put("MailNotify", "true");
      alert.put("SmtpAddress", smtpAddr.getText());
      alert.put("UserMail", userMail.getText());
      if (authCheckBox.isSelected()) alert.put("IsAuth", "true");
      else alert.put("IsAuth", "false");
      // Name and password are stored whenever mail is on, even with authentication off; the
      // password char array is turned into a String.
      alert.put("UserName", userName.getText());
      alert.put("UserPassword", new String(userPass.getPassword()));
    }
    else {
      // With mail off, UserName and IsAuth keep their earlier values while the other mail fields
      // are emptied.
      alert.put("MailNotify", "false");
      alert.put("SmtpAddress", "");
      alert.put("UserMail", "");
      alert.put("UserPassword", "");
    }
    if (consoleNotify.isSelected()) alert.put("ConsoleNotify", "true");
    else alert.put("ConsoleNotify", "false");
  }
  void resetButton_actionPerformed(ActionEvent e) {
    // Clears the form only; conf stays untouched until Apply, and the auth checkbox and the
    // enabled states of the fields stay as they are.
    consoleNotify.setSelected(false);
    wmsgNotify.setSelected(false);
    wmsgAddr.setText("");
    mailNotify.setSelected(false);
    smtpAddr.setText("");
    userName.setText("");
    userMail.setText("");
    userPass.setText("");
  }
  void authCheckBox_actionPerformed(ActionEvent e) {
    // Only enables or disables the credential fields. Their text is kept, and Apply stores it
    // while mail is on.
    if (authCheckBox.isSelected()) {
      userName.setEnabled(true);
      userPass.setEnabled(true);
    }
    else {
      userName.setEnabled(false);
      userPass.setEnabled(false);
    }
  }

}
