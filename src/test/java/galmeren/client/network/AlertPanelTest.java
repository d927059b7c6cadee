/*
 * Checks the alert panel in the workspace's message pane and the alert console against events from
 * the fixture. A device the monitor finds down must show up in the panel, on the map and in the
 * console. The console pages through 320 events, 100 a page, and keeps its page when a request
 * fails. Notifications reaching the panel change its table only on the event thread. It uses
 * topology, device, root and reopen from TopologyFrameTest.
 */
package galmeren.client.network;

import static galmeren.StandInFixture.*;
import static galmeren.client.network.TopologyFrameTest.*;
import static org.junit.Assert.*;

import galmeren.StandInFixture;
import galmeren.common.MEvent;
import galmeren.common.MObject;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.management.Notification;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import org.jdesktop.swingx.JXTable;
import org.junit.Test;

public class AlertPanelTest {
	private static List rows(AlertConsoleFrame console) throws Exception {
		// The console model's eventListView holds the rows of the page shown.
		return ((AlertSearchDataModel) field(console, "eventModel")).eventListView;
	}

	private static String label(AlertConsoleFrame console, String name) throws Exception {
		return ((JLabel) field(console, name)).getText();
	}

	@Test
	public void anAlarmOfTheMonitorReachesThePanelTheMapAndTheConsole() throws Exception {
		TopologyFrame frame = topology();
		AlertPanel panel = (AlertPanel) workspace().getMMessagePane().getComponentAt(0);
		MObject device = device("lost-switch", "127.0.0.8", 800, 100);
		device.set("ParentID", Long.valueOf(100));
		onEdt(() -> frame.getMObjectDataManager().addMObject(device));
		onEdt(frame::saveSubmap);

		List alarms = ((AlertDataModel) field(panel, "eventModel")).eventListView;
		MEvent alarm = null;
		// Polls up to 200 × 50 ms = 10 s, copying the list with toArray each pass since the panel
		// may change it meanwhile.
		for (int i = 0; i < 200 && alarm == null; i++, Thread.sleep(50))
			for (Object e : alarms.toArray())
				if ("127.0.0.8".equals(((MEvent) e).getSourceIP()))
					alarm = (MEvent) e;
		assertNotNull("the monitor finds the device down", alarm);
		assertEquals("设备不响应", alarm.getDescription());
		assertEquals("状态", alarm.getType());
		// The map marks the down device with Status 0; this waits up to 5 s for it.
		for (int i = 0; i < 100 && !Integer.valueOf(0).equals(device.get("Status")); i++)
			Thread.sleep(50);
		assertEquals("the map shows it down", Integer.valueOf(0), device.get("Status"));

		AlertConsoleFrame console = new AlertConsoleFrame();
		console.setFilterMObject(device);
		assertEquals("设备不响应", ((MEvent) rows(console).get(0)).getDescription());
		assertEquals("共有1条记录 共有1页", label(console, "totalLabel"));

		// Removes the device again and reopens the frame, answering OK.
		onEdt(() -> frame.getMObjectDataManager().deleteMObject(device));
		reopen(frame, JOptionPane.OK_OPTION);
	}

