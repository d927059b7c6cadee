/*
 * An internal frame that pages syslog records out of the "SyslogSearch" service behind a "Local"
 * proxy and lists them in a table. A search, from the search dialog or from setFilterMObject,
 * stores a filter map and resets currentpage to 0. It then runs getSyslogObject on a background
 * thread behind a modal wait dialog, and that first call also counts matches for the totals.
 * Paging moves by time window: each full page sets nextstarttime and nextendtime, next pushes the
 * current window on searchtimelist, and previous pops it. Double-click or the description button
 * opens SyslogDesc on the selected row.
 */
package galmeren.client.syslog;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MObject;
import galmeren.common.MSyslog;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

public class SyslogSearchFrame extends PluginInternalFrame {
	/** 时间格式化器 */
	private SimpleDateFormat timeformatter = new SimpleDateFormat(
			"yyyyMMdd HH:mm:ss");
	private BorderLayout borderLayout1 = new BorderLayout();
	private JToolBar jPanel1 = new JToolBar();
	private JPanel jPanel2 = new JPanel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private SyslogDataModel syslogdatamodel = new SyslogDataModel();
	/**
	 * The detail dialog reads rows through this view, so view order and selection indexes match.
	 */
	private JXTable syslogTable = new JXTable(syslogdatamodel);
	private JButton lastButton = new JButton();
	private JButton nextButton = new JButton();
	private JButton searchButton = new JButton();
	private JButton detailButton = new JButton();
	/** 查询过滤器 */
	private HashMap filter = null;
	/** 下次查询开始时间 */
	private Long nextstarttime = null;
	/** 下次查询结束时间 */
	private Long nextendtime = null;
	/** 搜索时间队列 */
	private ArrayList searchtimelist = new ArrayList();
	/** 查询等待对话框 */
	private SearchWaitDialog waitDialog;
	private JLabel totalLabel = new JLabel();
	private JLabel curLabel = new JLabel();
	/**
	 * A value of 0 marks a fresh search: getSyslogObject then counts records and sets it to 1, and
	 * next and previous move it by one.
	 */
	private int currentpage = 0;

