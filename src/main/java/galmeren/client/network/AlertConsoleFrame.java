/*
 * Shows server events in a paged Swing table inside a plugin frame. A filter map from the search
 * dialog, setFilterMObject or setFilter resets the paging state and calls selectEventsNext, which
 * fetches one page through selectEvents. When that page comes back full, selectEventsNext stores a
 * filter for the next page whose start time is the last event's time. The next and previous
 * handlers share filterTime and pageCurrent: entry k of filterTime fetches page k+1, so going back
 * re-runs a stored filter rather than reading cached rows. Clicks on the table show a row's
 * content as a tooltip or the whole record in a dialog.
 */
package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MConstants;
import galmeren.common.MEvent;
import galmeren.common.MObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

public class AlertConsoleFrame extends PluginInternalFrame {
	private AlertSearchDataModel eventModel;

	private JXTable eventTable;

	private MComProxy client;

	private MWorkspace mainFrame;

	private JToolBar toolBar;

	private JPanel bottomBar;

	private JButton devSearch, eventFilterButton;

	private JButton eventPre = new JButton(); // 上一页

	private JButton eventNext = new JButton(); // 下一页

	/**
	 * Copied from the active filter; endTime becomes the end time of every later page's filter.
	 */
	private Long startTime, endTime; // 事件除页面分割过滤过的开始时间和结束时间

	/**
	 * Entry k holds the filter that fetches page k+1, and pageCurrent is the number of the page on
	 * screen (0 before any fetch). A new filter resets the list to one entry, and fetching a page
	 * again overwrites the entry stored for the page after it.
	 */
	private ArrayList filterTime = new ArrayList(); // 事件按页面分割的过滤条件

	// 当前是第几页
	private int pageCurrent = 0;

	private BorderLayout borderLayout1 = new BorderLayout();

	private JButton eventDep;

	JLabel totalLabel = new JLabel();

	JLabel curLabel = new JLabel();

