/*
 * Shows a modal login dialog that asks for the management server address, administrator name and
 * password, and checks them against the server. `logon` rejects empty fields and stores the server
 * URL, user and password in `MGlobal`. It then looks up a "Local" proxy, calls `UserManager.login`
 * with the user name and the Base64-encoded password, and closes the proxy. A `true` result sets
 * `returnvalue` and disposes the dialog; because the dialog is modal, callers read
 * `getReturnValue` once `setVisible` returns. Cancelling, by button or key, ends the process.
 */
package galmeren.client.login;

import galmeren.common.MConstants;
import galmeren.common.MGlobal;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import java.util.Base64;

public class LoginDialog extends JDialog {
	/**
	 * Set to true only by a successful `logon`; once true it is never reset, because `cancel`
	 * exits the process.
	 */
	private boolean returnvalue = false;

	private JPanel jPanel1 = new JPanel();

	private JLabel loginimage = new JLabel(); // the top banner

	private JLabel jLabel2 = new JLabel(); // Server Label 
	
	private JTextField serveraddress = new JTextField(); // The server address Field

	private JLabel jLabel3 = new JLabel(); // Admin Label

	private JTextField user = new JTextField(); // User Field

	private JLabel jLabel4 = new JLabel(); // Password Lable

	private JPasswordField password = new JPasswordField(); // Password Field

	private JLabel jLabel1;
	
	private JButton okButton = new JButton();//Confirm Button
	
	private JButton cancelButton = new JButton();//Cancel Button

