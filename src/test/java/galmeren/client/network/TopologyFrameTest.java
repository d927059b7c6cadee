/*
 * Drives the network topology frame: adding devices, submaps and links, saving, reopening,
 * searching, deleting, and refusing bad device input. topology() is the shared entry point, also
 * used by the other network tests through a static import; it waits for the frame and its panel to
 * load. Edits happen on the event thread through the frame's MObjectDataManager. Each test ends
 * with reopen on the root, which answers the save question only if the map was modified. Links are
 * drawn as a user draws them, with synthetic mouse events.
 */
package galmeren.client.network;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.ui.MViewPane;
import galmeren.client.ui.MWorkspace;
import galmeren.common.MObject;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.Test;

public class TopologyFrameTest {
	/**
	 * Returns the workspace's topology frame after it and its panel have loaded; callers may then
	 * edit it.
	 */
	static TopologyFrame topology() throws Exception {
		MWorkspace workspace = workspace();
		// Waits up to five seconds for the frame to be registered under its title.
		for (int i = 0; i < 100 && workspace.getPluginInternalFrame("网络拓扑") == null; i++)
			Thread.sleep(50);
		TopologyFrame frame = (TopologyFrame) workspace.getPluginInternalFrame("网络拓扑");
		// The map takes status changes only while its tab is the one shown.
		onEdt(() -> workspace.activeInterFrame("网络拓扑"));
		Object panel = field(frame, "topopanel");
		// deviceManage stays null until the panel has loaded; up to five more seconds.
		for (int i = 0; i < 100 && field(panel, "deviceManage") == null; i++)
			Thread.sleep(50);
		return frame;
	}

	/**
	 * ID 100 with ParentID -1 is the top map; the devices and submaps the tests add take 100 as
	 * ParentID.
	 */
	static MObject root() {
		MObject root = new MObject();
		root.set("ID", Long.valueOf(100));
		root.set("ParentID", Long.valueOf(-1));
		root.set("Name", "网络拓扑");
		return root;
	}

	/**
	 * Linear search over a list of MObject; returns the first object with that name, or null when
	 * none has it.
	 */
	static MObject named(List objects, String name) {
		for (Object o : objects)
			if (name.equals(((MObject) o).get("Name")))
				return (MObject) o;
		return null;
	}

	/** A device as DevDescrib builds it. */
	static MObject device(String name, String ip, int x, int y) {
		// One interface copying the management address and mask, so the device has a usable
		// address on every path that reads its interfaces.
		MObject node = new MObject();
		node.set("Category", "Device");
		node.set("XPos", Integer.valueOf(x));
		node.set("YPos", Integer.valueOf(y));
		node.set("Modified", Integer.valueOf(102));
		node.set("Status", Integer.valueOf(1));
		node.set("Name", name);
		node.set("Description", "");
		node.set("IP", ip);
		node.set("Mask", "255.0.0.0");
		node.set("Type", "Device.Switch.General");
		node.set("SnmpCommunityGet", "public");
		node.set("SnmpCommunitySet", "private");
		Vector interfaces = new Vector();
		MObject inter = new MObject();
		inter.set("Category", "Interface");
		inter.set("IP", ip);
		inter.set("Mask", "255.0.0.0");
		interfaces.add(inter);
		node.set("Interfaces", interfaces);
		return node;
	}

	/** Opens the root again, answering the question to save a modified map. */
	static void reopen(TopologyFrame frame, int answer) throws Exception {
		// Read before opening, because the save question is asked only for a modified map;
		// answering when no dialog comes would wait for nothing.
		boolean modified = frame.getMObjectDataManager().getModified();
		Future<?> open = inBackground(() -> {
			onEdt(() -> frame.openSubmap(root()));
			return null;
		});
		if (modified)
			answer(answer);
		open.get();
	}

