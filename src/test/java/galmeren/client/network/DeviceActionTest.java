/*
 * Checks that a device's actions on the topology panel run the commands its descriptors define,
 * with the device's address filled in, and that the MIB browser walks an OID subtree. The CLI and
 * Web system properties are swapped for an echo into a file, so no real client starts; ranWith
 * reads that file back. The MIB test polls the browser's table model instead of a file.
 */
package galmeren.client.network;

import static galmeren.StandInFixture.*;
import static galmeren.client.network.TopologyFrameTest.*;
import static org.junit.Assert.*;

import galmeren.client.tool.MibBrowserFrame;
import galmeren.common.MGlobal;
import galmeren.common.MObject;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import org.junit.Test;

public class DeviceActionTest {
	/**
	 * The redirected commands write here; each read deletes the file, so the next action must
	 * create it again.
	 */
	private static final File OUT = new File("target/extension.txt");

	private static String ranWith() throws Exception {
		// Waits up to 100 × 50 ms, five seconds in all, for the file to appear.
		for (int i = 0; i < 100 && !OUT.exists(); i++)
			Thread.sleep(50);
		// The extra 100 ms lets the command finish writing before the file is read.
		Thread.sleep(100);
		String text = new String(Files.readAllBytes(OUT.toPath()), "UTF-8").trim();
		OUT.delete();
		return text;
	}

	@Test
	public void runsTheDescriptorsCommandsForTheDevicesActionsAndModules() throws Exception {
		TopologyFrame frame = topology();
		TopologyPanel panel = (TopologyPanel) field(frame, "topopanel");
		MObject device = named(frame.getMObjectDataManager().getMObjectList("Device"), "core-switch");
		panel.setSelectedDevice(device);
		String cli = System.getProperty("CLI"), web = System.getProperty("Web");
		try {
			OUT.delete();
			// The shell applies a redirection wherever it stands, so the arguments the client adds
			// after this template end up in the file.
			System.setProperty("CLI", "echo > " + OUT.getPath());
			System.setProperty("Web", "echo > " + OUT.getPath());
			click(field(panel, "pingItem"));
			assertEquals("ping 127.0.0.2", ranWith());
			// The device's type name keys the global map of device types.
			Map type = (Map) ((Map) MGlobal.get("devicetype")).get(device.get("Type"));
			// The first module's function list; index 3, the fourth function, is the one whose URL
			// uses %IP%.
			List functions = (List) ((Map) ((List) type.get("modules")).get(0)).get("module");
			panel.loadFunction((Map) functions.get(3), device);
			assertEquals("the module's %IP% is the device's", "http://127.0.0.2/", ranWith());
		} finally {
			System.setProperty("CLI", cli);
			System.setProperty("Web", web);
		}
	}

	@Test
	public void theMibBrowserListsTheOidsUnderTheOneTyped() throws Exception {
		TopologyFrame frame = topology();
		TopologyPanel panel = (TopologyPanel) field(frame, "topopanel");
		panel.setSelectedDevice(named(frame.getMObjectDataManager().getMObjectList("Device"), "edge-router"));
		click(field(panel, "mibItem"));
		MibBrowserFrame browser = (MibBrowserFrame) workspace().getPluginInternalFrame("MIB浏览器 - edge-router");
		((JTextField) field(browser, "oidText")).setText("1.3.6.1.2.1.1");
		click(field(browser, "walkButton"));
		DefaultTableModel rows = (DefaultTableModel) field(browser, "model");
		// Polls up to five seconds for six rows.
		for (int i = 0; i < 100 && rows.getRowCount() < 6; i++)
			Thread.sleep(50);
		// Gives a seventh row, one past the system group, time to show, so the count below also
		// proves the walk stops at the subtree's end.
		Thread.sleep(200);
		assertEquals("the system group, and nothing after it", 6, rows.getRowCount());
		// Row 4 is sysName.0, which the device answers with its own name.
		assertEquals("1.3.6.1.2.1.1.5.0", rows.getValueAt(4, 0));
		assertEquals("edge-router", rows.getValueAt(4, 1));
		((JTextField) field(browser, "communityText")).setText("wrong");
		click(field(browser, "walkButton"));
		// With no rows to poll for, a fixed wait is used; the table emptied by the new walk must
		// still be empty.
		Thread.sleep(500);
		assertEquals("a wrong community reads nothing", 0, rows.getRowCount());
	}
}
