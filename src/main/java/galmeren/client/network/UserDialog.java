/*
 * Modal dialog that collects a user name and a password typed twice. A caller may pre-fill it with
 * setUser, which also locks the name, and then shows it. Because the dialog is modal, setVisible
 * returns only once the dialog closes, and getUser then gives the result. OK accepts the input
 * only when the name is non-empty, the password is non-empty and both password fields match.
 * Cancel clears the name, so getUser returns null.
 */
package galmeren.client.network;

import galmeren.client.ui.PluginDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog for edit user information
 */
public class UserDialog extends PluginDialog {
	/**
	 * Result of the dialog; null means no accepted input, which getUser reports as null.
	 */
	private String name = null;
	private String password = null;
	private JPanel jPanel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jLabel1 = new JLabel();
	private JTextField userName = new JTextField();
	private JLabel jLabel2 = new JLabel();
	private JPasswordField userPassword = new JPasswordField();
	private JLabel jLabel3 = new JLabel();
	private JPasswordField confirmPass = new JPasswordField();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	
	public UserDialog() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setResizable(false);
		this.setSize(new Dimension(320, 250));
		this.setTitle("用户信息");
		// Modal so that setVisible blocks the caller until dispose, which lets UserManageFrame
		// read getUser right after showing the dialog.
		this.setModal(true);
		this.getContentPane().setLayout(borderLayout1);
		// No layout manager: every component is placed by the bounds set here.
		jPanel1.setLayout(null);
		jLabel1.setText("用户名称");
		jLabel1.setBounds(new Rectangle(37, 36, 75, 26));
		userName.setSelectionStart(11);
		userName.setText("");
		userName.setBounds(new Rectangle(136, 36, 137, 27));
		jLabel2.setText("用户密码");
		jLabel2.setBounds(new Rectangle(37, 78, 75, 26));
		userPassword.setText("");
		userPassword.setBounds(new Rectangle(136, 79, 137, 27));
		jLabel3.setText("确认密码");
		jLabel3.setBounds(new Rectangle(37, 122, 75, 26));
		confirmPass.setSelectionStart(15);
		confirmPass.setText("");
		confirmPass.setBounds(new Rectangle(137, 124, 137, 27));
		okButton.setBounds(new Rectangle(62, 179, 81, 29));
		okButton.setMnemonic('O');
		okButton.setText("确定(O)");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setBounds(new Rectangle(172, 178, 81, 29));
		cancelButton.setMnemonic('C');
		cancelButton.setText("取消(C)");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jLabel1, null);
		jPanel1.add(userName, null);
		jPanel1.add(userPassword, null);
		jPanel1.add(confirmPass, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(okButton, null);
		jPanel1.add(cancelButton, null);
	}
	/**
	 * Set user name and password
	 * @param name String
	 * @param password String
	 */
	public void setUser(String name, String password) {
		this.name = name;
		this.password = password;
		userName.setText(name);
		// The name cannot be changed when editing, so saving keeps the same key. Both password
		// fields are filled, so OK passes the match check without retyping.
		userName.setEditable(false);
		userPassword.setText(password);
		confirmPass.setText(password);
	}
	/**
	 * Get user name and password
	 * @return String[]
	 */
	public String[] getUser() {
		if( name==null ) return null;
		return new String[]{name,password};
	}
	/**
	 * The checks run in order, and the first failure shows a message and leaves the dialog open
	 * with its fields as typed. Name and password are stored only when all checks pass.
	 */
	void okButton_actionPerformed(ActionEvent e) {
		String namestr = userName.getText();
		String passstr = String.valueOf(userPassword.getPassword());
		String confstr = String.valueOf(confirmPass.getPassword());
		if( namestr.equals("") ) {
			JOptionPane.showMessageDialog(this, "请输入管理员名称!");
			return;
		}
		if( passstr.length()==0 ) {
			JOptionPane.showMessageDialog(this, "密码不能为空!");
			return;
		}
		if( !passstr.equals(confstr) ) {
			JOptionPane.showMessageDialog(this, "密码输入不一致!");
			return;
		}
		name = namestr;
		password = passstr;
		dispose();
	}
	void cancelButton_actionPerformed(ActionEvent e) {
		// Clearing only the name is enough, since getUser tests the name alone.
		name = null;
		dispose();
	}
}
