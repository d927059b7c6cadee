/*
 * Tests subnet discovery from the topology frame and the stored auto-discovery settings. Each
 * dialog is opened from a background task because the opening call does not return until the
 * dialog closes. Each test first tries an action while the server cannot be reached, then runs it
 * for real and checks the devices that reach the map. The first test reopens the root with
 * NO_OPTION so the devices it added do not stay on the map.
 */
package galmeren.client.network;

import static galmeren.StandInFixture.*;
import static galmeren.client.network.TopologyFrameTest.*;
import static org.junit.Assert.*;

import galmeren.common.MObject;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import org.junit.Test;

public class DiscoveryFrameTest {
	/**
	 * Compares devices by address only, so order and repeats in a list do not count.
	 */
	private static Set ips(Iterable objects) {
		Set ips = new HashSet();
		for (Object o : objects)
			ips.add(((MObject) o).get("IP"));
		return ips;
	}

	@Test
	public void discoversTheDevicesOfARangeAndAddsThemToTheMap() throws Exception {
		TopologyFrame frame = topology();
		MObject discovered = standin().topology.getSubmap(Long.valueOf(10001));
		onEdt(() -> frame.openSubmap(discovered));
		// discoverySubnet blocks the event thread until its dialog closes, so it runs from a
		// background task that open.get() joins after the add button.
		Future<?> open = inBackground(() -> {
			onEdt(frame::discoverySubnet);
			return null;
		});
		DiscoveryFrame dialog = window(DiscoveryFrame.class);
		onEdt(() -> {
			try {
				((IPField) field(dialog, "startIP")).setText("127.0.0.2");
				((IPField) field(dialog, "endIP")).setText("127.0.0.6");
				((JTextField) field(dialog, "communityTextField")).setText("public");
				((JComboBox) field(dialog, "findtypeComboBox")).setSelectedIndex(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A start that fails must leave the dialog ready for another try.
		unreachable(() -> {
			click(field(dialog, "startButton"));
			return null;
		});
		assertTrue("nothing runs after a failed start", ((JButton) field(dialog, "startButton")).isEnabled());
		click(field(dialog, "startButton"));
		JButton add = (JButton) field(dialog, "addButton");
		// The add button turns on only when the scan ends; polls up to 200 × 50 ms, ten seconds.
		for (int i = 0; i < 200 && !add.isEnabled(); i++)
			Thread.sleep(50);
		DefaultTableModel rows = (DefaultTableModel) field(dialog, "tablemodel");
		Set found = new HashSet();
		for (int i = 0; i < rows.getRowCount(); i++)
			found.add(rows.getValueAt(i, 2));
		assertEquals("the firewall answers to another community", Set.of("127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5"), found);
		click(add);
		// Adding closes the dialog, which lets the background discoverySubnet call return.
		open.get();
		assertEquals(found, ips(frame.getMObjectDataManager().getMObjectList("Device")));
		// Drops the added devices unsaved.
		reopen(frame, JOptionPane.NO_OPTION);
	}

	private static Future<?> openAutoDiscovery() {
		return inBackground(() -> {
			click(menuItem("自动发现设置"));
			return null;
		});
	}

	@Test
	public void autoDiscoveryStoresItsSettingsAndPutsNewDevicesOnTheMap() throws Exception {
		topology();
		// Without a server the stored settings do not load, and start stays off.
		Future<?> open = unreachable(DiscoveryFrameTest::openAutoDiscovery);
		AutoDiscoveryFrame dialog = window(AutoDiscoveryFrame.class);
		assertFalse("no start without the stored settings", ((JButton) field(dialog, "startDisButton")).isEnabled());
		click(field(dialog, "exitButton"));
		open.get();

		open = openAutoDiscovery();
		AutoDiscoveryFrame failing = window(AutoDiscoveryFrame.class);
		// Cut off only for the start, and restored in the finally block so the third round below
		// can reach the server.
		offline(true);
		try {
			press(failing, "startDisButton");
			// A confirmation comes first; only after OK does the failing call report the lost
			// connection.
			assertEquals("您确认启动自动拓扑发现吗？", answer(JOptionPane.OK_OPTION));
			assertEquals("无法正常访问管理服务器，请确认网络连接正常!", answer(JOptionPane.OK_OPTION));
		} finally {
			offline(false);
		}
		open.get();

		open = openAutoDiscovery();
		dialog = window(AutoDiscoveryFrame.class);
		// The stored settings fill the start address when the dialog opens.
		assertEquals("127.0.0.2", ((IPField) field(dialog, "disStartIP")).getText());
		((IPField) field(dialog, "disStartIP")).setText("127.0.0.3");
		press(dialog, "startDisButton");
		assertEquals("您确认启动自动拓扑发现吗？", answer(JOptionPane.OK_OPTION));
		open.get();
		assertEquals("127.0.0.3", standin().settings.getDiscoveryConf().get("StartIP"));
		Set ips = null;
		// Polls up to ten seconds until .5 appears in submap 10001; ips is kept from the last
		// check for the assertion below.
		for (int i = 0; i < 200 && !(ips = ips(standin().topology.getMObjects(Long.valueOf(10001)))).contains("127.0.0.5"); i++)
			Thread.sleep(50);
		// Devices in the range that the map already holds are not added to this submap, so only
		// the new address is here.
		assertEquals("devices already on the map are not added again", Set.of("127.0.0.5"), ips);
	}
}
