/*
 * Checks the event reports: the device status report page, counting down events per device, and
 * the network report tab, which counts them and opens the matching events and device. A setup
 * method raises the down events once for the class through the event service. Both tests work from
 * the same events, so the counts asserted here depend on what devicesGoDown raises.
 */
package galmeren.client.report;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.network.AlertConsoleFrame;
import galmeren.client.ui.MWorkspace;
import galmeren.common.MEvent;
import galmeren.common.MObject;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JEditorPane;
import org.jdesktop.swingx.JXTable;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReportsTest {
	/** Down events as the status monitor raises them: three of report-a, one of report-b. */
	@BeforeClass
	public static void devicesGoDown() throws Exception {
		String[][] down = { { "report-a", "127.0.0.71" }, { "report-b", "127.0.0.72" }, { "report-a", "127.0.0.71" },
				{ "report-a", "127.0.0.71" } };
		for (String[] d : down)
			standin().events.raise(1, "状态", "Code=0,IP=" + d[1], "设备不响应", d[0], d[1]);
		// A recovery of report-b, at severity 4, which the down count leaves out.
		standin().events.raise(4, "状态", "Code=1,IP=127.0.0.72", "设备恢复正常", "report-b", "127.0.0.72");
		// edge-router, down under the name it had before it was renamed
		standin().events.raise(1, "状态", "Code=0,IP=127.0.0.3", "设备不响应", "gw", "127.0.0.3");
		Thread.sleep(1200); // the report dialog's end time has whole seconds
	}

	@Test
	public void theDeviceStatusReportCountsTheDownEventsPerDevice() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("事件报表"));
		CommonReportFrame index = (CommonReportFrame) workspace.getPluginInternalFrame("事件报表");
		// Finds the device status link in the report index page and takes its href value.
		Matcher link = Pattern.compile("href=\"([^\"]*name=devicestatus[^\"]*)\"")
				.matcher(new String(Files.readAllBytes(Paths.get("report/eventreport.htm")), "UTF-8"));
		assertTrue(link.find());
		// The first five characters of the href are dropped before it is passed on; the call
		// blocks until the wait dialog closes.
		Future<?> report = inBackground(() -> index.showSyslogReport(link.group(1).substring(5)));
		press(window(WaitDialog.class), "makeButton");
		report.get();
		for (int i = 0; i < 100 && workspace.getPluginInternalFrame("设备状态报表") == null; i++)
			Thread.sleep(50);
		CommonReportView view = (CommonReportView) workspace.getPluginInternalFrame("设备状态报表");
		String html = new String(Files.readAllBytes(Paths.get("tmp/syslogtmp.htm")), "UTF-8");
		// report-a went down three times and report-b once.
		int a = html.indexOf("<td>report-a</td><td>127.0.0.71</td><td>3</td>");
		int b = html.indexOf("<td>report-b</td><td>127.0.0.72</td><td>1</td>");
		// a > 0 also requires the row to appear after the page start; b > a puts the larger count
		// first.
		assertTrue("each device's count, the most first", a > 0 && b > a);
		JEditorPane pane = (JEditorPane) field(view, "reportPane");
		// The page loads into the pane after the frame opens, so this polls up to five seconds.
		for (int i = 0; i < 100 && !pane.getText().contains("report-a"); i++)
			Thread.sleep(50);
		assertTrue("the view shows the page", pane.getText().contains("report-a"));

		// A report cancelled while it is made is not shown.
		report = inBackground(() -> index.showSyslogReport(link.group(1).substring(5)));
		WaitDialog wait = window(WaitDialog.class);
		synchronized (standin().events) { // holds the server's reply back
			click(field(wait, "makeButton"));
			Thread.sleep(300);
			click(field(wait, "cancelButton"));
		}
		report.get();
		// Gives a report that was not cancelled time to open; the same view must still be the one
		// registered.
		Thread.sleep(500);
		assertSame(view, workspace.getPluginInternalFrame("设备状态报表"));
	}

	@Test
	public void theNetworkReportTabCountsAndQueriesTheRelatedEvents() throws Exception {
		MWorkspace workspace = workspace();
		// Tab index 1 of the message pane is the network report tab.
		NetworkReportPanel tab = (NetworkReportPanel) workspace.getMMessagePane().getComponentAt(1);
		CommonReportPanel status = (CommonReportPanel) field(tab, "devicePanel");
		status.updatePanel();
		ReportDataModel rows = (ReportDataModel) field(status, "eventModel");
		// Polls up to five seconds until at least the two device rows arrive.
		for (int i = 0; i < 100 && rows.getRowCount() < 2; i++)
			Thread.sleep(50);
		assertEquals("report-a", rows.getValueAt(0, 0));
		// Printed through String.valueOf, so the count cell may hold a number or a string.
		assertEquals("3", String.valueOf(rows.getValueAt(0, 2)));
		JXTable table = (JXTable) field(status, "eventTable");
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		// Searches the events of the selected row; the console shows report-a's three down events,
		// all from its address.
		status.eventSearch_actionPerformed();
		AlertConsoleFrame console = (AlertConsoleFrame) workspace.getPluginInternalFrame("事件控制台");
		List events = (List) field(field(console, "eventModel"), "eventListView");
		assertEquals(3, events.size());
		for (Object e : events)
			assertEquals("127.0.0.71", ((MEvent) e).getSourceIP());

		int gw = -1;
		for (int i = 0; i < rows.getRowCount(); i++)
			if ("gw".equals(rows.getValueAt(i, 0)))
				gw = table.convertRowIndexToView(i);
		// The lambda needs an effectively final copy of the index.
		int row = gw;
		onEdt(() -> table.setRowSelectionInterval(row, row));
		// The timeout makes a hanging search fail instead of blocking the test run.
		inBackground(status::devSearch_actionPerformed).get(10, TimeUnit.SECONDS);
		Object map = field(workspace.getPluginInternalFrame("网络拓扑"), "topopanel");
		// gw is the old name of edge-router; the shared address still finds it on the map.
		assertEquals("the device is found by its address", "edge-router", ((MObject) field(map, "selectedDevice")).get("Name"));
	}

}