	public SyslogSearchFrame() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		setTitle("日志查询");
		this.setSize(600, 450);
		this.getContentPane().setLayout(borderLayout1);
		ImageIcon imageSel = new ImageIcon(getClass().getResource(
				"searchevent.gif"));
		ImageIcon imageDes = new ImageIcon(getClass().getResource(
				"description.gif"));
		jPanel2.setPreferredSize(new Dimension(10, 50));
		lastButton.setMnemonic('L');
		lastButton.setText("上一页(L)");
		lastButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lastButton_actionPerformed(e);
			}
		});
		nextButton.setMnemonic('N');
		nextButton.setText("下一页(N)");
		nextButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextButton_actionPerformed(e);
			}
		});
		searchButton.setIcon(imageSel);
		searchButton.setMnemonic('S');
		searchButton.setText("查询(S)");
		searchButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchButton_actionPerformed(e);
			}
		});
		detailButton.setIcon(imageDes);
		detailButton.setMnemonic('T');
		detailButton.setText("描述(T)");
		detailButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				detailButton_actionPerformed(e);
			}
		});
		syslogTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				syslogTable_mouseClicked(e);
			}
		});
		totalLabel.setText("共有0条记录 共有0页");
		curLabel.setText("当前是第0页");
		this.getContentPane().add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(searchButton, null);
		jPanel1.add(detailButton, null);
		this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(totalLabel, null);
		jPanel2.add(curLabel, null);
		jPanel2.add(lastButton, null);
		jPanel2.add(nextButton, null);
		jScrollPane1.setBorder(BorderFactory.createEmptyBorder());
		this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(syslogTable, null);
		// Paging stays disabled until a search returns a full page.
		nextButton.setEnabled(false);
		lastButton.setEnabled(false);
	}

	/**
	 * Queries the current filter and loads the result into the model. It returns true only when
	 * exactly one full page came back, meaning more records may follow. In that case the next
	 * window is prepared as well.
	 */
	private boolean getSyslogObject() {
		if (filter == null)
			return false;
		try {
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			if (currentpage == 0) {
				String[] name = { "java.util.HashMap" };
				Object[] value = { filter };
				Long renum = (Long) proxy.invoke("SyslogSearch", "countSyslog",
						value, name);
				// Page count rounds up. For example, with a page size of 20, 45 records give 2
				// plus 1 for the remainder of 5, so 3 pages.
				long pagenum = renum / SyslogDataModel.syslognum;
				if (renum % SyslogDataModel.syslognum > 0)
					pagenum++;
				totalLabel.setText("共有" + renum + "条记录 共有" + pagenum + "页");
				currentpage = 1;
				// With no matches the label reads page 0 even though currentpage has become 1.
				if (renum == 0)
					curLabel.setText("当前是第0页");
				else
					curLabel.setText("当前是第" + currentpage + "页");
			}
			// Each entry of names gives the parameter type of the value at the same position; the
			// page size serves as the row limit.
			String[] names = { "java.util.HashMap", "int" };
			Object[] values = { filter, new Integer(SyslogDataModel.syslognum) };
			ArrayList syslogobs = (ArrayList) proxy.invoke("SyslogSearch",
					"selectSyslog", values, names);

			proxy.close();
			/** 修改查询结果 */
			if (syslogobs.size() < SyslogDataModel.syslognum && syslogobs.size() > 0) {
				syslogdatamodel.setRuleData(syslogobs);
				syslogdatamodel.fireTableDataChanged();
				return false;
			} else if (syslogobs.size() == 0) {
				// Clears the model's existing list in place rather than replacing it.
				syslogdatamodel.getRuleData().clear();
				syslogdatamodel.fireTableDataChanged();
				return false;
			} else if (syslogobs.size() == SyslogDataModel.syslognum) {
				// The last record's timestamp becomes the start of the next window, and the end
				// time carries over unchanged.
				MSyslog val = (MSyslog) syslogobs.get(SyslogDataModel.syslognum - 1);
				nextstarttime = new Long(val.timestamp);
				nextendtime = (Long) filter.get("endtime");
				syslogdatamodel.setRuleData(syslogobs);
				syslogdatamodel.fireTableDataChanged();
				return true;
			}
		} catch (MComProxyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a proxy or I/O failure the table keeps its previous contents and false disables
		// further paging.
		return false;
	}

	/**
	 * Opens the modal search dialog; a null filter, as when it is dismissed, leaves the current
	 * filter and results untouched.
	 */
	void searchButton_actionPerformed(ActionEvent e) {
		SearchDialog dlg = new SearchDialog();
		dlg.setModal(true);
		dlg.centerPosition();
		dlg.setVisible(true);
		HashMap searchfilter = dlg.getSearchFilter();
		if (searchfilter == null)
			return;
		this.filter = searchfilter;
		// Resetting to 0 makes getSyslogObject recount totals for the new filter.
		currentpage = 0;
		waitDialog = new SearchWaitDialog();
		Thread searchThread = new Thread() {
			public void run() {
				final boolean re = getSyslogObject();
				// The rest runs on the event thread, which shows the wait dialog before it, so a
				// fast answer cannot close the dialog before it opens.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// After the user cancels the wait, the button states and the window
						// history are left unchanged.
						if (waitDialog.isCancel())
							return;
						if (re) {
							lastButton.setEnabled(false);
							nextButton.setEnabled(true);
						} else {
							lastButton.setEnabled(false);
							nextButton.setEnabled(false);
						}
						// A new search discards the previous-window history, which is why previous
						// starts disabled.
						searchtimelist.clear();
						waitDialog.dispose();
						waitDialog = null;
					}
				});
			}
		};
		searchThread.start();
		// Modal display blocks here until the queued task disposes the dialog or the user cancels.
		waitDialog.setModal(true);
		waitDialog.setVisible(true);
	}

	/**
	 * Runs the same background search as the search button, with the filter preset to the last 24
	 * hours for the host taken from mob's "IP" value.
	 */
	public void setFilterMObject(MObject mob) {
		HashMap eventFilter = new HashMap();
		/** 开始时间为当前时间的前24小时 */
		eventFilter.put("starttime",
				new Long(System.currentTimeMillis() - 86400000));
		/** 结束时间为当前时间 */
		eventFilter.put("endtime", new Long(System.currentTimeMillis()));
		eventFilter.put("host", mob.get("IP"));
		filter = eventFilter;
		currentpage = 0;
		waitDialog = new SearchWaitDialog();
		Thread searchThread = new Thread() {
			public void run() {
				final boolean re = getSyslogObject();
				// The rest runs on the event thread, which shows the wait dialog before it, so a
				// fast answer cannot close the dialog before it opens.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (waitDialog.isCancel())
							return;
						if (re) {
							lastButton.setEnabled(false);
							nextButton.setEnabled(true);
						} else {
							lastButton.setEnabled(false);
							nextButton.setEnabled(false);
						}
						searchtimelist.clear();
						waitDialog.dispose();
						waitDialog = null;
					}
				});
			}
		};
		searchThread.start();
		waitDialog.setModal(true);
		waitDialog.setVisible(true);
	}

	void detailButton_actionPerformed(ActionEvent e) {
		// The row index is in view order, which matches how SyslogDesc reads through the same
		// table.
		int sel = syslogTable.getSelectedRow();
		if (sel == -1) {
			JOptionPane.showMessageDialog(this, "请选择相关日志！");
			return;
		}
		SyslogDesc dialog = new SyslogDesc(syslogTable);
		dialog.setSyslog(sel);
		dialog.centerPosition();
		dialog.setVisible(true);

	}

	/**
	 * Restores the window of the previous page from the top of searchtimelist and queries it
	 * again.
	 */
	void lastButton_actionPerformed(ActionEvent e) {
		/** 如果查询过滤器为空则返回 */
		if (filter == null)
			return;
		/** 设置等待光标 */
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		/** 获取最后一个查询时间 */
		int sel = searchtimelist.size() - 1;
		Long[] ltime = (Long[]) searchtimelist.get(sel);
		filter.put("starttime", ltime[0]);
		filter.put("endtime", ltime[1]);
		// Querying again also resets nextstarttime and nextendtime from that page's last record,
		// so next works again.
		getSyslogObject();
		/** 删除最后查询时间 */
		searchtimelist.remove(sel);
		/** 当前查询页数减1 */
		currentpage--;
		curLabel.setText("当前是第" + currentpage + "页");
		// Popping index 0 means the first page is back on display.
		if (sel == 0) {
			lastButton.setEnabled(false);
		}
		nextButton.setEnabled(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	void nextButton_actionPerformed(ActionEvent e) {
		/** 如果查询过滤器为空则返回 */
		if (filter == null)
			return;
		/** 设置等待光标 */
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		/** 把当前开始时间和结束时间放入查询时间队列中 */
		Long[] ltime = new Long[2];
		ltime[0] = (Long) filter.get("starttime");
		ltime[1] = (Long) filter.get("endtime");
		// The current window is saved before it is replaced, so previous can restore it.
		searchtimelist.add(ltime);
		filter.put("starttime", nextstarttime);
		filter.put("endtime", nextendtime);
		// currentpage is already nonzero here, so getSyslogObject skips the recount.
		currentpage++;
		curLabel.setText("当前是第" + currentpage + "页");
		/** 如果查询返回长度小于查询最大长度，则不能再按下一页查询 */
		if (!getSyslogObject()) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
		lastButton.setEnabled(true);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Creates and shows the frame with no search run.
	 */
	public static void main(String[] args) {
		SyslogSearchFrame frame = new SyslogSearchFrame();
		frame.setVisible(true);
	}
	void syslogTable_mouseClicked(MouseEvent e) {
		// Single clicks only select a row; a double-click opens the details, passing null because
		// that handler ignores its event.
		if (e.getClickCount() != 2) {
			return;
		}
		detailButton_actionPerformed(null);
	}
}