	/**
	 * General constructor
	 */
	public LoginDialog() throws HeadlessException {
		try {
			// `jbInit` must run first because `centerDialog` reads the 468x352 size it sets; if
			// either step throws, the trace is printed and the dialog is left partly built.
			jbInit();
			centerDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 初始化图形用户界面
     * @throws Exception
     */
	private void jbInit() throws Exception {
		setSize(468, 352);
		// Modal, so `setVisible(true)` blocks the caller until `dispose` runs.
		setModal(true);
		setTitle("Galmeren 登录 ...");//标题
		// With a null layout, every component is placed only by its `setBounds` coordinates.
		jPanel1.setLayout(null);
		loginimage.setBorder(BorderFactory.createLoweredBevelBorder());
		loginimage.setBounds(37, 39, 384, 63);
		jLabel2.setText("服务器");
		jLabel2.setBounds(63, 130, 58, 22);
		serveraddress.setText("127.0.0.1");
		serveraddress.setBounds(131, 130, 260, 26);
		jLabel3.setText("管理员");
		jLabel3.setBounds(63, 166, 57, 23);
		user.setText("admin");
		user.setBounds(131, 165, 260, 26);
		jLabel4.setText("密码");
		jLabel4.setBounds(63, 203, 55, 20);
		password.setBounds(131, 200, 260, 26);
		okButton.setBounds(110, 263, 101, 27);
		okButton.setMnemonic('L');
		okButton.setText("登录(L)");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setBounds(241, 263, 109, 28);
		cancelButton.setMnemonic('C');
		cancelButton.setText("取消(C)");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.setPreferredSize(new Dimension(462, 298));
		jPanel1.add(serveraddress, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(user, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(jLabel4, null);
		jPanel1.add(password, null);
		jPanel1.add(cancelButton, null);
		jPanel1.add(okButton, null);
		jPanel1.add(loginimage, null);
		jPanel1.add(getJLabel1());
		loginimage.setText("欢迎使用 Galmeren 网络管理软件");
		loginimage.setHorizontalAlignment(SwingConstants.CENTER);
		loginimage.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));
		class KeyHandler extends KeyAdapter {

			/**
			 * Enter on the cancel button cancels, and Enter on any other field or button logs on;
			 * Escape cancels from any of the five components.
			 */
			public void keyPressed(KeyEvent aEvent) {
				int keyCode = aEvent.getKeyCode();
				if (keyCode == KeyEvent.VK_ENTER) {
					Object source = aEvent.getSource();
					if (source == cancelButton) {
						cancel();
					} else {
						logon();
					}
				}
				if (keyCode == KeyEvent.VK_ESCAPE) {
					cancel();
				}

			}
		}
		KeyHandler listener = new KeyHandler();
		cancelButton.addKeyListener(listener);
		okButton.addKeyListener(listener);
		user.addKeyListener(listener);
		password.addKeyListener(listener);
		serveraddress.addKeyListener(listener);
	}
    /**
     * 用户登录处理
     */
	public void logon() {
	    //获取用户输入文本框中文本串
		String userText = user.getText();
		char[] pass = password.getPassword();
		String serverstr = serveraddress.getText();
		// Checks run in the order server, user, password; the first empty one shows a message and
		// returns before any property is written.
		if (serverstr.equals("")) {
			JOptionPane.showMessageDialog(this, "请输入管理服务器地址!");
			return;
		}
		if (userText.equals("")) {
			JOptionPane.showMessageDialog(this, "请输入管理员名称!");
			return;
		}
		if (pass.length == 0) {
			JOptionPane.showMessageDialog(this, "密码不能为空!");
			return;
		}
		//设置服务器URI
		MGlobal.setProperty("MComProxyURL", serverstr + ":" + MConstants.MPORT);
		MGlobal.setProperty("UserName", userText);
		MGlobal.setProperty("UserPassword", new String(pass));
		try {
		    //服务器代理
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			//对密码进行Base64编码
			Base64.Encoder encoder = Base64.getEncoder();
			// The password goes to the server as Base64 of its UTF-8 bytes, e.g. "ab" is sent as
			// "YWI="; the `UnsupportedEncodingException` that `getBytes` may throw is an
			// `IOException`, so it is caught below.
			String passmisc = encoder.encodeToString(String.valueOf(pass).getBytes(
					"UTF-8"));
			// Each entry in `names` gives the parameter type of the value at the same index in
			// `values`.
			String[] names = { "java.lang.String", "java.lang.String" };
			Object[] values = { userText, passmisc };
			Boolean isok = (Boolean) proxy.invoke("UserManager", "login",
					values, names);
			proxy.close();
			if (!isok.booleanValue()) {
				JOptionPane.showMessageDialog(this, "无法登录管理服务器,请确认用户名称和密码输入正确!");
			} else {
				returnvalue = true;
			}
		} catch (MComProxyException e) {
			e.printStackTrace();
			// Either failure shows the unreachable-server message and leaves the dialog open with
			// `returnvalue` unchanged.
			JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
		}
		// The dialog is disposed only on success, so a rejected attempt keeps it open for another
		// try.
		if (returnvalue) {
			dispose();
		}
	}
    /**
     * 取消登录，退出系统
     *
     */
	public void cancel() {
		returnvalue = false;
		dispose();
		// Exits the whole JVM, so the code that opened the dialog never regains control after a
		// cancel.
		System.exit(0);
	}
    /**
     * 是否登录成功
     * @return true if the login succeeded
     */
	public boolean getReturnValue() {
		return returnvalue;
	}

	void okButton_actionPerformed(ActionEvent e) {
		logon();
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		cancel();
	}
	/**
	 * center login dialog
	 */
	protected void centerDialog() {
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension size = this.getSize();
		// Centers the dialog by halving both sizes and subtracting them; e.g. on a 1920x1080
		// screen, x = 960 - 234 = 726 and y = 540 - 176 = 364.
		screenSize.height = screenSize.height / 2;
		screenSize.width = screenSize.width / 2;
		size.height = size.height / 2;
		size.width = size.width / 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		this.setLocation(x, y);
	}
    /**
     *显示默认密码提示
     * @return jLabel1 
     */
	private JLabel getJLabel1() {
		// Built on the first call only; later calls return the same label.
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("默认密码：galmeren");
			jLabel1.setBounds(132, 230, 219, 27);
			jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
		}
		return jLabel1;
	}
}
