/*
 * Window for listing, adding, editing and deleting administrator accounts held by the UserManager
 * service, reached through the Local MComProxy. getUsers loads a Properties table that maps each
 * name to a Base64-encoded password and wraps it in UserListModel. setUser and deleteUser each
 * make one remote call, then apply the same change to that table and redraw the list, so the list
 * tracks the service without a refetch. Passwords are decoded only to pre-fill UserDialog and are
 * encoded again before sending. Remote and encoding errors are printed and otherwise ignored.
 */
package galmeren.client.network;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MGlobal;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import java.util.Base64;

/**
 * Plugin frame for managing administrator users
 */
public class UserManageFrame extends PluginInternalFrame {
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel2 = new JPanel();
	JButton addButton = new JButton();
	JButton editButton = new JButton();
	JButton delButton = new JButton();
	JButton closeButton = new JButton();
	JList userList = new JList();
	private UserListModel userListModel = null;
	private Base64.Encoder encoder = Base64.getEncoder();
	/**
	 * The MIME decoder ignores line breaks and any other characters outside the Base64 alphabet in
	 * stored values.
	 */
	private Base64.Decoder decoder = Base64.getMimeDecoder();
	
	public UserManageFrame() {
		try {
			  jbInit();
			  // Users load after the components exist; if loading fails, the list stays empty and
			  // userListModel stays null.
			  getUsers();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		TitledBorder titledBorder1 = new TitledBorder("管理员");
		this.setSize(480,360);
		this.setTitle("管理员配置");
		jPanel1.setLayout(borderLayout1);
		jPanel2.setPreferredSize(new Dimension(200, 10));
		jPanel2.setLayout(null);
		addButton.setBounds(new Rectangle(44, 28, 104, 23));
		addButton.setMnemonic('N');
		addButton.setText("新建(N)");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		editButton.setBounds(new Rectangle(45, 67, 104, 23));
		editButton.setMnemonic('E');
		editButton.setText("编辑(E)");
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editButton_actionPerformed(e);
			}
		});
		delButton.setBounds(new Rectangle(45, 105, 104, 23));
		delButton.setMnemonic('D');
		delButton.setText("删除(D)");
		delButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delButton_actionPerformed(e);
			}
		});
		closeButton.setBounds(new Rectangle(45, 143, 104, 23));
		closeButton.setMnemonic('C');
		closeButton.setText("关闭(C)");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButton_actionPerformed(e);
			}
		});
		jScrollPane1.setBorder(titledBorder1);
		userList.setBorder(BorderFactory.createLoweredBevelBorder());
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1,  BorderLayout.CENTER);
		jScrollPane1.getViewport().add(userList, null);
		jPanel1.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(addButton, null);
		jPanel2.add(editButton, null);
		jPanel2.add(delButton, null);
		jPanel2.add(closeButton, null);
	}
	//----  getUsers
	public void getUsers() {
		try {
			MComProxy proxy =MComProxyConnector.lookupMComProxy("Local");
			//---- get all user list
			Properties users = (Properties)proxy.invoke("UserManager","getUsers",null,null);
			if( users==null ) {
				return;
			}
			userListModel = new UserListModel(users);
			userList.setModel(userListModel);
			proxy.close();
		}
		catch(MComProxyException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Add a new user or edit the selected one
	 * @param isAdd true to add a new user, false to edit the selected user
	 */
	public void setUser(boolean isAdd) {
		try {
			if( !isAdd ) {
				// Editing needs a selection; adding does not.
				int sel = userList.getSelectedIndex();
				if( sel==-1 ) {
					JOptionPane.showMessageDialog(this,"请选择一个管理员!");
					return;
				}
			}
			UserDialog userDlg = new UserDialog();
			if( !isAdd ) {
				String username = (String)userList.getSelectedValue();
				// The stored value is Base64 text, and its decoded bytes are read as UTF-8 to
				// pre-fill both password fields.
				String userpass = new String(
						decoder.decode((String)userListModel.getUsers().get(username)),"UTF-8");
				userDlg.setUser(username,userpass);
			}
			// Blocks here because UserDialog is modal; getUser is null after Cancel.
			userDlg.setVisible(true);
			String user[] = userDlg.getUser();
			//---- if not click ok button
			if( user==null ) return;
			//---- encode
			String passmisc = encoder.encodeToString(user[1].getBytes("UTF-8"));
			MComProxy proxy =MComProxyConnector.lookupMComProxy("Local");
			//---- set one user
			String names[] = {"java.lang.String","java.lang.String"};
			Object values[] = {user[0],passmisc};
			proxy.invoke("UserManager","setUser",values,names);
			//---- refresh user list
			userListModel.getUsers().setProperty(user[0],passmisc);
			userList.updateUI();
			proxy.close();
			// if current user is login,then update Global properties
			String currentname = MGlobal.getProperty("UserName");
			if( currentname.equals(user[0]) ) {
				// MGlobal keeps the plain password, not the encoded one.
				MGlobal.setProperty("UserPassword",user[1]);
			}
		}
		catch(MComProxyException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	public void deleteUser() {
		int sel = userList.getSelectedIndex();
		String currentname = MGlobal.getProperty("UserName");
		// All guards run before any remote call: a selection is needed, and neither admin nor the
		// logged-in user may be removed. The entry leaves the local table only after the service
		// call returns without an exception.
		if( sel==-1 ) {
			JOptionPane.showMessageDialog(this,"请选择一个管理员!");
			return;
		}
		//---- the system admin can not delete
		if( userList.getSelectedValue().equals("admin") ) {
			JOptionPane.showMessageDialog(this,"系统管理员不能删除!");
			return;
		}
		//---- current user can not delete
		if( userList.getSelectedValue().equals(currentname) ) {
			JOptionPane.showMessageDialog(this,"不能删除当前登录用户!");
			return;
		}
		String username = (String)userList.getSelectedValue();
		try {
			MComProxy proxy =MComProxyConnector.lookupMComProxy("Local");
			//---- delete one user
			String names[] = {"java.lang.String"};
			Object values[] = {username};
			proxy.invoke("UserManager","deleteUser",values,names);
			//---- refresh user list
			userListModel.getUsers().remove(userList.getSelectedValue());
			userList.updateUI();
			proxy.close();
		}
		catch(MComProxyException e) {
			e.printStackTrace();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	void closeButton_actionPerformed(ActionEvent e) {
		this.dispose();
	}
	void delButton_actionPerformed(ActionEvent e) {
		deleteUser();
	}
	void editButton_actionPerformed(ActionEvent e) {
		setUser(false);
	}
	/**
	 * Add and Edit both go through setUser; true skips the selection check and leaves the dialog
	 * empty.
	 */
	void addButton_actionPerformed(ActionEvent e) {
		setUser(true);
	}
}
