/*
 * Sends syslog datagrams to the listener the fixture starts, then checks what the client does with
 * them: paged and filtered search, alert rules that raise events, saving new rules, reading a
 * saved rule back into the edit dialog, and the host and priority report. devicesLog sends every
 * message once for the class, so the counts in each test follow from those lines. Dialogs are
 * driven from background tasks and filled by field name, and results are read from the frames'
 * models and labels.
 */
package galmeren.client.syslog;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.ui.MWorkspace;
import galmeren.common.MEvent;
import galmeren.common.MSyslog;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import org.junit.BeforeClass;
import org.junit.Test;

public class SyslogJobsTest {
	/**
	 * A free UDP port chosen in devicesLog, where the listener is started.
	 */
	private static int port;

	private static void send(String line) throws Exception {
		// Each line travels as one UTF-8 datagram to the loopback address, so the stored host is
		// that address, not the name in the header.
		byte[] data = line.getBytes("UTF-8");
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
		}
	}

	/**
	 * 55 cron lines (user.info), 5 failed logins (authpriv.info, which the data file's alert rule
	 * matches) and 3 kernel debug lines (which its exclude rule drops), in both header forms.
	 */
	@BeforeClass
	public static void devicesLog() throws Exception {
		workspace();
		// Binding port 0 lets the system pick a free port; closing it frees the port for the
		// listener.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		standin().syslog.listen(port);
		for (int i = 0; i < 55; i++)
			send("<14>Dec 17 10:00:00 host1 cron[1]: job " + i + " done");
		for (int i = 0; i < 5; i++)
			send("<86>1 2026-12-17T10:00:00.000Z host1 sshd 22 - - Failed password for root from 10.0.0." + i);
		for (int i = 0; i < 3; i++)
			send("<7>Dec 17 10:00:00 host1 kernel: debug noise " + i);
		// Polls up to five seconds until the 55 + 5 = 60 kept lines are stored; the three debug
		// lines never are.
		for (int i = 0; i < 100 && standin().syslog.countSyslog(all()).longValue() < 60; i++)
			Thread.sleep(50);
		Thread.sleep(1200); // the search dialog's end time has whole seconds
	}

	/**
	 * A time window from 0 to Long.MAX_VALUE, which covers every stored message.
	 */
	private static java.util.HashMap all() {
		java.util.HashMap filter = new java.util.HashMap();
		filter.put("starttime", Long.valueOf(0));
		filter.put("endtime", Long.valueOf(Long.MAX_VALUE));
		return filter;
	}

	private static String label(SyslogSearchFrame frame, String name) throws Exception {
		return ((JLabel) field(frame, name)).getText();
	}

	/** Runs a search from the search dialog, with the given boxes of a list ticked and text typed. */
	private static void search(SyslogSearchFrame frame, String list, String box, String text) throws Exception {
		Future<?> search = inBackground(() -> {
			// The search button opens a modal dialog, so it is clicked from a background task
			// while the dialog is filled.
			onEdt(() -> frame.searchButton_actionPerformed(null));
			return null;
		});
		// Typed text filters the message; an empty string leaves the message unfiltered, as in the
		// first search.
		SearchDialog dialog = fill(SearchDialog.class, "msgTextArea", text);
		if (list != null)
			onEdt(() -> {
				try {
					JPanel boxes = (JPanel) field(dialog, list);
					// Ticks the box whose action command equals the value, such as a program name
					// or a facility or priority number.
					for (int i = 0; i < boxes.getComponentCount(); i++)
						if (box.equals(((JCheckBox) boxes.getComponent(i)).getActionCommand()))
							((JCheckBox) boxes.getComponent(i)).setSelected(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		press(dialog, "okButton");
		// Waits for the search to finish.
		search.get();
	}

	@Test
	public void storedMessagesAreSearchedByEachFilterAndPagedBy50() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("日志查询"));
		SyslogSearchFrame frame = (SyslogSearchFrame) workspace.getPluginInternalFrame("日志查询");
		List rows = ((SyslogDataModel) field(frame, "syslogdatamodel")).getRuleData();
		search(frame, null, null, "");
		// 60 records at 50 per page gives two pages; the first holds 50 rows.
		assertEquals("the debug lines are not kept", "共有60条记录 共有2页", label(frame, "totalLabel"));
		assertEquals(50, rows.size());
		assertEquals("job 0 done", ((MSyslog) rows.get(0)).message);
		onEdt(() -> frame.nextButton_actionPerformed(null));
		// Page two holds 60 − 50 = 10 rows; polls up to five seconds for the model to reload.
		for (int i = 0; i < 100 && rows.size() != 10; i++)
			Thread.sleep(50);
		assertEquals("job 50 done", ((MSyslog) rows.get(0)).message);
		// Rows 0 to 4 are jobs 50 to 54, so row 5 is the first sshd line.
		assertEquals("sshd", ((MSyslog) rows.get(5)).processName);

		search(frame, "programList", "sshd", "");
		assertEquals("共有5条记录 共有1页", label(frame, "totalLabel"));
		// Facility 10 picks the five sshd lines.
		search(frame, "facilityList", "10", "");
		assertEquals("共有5条记录 共有1页", label(frame, "totalLabel"));
		// Priority 6 with two comma-separated phrases gives 2 records, one cron line for each
		// phrase.
		search(frame, "priorityList", "6", "job 7 ,job 8 ");
		assertEquals("共有2条记录 共有1页", label(frame, "totalLabel"));
		assertEquals("127.0.0.1", ((MSyslog) rows.get(0)).host);
	}

	@Test
	public void anAlertRuleRaisesAnEventAndNewRulesAreSaved() throws Exception {
		java.util.HashMap filter = new java.util.HashMap();
		filter.put("StartTime", Long.valueOf(0));
		filter.put("EndTime", Long.valueOf(Long.MAX_VALUE));
		filter.put("Severity", Integer.valueOf(-1));
		filter.put("SourceIP", "127.0.0.1");
		filter.put("Type", "Syslog");
		// Only the five failed logins match the alert rule so far, each raising one event from the
		// sender's address.
		List events = standin().events.selectEvent(filter);
		assertEquals(5, events.size());
		assertEquals("SSH登录失败", ((MEvent) events.get(0)).getDescription());

		MWorkspace workspace = workspace();
		click(menuItem("日志处理设置"));
		SyslogConfigFrame frame = (SyslogConfigFrame) workspace.getPluginInternalFrame("日志处理设置");
		press(frame, "addButton");
		// The fields of the new rule: its name, the text to match and the alert description.
		RuleDialog rule = fill(RuleDialog.class, "ruleNameText", "磁盘告警", "msgTextArea", "disk full", "alertText", "磁盘已满");
		onEdt(() -> {
			rule.actionRadioButton.setSelected(true);
			rule.isCheckBox.setSelected(true);
		});
		press(rule, "okButton");
		// OK closes the rule dialog; polls up to five seconds for it to go before saving the
		// rules.
		for (int i = 0; i < 100 && rule.isShowing(); i++)
			Thread.sleep(50);
		onEdt(() -> frame.okButton_actionPerformed(null));
		List handles = standin().syslog.getSyslogHandles();
		// The new rule is second to last; the last entry holds the save time, "30".
		Map added = (Map) handles.get(handles.size() - 2);
		assertEquals("alert(and(match(disk full)))", added.get("Command"));
		assertEquals("30", ((Map) handles.get(handles.size() - 1)).get("SaveTime"));
		// Priority 11 is 1 × 8 + 3, user.err; the message contains the new rule's text.
		send("<11>Dec 17 10:00:00 host1 smartd: disk full on /dev/sda");
		for (int i = 0; i < 100 && standin().events.selectEvent(filter).size() < 6; i++)
			Thread.sleep(50);
		// The new rule's event is the sixth, at index 5, after the five login failures.
		assertEquals("磁盘已满", ((MEvent) standin().events.selectEvent(filter).get(5)).getDescription());

		// Rules that cannot be saved keep the frame open.
		click(menuItem("日志处理设置"));
		SyslogConfigFrame again = (SyslogConfigFrame) workspace.getPluginInternalFrame("日志处理设置");
		// Saving fails here, so the frame must stay registered; it is closed on the event thread
		// afterwards.
		unreachable(() -> {
			click(again.okButton);
			return null;
		});
		assertSame(again, workspace.getPluginInternalFrame("日志处理设置"));
		onEdt(() -> workspace.closeInterFrame("日志处理设置"));
	}

	@Test
	public void aRuleOpensForEditingAsItWasSaved() throws Exception {
		workspace();
		java.util.HashMap saved = new java.util.HashMap();
		saved.put("Name", "忽略测试");
		saved.put("Effect", "true");
		saved.put("Type", "exclude");
		// The match text itself holds parentheses, which must survive parsing into the text area.
		saved.put("Command", "exclude(program(cron),match(include (test)))");
		RuleDialog rule = new RuleDialog();
		rule.setRuleMap(saved);
		// An exclude command selects the exclude choice.
		assertTrue(rule.excludeRadioButton.isSelected());
		assertEquals("include (test)", rule.msgTextArea.getText());
	}

	@Test
	public void aReportCountsTheMessagesPerHostAndPriority() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("日志报表"));
		ReportConfigFrame index = (ReportConfigFrame) workspace.getPluginInternalFrame("日志报表");
		// Finds the host and priority link in the report index and takes its href value.
		Matcher link = Pattern.compile("href=\"([^\"]*name=hostpriority[^\"]*)\"")
				.matcher(new String(Files.readAllBytes(Paths.get("report/syslogreport.htm")), "UTF-8"));
		assertTrue(link.find());
		// The first five characters of the href are dropped, as in the event reports.
		Future<?> report = inBackground(() -> index.showSyslogReport(link.group(1).substring(5)));
		press(window(ReportWaitDialog.class), "makeButton");
		report.get();
		for (int i = 0; i < 100 && workspace.getPluginInternalFrame("日志主机与等级统计") == null; i++)
			Thread.sleep(50);
		assertNotNull(workspace.getPluginInternalFrame("日志主机与等级统计"));
		String html = new String(Files.readAllBytes(Paths.get("tmp/syslogtmp.htm")), "UTF-8");
		// The 55 cron and 5 sshd lines are all info from one host: rank 1, count 60.
		assertTrue(html, html.contains("<td>1</td><td>127.0.0.1</td><td>info</td><td>60</td>"));
	}
}