	public AlertConsoleFrame() {
		this.mainFrame = MWorkspace.getMWorkspace();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setTitle("事件控制台");
		ImageIcon imageSearch = new ImageIcon(getClass()
				.getResource("source.gif"));
		ImageIcon imageAlertSel = new ImageIcon(getClass().getResource(
				"searchevent.gif"));
		ImageIcon imageDescription = new ImageIcon(getClass().getResource(
				"description.gif"));
		ImageIcon imagePrevious = new ImageIcon(getClass().getResource(
				"previous.gif"));
		ImageIcon imageNext = new ImageIcon(getClass()
				.getResource("next.gif"));
		// toolBar
		toolBar = new JToolBar();
		devSearch = new JButton(imageSearch);
		devSearch.setText("源设备");
		devSearch.setToolTipText("查找事件源管理对象");
		devSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				devSearch_actionPerformed();
			}
		});
		eventFilterButton = new JButton(imageAlertSel);
		eventFilterButton.setText("查询");
		eventFilterButton.setToolTipText("查询事件");
		eventFilterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventFilterButton_actionPerformed();
			}
		});

		eventDep = new JButton(imageDescription);
		eventDep.setText("描述");
		eventDep.setToolTipText("事件描述");
		eventDep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				eventDep_actionPerformed(e);
			}
		});
		this.totalLabel.setText("共有0页");
		this.curLabel.setText("当前是第0页");
		toolBar.add(eventFilterButton);
		toolBar.add(eventDep);
		toolBar.addSeparator();
		// bottomBar
		bottomBar = new JPanel();
		bottomBar.setPreferredSize(new Dimension(800, 40));
		bottomBar.add(totalLabel, null);
		bottomBar.add(curLabel, null);
		bottomBar.add(eventPre);
		bottomBar.add(eventNext);

		// Alert表
		eventModel = new AlertSearchDataModel();
		eventTable = new JXTable(eventModel);
		eventTable.putClientProperty(JXTable.USE_DTCR_COLORMEMORY_HACK, Boolean.FALSE);
		eventTable.setShowHorizontalLines(true);
		eventTable.setShowVerticalLines(true);

		JScrollPane scrollPane = new JScrollPane(eventTable);

		// Colours the level column by its label text. The value is cast to String, so that column
		// must return strings, and text other than the four labels gets no colour of its own.
		DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer() {
			public void setValue(Object value) {
				String str = (String) value;
				if (str.equalsIgnoreCase("致命")) {
					setForeground(Color.RED);
				} else if (str.equalsIgnoreCase("严重")) {
					setForeground(Color.MAGENTA);
				} else if (str.equalsIgnoreCase("警告")) {
					setForeground(Color.ORANGE);
				} else if (str.equalsIgnoreCase("通知")) {
					setForeground(Color.BLUE);
				}
				super.setValue(str);
			}
		};

		// Automatic resizing is off so the preferred widths below hold; the six fixed columns add
		// up to 520 pixels.
		eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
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
		// The content column takes the screen width less 540, for example 1380 on a
		// 1920-pixel-wide screen, so it gets most of the row.
		msgColumn.setPreferredWidth(Toolkit.getDefaultToolkit()
				.getScreenSize().width - 540);

		getContentPane().setLayout(new BorderLayout());
		// A double click first delivers a click with count 1, so the tooltip is set before the
		// description dialog opens.
		eventTable.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					showEventDescription();
				} else {
					setEventTip();
				}
			}

			public void mousePressed(MouseEvent e) {

			}

			public void mouseReleased(MouseEvent e) {

			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {

			}

			public void mouseDragged(MouseEvent e) {
			}
		});
		// Both paging buttons start disabled; only the paging methods enable them, and only once a
		// filter has been set.
		eventPre.setEnabled(false);
		eventPre.setText("上一页");
		eventPre.setToolTipText("上一页");
		eventPre.setIcon(imagePrevious);
		eventPre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				eventPre_actionPerformed(e);
			}
		});
		eventNext.setEnabled(false);
		eventNext.setText("下一页");
		eventNext.setToolTipText("下一页");
		eventNext.setIcon(imageNext);
		eventNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				eventNext_actionPerformed(e);
			}
		});
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		getContentPane().add(toolBar, "North");
		getContentPane().add(scrollPane, "Center");
		getContentPane().add(bottomBar, "South");

	}

	public void devSearch_actionPerformed() {
		int i = eventTable.getSelectedRow();
		if (i == -1) {
			JOptionPane.showMessageDialog(this, "请选择相关事件！");
			return;
		}
		MEvent event = (MEvent) eventModel.eventListView.get(eventModel.eventListView
				.size()
				- 1 - i);
	}

	/**
	 * If the dialog yields no filter, nothing changes. Otherwise paging is reset exactly as in
	 * setFilter and the first page is loaded.
	 */
	public void eventFilterButton_actionPerformed() {

		EventSearch sel= new EventSearch(mainFrame);
		sel.setVisible(true);
		if (sel.getEventFilter() == null)
			return;

		HashMap eventFilter = sel.getEventFilter();
		this.startTime = (Long) eventFilter.get("StartTime");
		this.endTime = (Long) eventFilter.get("EndTime");
		this.eventNext.setEnabled(false);
		this.eventPre.setEnabled(false);
		this.pageCurrent = 0;
		filterTime.clear();
		filterTime.add(eventFilter);
		this.selectEventsNext();
	}

	/**
	 * Filters on the object's IP over the last 24 hours, from now minus 86,400,000 ms up to now,
	 * and loads the first page.
	 */
	public void setFilterMObject(MObject mob) {
		HashMap eventFilter = new HashMap();

		eventFilter.put("StartTime", new Long(System.currentTimeMillis()
				- (long) 1000 * 24 * 3600)); // 访问绝对时间是当前时间前一天之后所有的事件
		eventFilter.put("EndTime", new Long(System.currentTimeMillis()));
		eventFilter.put("SourceIP", mob.get("IP"));
		eventFilter.put("Severity", new Integer(-1));
		eventFilter.put("Type", "");
		this.startTime = (Long) eventFilter.get("StartTime");
		this.endTime = (Long) eventFilter.get("EndTime");
		this.eventNext.setEnabled(false);
		this.eventPre.setEnabled(false);
		this.pageCurrent = 0;
		filterTime.clear();
		filterTime.add(eventFilter);
		this.selectEventsNext();
	}

	/**
	 * StartTime and EndTime, if present, must be Long values or the casts fail; the other keys go
	 * to the server as given. Resetting pageCurrent to 0 makes the next selectEvents call count
	 * the matches again.
	 */
	public void setFilter(HashMap eventFilter) {
		this.startTime = (Long) eventFilter.get("StartTime");
		this.endTime = (Long) eventFilter.get("EndTime");
		this.eventNext.setEnabled(false);
		this.eventPre.setEnabled(false);
		this.pageCurrent = 0;
		filterTime.clear();
		filterTime.add(eventFilter);
		this.selectEventsNext();
	}

	public void eventDel_actionPerformed() {
		if (this.eventTable.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "请选择事件！");
			return;
		}
		int[] delRows = eventTable.getSelectedRows();
		// Row r of the model is list index r. The selected rows are taken to the model, in case
		// the table is sorted, and removed from the highest down, so each index still holds.
		for (int i = 0; i < delRows.length; i++)
			delRows[i] = eventTable.convertRowIndexToModel(delRows[i]);
		Arrays.sort(delRows);
		for (int i = delRows.length - 1; i >= 0; i--) {
			eventModel.eventListView.remove(delRows[i]);
		}
		eventModel.fireTableDataChanged();
	}

	void eventNext_actionPerformed(ActionEvent e) {
		selectEventsNext();
	}

	void eventPre_actionPerformed(ActionEvent e) {
		selectEventsPre();
	}

	/**
	 * 从服务器上取得事件下一页，若当前页不是最后一页，返回true否则返回false
	 */
	protected boolean selectEventsNext() {
		if (this.filterTime.size() < 1) {
			this.eventNext.setEnabled(false);
			return false;
		}
		// pageCurrent is still the number of the page on screen, so this entry is the filter for
		// the page after it; after a reset that is entry 0.
		HashMap eventFilter = (HashMap) this.filterTime.get(pageCurrent);
		ArrayList events = selectEvents(eventFilter);
		// selectEvents returns null when the server call fails. The page, table and buttons then
		// stay as they were.
		if (events == null) {
			return false;
		}
		// Checked before the increment, so the previous button stays disabled while the first page
		// loads.
		if (this.pageCurrent > 0)
			this.eventPre.setEnabled(true);
		this.pageCurrent++;
		// An empty result clears the table and shows page 0, while pageCurrent still advances.
		if (events.isEmpty()) {
			this.curLabel.setText("当前是第0页");
			this.eventModel.eventListView.clear();
			this.eventModel.fireTableDataChanged();
			this.eventNext.setEnabled(false);
			return false;
		} else {
			this.curLabel.setText("当前是第" + pageCurrent + "页");
			this.eventModel.eventListView.clear();
			this.eventModel.eventListView.addAll(events);
			this.eventModel.fireTableDataChanged();
		}
		// A full page means more may follow. The next filter starts at the last event's time,
		// keeps the end time and copies severity, source IP and type. Going back and forward again
		// overwrites the stored entry instead of appending.
		if (events.size() == MConstants.EVENTSIZE) {
			MEvent event = (MEvent) events.get(events.size() - 1);
			HashMap eventFilterBak = new HashMap();
			eventFilterBak.put("StartTime", new Long(event.getTime()));
			eventFilterBak.put("EndTime", this.endTime);
			eventFilterBak.put("Severity", eventFilter.get("Severity"));
			eventFilterBak.put("SourceIP", eventFilter.get("SourceIP"));
			eventFilterBak.put("Type", eventFilter.get("Type"));
			if (filterTime.size() > pageCurrent)
				filterTime.set(pageCurrent, eventFilterBak);
			else
				filterTime.add(eventFilterBak);
			this.eventNext.setEnabled(true);
			return true;
		} else {
			eventNext.setEnabled(false);
			return false;
		}
	}

	/**
	 * 从服务器上取得事件上一页，若当前页不是第一页，返回true,若是第一页返回false
	 */
	protected boolean selectEventsPre() {
		if (this.filterTime.size() < 1) {
			this.eventPre.setEnabled(false);
			return false;
		}
		// Steps back first. With pageCurrent 3 it becomes 2, and entry 1, the filter for page 2,
		// is fetched.
		this.pageCurrent--;
		this.curLabel.setText("当前是第" + pageCurrent + "页");
		HashMap eventFilter = (HashMap) this.filterTime.get(pageCurrent - 1);
		ArrayList events = selectEvents(eventFilter);
		// selectEvents returns null when the server call fails. The page, table and buttons then
		// stay as they were.
		if (events == null) {
			this.pageCurrent++;
			this.curLabel.setText("当前是第" + pageCurrent + "页");
			return false;
		}
		// An empty earlier page only disables the previous button, and the table keeps its rows.
		if (events.isEmpty()) {
			eventPre.setEnabled(false);
			return false;
		} else {
			this.eventModel.eventListView.clear();
			this.eventModel.eventListView.addAll(events);
			this.eventModel.fireTableDataChanged();
		}
		// After a step back a later page exists, so next is enabled again; page 1 is the first
		// page, so previous is disabled there.
		eventNext.setEnabled(true);
		if (this.pageCurrent == 1) {
			eventPre.setEnabled(false);
			return false;
		} else
			return true;
	}

	// 从服务器上取得事件, 传递起止时间和等级参数
	protected ArrayList selectEvents(Map eventfilter) {
		try {
			// A proxy is looked up on each call and closed after the select; the client field is
			// not used here.
			MComProxy client = MComProxyConnector.lookupMComProxy("Local");
			// Matches are counted only on the first fetch after a filter reset, while pageCurrent
			// is 0. With 45 matches and a page size of 20, 45 / 20 gives 2 and the remainder of 5
			// adds one, so 3 pages.
			if (this.pageCurrent == 0) {
				String[] name = { "java.util.HashMap" };
				Object[] value = { eventfilter };
				Long renum = (Long) client.invoke("EventManager", "countEvent",
						value, name);
				long pagenum = (renum / MConstants.EVENTSIZE);
				if (renum % MConstants.EVENTSIZE > 0)
					pagenum = pagenum + 1;
				this.totalLabel.setText("共有" + renum + "条记录" + " 共有" + pagenum
						+ "页");
			}
			String[] name = { "java.util.HashMap" };
			Object[] value = { eventfilter };
			ArrayList events = (ArrayList) client.invoke("EventManager",
					"selectEvent", value, name);
			client.close();
			return events;
		} catch (Exception exc) {
			System.out.println(exc.getMessage());
			JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
			return null;
		}
	}

	/**
	 * 鼠标点击显示事件的内容
	 */
	public void setEventTip() {
		int sel = eventTable.getSelectedRow();
		if (sel == -1)
			return;
		// The view row is converted to the model row before column 6, the content, is read, so a
		// sorted table still shows the right tip.
		eventTable.setToolTipText((String) eventModel.getValueAt(eventTable.convertRowIndexToModel(sel), 6));
	}

	/**
	 * 显示事件描述，弹出Dialog显示事件描述
	 */
	public void showEventDescription() {
		int sel = eventTable.getSelectedRow();
		if (sel == -1) {
			JOptionPane.showMessageDialog(this, "请选择相关事件！");
			return;
		}
		StringBuffer dep = new StringBuffer();
		// JTable.getValueAt takes view coordinates, so the selected view row is used here as it
		// is.
		dep.append("事件等级：" + eventTable.getValueAt(sel, 0));
		dep.append("\n事件类型：" + eventTable.getValueAt(sel, 1));
		dep.append("\n事件描述：" + eventTable.getValueAt(sel, 2));
		dep.append("\n源设备名称：" + eventTable.getValueAt(sel, 3));
		dep.append("\n源设备地址：" + eventTable.getValueAt(sel, 4));
		dep.append("\n发生时间：" + eventTable.getValueAt(sel, 5));
		dep.append("\n事件内容：");
		String msg = (String) eventTable.getValueAt(sel, 6);
		// Splits the content into lines of 100 characters. 250 characters give two full lines and
		// a last line of 50, while exactly 200 give two lines and no extra line.
		int num = msg.length() / 100;
		for (int i = 0; i < num; i++) {
			dep.append("\n" + msg.substring(i * 100, (i + 1) * 100));
		}
		if (msg.length() > num * 100)
			dep.append("\n" + msg.substring(num * 100, msg.length()));
		JOptionPane.showMessageDialog(this, dep, "事件描述",
				JOptionPane.INFORMATION_MESSAGE);
	}

	void eventDep_actionPerformed(ActionEvent e) {
		this.showEventDescription();
	}
}
