/*
 * Tests adding, changing and deleting users through UserManageFrame, reading the stored passwords
 * back from the settings. Each action that may show a modal message runs in the background, and
 * the test answers those messages. fill clicks OK without waiting, so a refused entry leaves the
 * user dialog open for the next fill to find.
 */
package galmeren.client.network;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.Future;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import org.junit.Test;

public class UserManageFrameTest {
	/**
	 * Passwords are stored Base64-encoded; this decodes one to plain text, or returns null when
	 * the user has no entry.
	 */
	private static String stored(String name) throws Exception {
		Properties users = standin().settings.getUsers();
		String password = users.getProperty(name);
		return password == null ? null : new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
	}

	private static void fill(String name, String password, String confirm) throws Exception {
		UserDialog dialog = window(UserDialog.class);
		onEdt(() -> {
			try {
				// null leaves the name as shown, as when the selected user's password is changed.
				if (name != null)
					((JTextField) field(dialog, "userName")).setText(name);
				((JPasswordField) field(dialog, "userPassword")).setText(password);
				((JPasswordField) field(dialog, "confirmPass")).setText(confirm);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Not joined: the click may raise a modal message that only the test's answer closes.
		inBackground(() -> {
			click(field(dialog, "okButton"));
			return null;
		});
	}

	private static void select(UserManageFrame frame, String name) throws Exception {
		// Selects by the shown value; false means the list is not scrolled to it.
		onEdt(() -> frame.userList.setSelectedValue(name, false));
	}

	@Test
	public void addsChangesAndDeletesUsers() throws Exception {
		workspace();
		UserManageFrame frame = new UserManageFrame();
		frame.getUsers();
		assertEquals("admin", frame.userList.getModel().getElementAt(0));

		Future<?> add = inBackground(() -> frame.setUser(true));
		fill("operator", "one", "two");
		assertEquals("密码输入不一致!", answer(JOptionPane.OK_OPTION));
		// The same dialog is filled again after the mismatch, this time with matching passwords.
		fill("operator", "one", "one");
		add.get();
		assertEquals("one", stored("operator"));

		select(frame, "operator");
		Future<?> change = inBackground(() -> frame.setUser(false));
		// Changing the password of the user selected just before.
		fill(null, "新密码", "新密码");
		change.get();
		assertEquals("新密码", stored("operator"));

		select(frame, "admin");
		// Deleting the admin user is refused with a modal message, so it runs in the background.
		Future<?> refused = inBackground(frame::deleteUser);
		assertEquals("系统管理员不能删除!", answer(JOptionPane.OK_OPTION));
		refused.get();
		select(frame, "operator");
		frame.deleteUser();
		assertNull(stored("operator"));
		// The admin's stored password is still in place after the other user's changes.
		assertEquals("galmeren", stored("admin"));
	}
}
