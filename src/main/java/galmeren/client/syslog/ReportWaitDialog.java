/*
 * Modal dialog that asks for a start and end time and runs the remote "SyslogAudit" auditSyslog
 * call with the filter map on a background thread. When results come back while the dialog is
 * still waiting, it opens a ReportViewFrame on them in the workspace and disposes itself. The
 * volatile isWait flag is shared by the event thread and the worker: it is set before the worker
 * starts and cleared by dispose, so closing or cancelling discards any result that arrives later.
 * The checkbox switches the time fields between configured default times and the range from
 * today's midnight to now.
 */
package galmeren.client.syslog;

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

public class ReportWaitDialog extends PluginDialog {
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private TitledBorder titledBorder1;
  private JLabel jLabel2 = new JLabel();
  private JLabel endlabel = new JLabel();
  /**
   * The formatter both parses and displays the text; getValue yields a Date only after a
   * successful commitEdit.
   */
  private JFormattedTextField startTime=new JFormattedTextField(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
  private JFormattedTextField endTime=new JFormattedTextField(new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
  private JButton makeButton = new JButton();
  private JButton closeButton = new JButton();
  private JLabel statusLabel = new JLabel();
  /**
   * Map supplied by the caller and changed here (starttime and endtime are added); the same map is
   * passed on to ReportViewFrame, which reads title, text and count from it.
   */
  private HashMap filter=null;
  private JButton cancelButton = new JButton();
  // True from the start of a report until it is shown or the dialog is closed or cancelled.
  private volatile boolean isWait=false;
  private SimpleDateFormat timeformat=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
  private JCheckBox dtimeCheck = new JCheckBox();

  public ReportWaitDialog(HashMap filter) throws HeadlessException {
      super();
      this.filter=filter;
      try {
        jbInit();
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    this.setTitle("生成日志审计报表");
    // Modal, so the caller's setVisible blocks until the dialog is disposed.
    this.setModal(true);
    this.setSize(new Dimension(429, 320));
    // Null layout, so every child's position comes from setBounds.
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
    // The literal 00:00:00 in the pattern gives today's midnight; setText leaves the value unset
    // until commitEdit parses it.
    SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd 00:00:00");
    startTime.setText(formatter.format(new java.util.Date(System.currentTimeMillis())));
    endTime.setValue(new java.util.Date());
    centerPosition();
  }
  
  private void makeReport() {
    //检测时间合理性
    try {
      // Committing both fields parses any typed text; an invalid entry shows the message and sends
      // nothing.
      startTime.commitEdit();
      endTime.commitEdit();
    } catch(ParseException ex) {          
          JOptionPane.showMessageDialog(this,
              "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
          return;
    }
    java.util.Date stime=(java.util.Date)startTime.getValue();
    if(stime==null) {
          JOptionPane.showMessageDialog(this,
              "请选择报表开始时间！");
          return;
    }
    java.util.Date etime=(java.util.Date)endTime.getValue();
    if(etime==null) {
          JOptionPane.showMessageDialog(this,
              "请选择报表结束时间！");
          return;
    }
    // Stored as epoch milliseconds in string form; ReportViewFrame reads them back with
    // Long.parseLong.
    filter.put("starttime",String.valueOf(stime.getTime()));
    filter.put("endtime",String.valueOf(etime.getTime()));
    
    //生成报表线程    
    Thread invokeThread = new Thread() {
        // The remote call runs on its own thread so the modal dialog stays responsive. The report
        // opens only if the dialog was not closed or cancelled meanwhile. On failure the user is
        // told and may make the report again.
        public void run() {              
            statusLabel.setText("正在分析日志数据，请稍候！");
            try {
              MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
              // Parameter type names for the remote method, matched element by element with the
              // values array.
              String[] names = new String[]{"java.util.HashMap"};
              Object[] values=new Object[]{filter};
              ArrayList re=(ArrayList)proxy.invoke("SyslogAudit",
                  "auditSyslog",values,names);  
              // Checked only after the remote call returns; if the dialog was closed meanwhile,
              // the result is dropped.
              if(isWait)
                showReportView(re);
              proxy.close();
            } catch (IOException e) {
              e.printStackTrace();
            } catch (MComProxyException e) {
              e.printStackTrace();
              // Tells the user the server is unreachable, then resets the status text and
              // re-enables the make button so a retry is possible.
              JOptionPane.showMessageDialog(ReportWaitDialog.this, MConstants.SERVER_UNREACHABLE);
              statusLabel.setText("请选择报表的起始时间。");
              makeButton.setEnabled(true);
            }
            isWait=false;
        }
      };    
    // Disabling the make button before the thread starts blocks a second request; isWait is set
    // before start so the worker's check sees true.
    makeButton.setEnabled(false);
    cancelButton.setEnabled(true);
    isWait=true;
    invokeThread.start();
  }

  /**
   * Opens the report frame using the same filter for its title and columns, then disposes the
   * dialog, which ends the modal wait.
   */
  private void showReportView(ArrayList re) {
      ReportViewFrame frame=new ReportViewFrame(filter,re);
      MWorkspace.getMWorkspace().addInternalFrame(frame, true);
      this.dispose();
  }

  /**
   * Clears isWait before disposing, so a worker still waiting will not open a report.
   */
  public void dispose() {
      this.isWait=false;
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
   * The configured properties hold epoch milliseconds as strings; if no start time is configured,
   * the fields are left as they are. Unchecking restores today's midnight and now.
   */
  void dtimeCheck_actionPerformed(ActionEvent e) {
    if(dtimeCheck.isSelected()) {
      String stime=MGlobal.getProperty("SyslogStartTime");
      String etime=MGlobal.getProperty("SyslogEndTime");
      if(stime!=null) {
          startTime.setValue(new Date(Long.parseLong(stime)));
          endTime.setValue(new Date(Long.parseLong(etime)));
      }
    } else {
      SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd 00:00:00");        
      startTime.setText(formatter.format(new java.util.Date()));
      endTime.setValue(new java.util.Date());
    }
  }

  
}
