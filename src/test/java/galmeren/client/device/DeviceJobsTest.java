/*
 * Tests the device tools against the server that standin() starts. It covers the device browser's
 * search and the port panel and port frame reading and writing ifAdminStatus. It also checks a
 * port that appears between polls, a sort of devices that lack the sorted field, the route, ARP
 * and system-information modules, and saving the monitoring settings. Helpers find a device by
 * name, open a module the way its popup menu does, and wait for rows from walks running on other
 * threads.
 */
package galmeren.client.device;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.network.TopologyPanel;
import galmeren.client.ui.MWorkspace;
import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.standin.Device;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Future;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.junit.Test;

public class DeviceJobsTest {
	/**
	 * Returns a clone so a test can change a device's properties without touching the server's
	 * copy; returns null when no device has that name.
	 */
	private static MObject device(String name) throws Exception {
		for (Object mob : (Vector) standin().topology.getAllDeviceMObjects())
			if (name.equals(((MObject) mob).get("Name")))
				return (MObject) ((MObject) mob).clone();
		return null;
	}

	/** Opens a device function of the device's type as its popup menu does. */
	private static void module(MObject device, String name) throws Exception {
		// The device's entry in the devicetype table loaded by workspace(); only its first module
		// group is searched below.
		Map type = (Map) ((Map) MGlobal.get("devicetype")).get(device.get("Type"));
		// Waits up to five seconds, 100 tries of 50 ms, for the topology frame that loadFunction
		// is called on.
		for (int i = 0; i < 100 && workspace().getPluginInternalFrame("网络拓扑") == null; i++)
			Thread.sleep(50); // the workspace opens the map on a thread of its own
		for (Object f : (List) ((Map) ((List) type.get("modules")).get(0)).get("module"))
			if (name.equals(((Map) f).get("Name")))
				((TopologyPanel) field(workspace().getPluginInternalFrame("网络拓扑"), "topopanel")).loadFunction((Map) f, device);
	}

	/**
	 * Polls up to five seconds for the row count, then sleeps 300 ms more so that rows past the
	 * count can arrive. It never fails by itself; the caller asserts the count.
	 */
	private static void waitForRows(javax.swing.table.TableModel model, int rows) throws Exception {
		for (int i = 0; i < 100 && model.getRowCount() < rows; i++)
			Thread.sleep(50);
		Thread.sleep(300);
	}

