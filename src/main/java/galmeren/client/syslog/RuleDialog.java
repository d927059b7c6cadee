/*
 * Edits one syslog analysis rule in a three-tab Swing dialog and turns the user's choices into a
 * map of strings. The constructor lays out the widgets, then initSyslogConfig fetches the
 * priority, facility and program option lists from the "SyslogHandleConfig" service and builds one
 * checkbox per entry. OK joins the source hosts, ticked checkboxes and match text into a nested
 * command string stored under "Command", beside Name, Effect, Type and, for alerts, Severity and
 * Description. Cancel sets the map to null, and getRuleMap hands back whichever map is left.
 * setRuleMap parses an existing command back into the widgets, so the checkbox lists must already
 * be built when it runs.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginDialog;
import galmeren.common.MConstants;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * The widget fields are shared between jbInit, which places them, and the handlers, which read
 * them when OK is pressed; the private fields hold the rule map and the option lists that back the
 * checkbox panels.
 */
public class RuleDialog
    extends PluginDialog {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JRadioButton includeRadioButton = new JRadioButton();
  JRadioButton excludeRadioButton = new JRadioButton();
  JLabel jLabel2 = new JLabel();
  JCheckBox isCheckBox = new JCheckBox();
  JLabel jLabel3 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Shows the sourceIPs vector, which the add and delete handlers change before asking the list to
   * redraw.
   */
  JList sourceIPList = new JList();
  JTextField sourceIPText = new JTextField();
  JButton addIPButton = new JButton();
  JButton deleteIPButton = new JButton();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JScrollPane jScrollPane2 = new JScrollPane();
  JScrollPane jScrollPane3 = new JScrollPane();
  /**
   * A panel, not a JList, filled with one JCheckBox per facility; the handlers cast every
   * component to JCheckBox, so only checkboxes may be added to it, and the same holds for
   * programList and priorityList.
   */
  JPanel facilityList = new JPanel();
  JScrollPane jScrollPane4 = new JScrollPane();
  /**
   * Although it is built with an Integer value, addFacilityButton_actionPerformed reads it through
   * getText, so the typed text becomes the facility name as it stands, without being parsed.
   */
  JFormattedTextField facilityText = new JFormattedTextField(new Integer(0));
  JScrollPane jScrollPane5 = new JScrollPane();
  JTextArea msgTextArea = new JTextArea();
  JButton addFacilityButton = new JButton();
  JButton addProgramButton = new JButton();
  JPanel programList = new JPanel();
  JTextField programText = new JTextField();
  JPanel priorityList = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JPanel jPanel5 = new JPanel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  JLabel jLabel8 = new JLabel();
  /**
   * Gets four levels in initSyslogConfig; the chosen index plus one is stored as the alert's
   * Severity.
   */
  JComboBox alertComboBox = new JComboBox();
  JLabel jLabel9 = new JLabel();
  JScrollPane jScrollPane6 = new JScrollPane();
  JTextArea alertText = new JTextArea();
  JLabel jLabel10 = new JLabel();
  JTextField ruleNameText = new JTextField();
  //保存规则定义
  private HashMap ruleMap = null;
  //日志源IP列表
  private Vector sourceIPs = new Vector();
  //优先级列表
  private ArrayList priorities = new ArrayList();
  //facility列表
  private ArrayList facilities = new ArrayList();
  //program列表
  private ArrayList programs = new ArrayList();
  /**
   * The third button in the same group as include and exclude; when it is selected, OK wraps the
   * conditions in alert(and(...)) and also reads the response tab.
   */
  JRadioButton actionRadioButton = new JRadioButton();
  JLabel jLabel11 = new JLabel();

  /**
   * Layout must come before loading the lists, because initSyslogConfig adds checkboxes to panels
   * that jbInit has already placed; any exception from either step is only printed, and the dialog
   * is still created.
   */
  public RuleDialog() throws HeadlessException {
    try {
      jbInit();
      initSyslogConfig();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the dialog with absolute bounds on null-layout panels: the OK and Cancel buttons sit in
   * a strip at the bottom, and a tabbed pane in the centre holds the rule-properties, conditions
   * and response tabs.
   */
  private void jbInit() throws Exception {
    this.setTitle("日志分析规则");
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("");
    this.setSize(600, 480);
    getContentPane().setLayout(borderLayout1);
    jPanel1.setPreferredSize(new Dimension(10, 50));
    jPanel1.setLayout(null);
    jPanel2.setLayout(borderLayout2);
    jPanel3.setLayout(null);
    jLabel1.setToolTipText("");
    jLabel1.setText("规则生效类型");
    jLabel1.setBounds(new Rectangle(23, 114, 103, 24));

    // The group makes the three rule types mutually exclusive, and include is preselected, so a
    // new rule is an include rule unless the user changes it.
    ButtonGroup mgroup = new ButtonGroup();
    includeRadioButton.setText("符合条件的日志被包含");
    includeRadioButton.setBounds(new Rectangle(135, 113, 167, 22));
    excludeRadioButton.setText("符合条件的日志被排除");
    excludeRadioButton.setBounds(new Rectangle(304, 113, 179, 23));
    actionRadioButton.setText("符合条件的日志触发响应");
    actionRadioButton.setBounds(new Rectangle(135, 144, 189, 24));
    jLabel11.setText("触发事件告警");
    jLabel11.setBounds(new Rectangle(49, 26, 178, 26));
    mgroup.add(includeRadioButton);
    mgroup.add(excludeRadioButton);
    mgroup.add(actionRadioButton);
    includeRadioButton.setSelected(true);
    jLabel2.setText("规则是否生效");
    jLabel2.setBounds(new Rectangle(23, 32, 108, 23));
    isCheckBox.setToolTipText("");
    isCheckBox.setText("生效");
    isCheckBox.setBounds(new Rectangle(135, 36, 173, 19));
    jLabel3.setText("日志源IP地址");
    jLabel3.setBounds(new Rectangle(24, 186, 86, 22));
    jScrollPane1.setBounds(new Rectangle(135, 221, 286, 124));
    sourceIPText.setText("");
    sourceIPText.setBounds(new Rectangle(135, 183, 287, 30));
    addIPButton.setBounds(new Rectangle(456, 183, 97, 27));
    addIPButton.setText("增加");
    // Each button forwards to a package-level handler method, which keeps the handler logic out of
    // the layout code.
    addIPButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addIPButton_actionPerformed(e);
      }
    });
    deleteIPButton.setBounds(new Rectangle(457, 223, 97, 27));
    deleteIPButton.setText("删除");
    deleteIPButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteIPButton_actionPerformed(e);
      }
    });
    jLabel4.setText("日志等级");
    jLabel4.setBounds(new Rectangle(15, 12, 78, 23));
    jPanel4.setLayout(null);
    jLabel5.setText("日志facility");
    jLabel5.setBounds(new Rectangle(276, 13, 117, 20));
    jLabel6.setText("日志program");
    jLabel6.setBounds(new Rectangle(274, 188, 111, 26));
    jLabel7.setText("日志内容匹配(多个可用逗号,隔开)");
    jLabel7.setBounds(new Rectangle(18, 191, 234, 22));
    jScrollPane2.setBounds(new Rectangle(19, 39, 233, 134));
    jScrollPane3.setBounds(new Rectangle(276, 76, 203, 96));
    jScrollPane4.setBounds(new Rectangle(276, 258, 206, 98));
    facilityText.setToolTipText("");
    facilityText.setText("");
    facilityText.setBounds(new Rectangle(276, 39, 202, 25));
    jScrollPane5.setBounds(new Rectangle(19, 221, 234, 134));
    msgTextArea.setToolTipText("");
    msgTextArea.setText("");
    addFacilityButton.setBounds(new Rectangle(495, 39, 83, 29));
    addFacilityButton.setText("自定义");
    addFacilityButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addFacilityButton_actionPerformed(e);
      }
    });
    addProgramButton.setBounds(new Rectangle(495, 220, 83, 29));
    addProgramButton.setText("自定义");
    addProgramButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addProgramButton_actionPerformed(e);
      }
    });
    programText.setText("");
    programText.setBounds(new Rectangle(276, 221, 206, 25));
    okButton.setBounds(new Rectangle(216, 10, 83, 26));
    okButton.setText("确定(O)");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.setBounds(new Rectangle(320, 10, 83, 26));
    cancelButton.setText("取消(C)");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    jPanel5.setLayout(null);
    jLabel8.setText("事件等级");
    jLabel8.setBounds(new Rectangle(49, 73, 83, 22));
    alertComboBox.setBounds(new Rectangle(141, 73, 397, 29));
    jLabel9.setText("事件描述");
    jLabel9.setBounds(new Rectangle(49, 114, 78, 23));
    jScrollPane6.setBounds(new Rectangle(140, 117, 396, 208));
    alertText.setText("");
    jLabel10.setText("规则名称");
    jLabel10.setBounds(new Rectangle(23, 74, 85, 17));
    ruleNameText.setToolTipText("");
    ruleNameText.setText("");
    ruleNameText.setBounds(new Rectangle(135, 68, 287, 30));
    // Assembly starts here; components only appear once they are added to a panel that is in turn
    // added to the content pane or to a tab.
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(okButton, null);
    jPanel1.add(cancelButton, null);
    this.getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(jPanel3, "规则属性");
    jPanel3.add(jScrollPane1, null);
    jScrollPane1.getViewport().add(sourceIPList, null);
    jPanel3.add(jLabel2, null);
    jPanel3.add(isCheckBox, null);
    jPanel3.add(jLabel1, null);
    jPanel3.add(ruleNameText, null);
    jPanel3.add(jLabel10, null);
    jPanel3.add(includeRadioButton, null);
    jPanel3.add(excludeRadioButton, null);
    jPanel3.add(actionRadioButton, null);
    jPanel3.add(sourceIPText, null);
    jPanel3.add(addIPButton, null);
    jPanel3.add(deleteIPButton, null);
    jPanel3.add(jLabel3, null);
    jTabbedPane1.add(jPanel4, "处理条件");
    jPanel4.add(jScrollPane3, null);
    // The checkbox panels go into scroll panes, so a long option list scrolls inside its fixed
    // bounds instead of being clipped.
    jScrollPane3.getViewport().add(facilityList, null);
    jPanel4.add(jLabel5, null);
    jPanel4.add(facilityText, null);
    jPanel4.add(jScrollPane4, null);
    jScrollPane4.getViewport().add(programList, null);
    jPanel4.add(jScrollPane5, null);
    jScrollPane5.getViewport().add(msgTextArea, null);
    jPanel4.add(jScrollPane2, null);
    jScrollPane2.getViewport().add(priorityList, null);
    jPanel4.add(programText, null);
    jPanel4.add(jLabel6, null);
    jPanel4.add(jLabel4, null);
    jPanel4.add(jLabel7, null);
    jPanel4.add(addFacilityButton, null);
    jPanel4.add(addProgramButton, null);
    jTabbedPane1.add(jPanel5, "响应设置");
    jPanel5.add(jScrollPane6, null);
    jScrollPane6.getViewport().add(alertText, null);
    jPanel5.add(alertComboBox, null);
    jPanel5.add(jLabel11, null);
    jPanel5.add(jLabel8, null);
    jPanel5.add(jLabel9, null);
  }

  /**
   * 初始化优先级、facility等列表
   */
  public void initSyslogConfig() {
    // Each list returned by the service is cast to an ArrayList whose entries are HashMaps with
    // "Name" and "Text" keys; the loops below depend on that shape.
    MComProxy mcp = null;
    try {
      // All three queries go through the "Local" proxy to the same service, with null for both
      // trailing arguments.
      mcp = MComProxyConnector.lookupMComProxy("Local");
      priorities = (ArrayList) mcp.invoke("SyslogHandleConfig",
                                          "getSyslogPriorityType",
                                          null, null);
      facilities = (ArrayList) mcp.invoke("SyslogHandleConfig",
                                          "getSyslogFacilityType",
                                          null, null);
      programs = (ArrayList) mcp.invoke("SyslogHandleConfig",
                                        "getSyslogProgramType", null,
                                        null);
      // The proxy is closed only when all three calls succeed; if a call fails, control jumps
      // straight to a catch block.
      mcp.close();
    }
    catch (MComProxyException ex) {
      ex.printStackTrace();
      // Without the service's lists no rule can be made, so only Cancel is left.
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      okButton.setEnabled(false);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    sourceIPList.setListData(sourceIPs);
    // One row per entry in a single column; with an empty list the row count is 0, which
    // GridLayout treats as "as many rows as needed".
    priorityList.setLayout(new GridLayout(priorities.size(), 1));
    for (int i = 0; i < priorities.size(); i++) {
      JCheckBox check = new JCheckBox();
      //设置大小
      check.setPreferredSize(new Dimension(120, 20));
      HashMap priority = (HashMap) priorities.get(i);
      // The action command holds the Name, which is what OK writes into the command string; the
      // Text is used only as the visible label.
      check.setActionCommand( (String) priority.get("Name"));
      check.setText( (String) priority.get("Text"));
      priorityList.add(check);
    }
    facilityList.setLayout(new GridLayout(facilities.size(), 1));
    for (int i = 0; i < facilities.size(); i++) {
      JCheckBox check = new JCheckBox();
      check.setPreferredSize(new Dimension(120, 20));
      HashMap facility = (HashMap) facilities.get(i);
      check.setActionCommand( (String) facility.get("Name"));
      // Facility labels show "Text:Name", so the underlying name that goes into the command is
      // visible to the user.
      check.setText( (String) facility.get("Text") + ":" +
                    (String) facility.get("Name"));
      facilityList.add(check);
    }
    programList.setLayout(new GridLayout(programs.size(), 1));
    for (int i = 0; i < programs.size(); i++) {
      JCheckBox check = new JCheckBox();
      check.setPreferredSize(new Dimension(120, 20));
      HashMap program = (HashMap) programs.get(i);
      check.setActionCommand( (String) program.get("Name"));
      check.setText( (String) program.get("Text"));
      programList.add(check);
    }
    // Four fixed levels (fatal, serious, warning, notice) at indexes 0 to 3, stored as Severity
    // "1" to "4".
    alertComboBox.addItem("致命");
    alertComboBox.addItem("严重");
    alertComboBox.addItem("警告");
    alertComboBox.addItem("通知");
  }

  /**
   * A null map is how getRuleMap tells the caller that the dialog was cancelled.
   */
  void cancelButton_actionPerformed(ActionEvent e) {
    ruleMap = null;
    this.dispose();
  }

  /**
   * Validates the name, records the Effect flag, then appends the clauses in a fixed order (host,
   * priority, facility, program, match) before wrapping them according to the rule type; a failed
   * check shows a message and returns with the dialog still open.
   */
  void okButton_actionPerformed(ActionEvent e) {
    // When setRuleMap supplied a map, that same object is updated in place, so any of its keys not
    // written below keep their old values.
    if(ruleMap==null)
      ruleMap = new HashMap();
    //规则名称
    String name = this.ruleNameText.getText();
    // The name is not trimmed, so a name made only of spaces passes this check.
    if(name.equals("")){
      JOptionPane.showMessageDialog(this,"请输入规则的名称！");
      return ;
    }
    ruleMap.put("Name",name);
    //规则是否生效
    if(this.isCheckBox.isSelected()){
      ruleMap.put("Effect","true");
    }else{
      ruleMap.put("Effect","false");
    }
    // The command stays null until some condition adds a clause, and every later clause is joined
    // with a comma; that null is also the signal that nothing was chosen.
    String command = null;
    //日志源IP
    if (!sourceIPs.isEmpty()) {
      command = "host(";
      for (int i = 0; i < sourceIPs.size(); i++) {
        // The last address closes the parenthesis, so ["hostA","hostB"] becomes
        // "host(hostA,hostB)"; duplicate entries are written twice.
        if (i == sourceIPs.size() - 1) {
          command += ( (String) sourceIPs.get(i)) + ")";
        }
        else {
          command += ( (String) sourceIPs.get(i)) + ",";
        }
      }
    }
    //等级
    String prioritystr = null;
    // Boxes are scanned in display order, and each ticked one adds its action command; ticking
    // "err" then "warning" gives "priority(err,warning)", which is appended after any host clause.
    for (int k = 0; k < priorityList.getComponentCount(); k++) {
      JCheckBox box = (JCheckBox) priorityList.getComponent(k);
      if (box.isSelected()) {
        if (prioritystr == null) {
          prioritystr = box.getActionCommand();
        }
        else {
          prioritystr = prioritystr + "," + box.getActionCommand();
        }
      }
    }
    if (prioritystr != null) {
      prioritystr = "priority(" + prioritystr + ")";
      if (command != null) {
        command = command + "," + prioritystr;
      }
      else {
        command = prioritystr;
      }
    }
    //facility
    String facilitystr = null;
    // Built the same way as the priority clause, so custom facilities added at runtime are
    // included whenever they are ticked.
    for (int k = 0; k < facilityList.getComponentCount(); k++) {
      JCheckBox box = (JCheckBox) facilityList.getComponent(k);
      if (box.isSelected()) {
        if (facilitystr == null) {
          facilitystr = box.getActionCommand();
        }
        else {
          facilitystr = facilitystr + "," + box.getActionCommand();
        }
      }
    }
    if (facilitystr != null) {
      facilitystr = "facility(" + facilitystr + ")";
      if (command != null) {
        command = command + "," + facilitystr;
      }
      else {
        command = facilitystr;
      }
    }
    //program
    String programstr = null;
    // Built the same way as the facility clause, giving for example "program(sshd)" when only that
    // box is ticked.
    for (int k = 0; k < programList.getComponentCount(); k++) {
      JCheckBox box = (JCheckBox) programList.getComponent(k);
      if (box.isSelected()) {
        if (programstr == null) {
          programstr = box.getActionCommand();
        }
        else {
          programstr = programstr + "," + box.getActionCommand();
        }
      }
    }
    if (programstr != null) {
      programstr = "program(" + programstr + ")";
      if (command != null) {
        command = command + "," + programstr;
      }
      else {
        command = programstr;
      }
    }
    //msg内容匹配
    String msg = msgTextArea.getText();
    // The match text goes in verbatim, commas and parentheses included, and always as the final
    // clause, which is what setRuleMap relies on when it reads the text back.
    if(!msg.equals("")){
      if (command != null) {
        command = command+",match("+msg + ")";
      }
      else {
        command = "match("+msg + ")";
      }
    }
    // A rule with no host, checkbox or match condition is refused.
    if(command==null){
      JOptionPane.showMessageDialog(this,"请设置日志分析规则！");
      return;
    }
    // An alert takes precedence over the include/exclude choice; "host(hostA),match(disk)" becomes
    // "alert(and(host(hostA),match(disk)))", and choosing the second combo entry stores Severity
    // "2".
    if(actionRadioButton.isSelected()){
      command = "alert(and("+command+"))";
      ruleMap.put("Type","alert");
      ruleMap.put("Severity",String.valueOf(alertComboBox.getSelectedIndex()+1));
      ruleMap.put("Description",alertText.getText());
    }else if (includeRadioButton.isSelected()) {
      command = "include("+command+")";
      ruleMap.put("Type","include");
    }
    else {
      command = "exclude("+command+")";
      ruleMap.put("Type","exclude");
    }
    // The command is stored last, after every check has passed; the caller then reads the finished
    // map through getRuleMap once the dialog is disposed.
    ruleMap.put("Command",command);
    this.dispose();
  }

  /**
   * 增加日志源
   * @param e ActionEvent
   */
  void addIPButton_actionPerformed(ActionEvent e) {
    // Input is trimmed and checked only for being empty; the same address can be added more than
    // once.
    String IPStr = this.sourceIPText.getText().trim();
    if (IPStr.equals("")) {
      JOptionPane.showMessageDialog(this, "请输入日志源IP！");
      return;
    }
    this.sourceIPs.add(IPStr);
    // The list was given this vector in initSyslogConfig, so the list is refreshed after the
    // vector changes.
    sourceIPList.updateUI();
  }

  /**
   * 删除日志源
   * @param e ActionEvent
   */
  void deleteIPButton_actionPerformed(ActionEvent e) {
    // Because the list shows the vector in order, the selected row index is also the vector index
    // to remove.
    int sel = sourceIPList.getSelectedIndex();
    if (sel == -1) {
      JOptionPane.showMessageDialog(this, "请选择日志源IP！");
      return;
    }
    this.sourceIPs.remove(sel);
    sourceIPList.updateUI();
  }

  void addFacilityButton_actionPerformed(ActionEvent e) {
    // Unlike the program text, the facility text is not trimmed before use.
    String facilityStr = this.facilityText.getText();
    if(facilityStr.equals("")){
      JOptionPane.showMessageDialog(this, "请输入自定义的日志facility！");
      return;
    }
    // The row count is set to the current size plus one before the new entry is added, so the grid
    // matches the list length after the add.
    facilityList.setLayout(new GridLayout(facilities.size() + 1,1));
    JCheckBox check = new JCheckBox();
    check.setPreferredSize(new Dimension(120, 20));
    check.setActionCommand(facilityStr);
    check.setText("自定义" + ":" + facilityStr);
    HashMap facility = new HashMap();
    facility.put("Name",facilityStr);
    facility.put("Text",facilityStr);
    // The facilities list and the checkbox panel grow together, keeping their sizes equal for the
    // next GridLayout row count; an existing name is added again as a second checkbox.
    facilities.add(facility);
    facilityList.add(check);
    //重新绘制自定义facility列表
    facilityList.updateUI();
  }

  /**
   * Works like the facility handler, except that the input is trimmed and the label shows just the
   * program name.
   */
  void addProgramButton_actionPerformed(ActionEvent e) {
    String programStr = this.programText.getText().trim();
    if (programStr.equals("")) {
      JOptionPane.showMessageDialog(this, "请输入自定义的日志program！");
      return;
    }
    programList.setLayout(new GridLayout(programs.size() + 1, 1));
    JCheckBox check = new JCheckBox();
    check.setPreferredSize(new Dimension(120, 20));
    check.setActionCommand(programStr);
    check.setText(programStr);
    HashMap program = new HashMap();
    program.put("Name",programStr);
    program.put("Text",programStr);
    programs.add(program);
    programList.add(check);
    programList.updateUI();
  }

  /**
   * 返回规则定义，取消时为null
   * @return HashMap
   */
  public HashMap getRuleMap() {
    // Returns the map object itself: null after Cancel, or when no map was supplied and OK never
    // finished.
    return ruleMap;
  }

  /**
   * 传入一条规则定义，完成规则的设置
   * @param ruleMap HashMap
   */
  public void setRuleMap(HashMap ruleMap) {
    // Type, Name, Effect and Command must all be present, since methods are called on each of
    // them; this method only ticks boxes and never clears one, so boxes ticked earlier stay
    // ticked.
    this.ruleMap = ruleMap;
    //规则名称
    String type = (String)ruleMap.get("Type");
    String name = (String)ruleMap.get("Name");
    this.ruleNameText.setText(name);
    //是否生效
    String effect = (String)ruleMap.get("Effect");
    if(effect.equalsIgnoreCase("true")){
      this.isCheckBox.setSelected(true);
    }else{
      this.isCheckBox.setSelected(false);
    }
    String command = (String)ruleMap.get("Command");
    if(type.equalsIgnoreCase("alert")){
      String severity = (String)ruleMap.get("Severity");
      String description = (String)ruleMap.get("Description");
      this.actionRadioButton.setSelected(true);
      // Severity must be a number from "1" to "4"; "2", for example, selects combo index 1.
      this.alertComboBox.setSelectedIndex(Integer.parseInt(severity)-1);
      this.alertText.setText(description);
    }else{
      // Non-alert rules are classified by their Type. Anything but "include" selects exclude.
      if(type.equalsIgnoreCase("include")){
        this.includeRadioButton.setSelected(true);
      }else{
        this.excludeRadioButton.setSelected(true);
      }
    }
    // Reads from just after "host(" (5 characters) up to the next ")"; in
    // "include(host(hostA,hostB),priority(err))" that is "hostA,hostB", which replaces the current
    // source list with two entries.
    int sel = command.indexOf("host(");
    if(sel>-1){
      String hoststr = command.substring(sel+5,command.indexOf(")",sel+5));
      String[] hosts = hoststr.split(",");
      sourceIPs.clear();
      for(int i=0;i<hosts.length;i++){
        sourceIPs.add(hosts[i]);
      }
    }
    // 9 is the length of "priority("; every name found is matched against the checkbox action
    // commands, and a name with no matching box is ignored.
    sel = command.indexOf("priority(");
    if(sel>-1){
      String fieldstr = command.substring(sel+9,command.indexOf(")",sel+9));
      String[] fields = fieldstr.split(",");
      for(int i=0;i<fields.length;i++){
        for (int k = 0; k < priorityList.getComponentCount(); k++) {
          JCheckBox box = (JCheckBox) priorityList.getComponent(k);
          if(box.getActionCommand().equals(fields[i])){
            box.setSelected(true);
            break;
          }
        }
      }
    }
    // Facilities use the same 9-character offset, but a name with no matching box is added as a
    // ticked custom checkbox and recorded in facilities, just as the custom-facility button does.
    sel = command.indexOf("facility(");
    if(sel>-1){
      String fieldstr = command.substring(sel+9,command.indexOf(")",sel+9));
      String[] fields = fieldstr.split(",");
      for(int i=0;i<fields.length;i++){
        boolean isdefault = false;
        for (int k = 0; k < facilityList.getComponentCount(); k++) {
          JCheckBox box = (JCheckBox) facilityList.getComponent(k);
          if(box.getActionCommand().equals(fields[i])){
            box.setSelected(true);
            isdefault = true;
            break;
          }
        }
        if(!isdefault){
          // As in the add handler, the grid gets one more row before the list and panel each gain
          // an entry.
          facilityList.setLayout(new GridLayout(facilities.size() + 1, 1));
          JCheckBox check = new JCheckBox();
          check.setPreferredSize(new Dimension(120, 20));
          check.setActionCommand(fields[i]);
          check.setText("自定义" + ":" + fields[i]);
          check.setSelected(true);
          HashMap facility = new HashMap();
          facility.put("Name", fields[i]);
          facility.put("Text", fields[i]);
          facilities.add(facility);
          facilityList.add(check);
        }
      }
    }
    // 8 is the length of "program("; names with no matching box are added as ticked custom program
    // checkboxes, the same way as for facilities.
    sel = command.indexOf("program(");
    if(sel>-1){
      String fieldstr = command.substring(sel+8,command.indexOf(")",sel+8));
      String[] fields = fieldstr.split(",");
      for(int i=0;i<fields.length;i++){
        boolean isdefault = false;
        for (int k = 0; k < programList.getComponentCount(); k++) {
          JCheckBox box = (JCheckBox) programList.getComponent(k);
          if (box.getActionCommand().equals(fields[i])) {
            box.setSelected(true);
            isdefault = true;
            break;
          }
        }
        if(!isdefault){
          programList.setLayout(new GridLayout(programs.size() + 1, 1));
          JCheckBox check = new JCheckBox();
          check.setPreferredSize(new Dimension(120, 20));
          check.setActionCommand(fields[i]);
          check.setText(fields[i]);
          check.setSelected(true);
          HashMap program = new HashMap();
          program.put("Name", fields[i]);
          program.put("Text", fields[i]);
          programs.add(program);
          programList.add(check);
        }
      }

    }
    sel = command.indexOf("match(");
    if(sel>-1){
      // 6 is the length of "match(". match is the last clause, so its text, which may hold ")"
      // itself, runs up to the rule's closing "))", or ")))" for an alert, and goes back into the
      // message box unchanged.
      String fieldstr = command.substring(sel+6,command.length()-(type.equalsIgnoreCase("alert")?3:2));
      //字符内容匹配
      msgTextArea.setText(fieldstr);
    }
  }
}
