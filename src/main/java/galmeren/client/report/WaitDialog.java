/*
 * Modal dialog that asks for a start and end time, writes them as epoch-millisecond strings into
 * the caller's filter map, and runs the remote "auditEvent" call on a background thread. jbInit
 * builds an absolutely positioned form prefilled with today at midnight and the current time.
 * makeReport checks the fields and starts the worker, which passes the returned list to
 * showReportView; that opens a report frame in the workspace and disposes this dialog. The isWait
 * flag is shared between the Swing thread and the worker, and dispose clears it, so a result that
 * arrives after Close or Cancel is dropped.
 */
package galmeren.client.report;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginDialog;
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
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class WaitDialog extends PluginDialog {
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private TitledBorder titledBorder1;
  private JLabel jLabel2 = new JLabel();
  private JLabel endlabel = new JLabel();
  private JFormattedTextField startTime = new JFormattedTextField(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
  private JFormattedTextField endTime = new JFormattedTextField(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
  private JButton makeButton = new JButton();
  private JButton closeButton = new JButton();
  private JLabel statusLabel = new JLabel();
  /**
   * Map from the caller, kept without copying, so the starttime and endtime entries that
   * makeReport adds land in the caller's own map. That map, with any keys it already held, is what
   * the server call and the report view receive.
   */
  private HashMap filter = null;

  private JButton cancelButton = new JButton();
  // True from the start of a report until it is shown or the dialog is closed or cancelled.
  private volatile boolean isWait = false;
  private SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
  private JCheckBox dtimeCheck = new JCheckBox();

  public WaitDialog(HashMap filter) throws HeadlessException {
    this.filter = filter;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    this.setTitle("生成日志审计报表");
    this.setModal(true);
    this.setSize(new Dimension(429, 320));
    jPanel1.setLayout(null);
    jPanel2.setBorder(titledBorder1);
    jPanel2.setBounds(new Rectangle(15, 16, 397, 227));
    jPanel2.setLayout(null);
    jLabel2.setToolTipText("");
    jLabel2.setText("开始时间");
    jLabel2.setBounds(new Rectangle(30, 57, 66, 22));
    startTime.setText("");
    startTime.setBounds(new Rectangle(114, 53, 250, 32));
    endlabel.setText("结束时间");
    endlabel.setBounds(new Rectangle(30, 101, 80, 18));
    endTime.setText("");
    endTime.setBounds(new Rectangle(114, 95, 249, 32));
    makeButton.setBounds(new Rectangle(56, 182, 104, 29));
    makeButton.setText("生成报表");
    makeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        makeButton_actionPerformed(e);
      }
    });
    closeButton.setBounds(new Rectangle(295, 254, 114, 28));
    closeButton.setMnemonic('C');
    closeButton.setText("关闭(C)");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed(e);
      }
    });
    statusLabel.setRequestFocusEnabled(true);
    statusLabel.setText("请选择报表的起始时间。");
    statusLabel.setBounds(new Rectangle(20, 13, 346, 31));
    cancelButton.setBounds(new Rectangle(210, 182, 104, 29));
    cancelButton.setText("取消");
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    dtimeCheck.setText("使用配置的默认起始时间");
    dtimeCheck.setBounds(new Rectangle(112, 142, 226, 24));
    dtimeCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dtimeCheck_actionPerformed(e);
      }
    });
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, null);
    jPanel2.add(statusLabel, null);
    jPanel2.add(startTime, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(endTime, null);
    jPanel2.add(endlabel, null);
    jPanel2.add(cancelButton, null);
    jPanel2.add(makeButton, null);
    jPanel2.add(dtimeCheck, null);
    jPanel1.add(closeButton, null);

    // Digits are not pattern letters, so this prints the date followed by a literal 00:00:00,
    // which is today at midnight. It is set as text rather than value, so the field's value stays
    // null until commitEdit parses it.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd 00:00:00");
    startTime.setText(formatter.format(new Date(System.currentTimeMillis())));
    endTime.setValue(new Date());

    centerPosition();
  }

  /**
   * Both fields are committed first because text placed with setText or typed by the user reaches
   * getValue only through commitEdit. A parse failure or a null value shows a message and returns
   * before the filter or buttons are touched.
   */
  private void makeReport() {
    try {
      startTime.commitEdit();
      endTime.commitEdit();
    }
    catch (ParseException ex) {
      JOptionPane.showMessageDialog(this, "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
      return;
    }
    Date stime = (Date) startTime.getValue();
    if (stime == null) {
      JOptionPane.showMessageDialog(this, "请选择报表开始时间！");
      return;
    }

    Date etime = (Date) endTime.getValue();
    if (etime == null) {
      JOptionPane.showMessageDialog(this, "请选择报表结束时间！");
      return;
    }

    // A Date one second after the epoch becomes "1000"; any earlier starttime or endtime entries
    // are overwritten.
    this.filter.put("starttime", String.valueOf(stime.getTime()));
    this.filter.put("endtime", String.valueOf(etime.getTime()));

    // The remote call runs off the Swing event thread so the modal dialog keeps painting and still
    // responds to Close and Cancel while the server works.
    Thread invokeThread = new Thread() {
      public void run() {
        statusLabel.setText("正在分析日志数据，请稍候！");
        try {
          MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
          // Each entry of names gives the parameter type of the value at the same position in
          // values, here the one HashMap argument.
          String[] names = {
              "java.util.HashMap"};
          Object[] values = {
              filter};
          ArrayList re = (ArrayList) proxy.invoke(
              "EventManager"
              , "auditEvent", values, names);
          // The report view is shown only after a successful call, and only if the dialog was
          // not closed or cancelled meanwhile. When the server cannot be reached the user is
          // told and may make the report again.
          if (isWait)
            showReportView(re);
          proxy.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        catch (MComProxyException e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(WaitDialog.this, MConstants.SERVER_UNREACHABLE);
          statusLabel.setText("请选择报表的起始时间。");
          makeButton.setEnabled(true);
        }
        isWait = false;
      }
    };
    // The button is disabled before the thread starts so a second click cannot send a second
    // request, and isWait is set before start so the worker sees true when its call returns.
    makeButton.setEnabled(false);
    cancelButton.setEnabled(true);
    isWait = true;
    invokeThread.start();
  }

  /**
   * Called from the worker thread. The new frame gets the same filter map that was sent, now
   * holding the time keys, and dispose ends this dialog's modal hold.
   */
  private void showReportView(ArrayList re) {
    CommonReportView frame = new CommonReportView(filter, re);
    MWorkspace.getMWorkspace().addInternalFrame(frame, true);
    this.dispose();
  }

  /**
   * Close, Cancel and a shown report all end here, so clearing isWait first makes a worker still
   * waiting on the server skip showing its result.
   */
  public void dispose() {
    this.isWait = false;
    super.dispose();
  }

  void makeButton_actionPerformed(ActionEvent e) {
    makeReport();
  }

  void closeButton_actionPerformed(ActionEvent e) {
    dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    dispose();

  }

  /**
   * When ticked, loads the millisecond strings that ReportConfigDialog stores under
   * SyslogStartTime and SyslogEndTime, leaving the fields unchanged if no start is stored. When
   * unticked, resets to today at midnight and now, as at startup.
   */
  void dtimeCheck_actionPerformed(ActionEvent e) {
    if (dtimeCheck.isSelected()) {
      String stime = MGlobal.getProperty("SyslogStartTime");
      String etime = MGlobal.getProperty("SyslogEndTime");
      if (stime != null) {
        startTime.setValue(new Date(Long.parseLong(stime)));
        endTime.setValue(new Date(Long.parseLong(etime)));
      }
    }
    else {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd 00:00:00");
      startTime.setText(formatter.format(new Date()));
      endTime.setValue(new Date());
    }
  }
}
