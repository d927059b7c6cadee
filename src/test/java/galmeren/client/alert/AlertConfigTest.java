/*
 * Drives the alert notification frame from start to finish. The SMTP check refuses an empty server
 * address, and a save with no reachable server keeps the frame open. A later save closes the
 * frame, and a new frame reads the stored mail settings back.
 */
package galmeren.client.alert;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.ui.MWorkspace;
import java.util.Map;
import java.util.concurrent.Future;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import org.junit.Test;

public class AlertConfigTest {
	@Test
	public void notificationSettingsSavedReadBack() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("告警通知设置"));
		AlertConfig frame = (AlertConfig) workspace.getPluginInternalFrame("告警通知");
		JList grades = (JList) field(frame, "gradeList");
		assertEquals("严重", grades.getModel().getElementAt(1));
		// Index 1 of the list is the second severity; the server stores it under key 2, as read
		// below.
		onEdt(() -> grades.setSelectedIndex(1));
		((JCheckBox) field(frame, "mailNotify")).setSelected(true);
		// Runs off the test thread because the warning dialog blocks applyButton_actionPerformed
		// until answer() closes it.
		Future<?> apply = inBackground(() -> frame.applyButton_actionPerformed(null));
		assertEquals("请输入SMTP服务器地址！", answer(JOptionPane.OK_OPTION));
		apply.get();
		((JTextField) field(frame, "smtpAddr")).setText("127.0.0.1");
		((JTextField) field(frame, "userMail")).setText("noc@example.com");
		frame.applyButton_actionPerformed(null);
		unreachable(() -> {
			frame.okButton_actionPerformed(null);
			return null;
		});
		assertNotNull("the frame stays open", workspace.getPluginInternalFrame("告警通知"));
		frame.okButton_actionPerformed(null);
		assertNull("the frame closes", workspace.getPluginInternalFrame("告警通知"));

		Map grade = (Map) standin().settings.getAlertConf().get(Integer.valueOf(2));
		assertEquals("true", grade.get("MailNotify"));
		assertEquals("127.0.0.1", grade.get("SmtpAddress"));
		// A fresh frame loads its settings from the server, so the mail address shows only if the
		// save reached it.
		AlertConfig again = new AlertConfig();
		onEdt(() -> {
			try {
				((JList) field(again, "gradeList")).setSelectedIndex(1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("noc@example.com", ((JTextField) field(again, "userMail")).getText());
	}
}
