/*
 * Builds a traffic report for one monitoring task, passed in as a Map, from a form where the user
 * picks a period (day, week, month or year), a start date and an output directory. makeReport
 * reads the form and works out a time window and a sampling interval. It asks the local proxy's
 * LogAnalysisEngin for the logged values in that window and passes them, with one label per value,
 * to FlowReportEngin, which writes and shows the report. The directory last picked in the chooser
 * is kept in a static field, so frames opened later start with it.
 */
package galmeren.client.flow;

import galmeren.client.report.FlowReportEngin;
import galmeren.client.ui.PluginInternalFrame;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ReportFrame extends PluginInternalFrame
{
  private JPanel jPanel1 = new JPanel();

  private JPanel jPanel2 = new JPanel();

  private TitledBorder titledBorder1;

  private JLabel jLabel1 = new JLabel();

  private JComboBox reportType = new JComboBox();

  private JLabel jLabel2 = new JLabel();

  private JLabel jLabel3 = new JLabel();

  private JTextField reportDir = new JTextField();

  private JButton dirButton = new JButton();

  private JButton makeButton = new JButton();

  private JButton closeButton = new JButton();

  private JLabel jLabel4 = new JLabel();

  // Record the last selected Directory
  private static String exportDir = null;

  /**
   * Task attributes read here: Name, ID, CollectInterval, IfIndex, Oid, ServiceType and
   * ServicePort.
   */
  private Map task = null;

  /**
   * The text this field shows is reused in the report name, so its format also sets how report
   * names read.
   */
  private JFormattedTextField reportTime = new JFormattedTextField(new SimpleDateFormat("yyyy-MM-dd"));

  /**
   * Exceptions from building the form are only printed, so the frame is still created even if its
   * layout failed.
   */
  public ReportFrame(Map task) throws HeadlessException
  {
    this.task = task;
    try {
      jbInit();
      setTitle("生成报表 - " + task.get("Name"));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The panels use a null layout, so each component is placed only by its setBounds rectangle.
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    setSize(560, 400);
    jPanel1.setLayout(null);
    jPanel2.setBorder(titledBorder1);
    jPanel2.setBounds(new Rectangle(15, 27, 520, 283));
    jPanel2.setLayout(null);
    jLabel1.setText("报表类型");
    jLabel1.setBounds(new Rectangle(31, 81, 92, 23));
    reportType.setBounds(new Rectangle(134, 76, 350, 32));
    jLabel2.setToolTipText("");
    jLabel2.setText("开始时间");
    jLabel2.setBounds(new Rectangle(31, 133, 66, 22));
    reportTime.setText("");
    reportTime.setBounds(new Rectangle(134, 128, 350, 32));
    jLabel3.setText("报表目录");
    jLabel3.setBounds(new Rectangle(31, 185, 80, 18));
    reportDir.setText("");
    reportDir.setBounds(new Rectangle(134, 181, 242, 32));
    dirButton.setBounds(new Rectangle(387, 182, 96, 30));
    dirButton.setToolTipText("");
    dirButton.setText("浏览...");
    dirButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        dirButton_actionPerformed(e);
      }
    });
    makeButton.setBounds(new Rectangle(172, 234, 170, 29));
    makeButton.setText("生成报表");
    makeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        makeButton_actionPerformed(e);
      }
    });
    closeButton.setBounds(new Rectangle(393, 324, 114, 28));
    closeButton.setMnemonic('C');
    closeButton.setText("关闭(C)");
    closeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed(e);
      }
    });
    jLabel4.setText("您可以根据需要生成不同类型的报表");
    jLabel4.setBounds(new Rectangle(30, 24, 454, 30));
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel2.add(reportType, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(jLabel4, null);
    jPanel2.add(reportDir, null);
    jPanel2.add(dirButton, null);
    jPanel2.add(reportTime, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(jLabel3, null);
    jPanel2.add(makeButton, null);
    jPanel1.add(closeButton, null);
    jPanel1.add(jPanel2, null);
    // The order of these items fixes the indices 0 to 3 that makeReport's branches test, so the
    // list and those branches must change together.
    reportType.addItem("日报表");
    reportType.addItem("周报表");
    reportType.addItem("月报表");
    reportType.addItem("年报表");
    // The default start is now; makeReport moves it back to midnight before it is used.
    reportTime.setValue(new Date());
    if (exportDir != null)
      reportDir.setText(exportDir);
  }

  private void makeReport()
  {
    // getSelectedIndex gives -1 when nothing is selected.
    int type = reportType.getSelectedIndex();
    if (type == -1) {
      JOptionPane.showMessageDialog(ReportFrame.this, "请选择报表类型！");
      return;
    }
    Date time = (Date) reportTime.getValue();
    if (time == null) {
      JOptionPane.showMessageDialog(ReportFrame.this, "请选择报表开始时间！");
      return;
    }
    // A copy is changed below, so the field keeps the date it shows for the next report.
    time = (Date) time.clone();
    // Only an empty field is refused here; a path typed by hand is not checked for existence.
    String dir = reportDir.getText();
    if (dir.equals("")) {
      JOptionPane.showMessageDialog(ReportFrame.this, "请选择报表存放的目录！");
      return;
    }
    long endtime = 0;
    // These Date setters work in the default time zone, so the window starts at local midnight of
    // the chosen day.
    time.setHours(0);
    time.setMinutes(0);
    time.setSeconds(0);

    long starttime = time.getTime();
    // Every period branch below overwrites this value with a fixed interval in milliseconds.
    int interval = Integer.parseInt((String) task.get("CollectInterval"));
    String ifIndex = (String) task.get("IfIndex");
    if (ifIndex == null) {
        ifIndex = "";
    }
    String oid = (String) task.get("Oid");
    // Service tasks are keyed by their port instead of an OID.
    if (task.get("ServiceType") != null) {
        // this is a Service Monitor task;
        oid = (String) task.get("ServicePort");
    }

    // Both lists are semicolon-separated; an empty IfIndex splits into a single empty element, so
    // valuenum then equals the number of OIDs.
    String[] oids = oid.split(";");
    String[] ifIndexs = ifIndex.split(";");

    String reportName = null;
    int valuenum = oids.length * ifIndexs.length;  // number of values in a sample
    if (type == 0) { // day report
        reportName = "日报表-" + reportTime.getText();
        interval = 300000; // 5 min
        endtime = starttime + 86400000;  // the time after 24 hours
    } else if (type == 1) { // week report
        reportName = "周报表-" + reportTime.getText();
        interval = 1800000; // 30 mins
        endtime = starttime + 604800000; // the time after 1 week
    } else if (type == 2) { // month report
        reportName = "月报表-" + reportTime.getText();
        interval = 3600000;  // 1 hour
        // The month end is found by calendar arithmetic rather than a fixed span because months
        // differ in length; Date normalises month 12 into January of the next year.
        time.setMonth(time.getMonth() + 1);
        endtime = time.getTime();
    } else if (type == 3) {
        // year report
        reportName = "年报表-" + reportTime.getText();
        interval = 86400000;  // 1 day
        // Adding a calendar year makes a year that contains a leap day one day longer.
        time.setYear(time.getYear() + 1);
        endtime = time.getTime();
    }

    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    MComProxy proxy = null;
    int i;
    String[] names;
    Object[] values;
    ArrayList logs;
    try {
        for (i = 0; i < oids.length; i++) {
            if (oids[i].equals("1.3.6.1.2.1.2.2.1.10"))
                oids[i] = "接收总字节数";
            else if (oids[i].equals("1.3.6.1.2.1.2.2.1.16"))
                oids[i] = "发送总字节数";
        }
        // One label per value of a sample, interface-major as TaskView labels its live chart,
        // e.g. 接口1接收总字节数.
        String[] labels = new String[valuenum];
        // i / oids.length picks the interface and i % oids.length picks the OID; with two OIDs and
        // IfIndex 3;5, i = 0..3 gives 接口3+first, 接口3+second, 接口5+first, 接口5+second.
        for (i = 0; i < valuenum; i++)
            labels[i] = (ifIndex.equals("") ? "" : "接口" + ifIndexs[i / oids.length]) + oids[i % oids.length];
        String taskName = (String) task.get("Name");
        String taskID = (String) task.get("ID") ;
        reportName += ("-" + taskName);
        proxy = MComProxyConnector.lookupMComProxy("Local");
        // The type names match values one for one and in order, and they form the signature used
        // to find getLogValue, so the two arrays must be changed together.
        names = new String[] {
                "java.lang.String",
                "long",
                "long",
                "int", "int"};
        values = new Object[] {
                taskID,
                new Long(starttime),
                new Long(endtime),
                new Integer(interval),
                new Integer(valuenum)
        };
        // The query only gets valuenum, not the OID names, so the renaming above changes labels
        // only.
        logs = (ArrayList) proxy.invoke("LogAnalysisEngin", "getLogValue", values, names);

        proxy.close();

        FlowReportEngin reportEngin = new FlowReportEngin();
        // The engine's environment is a copy of the task plus ReportDir and IntervalTime, the
        // report interval in milliseconds.
        HashMap en = new HashMap();
        en.putAll(task);
        en.put("ReportDir", dir);
        en.put("IntervalTime", new Long(interval) ); // Report Interval
        reportEngin.setEnvironment(en);
        reportEngin.makeReport(reportName, labels, logs);
        reportEngin.showReport(reportName);
    } catch (IOException e) {
        e.printStackTrace();
    } catch (MComProxyException e) {
        e.printStackTrace();
    }
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}

  /**
   * Returns the chosen directory, or null if the dialog is cancelled or the directory is missing
   * or not writable. The path is stored in the static field before those checks, so the next
   * chooser opens there even when it was refused.
   */
  private String selectExportDir()
  {
    // UIManager defaults are global, so these button and label texts also apply to every file
    // chooser created later in the application.
    UIManager.put("FileChooser.cancelButtonText", "取消");
    UIManager.put("FileChooser.fileNameLabelText", "目录名：");
    JFileChooser chooser = new JFileChooser();
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (exportDir != null) {
      chooser.setCurrentDirectory(new File(exportDir));
    }
    chooser.setDialogTitle("选择数据文件目录");
    int returnVal = chooser.showDialog(this, "确定");
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      exportDir = chooser.getSelectedFile().getAbsolutePath();
      File sel = new File(exportDir);
      if (!sel.exists()) {
        JOptionPane.showMessageDialog(this, "此目录不存在！");
        return null;
      }
      if (!sel.canWrite()) {
        JOptionPane.showMessageDialog(this, "此目录不可写！");
        return null;
      }
      return exportDir;
    }
    return null;
  }

  void dirButton_actionPerformed(ActionEvent e)
  {
    // The field is changed only when a valid directory comes back, so a cancelled or refused
    // choice leaves the current text as it was.
    String dir = selectExportDir();
    if (dir != null) {
      reportDir.setText(dir);
    }
  }

  void makeButton_actionPerformed(ActionEvent e)
  {
    makeReport();
  }

  void closeButton_actionPerformed(ActionEvent e)
  {
    // dispose closes only this frame; the static directory survives for the next one.
    dispose();
  }
}
