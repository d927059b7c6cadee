/*
 * Shows monitoring events from the local connector in a scrollable table and passes
 * topology-related notifications on to the "网络拓扑" frame. The constructor builds the table and
 * popup menu in jbInit, hooks unregistration to the workspace window closing, and then subscribes
 * this panel to "NotifyManager". startNotificationListener sets clientAdaptor, and
 * stopNotificationListener uses it, so the start has to come first. handleNotification sorts each
 * notification by type: discovery messages and object-status events go to the topology frame, and
 * any other monitor event that carries an MEvent is added to the table model on the event thread.
 * Double-clicks and the popup items use the selected row to search for the device, open the query
 * frame or show the event's full text.
 */
package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginPanel;
import galmeren.common.MEvent;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Arrays;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

public class AlertPanel extends PluginPanel
		implements NotificationListener {
	/**
	 * Passed to the AlertDataModel constructor in jbInit.
	 */
	private int size = 300;

	private AlertDataModel eventModel;

	private JXTable eventTable;
	private MComProxy client;
	private MWorkspace mainFrame;

	private BorderLayout borderLayout1 = new BorderLayout();
	private JPopupMenu popup = new JPopupMenu();
	private JMenuItem devSearch = new JMenuItem("查找源设备");
	private JMenuItem eventFilter = new JMenuItem("查询事件...");
	private JMenuItem eventDep = new JMenuItem("事件描述");
        /**
         * Set by startNotificationListener and used by stopNotificationListener to unsubscribe and
         * close the proxy.
         */
        private MComProxy clientAdaptor = null;

	public AlertPanel() {
		// Kept for handleNotification, which looks up the topology frame and the tree through it.
		mainFrame = MWorkspace.getMWorkspace();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// When the workspace window is closed, this panel unsubscribes and the proxy is closed.
		MWorkspace.getMWorkspace().addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				stopNotificationListener();
			}
		});
		// Subscribing last means eventModel already exists when the first notification reaches
		// handleNotification.
		startNotificationListener();
	}

	private void jbInit() throws Exception {
		devSearch.setToolTipText("查找事件源管理对象");
		devSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				devSearch_actionPerformed();
			}
		});
		eventFilter.setToolTipText("查询事件");
		eventFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventFilterButton_actionPerformed();
			}
		});
		eventDep.setToolTipText("事件描述");
		eventDep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventDep_actionPerformed(e);
			}
		});

		popup.add(devSearch);
		popup.add(eventFilter);
		popup.add(eventDep);
		popup.addSeparator();

		eventModel = new AlertDataModel(size);
		eventTable = new JXTable(eventModel);
		eventTable.putClientProperty(JXTable.USE_DTCR_COLORMEMORY_HACK, Boolean.FALSE);

		eventTable.setShowHorizontalLines(true);
		eventTable.setShowVerticalLines(true);

		JScrollPane scrollPane = new JScrollPane(eventTable);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		// Colours the grade text: 致命 red, 严重 magenta, 警告 orange, 通知 blue. The value is cast to
		// String, so the grade column must hold strings.
		DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer() {
			public void setValue(Object value) {
				String str = (String) value;
				if (str.equalsIgnoreCase("致命")) {
					setForeground(Color.RED);
				}
				else if (str.equalsIgnoreCase("严重")) {
					setForeground(Color.MAGENTA);
				}
				else if (str.equalsIgnoreCase("警告")) {
					setForeground(Color.ORANGE);
				}
				else if (str.equalsIgnoreCase("通知")) {
					setForeground(Color.BLUE);
				}
				super.setValue(str);
			}
		};
		// With auto-resize off, the preferred widths below are kept and the table scrolls sideways
		// instead of squeezing columns.
		eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Columns are looked up by header text, so these names must match the model's column names
		// exactly.
		TableColumn gradeColumn = eventTable.getColumn("等级");
		gradeColumn.setCellRenderer(colorRenderer);
		gradeColumn.setPreferredWidth(50);

		TableColumn typeColumn = eventTable.getColumn("类型");
		typeColumn.setPreferredWidth(50);
		TableColumn desColumn = eventTable.getColumn("描述");
		desColumn.setPreferredWidth(100);
		TableColumn nameColumn = eventTable.getColumn("源设备名称");
		nameColumn.setPreferredWidth(100);
		TableColumn addrColumn = eventTable.getColumn("源设备地址");
		addrColumn.setPreferredWidth(100);
		TableColumn timeColumn = eventTable.getColumn("发生时间");
		timeColumn.setPreferredWidth(120);

		TableColumn msgColumn = eventTable.getColumn("内容");
		// The other six columns prefer 520 pixels in total. On a 1280-pixel-wide screen, the
		// content column gets 1280 - 540 = 740.
		msgColumn.setPreferredWidth(Toolkit.getDefaultToolkit().getScreenSize().width - 540);

		this.setLayout(new BorderLayout());
		eventTable.addMouseListener(new MouseListener() {
			// AWT delivers a double click as a click count of 1 and then 2, so the tooltip is set
			// before the description dialog opens.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					showEventDescription();
				else
					setEventTip();
			}

			// Platforms differ on whether press or release is the popup trigger, so both events
			// are checked.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					popup.show(e.getComponent(), e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					popup.show(e.getComponent(), e.getX(), e.getY());
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseDragged(MouseEvent e) {
			}
		});

		this.add(scrollPane, BorderLayout.CENTER);
	}

	private void startNotificationListener() {
		try {
                    // A failed lookup or subscription only prints the message. The panel still
                    // shows, but it receives no events.
                    clientAdaptor = MComProxyConnector.lookupMComProxy("Local");
                    clientAdaptor.addNotificationListener("NotifyManager", this,
                                                 null, null);
                }
                catch (MComProxyException ex) {
                    System.out.println(ex.getMessage());
                }
       }

	public void initPanel() {

	}

	public void updatePanel() {

	}

	/**
	 * Runs from the workspace window-closed listener. It undoes the subscription and then releases
	 * the proxy.
	 */
	private void stopNotificationListener() {
		try {
			clientAdaptor.removeNotificationListener("NotifyManager", this);
                        clientAdaptor.close();
		}
		catch (MComProxyException ex) {
			System.out.println(ex.getMessage());
		}
		catch (IOException ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Finds the device behind the selected event in the topology view, opening that frame first if
	 * needed.
	 */
	public void devSearch_actionPerformed() {
		int i = eventTable.getSelectedRow();
		if (i == -1) {
			JOptionPane.showMessageDialog(this, "请选择相关事件！");
			return;
		}

		// Model row i maps to list entry size-1-i. With 5 events, row 0 is entry 4. The selected
		// row is taken to the model first, in case the table is sorted.
		MEvent event = (MEvent) eventModel.eventListView.get(eventModel.eventListView.size() - 1 -
				eventTable.convertRowIndexToModel(i));
		// The frame is opened by title and class name and then fetched under the same title. The
		// cast below relies on that title holding a TopologyFrame.
		MWorkspace.getMWorkspace().addInternalFrame("网络拓扑", "galmeren.client.network.TopologyFrame");
		TopologyFrame topoframe = (TopologyFrame) MWorkspace.getMWorkspace().getPluginInternalFrame("网络拓扑");
		if (topoframe != null) {
			topoframe.searchDevice(event.getSourceIP());
		}

	}

	/**
	 * Opens the query frame by its class name.
	 */
	public void eventFilterButton_actionPerformed() {
		MWorkspace.getMWorkspace().addInternalFrame("查询事件", "galmeren.client.network.AlertConsoleFrame");
	}

	public void eventDel_actionPerformed() {
		if (eventTable.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "请选择事件！");
			return;
		}

		int delRows[] = eventTable.getSelectedRows();
		// The selected rows are taken to the model, in case the table is sorted. Rows are removed
		// from the highest model row down, and the index is recomputed from the shrunken list each
		// time. With 5 events and rows {0,1} selected, both removals hit index 3, which takes
		// entries 3 and then the former 4.
		for (int i = 0; i < delRows.length; i++)
			delRows[i] = eventTable.convertRowIndexToModel(delRows[i]);
		Arrays.sort(delRows);
		for (int i = delRows.length - 1; i >= 0; i--) {
			eventModel.eventListView.remove(eventModel.eventListView.size() - 1 -
											delRows[i]);
		}
		// Rows are removed straight from the list, which the model does not see, so the whole
		// table is refreshed here.
		eventModel.fireTableDataChanged();
	}

	/**
	 * Uses the content column (6) as the table tooltip. The view row is converted first because
	 * the model is indexed by model row.
	 */
	public void setEventTip() {
		int sel = eventTable.getSelectedRow();
		if (sel == -1)
			return;
		eventTable.setToolTipText( (String) eventModel.getValueAt(eventTable.convertRowIndexToModel(sel), 6));
	}

	/**
	 * Values are read through the table with the view row, so sorting needs no conversion here.
	 */
	public void showEventDescription() {
		int sel = eventTable.getSelectedRow();
		if (sel == -1) {
			JOptionPane.showMessageDialog(this, "请选择相关事件！");
			return;
		}
		StringBuffer dep = new StringBuffer();
		dep.append("事件等级：" + eventTable.getValueAt(sel, 0));
		dep.append("\n事件类型：" + eventTable.getValueAt(sel, 1));
		dep.append("\n事件描述：" + eventTable.getValueAt(sel, 2));
		dep.append("\n源设备名称：" + eventTable.getValueAt(sel, 3));
		dep.append("\n源设备地址：" + eventTable.getValueAt(sel, 4));
		dep.append("\n发生时间：" + eventTable.getValueAt(sel, 5));
		dep.append("\n事件内容：");

		String msg = (String) eventTable.getValueAt(sel, 6);
		// The content is split into 100-character lines. With 250 characters, num = 2 gives lines
		// [0,100) and [100,200), and the check below adds [200,250). Exactly 200 characters adds
		// no remainder line, and empty content adds no line at all.
		int num = msg.length() / 100;
		for (int i = 0; i < num; i++) {
			dep.append("\n" + msg.substring(i * 100, (i + 1) * 100));
		}
		if (msg.length() > num * 100) {
			dep.append("\n" + msg.substring(num * 100, msg.length()));
		}

		// JOptionPane shows the buffer's toString and breaks lines at each "\n".
		JOptionPane.showMessageDialog(this, dep, "事件描述", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * 处理本地消息的接收
	 *
	 * @param notification Notification 收到的消息
	 * @param handback Object 消息附带的参数
	 */
	public void handleNotification(Notification notification, Object handback) {

		// Discovery traffic goes to the topology frame if it is open, or otherwise refreshes the
		// network node in the tree. Either way it returns, so these notifications never reach the
		// event table.
		if (notification.getType().equals("Service.Discovery.Control") ||
			notification.getType().equals("Service.Discovery.Message")) {
			boolean isopen = false;
			Object frame = mainFrame.getPluginInternalFrame("网络拓扑");
			if (frame != null) {
				( (TopologyFrame) frame).handleNotification(notification, handback);
				isopen = true;
			}

			if (!isopen) {
				mainFrame.getMTree().initNetworkNode();
			}

			return;
		}

		if (notification.getType().equals("Service.Monitor.Event")) {

			// Status changes concern only the topology frame. When it is closed they are dropped
			// and not listed as events.
			if(notification.getMessage().equals("MObjectStatus")) {
			Object frame = mainFrame.getPluginInternalFrame("网络拓扑");
			if (frame != null) {
				( (TopologyFrame) frame).handleNotification(notification, handback);
			}
			return;
			}

			Object obj = notification.getUserData();
			// Monitor notifications without an MEvent payload are ignored, and any other
			// notification type falls through and is ignored as well.
			if (!(obj instanceof MEvent)) {
				return;
			}

			final MEvent event = (MEvent) obj;
			// Notifications arrive on the connector's thread; the table's list is changed on the
			// event thread, where the table reads it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					eventModel.addEvent(event);
				}
			});
		}

	}

	/**
	 * Handler for the popup's "事件描述" item.
	 */
	void eventDep_actionPerformed(ActionEvent e) {
		this.showEventDescription();
	}

}
