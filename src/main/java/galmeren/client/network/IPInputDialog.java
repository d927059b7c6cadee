/*
 * Modal Swing dialog that collects a node IP address and a subnet mask in two IPField inputs.
 * Callers can prefill both with setInputIP and setMask, show the dialog, and read getInputIP and
 * getMask once it closes. Only the OK button copies the field text back into the stored values.
 * Cancel just disposes, so the getters keep whatever was prefilled, or null if nothing was.
 */
package galmeren.client.network;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class IPInputDialog extends JDialog {

  private JPanel jPanel1 = new JPanel();
  private FlowLayout flowLayout1 = new FlowLayout();
  private JLabel jLabel1 = new JLabel();
  private IPField IPText = new IPField();
  private TitledBorder titledBorder1;
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  /**
   * Result values: null until a setter or OK sets them, and Cancel leaves them untouched.
   */
  private String IP = null;
  private String mask = null;
  private JLabel jLabel2 = new JLabel();
  private IPField maskText = new IPField();

  public IPInputDialog(Dialog owner) {
      super(owner);
      try {
          // jbInit has to run before centerDialog, because it sets the 300x120 size that the
          // centring arithmetic divides.
          jbInit();
          centerDialog();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
  }

  public IPInputDialog(Frame owner) {
      super(owner);
      try {
          jbInit();
          centerDialog();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
  }

  private void jbInit() throws Exception {
      titledBorder1 = new TitledBorder("");
      this.setSize(300, 120);
      this.setTitle("输入IP地址");
      // Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog, and
      // the caller can read the results right after that call returns.
      this.setModal(true);
      this.setResizable(false);
      jPanel1.setLayout(flowLayout1);
      jLabel1.setPreferredSize(new Dimension(80, 18));
      jLabel1.setText("节点IP地址");
      IPText.setPreferredSize(new Dimension(180, 22));
      jPanel1.setBorder(titledBorder1);
      okButton.setToolTipText("");
      okButton.setText("确定");
      okButton.addActionListener( new
          ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  okButton_actionPerformed(e);
              }
          });
      cancelButton.setText("取消");
      cancelButton.addActionListener(new
          ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  cancelButton_actionPerformed(e);
              }
          });
      jLabel2.setPreferredSize(new Dimension(80, 18));
      jLabel2.setText("节点子网掩码");
      maskText.setPreferredSize(new Dimension(180, 22));
      this.getContentPane().add(jPanel1, BorderLayout.CENTER);
      jPanel1.add(jLabel1, null);
      jPanel1.add(IPText, null);
      jPanel1.add(jLabel2, null);
      jPanel1.add(maskText, null);
      jPanel1.add(okButton, null);
      jPanel1.add(cancelButton, null);
  }

  /**
   * Sets both the field and the stored value, so getInputIP returns this string even if the user
   * cancels.
   */
  public void setInputIP(String IPStr) {
      IPText.setText(IPStr);
      IP = IPStr;
  }
  public String getInputIP() {
      return IP;
  }

  public void setMask(String mask) {
      this.maskText.setText(mask);
      this.mask = mask;
  }

  public String getMask() {
      return mask;
  }

  void okButton_actionPerformed(ActionEvent e) {
      // Copies the current field text, replacing any prefilled value.
      IP = IPText.getText();
      mask = maskText.getText();
      dispose();
  }

  void cancelButton_actionPerformed(ActionEvent e) {
      dispose();
  }
  /**
   * Puts the top-left corner at half the screen minus half the dialog. For example, a 300x120
   * dialog on a 1920x1080 screen lands at x = 960 - 150 = 810, y = 540 - 60 = 480. Integer
   * division truncates odd sizes.
   */
  protected void centerDialog() {
      Dimension screenSize = this.getToolkit().getScreenSize();
      Dimension size = this.getSize();
      screenSize.height = screenSize.height / 2;
      screenSize.width = screenSize.width / 2;
      size.height = size.height / 2;
      size.width = size.width / 2;
      int y = screenSize.height - size.height;
      int x = screenSize.width - size.width;
      this.setLocation(x, y);
  }

}
