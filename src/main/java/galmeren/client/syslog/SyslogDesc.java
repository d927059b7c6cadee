/*
 * A dialog that shows one syslog row of a table in read-only fields and steps through neighbouring
 * rows. setSyslog copies columns 0 to 5 of the given row into the time, source address, priority,
 * facility, program and raw message fields. It stores the row in sel and enables previous or next
 * only when such a row exists. The previous and next buttons move sel by one and call setSyslog
 * again, and close disposes the dialog. Callers should call setSyslog before showing the dialog;
 * until then the fields are empty and both step buttons are enabled.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginDialog;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXTable;

/**
 * 日志详细描述类
 */
public class SyslogDesc extends PluginDialog {
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButton = new JButton();
	TitledBorder titledBorder2;
	JLabel jLabel1 = new JLabel();
	JTextField timeTextField = new JTextField();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel5 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JTextField sipTextField = new JTextField();
	JTextField priorityTextField = new JTextField();
	JTextField facilityTextField = new JTextField();
	JTextField programTextField = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextArea msgTextArea = new JTextArea();
	JButton pButton = new JButton();
	JButton nButton = new JButton();
	/**
	 * Rows are read through this table's getValueAt and getRowCount, so indexes follow the table's
	 * row order as shown.
	 */
	private JXTable syslogdatamodel = null;
	/**
	 * Index of the row on display; only setSyslog assigns it, which keeps both step buttons within
	 * range.
	 */
	private int sel = 0;
	/**
	 * Constructor<br>
	 * 设置：size和属性
	 */
	public SyslogDesc(JXTable syslogdatamodel) {
		this.syslogdatamodel = syslogdatamodel;
		// Any failure while building the layout is printed and the dialog is still created.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//component initialization
	private void jbInit() throws Exception {
		titledBorder2 = new TitledBorder("基本属性");
		this.setTitle("日志描述");
		this.setSize(450,450);
		// No layout manager: every component is placed by setBounds inside the 450 by 450 dialog.
		jPanel1.setLayout(null);
		jPanel2.setBorder(titledBorder2);
		jPanel2.setToolTipText("");
		jPanel2.setBounds(new Rectangle(15, 11, 412, 361));
		jPanel2.setLayout(null);
		okButton.setBounds(new Rectangle(281, 380, 90, 25));
		okButton.setMnemonic('C');
		okButton.setText("关闭(C)");
		okButton.addActionListener(new SyslogDesc_okButton_actionAdapter(this));
		jLabel1.setText("发生时间");
		jLabel1.setBounds(new Rectangle(18, 27, 83, 16));
		timeTextField.setEditable(false);
		timeTextField.setText("");
		timeTextField.setBounds(new Rectangle(119, 23, 274, 24));
		jLabel2.setText("等级(Priority)");
		jLabel2.setBounds(new Rectangle(18, 93, 95, 17));
		jLabel3.setText("设备(Facility)");
		jLabel3.setBounds(new Rectangle(18, 124, 91, 18));
		jLabel4.setText("程序(Program)");
		jLabel4.setBounds(new Rectangle(18, 160, 96, 19));
		jLabel5.setText("日志源设备地址");
		jLabel5.setBounds(new Rectangle(18, 63, 100, 15));
		jLabel6.setText("原始日志");
		jLabel6.setBounds(new Rectangle(18, 197, 85, 17));
		sipTextField.setEditable(false);
		sipTextField.setText("");
		sipTextField.setBounds(new Rectangle(119, 57, 274, 24));
		priorityTextField.setEditable(false);
		priorityTextField.setText("");
		priorityTextField.setBounds(new Rectangle(119, 90, 274, 24));
		facilityTextField.setEditable(false);
		facilityTextField.setText("");
		facilityTextField.setBounds(new Rectangle(119, 124, 274, 24));
		programTextField.setEditable(false);
		programTextField.setText("");
		programTextField.setBounds(new Rectangle(119, 157, 274, 24));
		jScrollPane1.setBounds(new Rectangle(119, 192, 274, 156));
		msgTextArea.setEditable(false);
		msgTextArea.setText("");
		// Wrapping keeps long raw messages inside the 274-pixel-wide scroll pane instead of
		// scrolling sideways.
		msgTextArea.setLineWrap(true);
		pButton.setBounds(new Rectangle(95, 380, 90, 25));
		pButton.setMnemonic('P');
		pButton.setText("上一条(P)");
		pButton.addActionListener(new SyslogDesc_pButton_actionAdapter(this));
		nButton.setBounds(new Rectangle(188, 380, 90, 25));
		nButton.setMnemonic('N');
		nButton.setText("下一条(N)");
		nButton.addActionListener(new SyslogDesc_nButton_actionAdapter(this));
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, null);
		jPanel2.add(sipTextField, null);
		jPanel2.add(priorityTextField, null);
		jPanel2.add(facilityTextField, null);
		jPanel2.add(programTextField, null);
		jPanel2.add(jScrollPane1, null);
		jPanel2.add(timeTextField, null);
		jPanel2.add(jLabel6, null);
		jPanel2.add(jLabel4, null);
		jPanel2.add(jLabel5, null);
		jPanel2.add(jLabel2, null);
		jPanel2.add(jLabel3, null);
		jPanel2.add(jLabel1, null);
		jPanel1.add(okButton, null);
		jPanel1.add(nButton, null);
		jPanel1.add(pButton, null);
		// The text area goes into the viewport so long messages scroll vertically.
		jScrollPane1.getViewport().add(msgTextArea, null);
	}
	
	/**
	 * Each of the first six columns is cast to String, so those cells must hold strings or null.
	 * Example with 3 rows: sel 0 disables previous, sel 2 disables next, sel 1 enables both; with
	 * a single row both are disabled.
	 */
	public void setSyslog(int sel){
		timeTextField.setText((String)syslogdatamodel.getValueAt(sel,0));
		sipTextField.setText((String)syslogdatamodel.getValueAt(sel,1));
		priorityTextField.setText((String)syslogdatamodel.getValueAt(sel,2));
		facilityTextField.setText((String)syslogdatamodel.getValueAt(sel,3));
		programTextField.setText((String)syslogdatamodel.getValueAt(sel,4));
		msgTextArea.setText((String)syslogdatamodel.getValueAt(sel,5));
		pButton.setEnabled(sel > 0);
		nButton.setEnabled(sel < syslogdatamodel.getRowCount()-1);
		// Stored last so the step handlers move from the row now displayed.
		this.sel = sel;
	}
	//Ok
	void okButton_actionPerformed(ActionEvent e) {
		this.dispose();
	}
	
	
	void cancleButton_actionPerformed(ActionEvent e) {
		this.dispose();
	}
	
	void nButton_actionPerformed(ActionEvent e) {
		// No bound check is needed here because setSyslog disables next on the last row.
		sel ++;
		setSyslog(sel);
	}
	
	void pButton_actionPerformed(ActionEvent e) {
		// No bound check is needed here because setSyslog disables previous on row 0.
		sel--;
		setSyslog(sel);
	}
}
