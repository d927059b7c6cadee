/*
 * Works the Trap event type and monitor type frames opened from workspace menu items, checking
 * both the lists stored by standin().settings and the frames' trees. stored reads the trap list
 * for "traptypes" and the monitor config for any other name, while last reads the type map behind
 * the newest child of a tree node field. Saves are awaited by polling the stored list, then by an
 * empty onEdt before the tree is read. Edit and delete act on the frame's currentMonitor, which
 * the tests set directly.
 */
package galmeren.client.monitor;

import static galmeren.StandInFixture.*;
import static org.junit.Assert.*;

import galmeren.client.ui.MWorkspace;
import java.util.Map;
import java.util.concurrent.Future;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.Test;

public class SettingsTypesTest {
	/**
	 * Any list name other than traptypes reads getMonitorConfig("monitor"); null means no entry
	 * has that Name, which the delete loop waits for.
	 */
	private static Map stored(String list, String name) throws Exception {
		for (Object entry : list.equals("traptypes") ? standin().settings.getSnmpTrapConfig()
				: standin().settings.getMonitorConfig("monitor"))
			if (name.equals(((Map) entry).get("Name")))
				return (Map) entry;
		return null;
	}

	/**
	 * Reads the node field, takes its last child and returns the type map of its TypeNode, so it
	 * shows the most recently added entry.
	 */
	private static Map last(Object frame, String node) throws Exception {
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) field(frame, node);
		return ((TypeNode) ((DefaultMutableTreeNode) parent.getLastChild()).getUserObject()).type;
	}

	@Test
	public void aCustomTrapTypeIsAddedEditedAndDeleted() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("Trap事件类型"));
		EventTypeConfigFrame frame = (EventTypeConfigFrame) workspace.getPluginInternalFrame("Trap事件类型");
		press(frame, "addButton");
		EventTypeDialog dialog = fill(EventTypeDialog.class, "nameText", "fanFailure");
		press(dialog, "okButton");
		// OK with only a name is refused until a Trap Oid is given, and the dialog stays open for
		// the next fill.
		assertEquals("请输入Trap Oid！", answer(JOptionPane.OK_OPTION));
		fill(EventTypeDialog.class, "oidText", "1.3.6.1.4.1.9.9.13.3", "specificText", "5", "descrText", "风扇故障");
		// Severity index 1 is stored as "2", one above the combo index, as checked below.
		onEdt(() -> {
			try {
				((JComboBox) field(dialog, "alertSeverity")).setSelectedIndex(1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(dialog, "okButton");
		for (int i = 0; i < 100 && stored("traptypes", "fanFailure") == null; i++)
			Thread.sleep(50);
		onEdt(() -> {}); // the frame adds the tree node on the event thread after the call
		Map trap = stored("traptypes", "fanFailure");
		assertEquals("true", trap.get("Custom"));
		assertEquals("2", trap.get("Severity"));
		assertEquals("状态", trap.get("Type"));
		assertEquals("fanFailure", last(frame, "customTrapNode").get("Name"));

		// currentMonitor is set to the new node in place of a tree selection, before editButton
		// reads it.
		setField(frame, "currentMonitor", ((DefaultMutableTreeNode) field(frame, "customTrapNode")).getLastChild());
		press(frame, "editButton");
		fill(EventTypeDialog.class, "descrText", "风扇停转");
		press(window(EventTypeDialog.class), "okButton");
		for (int i = 0; i < 100 && !"风扇停转".equals(stored("traptypes", "fanFailure").get("Description")); i++)
			Thread.sleep(50);
		assertEquals("风扇停转", stored("traptypes", "fanFailure").get("Description"));

		// deleteButton acts on currentMonitor, still the custom node; answer confirms with OK.
		press(frame, "deleteButton");
		answer(JOptionPane.OK_OPTION);
		for (int i = 0; i < 100 && stored("traptypes", "fanFailure") != null; i++)
			Thread.sleep(50);
		assertNull(stored("traptypes", "fanFailure"));
	}

	private static void addType(MonitorTypeConfigFrame frame, int category, String name) throws Exception {
		// addMonitorType runs in the background while the dialog is filled; get() waits for it to
		// return after OK and rethrows its failure.
		Future<?> add = inBackground(frame::addMonitorType);
		MonitorTypeDialog dialog = fill(MonitorTypeDialog.class, "nameText", name, "oidText", "1.3.6.1.4.1.2021.4.6", "baseText", "1");
		onEdt(() -> {
			try {
				((JComboBox) field(dialog, "monitorCategory")).setSelectedIndex(category);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(dialog, "okButton");
		add.get();
	}

	@Test
	public void monitorTypesShowUnderTheirCategoryAndBuiltInOnesStay() throws Exception {
		MWorkspace workspace = workspace();
		click(menuItem("监控类型"));
		MonitorTypeConfigFrame frame = (MonitorTypeConfigFrame) workspace.getPluginInternalFrame("监控类型");
		// Category index 0 lands under systemNode with Type 系统性能; index 1 lands under ifNode with
		// ConfType "1".
		addType(frame, 0, "可用内存");
		assertEquals("可用内存", last(frame, "systemNode").get("Name"));
		assertEquals("系统性能", stored("monitortypes", "可用内存").get("Type"));
		addType(frame, 1, "接口丢包");
		assertEquals("接口丢包", last(frame, "ifNode").get("Name"));
		assertEquals("1", stored("monitortypes", "接口丢包").get("ConfType"));

		// The first system child is chosen; deleting it is refused as system-defined, and CPU利用率
		// stays stored.
		setField(frame, "currentMonitor", ((DefaultMutableTreeNode) field(frame, "systemNode")).getFirstChild());
		Future<?> delete = inBackground(frame::deleteMonitorType);
		assertEquals("系统定义的监控类型不能删除！", answer(JOptionPane.OK_OPTION));
		delete.get();
		assertNotNull(stored("monitortypes", "CPU利用率"));
	}
}
