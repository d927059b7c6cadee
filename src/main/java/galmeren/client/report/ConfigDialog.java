/*
 * A modal dialog for choosing the default start and end time of reports. The times are kept as
 * epoch-millisecond strings under the SyslogStartTime and SyslogEndTime properties of MGlobal.
 * jbInit places the widgets with absolute bounds, then fills both fields from those properties, or
 * uses today's midnight and the current time when no start time is stored. OK commits and checks
 * both fields, saves them and closes the dialog; Cancel closes it without saving.
 */
package galmeren.client.report;

import galmeren.client.ui.PluginDialog;
import galmeren.common.MGlobal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConfigDialog
    extends PluginDialog
{
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private TitledBorder titledBorder1;
  private JLabel jLabel2 = new JLabel();
  private JLabel endlabel = new JLabel();
  /**
   * Both time fields parse and show text with this pattern, and input that does not match it makes
   * commitEdit throw ParseException.
   */
  private JFormattedTextField startTime = new JFormattedTextField(new
      SimpleDateFormat("yyyyMMdd HH:mm:ss"));
  private JButton okButton = new JButton();
  private JLabel statusLabel = new JLabel();
  private JFormattedTextField endTime = new JFormattedTextField(new
      SimpleDateFormat("yyyyMMdd HH:mm:ss"));
  private JButton cancelButton = new JButton();

  public ConfigDialog() throws HeadlessException {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    this.setTitle("报表配置");
    this.setModal(true);
    this.setSize(new Dimension(429, 300));
    // With a null layout, only the Rectangle bounds set below place each component, so moving a
    // widget means changing its bounds.
    jPanel1.setLayout(null);
    jPanel2.setBorder(titledBorder1);
    jPanel2.setBounds(new Rectangle(15, 27, 397, 216));
    jPanel2.setLayout(null);
    jLabel2.setToolTipText("");
    jLabel2.setText("开始时间");
    jLabel2.setBounds(new Rectangle(30, 73, 66, 22));
    startTime.setText("");
    startTime.setBounds(new Rectangle(114, 71, 250, 32));
    endlabel.setText("结束时间");
    endlabel.setBounds(new Rectangle(30, 125, 80, 18));
    endTime.setText("");
    endTime.setBounds(new Rectangle(114, 117, 249, 32));
    okButton.setBounds(new Rectangle(56, 169, 104, 29));
    okButton.setMnemonic('O');
    okButton.setText("确定(O)");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    statusLabel.setRequestFocusEnabled(true);
    statusLabel.setText("您可以设置报表的默认起始时间。");
    statusLabel.setBounds(new Rectangle(23, 22, 344, 31));
    cancelButton.setBounds(new Rectangle(212, 169, 104, 29));
    cancelButton.setMnemonic('C');
    cancelButton.setText("取消(C)");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(startTime, null);
    jPanel2.add(endlabel, null);
    jPanel2.add(endTime, null);
    jPanel2.add(okButton, null);
    jPanel2.add(cancelButton, null);
    jPanel2.add(statusLabel, null);

    //读取配置文件
    String stime = MGlobal.getProperty("SyslogStartTime");
    String etime = MGlobal.getProperty("SyslogEndTime");
    // When no start time is stored, nothing has been saved yet, so defaults are used instead of
    // parsing the properties.
    if (stime == null)
    {
      // Digits and colons are not pattern letters, so this prints today's date followed by a
      // literal midnight time; setText leaves the field's value to be parsed from that text on
      // commitEdit.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd 00:00:00");
      startTime.setText(formatter.format(new Date(System.currentTimeMillis())));
      endTime.setValue(new Date());
    }
    else
    {
      startTime.setValue(new Date(Long.parseLong(stime)));
      endTime.setValue(new Date(Long.parseLong(etime)));
    }
    this.centerPosition();
  }

  private void setReportConfig()
  {
    try
    {
      // Typed text reaches the field's value only once it is committed, so without these calls
      // getValue would return the earlier value; text that fails to parse stops the save before
      // anything is stored.
      startTime.commitEdit();
      endTime.commitEdit();
    }
    catch (ParseException ex)
    {
      JOptionPane.showMessageDialog(this, "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
      return;
    }
    // A field with no parsed value yields null here, and the save is abandoned with a message.
    Date stime = (Date) startTime.getValue();
    if (stime == null)
    {
      JOptionPane.showMessageDialog(this, "请输入报表开始时间！");
      return;
    }
    Date etime = (Date) endTime.getValue();
    if (etime == null)
    {
      JOptionPane.showMessageDialog(this, "请输入报表结束时间！");
      return;
    }
    // Times are stored as millisecond counts, which jbInit turns back into Date objects with
    // Long.parseLong.
    MGlobal.setProperty("SyslogStartTime", String.valueOf(stime.getTime()));
    MGlobal.setProperty("SyslogEndTime", String.valueOf(etime.getTime()));
  }

  /**
   * The dialog closes after setReportConfig returns even when it showed an error; in that case the
   * stored times stay as they were.
   */
  void okButton_actionPerformed(ActionEvent e) {
    setReportConfig();
    this.dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e) {
    this.dispose();
  }
}