	@Test
	public void theConsolePagesForwardAndBack() throws Exception {
		workspace();
		// 320 events from one IP: more than the panel's 300 and enough for four console pages of
		// 100.
		for (int i = 0; i < 320; i++)
			standin().events.raise(3, "Trap", "trap " + i, "事件" + i, "pager", "127.0.0.66");
		Thread.sleep(500); // the events' times, each a millisecond apart, may run ahead of the clock
		List alarms = ((AlertDataModel) field(workspace().getMMessagePane().getComponentAt(0), "eventModel")).eventListView;
		// Each empty onEdt lets queued event-thread work run until the last event reaches the
		// panel.
		for (int i = 0; i < 100 && !"事件319".equals(((MEvent) alarms.get(alarms.size() - 1)).getDescription()); i++)
			onEdt(() -> {});
		assertEquals("the live panel keeps the latest 300", 300, alarms.size());
		MObject source = new MObject();
		source.set("IP", "127.0.0.66");
		AlertConsoleFrame console = new AlertConsoleFrame();
		console.setFilterMObject(source);
		assertEquals("共有320条记录 共有4页", label(console, "totalLabel"));
		assertEquals("事件0", ((MEvent) rows(console).get(0)).getDescription());
		JButton next = (JButton) field(console, "eventNext");
		JButton previous = (JButton) field(console, "eventPre");
		// Next then previous brings back page 1 and its first row.
		click(next);
		click(previous);
		assertEquals("当前是第1页", label(console, "curLabel"));
		assertEquals("事件0", ((MEvent) rows(console).get(0)).getDescription());
		// A paging click that cannot reach the server leaves page and rows unchanged.
		unreachable(next);
		assertEquals("当前是第1页", label(console, "curLabel"));
		assertEquals("事件0", ((MEvent) rows(console).get(0)).getDescription());
		assertFalse("page 1 has no page before it", previous.isEnabled());
		click(next);
		click(next);
		click(next);
		assertEquals("当前是第4页", label(console, "curLabel"));
		// Page 4 holds 320 − 300 = 20 rows, starting at 事件300.
		assertEquals(20, rows(console).size());
		assertEquals("事件300", ((MEvent) rows(console).get(0)).getDescription());
		assertFalse(next.isEnabled());
		unreachable(previous);
		assertEquals("当前是第4页", label(console, "curLabel"));
		click(previous);
		assertEquals("当前是第3页", label(console, "curLabel"));
		// Page 3 starts at 事件200, so pages hold 100 events in the order raised.
		assertEquals("事件200", ((MEvent) rows(console).get(0)).getDescription());
	}

	/** Clicks the paging button while the server cannot be reached. */
	private static void unreachable(JButton button) throws Exception {
		StandInFixture.unreachable(() -> {
			click(button);
			return null;
		});
	}

	/**
	 * Builds an MObjectAlarm notification whose user data is an MEvent reporting 设备不响应 for the
	 * given name and IP.
	 */
	private static Notification alarm(String name, String ip) {
		Notification alarm = new Notification("Service.Monitor.Event", "NotifyManager", 1, "MObjectAlarm");
		alarm.setUserData(new MEvent(System.currentTimeMillis(), 2, "状态", "Code=0", "设备不响应", name, ip));
		return alarm;
	}

	@Test
	public void alarmsReachTheTableOnTheEventThreadAndASortedRowFindsItsDevice() throws Exception {
		TopologyFrame frame = topology();
		onEdt(() -> frame.openSubmap(root()));
		AlertPanel panel = (AlertPanel) workspace().getMMessagePane().getComponentAt(0);
		List alarms = ((AlertDataModel) field(panel, "eventModel")).eventListView;
		JXTable table = (JXTable) field(panel, "eventTable");
		// Clears the list and sorts by column 4, the source IP, on the event thread.
		onEdt(() -> {
			alarms.clear();
			table.setSortOrder(4, SortOrder.ASCENDING);
		});
		// The latch holds the event thread busy, so the two notifications handled here, off it,
		// must leave the list empty until it is released.
		CountDownLatch busy = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		panel.handleNotification(alarm("core-switch", "127.0.0.2"), null);
		panel.handleNotification(alarm("edge-router", "127.0.0.3"), null);
		assertEquals("the table's list changes on the event thread only", 0, alarms.size());
		busy.countDown();
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			panel.devSearch_actionPerformed();
		});
		assertEquals("127.0.0.2", table.getValueAt(0, 4));
		assertEquals("core-switch", ((MObject) field(field(frame, "topopanel"), "selectedDevice")).get("Name"));
		// Sorting is reset so the shared table is left unsorted.
		onEdt(() -> table.setSortOrder(4, SortOrder.UNSORTED));
	}
}
