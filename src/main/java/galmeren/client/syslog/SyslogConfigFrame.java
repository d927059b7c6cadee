/*
 * Shows and edits the syslog handling setup fetched through the "Local" MComProxy: an ordered
 * table of handling rules plus a storage block with up to three log directories and a retention
 * value. getRuleData loads one list from SyslogHandleConfig, takes its last map as the storage
 * settings and hands the rest to the table model. setRuleData joins the edits back into the same
 * layout and sends it with setSyslogHandles. The button handlers change only the in-memory rule
 * list, logDirs and the text field, so nothing reaches the server until OK succeeds. Directory
 * changes are allowed only when the proxy URL property starts with 127.0.0.1.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MConstants;
import galmeren.common.MGlobal;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class SyslogConfigFrame extends PluginInternalFrame {
  /**
   * Last directory picked in the chooser, shared by every frame in the process so the next chooser
   * opens there. It is set before the exists and writable checks, so a rejected pick is remembered
   * too.
   */
  public static String exportDir = null;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  JPanel jPanel4 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel5 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable ruleTable = new JTable();
  RuleDataModel ruleModel = new RuleDataModel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JButton addButton = new JButton();
  JButton editButton = new JButton();
  JButton deleteButton = new JButton();
  JButton moveupButton = new JButton();
  JButton movedownButton = new JButton();

  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JTextField logSaveText = new JTextField();
  JButton addDirButton = new JButton();
  /**
   * Storage settings map taken from the end of the loaded list. setRuleData writes Command and
   * SaveTime into it and appends it back as the last entry, so it has to have been loaded before
   * OK is pressed.
   */
  private HashMap logSaveRule=null;
  private JScrollPane jScrollPane2 = new JScrollPane();
  private JList logDirList = new JList();
  private JButton delDirButton = new JButton();
  /**
   * Backing data for logDirList: the list model built by setListData reads this Vector directly,
   * so adds and removes show up once the list is redrawn with updateUI.
   */
  private Vector logDirs = new Vector();

  /**
   * Init errors are only printed, so the frame can still open with empty data. When the rules
   * cannot be loaded the user is told and OK is disabled.
   */
  public SyslogConfigFrame() throws HeadlessException {
    try {
      // jbInit runs first because getRuleData writes into logSaveText and logDirList and may
      // disable okButton.
      jbInit();
      getRuleData();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the window: OK and Cancel along the bottom, the rule table with its side buttons in the
   * middle, and the storage panel below it.
   */
  private void jbInit() throws Exception {
    this.setSize(600, 480);
    this.setTitle("日志分析配置");
    titledBorder1 = new TitledBorder("日志存储配置");
    titledBorder2 = new TitledBorder("日志处理规则");
    this.getContentPane().setLayout(borderLayout1);
    jPanel1.setPreferredSize(new Dimension(10, 50));
    jPanel2.setLayout(borderLayout2);
    jPanel3.setBorder(titledBorder1);
    jPanel3.setPreferredSize(new Dimension(10, 150));
    // jPanel3 and jPanel5 use no layout manager, so each child is placed only by its setBounds
    // rectangle.
    jPanel3.setLayout(null);
    jPanel4.setBorder(titledBorder2);
    jPanel4.setLayout(borderLayout3);
    jPanel5.setPreferredSize(new Dimension(150, 10));
    jPanel5.setLayout(null);
    okButton.setToolTipText("");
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
    addButton.setBounds(new Rectangle(27, 4, 98, 30));
    addButton.setText("增加");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addButton_actionPerformed(e);
      }
    });
    editButton.setBounds(new Rectangle(27, 48, 98, 30));
    editButton.setText("编辑");
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editButton_actionPerformed(e);
      }
    });
    deleteButton.setBounds(new Rectangle(27, 91, 98, 30));
    deleteButton.setText("删除");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteButton_actionPerformed(e);
      }
    });
    moveupButton.setBounds(new Rectangle(27, 135, 98, 30));
    moveupButton.setText("上移");
    moveupButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        moveupButton_actionPerformed(e);
      }
    });
    movedownButton.setBounds(new Rectangle(27, 178, 98, 30));
    movedownButton.setText("下移");
    movedownButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        movedownButton_actionPerformed(e);
      }
    });
    jLabel1.setText("日志存储目录");
    jLabel1.setBounds(new Rectangle(17, 30, 94, 19));
    jLabel2.setText("日志最大保存天数");
    jLabel2.setBounds(new Rectangle(17, 105, 110, 22));
    logSaveText.setBounds(new Rectangle(133, 105, 304, 24));
    addDirButton.setBounds(new Rectangle(462, 27, 97, 25));
    addDirButton.setText("增加");
    addDirButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addDirButton_actionPerformed(e);
      }
    });

    jScrollPane2.setBounds(new Rectangle(133, 27, 304, 67));
    delDirButton.setBounds(new Rectangle(462, 64, 97, 25));
    delDirButton.setText("删除");
    delDirButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        delDirButton_actionPerformed(e);
      }
    });

    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(okButton, null);
    jPanel1.add(cancelButton, null);
    this.getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jPanel3, BorderLayout.SOUTH);
    jPanel3.add(jScrollPane2, null);
    jScrollPane2.getViewport().add(logDirList, null);
    jPanel2.add(jPanel4, BorderLayout.CENTER);
    jPanel4.add(jPanel5, BorderLayout.EAST);
    jPanel5.add(addButton, null);
    jPanel5.add(editButton, null);
    jPanel5.add(deleteButton, null);
    // Add order does not decide placement in jPanel5; the bounds put move-up above move-down.
    jPanel5.add(movedownButton, null);
    jPanel5.add(moveupButton, null);
    jPanel4.add(jScrollPane1, BorderLayout.CENTER);
    ruleTable.setModel(ruleModel);
    jScrollPane1.getViewport().add(ruleTable, null);
    jPanel3.add(logSaveText, null);
    jPanel3.add(jLabel1, null);
    jPanel3.add(jLabel2, null);
    jPanel3.add(addDirButton, null);
    jPanel3.add(delDirButton, null);
  }

  public void getRuleData() {
    try {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
      ArrayList list = (ArrayList) proxy.invoke(
          "SyslogHandleConfig", "getSyslogHandles", null, null);
      // The last entry holds the log storage settings; the rest are the handling rules.
      logSaveRule = (HashMap)list.get(list.size() - 1);
      // Removing the storage entry leaves only rules in the list, which setRuleData relies on when
      // it appends logSaveRule again.
      list.remove(list.size() - 1);
      ruleModel.setRuleData(list);
      proxy.close();
      logSaveText.setText((String)logSaveRule.get("SaveTime"));
      String logdirstr=(String)logSaveRule.get("Command");
      // Command holds the directories joined by semicolons, so "/a;/b" becomes two list rows; by
      // String.split rules an empty Command gives one empty row.
      String[] logdirs=logdirstr.split(";");
      for (int i = 0; i < logdirs.length; i++) {
        logDirs.add(logdirs[i]);
      }
      logDirList.setListData(logDirs);

    }
    catch (MComProxyException e0) {
      e0.printStackTrace();
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      // With OK disabled, setRuleData cannot be reached from this frame after a failed load.
      okButton.setEnabled(false);
    }
    catch (IOException e2) {
      e2.printStackTrace();
    }
  }

  public boolean setRuleData() {
    String savetime = logSaveText.getText();
    // Both checks run before anything is changed, so rejected input leaves logSaveRule as it was.
    if(logDirs.isEmpty()){
      JOptionPane.showMessageDialog(this, "请至少增加一个日志保存目录。");
      return false;
    }
    if(savetime.equals("")){
      JOptionPane.showMessageDialog(this, "请输入日志保存时间。");
      return false;
    }

    // Joins the directories with semicolons, the format getRuleData splits: rows "/a" and "/b"
    // give "/a;/b". logDirs has at least one entry here because of the check above.
    String logdir = (String)logDirs.get(0);
    for (int i = 1; i < logDirs.size(); i++) {
      logdir = logdir + ";" + (String)logDirs.get(i);
    }
    logSaveRule.put("Command",logdir);
    logSaveRule.put("SaveTime",savetime);

    // Rebuilds the server layout: a copy of the rules followed by the storage map as the last
    // element, matching what getSyslogHandles returned.
    ArrayList rules = new ArrayList(ruleModel.getRuleData());
    rules.add(logSaveRule);
    try {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
      // names gives the parameter type for setSyslogHandles, paired by position with the single
      // value.
      String[] names = {"java.util.ArrayList"};
      Object[] values = new Object[]{rules};
      proxy.invoke("SyslogHandleConfig", "setSyslogHandles", values, names);
      proxy.close();
    }
    catch (MComProxyException e) {
      // The user is told and the frame stays open with the edits.
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      return false;
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }
    return true;
  }

  public static void main(String[] args) {
    MGlobal.set("MComProxyClient", "galmeren.connector.RmiMComProxyClient");
    MGlobal.setProperty("UserName", "admin");
    MGlobal.setProperty("UserPassword", "PASSWORD_PLACEHOLDER");
    MGlobal.setProperty("MComProxyURL", "127.0.0.1:" + MConstants.MPORT);
    SyslogConfigFrame frame = new SyslogConfigFrame();
    frame.setVisible(true);
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  /**
   * The frame stays open when setRuleData rejects the input or cannot save it.
   */
  void okButton_actionPerformed(ActionEvent e) {
    if (setRuleData())
      this.dispose();
  }

  void addButton_actionPerformed(ActionEvent e) {
    // The dialog is modal, so setVisible blocks until it closes. A null rule map afterwards means
    // nothing was entered, and the table is left as it is.
    RuleDialog dlg = new RuleDialog();
    dlg.setResizable(false);
    dlg.setModal(true);
    dlg.centerPosition();
    dlg.setVisible(true);
    if (dlg.getRuleMap() == null)
      return;
    ruleModel.getRuleData().add(dlg.getRuleMap());
    ruleModel.fireTableDataChanged();
  }

  void editButton_actionPerformed(ActionEvent e) {
    int sel = this.ruleTable.getSelectedRow();
    if (sel < 0) {
      JOptionPane.showMessageDialog(this, "请选择一个处理规则。");
      return;
    }
    RuleDialog dlg = new RuleDialog();
    dlg.setResizable(false);
    dlg.setModal(true);
    // The dialog starts from the selected row's map. On return the row is replaced by whatever
    // getRuleMap gives, or kept when that is null.
    dlg.setRuleMap((HashMap)ruleModel.getRuleData().get(sel));
    dlg.centerPosition();
    dlg.setVisible(true);
    if (dlg.getRuleMap() == null)
      return;
    ruleModel.getRuleData().set(sel, dlg.getRuleMap());
    ruleModel.fireTableDataChanged();
  }

  void deleteButton_actionPerformed(ActionEvent e) {
    int sel = this.ruleTable.getSelectedRow();
    if (sel < 0) {
      JOptionPane.showMessageDialog(this, "请选择一个处理规则。");
      return;
    }
    int re = JOptionPane.showConfirmDialog(this, "您确认删除所选择的规则吗？", "确认删除",
                                           JOptionPane.OK_CANCEL_OPTION);
    if (re == JOptionPane.OK_OPTION) {
      ruleModel.getRuleData().remove(sel);
      ruleModel.fireTableDataChanged();
    }
  }

  void moveupButton_actionPerformed(ActionEvent e) {
    int sel = this.ruleTable.getSelectedRow();
    if (sel < 0) {
      JOptionPane.showMessageDialog(this, "请选择一个处理规则。");
      return;
    }
    if (sel == 0)
      return;
    // Moves by remove and reinsert: with rows A,B,C and C selected (index 2), removing gives A,B
    // and inserting at 1 gives A,C,B.
    Object selOb = ruleModel.getRuleData().get(sel);
    ruleModel.getRuleData().remove(sel);
    ruleModel.getRuleData().add(sel - 1, selOb);
    ruleModel.fireTableDataChanged();
  }

  void movedownButton_actionPerformed(ActionEvent e) {
    int sel = this.ruleTable.getSelectedRow();
    if (sel < 0) {
      JOptionPane.showMessageDialog(this, "请选择一个处理规则。");
      return;
    }
    // Ends here for the last row: with three rows, sel 2 is not below size minus one.
    if (sel >= ruleModel.getRuleData().size() - 1)
      return;
    // Same remove and reinsert as moving up: rows A,B,C with A selected become B,A,C.
    Object selOb = ruleModel.getRuleData().get(sel);
    ruleModel.getRuleData().remove(sel);
    ruleModel.getRuleData().add(sel + 1, selOb);
    ruleModel.fireTableDataChanged();
  }

  /**
   * Shows a directory-only chooser and returns the picked absolute path. It returns null when the
   * user cancels or when the directory does not exist or is not writable. The UIManager keys
   * change the chooser labels for the whole application.
   */
  private String selectExportDir() {
    UIManager.put("FileChooser.cancelButtonText", "取消");
    UIManager.put("FileChooser.fileNameLabelText", "目录名：");
    JFileChooser chooser = new JFileChooser();

    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (exportDir != null)
      chooser.setCurrentDirectory(new File(exportDir));
    chooser.setDialogTitle("选择数据文件目录");
    int returnVal = chooser.showDialog(this, "确定");
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      exportDir = chooser.getSelectedFile().getAbsolutePath();
      File sel = new File(exportDir);
      if (!sel.exists()) {
        JOptionPane.showMessageDialog(this, "此目录不存在！");
        return null;
      }
      else if (!sel.canWrite()) {
        JOptionPane.showMessageDialog(this, "此目录不可写！");
        return null;
      }
      return exportDir;
    }
    else {
      return null;
    }
  }

  void addDirButton_actionPerformed(ActionEvent e) {
    String url=MGlobal.getProperty("MComProxyURL");
    if(!url.startsWith("127.0.0.1")){
      JOptionPane.showMessageDialog(this, "采用127.0.0.1本地登录才能增加日志目录！");
      return;
    }
    // At most three directories are kept: with three listed, the chooser is not shown.
    if(logDirs.size()>=3){
      JOptionPane.showMessageDialog(this, "最多只能添加3个目录！");
      return;
    }
    String dir = selectExportDir();
    if (dir != null) {
      logDirs.add(dir);
      logDirList.updateUI();
    }

  }

  void delDirButton_actionPerformed(ActionEvent e) {
    String url=MGlobal.getProperty("MComProxyURL");
    if(!url.startsWith("127.0.0.1")){
      JOptionPane.showMessageDialog(this, "采用127.0.0.1本地登录才能删除日志目录！");
      return;
    }
    int sel = this.logDirList.getSelectedIndex();
    // getSelectedIndex gives -1 when nothing is selected; the upper bound keeps a stale index from
    // reaching remove.
    if (sel < 0 || sel >= logDirs.size()) {
      JOptionPane.showMessageDialog(this, "请选择一个日志目录！");
      return;
    }
    logDirs.remove(sel);
    logDirList.updateUI();

  }
}