	@Test
	public void theBrowserListsAndFiltersTheDevices() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("所有设备"));
		MObjectBrowser browser = (MObjectBrowser) workspace.getPluginInternalFrame("所有设备");
		MobDataModel model = (MobDataModel) field(browser, "mobModel");
		assertEquals(standin().topology.getAllDeviceMObjects().size(), model.getRowCount());
		// A search by type leaves only the one router; column 2 shows the type's description.
		browser.searchMObjects("Device.Router");
		assertEquals(1, model.getRowCount());
		assertEquals("edge-router", model.getValueAt(0, 0));
		assertEquals("通用路由器", model.getValueAt(0, 2));
		((JTextField) field(browser, "mobAddress")).setText("127.0.0.4");
		click(field(browser, "searchButton"));
		assertEquals("access-switch", model.getValueAt(0, 0));
		assertEquals(1, model.getRowCount());
	}

	@Test
	public void thePortPanelShowsAndSetsThePorts() throws Exception {
		workspace();
		CommonDevicePanel panel = new CommonDevicePanel();
		panel.setDevice("127.0.0.2", "Device.L3Switch.General");
		panel.setCommunity("public", "private");
		assertTrue(panel.initPanel());
		// ifIndex 1 to 4, with the fourth port down (ifOperStatus 2).
		assertEquals(List.of("1", "2", "3", "4"), panel.ifIndex);
		assertEquals(List.of("1", "1", "1", "2"), panel.ifOperStatus);

		PortInfoFrame port = new PortInfoFrame();
		port.setDevice(panel.deviceIP, panel.deviceType);
		port.setCommunity(panel.getString, panel.setString);
		port.setPortIfIndex(panel.ifIndex);
		// The position is zero-based into ifIndex, so 2 selects ifIndex 3, as the label check
		// below confirms.
		port.setPortIndex(2);
		port.initPluginUI();
		for (int i = 0; i < 100 && !"3".equals(((JLabel) field(port, "portIndexLabel1")).getText()); i++)
			Thread.sleep(50);
		assertEquals("position 2 is the port of ifIndex 3", "3", ((JLabel) field(port, "portIndexLabel1")).getText());
		((JCheckBox) field(port, "portEnableCheckBox")).setSelected(false);
		port.configButton2_actionPerformed(null);
		Device device = standin().data.device("127.0.0.2");
		// 1.3.6.1.2.1.2.2.1.7.3 is ifAdminStatus of ifIndex 3, where 2 means down; the neighbour
		// at ifIndex 2 stays 1, up.
		assertEquals("2", device.get("1.3.6.1.2.1.2.2.1.7.3", 0));
		assertEquals("1", device.get("1.3.6.1.2.1.2.2.1.7.2", 0));
		assertTrue(panel.initPanel());
		// ifAdminStatus is indexed by position, so get(2) is ifIndex 3 again.
		assertEquals("the panel reads it back as off", "2", panel.ifAdminStatus.get(2));
		((JCheckBox) field(port, "portEnableCheckBox")).setSelected(true);
		port.configButton2_actionPerformed(null);
		assertEquals("1", device.get("1.3.6.1.2.1.2.2.1.7.3", 0));

		// A write that cannot reach the server leaves the port as it was, and a later one is sent.
		((JCheckBox) field(port, "portEnableCheckBox")).setSelected(false);
		// Offline only for this one write, so the warning must appear and the checkbox must return
		// to the port's state, enabled.
		offline(true);
		try {
			Future<?> apply = inBackground(() -> port.configButton2_actionPerformed(null));
			assertEquals("设置端口使能失败，端口可能不能被设置！", answer(JOptionPane.OK_OPTION));
			apply.get();
		} finally {
			offline(false);
		}
		assertTrue(((JCheckBox) field(port, "portEnableCheckBox")).isSelected());
		// A move to a port that cannot be read keeps the port shown, and Apply writes to that one.
		unreachable(() -> {
			port.lastButton1_actionPerformed(null);
			return null;
		});
		// Waits for portindex to read 2, the port that stays shown after the failed move.
		for (int i = 0; i < 100 && !Integer.valueOf(2).equals(field(port, "portindex")); i++)
			Thread.sleep(50);
		((JCheckBox) field(port, "portEnableCheckBox")).setSelected(false);
		port.configButton2_actionPerformed(null);
		// The write lands on ifIndex 3, which shows that Apply still targets the shown port; the
		// next lines set it back to up.
		assertEquals("2", device.get("1.3.6.1.2.1.2.2.1.7.3", 0));
		((JCheckBox) field(port, "portEnableCheckBox")).setSelected(true);
		port.configButton2_actionPerformed(null);

		// A port whose data cannot be read keeps its labels, and Apply has nothing to send.
		PortInfoFrame unread = new PortInfoFrame();
		unread.setDevice(panel.deviceIP, panel.deviceType);
		unread.setCommunity(panel.getString, panel.setString);
		unread.setPortIfIndex(panel.ifIndex);
		// initPluginUI runs with no server, so this frame holds no port data; the Apply after it
		// must return without sending anything or throwing.
		unreachable(unread::initPluginUI);
		unread.configButton2_actionPerformed(null);
	}

	@Test
	public void aPortThatAppearsAfterTheLampsAreDrawnKeepsThePollGoing() throws Exception {
		workspace();
		Device device = standin().data.device("127.0.0.2");
		// 1.3.6.1.2.1.2.2.1.3.4 is ifType of ifIndex 4; the old value is restored in finally so
		// the port is normal again.
		String type = device.get("1.3.6.1.2.1.2.2.1.3.4", 0);
		device.set("1.3.6.1.2.1.2.2.1.3.4", "24"); // a loopback, which gets no lamp
		CommonDevicePanel panel = new CommonDevicePanel();
		panel.setDevice("127.0.0.2", "Device.L3Switch.General");
		panel.setCommunity("public", "private");
		try {
			assertTrue(panel.initPanel());
			// Three lamps are drawn, because the loopback port is left out.
			assertEquals(3, panel.portList.size());
		} finally {
			device.set("1.3.6.1.2.1.2.2.1.3.4", type);
			panel.dispose();
		}
		// one cycle of the poll
		for (String step : new String[] { "getPortInfo", "changePortStatus" }) {
			Method method = CommonDevicePanel.class.getDeclaredMethod(step);
			method.setAccessible(true);
			method.invoke(panel);
		}
		assertEquals(4, panel.ifIndex.size());
	}

	@Test
	public void devicesWithoutTheSortedPropertySortTheSameWhateverTheirOrder() throws Exception {
		workspace();
		MObject described = device("core-switch");
		MObject bare = device("edge-router");
		// Only one of the two devices has a description, so the sort meets a missing value on one
		// side; both input orders must give the same list.
		described.set("Description", "核心");
		bare.remove("Description");
		MobDataModel one = new MobDataModel();
		one.setMObjectList(List.of(bare, described));
		one.sortSelectList("描述");
		MobDataModel other = new MobDataModel();
		other.setMObjectList(List.of(described, bare));
		other.sortSelectList("描述");
		assertEquals(one.getSelectList(), other.getSelectList());
	}

	@Test
	public void routeAndArpTablesAndSystemInformationOpenAsModules() throws Exception {
		MWorkspace workspace = workspace();
		MObject core = device("core-switch");
		module(core, "routetable");
		RouteTableFrame route = (RouteTableFrame) workspace.getPluginInternalFrame("路由表");
		// The route table has four rows; the walk must stop there instead of running on into the
		// next table.
		waitForRows(route.model, 4);
		assertEquals("the walk stops at the table's end", 4, route.model.getRowCount());
		assertEquals("0.0.0.0", route.model.getValueAt(0, 0));
		assertEquals("127.0.0.3", route.model.getValueAt(0, 6));

		// Two refreshes in one event-thread turn: the second must replace the first walk, so no
		// rows are doubled.
		onEdt(() -> {
			route.refreshButton_actionPerformed(null);
			route.refreshButton_actionPerformed(null);
		});
		waitForRows(route.model, 4);
		assertEquals("a second refresh replaces the first one's walk", 4, route.model.getRowCount());

		module(core, "arptable");
		ArpTableFrame arp = (ArpTableFrame) workspace.getPluginInternalFrame("ARP表");
		waitForRows(arp.model, 3);
		assertEquals(3, arp.model.getRowCount());
		// Column 2 of the ARP model is the IP address column.
		assertEquals("127.0.0.5", arp.model.getValueAt(2, 2));
		onEdt(() -> {
			arp.refreshButton_actionPerformed(null);
			arp.refreshButton_actionPerformed(null);
		});
		waitForRows(arp.model, 3);
		assertEquals(3, arp.model.getRowCount());

		module(device("edge-router"), "systeminfo");
		SnmpSystemFrame system = (SnmpSystemFrame) workspace.getPluginInternalFrame("系统信息");
		JTextField name = (JTextField) field(system, "sysName");
		for (int i = 0; i < 100 && !"edge-router".equals(name.getText()); i++)
			Thread.sleep(50);
		assertEquals("edge-router", name.getText());
		assertEquals("Router, software 15.1(4)M", ((JTextArea) field(system, "sysDescr")).getText());

		// Opening system information for a second device reuses the tab, so the frame is looked up
		// again by its title.
		module(core, "systeminfo");
		JTextField other = (JTextField) field(workspace.getPluginInternalFrame("系统信息"), "sysName");
		for (int i = 0; i < 100 && !"core-switch".equals(other.getText()); i++)
			Thread.sleep(50);
		assertEquals("the open tab is replaced by the other device's", "core-switch", other.getText());
	}

	@Test
	public void monitoringSettingsSavedReadBack() throws Exception {
		MWorkspace workspace = workspace();
		MonitorConfigFrame frame = new MonitorConfigFrame();
		((JTextField) field(frame, "monitorTime")).setText("5");
		((JTextField) field(frame, "snmpTrapComm")).setText("traps");
		// Saves to the server; the new frame built below must read the same poll time back.
		frame.setMonitorConf();
		Map conf = standin().settings.getMonitorConf();
		assertEquals("5", conf.get("PollTime"));
		assertEquals("traps", ((Map) ((List) conf.get("properties")).get(0)).get("Community"));
		assertEquals("5", ((JTextField) field(new MonitorConfigFrame(), "monitorTime")).getText());
		((JTextField) field(frame, "monitorTime")).setText("1");
		frame.setMonitorConf();

		// Settings that cannot be saved keep the frame open; ones that cannot be read cannot be saved.
		click(menuItem("设备状态监控设置"));
		for (int i = 0; i < 100 && workspace.getPluginInternalFrame("设备状态监控") == null; i++)
			Thread.sleep(50);
		Object open = workspace.getPluginInternalFrame("设备状态监控");
		// The OK click cannot save with no server, so the same frame must still be open
		// afterwards.
		unreachable(() -> {
			click(field(open, "okButton"));
			return null;
		});
		assertSame(open, workspace.getPluginInternalFrame("设备状态监控"));
		// A frame built while the server is unreachable gets a disabled OK button, so settings it
		// never read cannot be saved.
		assertFalse(((JButton) field(unreachable(MonitorConfigFrame::new), "okButton")).isEnabled());
		onEdt(() -> workspace.closeInterFrame("设备状态监控"));
	}
}
