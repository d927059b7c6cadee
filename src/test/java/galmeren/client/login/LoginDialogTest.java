/*
 * Checks LoginDialog.logon against the fixture's server: the right user and password log on and
 * set MComProxyURL to the local proxy, while an empty or wrong password and an unknown user each
 * end in a message.
 */
package galmeren.client.login;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.common.MGlobal;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import org.junit.Test;

public class LoginDialogTest {
	private LoginDialog dialog(String user, String password) throws Exception {
		standin();
		LoginDialog dialog = new LoginDialog();
		((JTextField) field(dialog, "user")).setText(user);
		((JPasswordField) field(dialog, "password")).setText(password);
		return dialog;
	}

	/**
	 * logon runs in the background since its message dialog would block this thread; answer
	 * presses OK and returns the message text.
	 */
	private String logonMessage(LoginDialog dialog) throws Exception {
		inBackground(dialog::logon);
		return answer(JOptionPane.OK_OPTION);
	}

	@Test
	public void logsOnWithTheDefaultPassword() throws Exception {
		LoginDialog dialog = dialog("admin", "galmeren");
		// Called on this thread, as a successful logon leaves no message to answer.
		dialog.logon();
		assertTrue(dialog.getReturnValue());
		assertEquals("127.0.0.1:9669", MGlobal.getProperty("MComProxyURL"));
	}

	@Test
	public void refusesAWrongPasswordWithTheDialogsMessage() throws Exception {
		LoginDialog dialog = dialog("admin", "wrong");
		assertEquals("无法登录管理服务器,请确认用户名称和密码输入正确!", logonMessage(dialog));
		assertFalse(dialog.getReturnValue());
	}

	@Test
	public void asksForAnEmptyPasswordAndAnUnknownUser() throws Exception {
		assertEquals("密码不能为空!", logonMessage(dialog("admin", "")));
		assertEquals("无法登录管理服务器,请确认用户名称和密码输入正确!", logonMessage(dialog("nobody", "galmeren")));
	}
}