	private static void mouse(TopologyPanel panel, int id, int x, int y) throws Exception {
		// Sent on the event thread with button 1 held, at panel coordinates, so the panel's mouse
		// handling treats it as a real press or release.
		onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Draws a link as the user does, pressing on one device and releasing on another. */
	private static MObject drawLink(TopologyFrame frame, int x1, int y1, int x2, int y2, String name) throws Exception {
		TopologyPanel panel = (TopologyPanel) field(frame, "topopanel");
		// Puts the frame in link mode, so the press and release that follow join the devices under
		// the two points.
		frame.addLink();
		mouse(panel, MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(panel, MouseEvent.MOUSE_RELEASED, x2, y2);
		// The new link is named after its start and end devices, joined by a hyphen.
		MObject link = named(frame.getMObjectDataManager().getMObjectList("Link"), name);
		assertNotNull(link);
		return link;
	}

	@Test
	public void addsLinksSavesReopensSearchesAndDeletes() throws Exception {
		TopologyFrame frame = topology();
		MObjectDataManager data = frame.getMObjectDataManager();
		onEdt(() -> frame.openSubmap(root()));
		MObject device = device("test-switch", "127.0.0.4", 700, 400);
		device.set("ParentID", Long.valueOf(100));
		// ParentID 100 places the device on the root just opened.
		onEdt(() -> data.addMObject(device));
		MObject submap = new MObject();
		submap.set("Category", "Submap");
		submap.set("Type", "Submap.Subnet.General");
		submap.set("Name", "测试子网");
		submap.set("XPos", Integer.valueOf(700));
		submap.set("YPos", Integer.valueOf(500));
		submap.set("Status", Integer.valueOf(1));
		submap.set("Modified", Integer.valueOf(102));
		submap.set("ParentID", Long.valueOf(100));
		onEdt(() -> data.addMObject(submap));
		// The tree's network node gets a child for each submap added, so the new one is the last
		// child.
		DefaultMutableTreeNode network = workspace().getMTree().getNetworkNode();
		assertTrue("the new submap's tree node runs a TopologyPluginAction",
				((DefaultMutableTreeNode) network.getLastChild()).getUserObject() instanceof TopologyPluginAction);

		TopologyPanel panel = (TopologyPanel) field(frame, "topopanel");
		// Devices are drawn from their XPos and YPos, so 16 px past a corner lands on the icon:
		// (716,416) is on the new device at (700,400).
		MObject link = drawLink(frame, 716, 416, 316, 76, "test-switch-core-switch");

		LinkDescrib describ = new LinkDescrib(workspace());
		link.set("StartPort", Integer.valueOf(1000)); // shown as 1,000
		describ.setLink(data.getMObjectList("Link"), link);
		((JTextField) field(describ, "linkName")).setText("上联");
		// Called directly with a null event; the dialog must read the grouped text back as 1000.
		describ.jOkButton_actionPerformed(null);
		assertEquals("上联", link.get("Name"));
		assertEquals(Integer.valueOf(1000), link.get("StartPort"));

		onEdt(frame::saveSubmap);
		// Nothing changed since the save, so no question is asked; the reload then shows what the
		// server stored.
		reopen(frame, JOptionPane.NO_OPTION);
		MObject saved = named(data.getMObjectList("Device"), "test-switch");
		// An ID is given only on saving, so this proves the device was written.
		assertNotNull(saved.get("ID"));
		assertEquals(saved, named(data.getMObjectList("Link"), "上联").get("StartMObject"));
		assertEquals("core-switch", ((MObject) named(data.getMObjectList("Link"), "上联").get("EndMObject")).get("Name"));
		assertNotNull(named(data.getMObjectList("Device"), "测试子网"));

		// A search by address selects the matching device on the panel.
		onEdt(() -> frame.searchDevice("127.0.0.3"));
		assertEquals("edge-router", ((MObject) field(panel, "selectedDevice")).get("Name"));
		// The not-found message is modal, so the search runs in the background while answer closes
		// it.
		Future<?> search = inBackground(() -> frame.searchDevice("no-such-device"));
		assertEquals("没有找到设备！", answer(JOptionPane.OK_OPTION));
		search.get();

		onEdt(() -> {
			data.deleteMObject(saved);
			data.deleteMObject(named(data.getMObjectList("Device"), "测试子网"));
		});
		// Saves the deletions so the reload shows the server's state.
		reopen(frame, JOptionPane.OK_OPTION);
		assertNull(named(data.getMObjectList("Device"), "test-switch"));
		assertNull("a deleted device takes its links", named(data.getMObjectList("Link"), "上联"));
		// Links between devices that remain are kept.
		assertNotNull(named(data.getMObjectList("Link"), "core-switch-edge-router"));
	}

	@Test
	public void anInterfaceAddressOutOfRangeAndATakenNameAreRefused() throws Exception {
		DevDescrib describ = new DevDescrib(workspace());
		press(describ, "addButton");
		// 300 is out of an octet's 0 to 255 range, so the dialog refuses the address and adds no
		// interface row.
		press(fill(IPInputDialog.class, "IPText", "300.1.1.1", "maskText", "255.0.0.0"), "okButton");
		assertEquals("请输入合法IP地址！", answer(JOptionPane.OK_OPTION));
		assertEquals(0, ((DefaultTableModel) field(describ, "interModel")).getRowCount());

		// A device with no interfaces yet, named as one already on the map
		describ.setNode(Long.valueOf(100), List.of(device("core-switch", "127.0.0.2", 0, 0)), null);
		((JTextField) field(describ, "devName")).setText("core-switch");
		((IPField) field(describ, "manageIP")).setText("127.0.0.60");
		((IPField) field(describ, "manageMask")).setText("255.0.0.0");
		// newNode shows a modal message before returning false, so it runs in the background.
		Future<Boolean> ok = inBackground(describ::newNode);
		assertEquals("设备名称已经存在！", answer(JOptionPane.OK_OPTION));
		assertFalse(ok.get());
	}

	@Test
	public void aDiagonalLinkCanBeClickedAndAMapSmallerThanTheOverviewIsDrawn() throws Exception {
		TopologyFrame frame = topology();
		MObjectDataManager data = frame.getMObjectDataManager();
		onEdt(() -> frame.openSubmap(root()));
		onEdt(() -> {
			// Far from the devices of the other tests, so the clicks below hit only these two.
			data.addMObject(device("diag-a", "127.0.0.71", 800, 300));
			data.addMObject(device("diag-b", "127.0.0.72", 1000, 500));
		});
		TopologyPanel panel = (TopologyPanel) field(frame, "topopanel");
		MObject link = drawLink(frame, 816, 316, 1016, 516, "diag-a-diag-b");
		// A point between the two devices and away from both icons, so a hit there can only be the
		// link's diagonal.
		mouse(panel, MouseEvent.MOUSE_PRESSED, 912, 408); // on the link, halfway
		mouse(panel, MouseEvent.MOUSE_RELEASED, 912, 408);
		assertSame(link, field(panel, "selectedDevice"));

		// The view is set larger than the map, drawn once into a 1×1 image, then set back; the
		// test passes if painting throws nothing.
		TopologyView view = (TopologyView) MViewPane.getTopologyView();
		onEdt(() -> {
			Dimension size = view.getSize();
			view.setSize(4000, 4000);
			view.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
			view.setSize(size);
		});
		reopen(frame, JOptionPane.NO_OPTION);
	}

	@Test
	public void aMapThatCannotBeSavedStaysOpenWithItsEdits() throws Exception {
		TopologyFrame frame = topology();
		MObjectDataManager data = frame.getMObjectDataManager();
		onEdt(() -> frame.openSubmap(root()));
		onEdt(() -> data.addMObject(device("unsaved", "127.0.0.73", 800, 600)));
		MObject submap = data.getSubmap();
		MObject discovered = standin().topology.getSubmap(Long.valueOf(10001));
		offline(true);
		try {
			// Opening another submap while the map is modified first asks to save; OK tries the
			// save, which fails offline.
			Future<?> open = inBackground(() -> {
				onEdt(() -> frame.openSubmap(discovered));
				return null;
			});
			answer(JOptionPane.OK_OPTION);
			assertEquals("无法正常访问管理服务器，请确认网络连接正常!", answer(JOptionPane.OK_OPTION));
			open.get();
		} finally {
			offline(false);
		}
		// After the failed save the frame keeps the same submap, the added device and the modified
		// flag.
		assertSame(submap, data.getSubmap());
		assertNotNull(named(data.getMObjectList("Device"), "unsaved"));
		assertTrue(data.getModified());
		reopen(frame, JOptionPane.NO_OPTION);
	}
}
