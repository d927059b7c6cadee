/*
 * Holds events for a Swing table, newest first, and keeps only up to a set number of them.
 * addEvent appends an event and drops the oldest once that number is reached. getValueAt reads the
 * list from the end, so row 0 is the last event added. The number is MConstants.EVENTSIZE unless
 * the int constructor gives another.
 */
package galmeren.client.network;

import galmeren.common.MConstants;
import galmeren.common.MEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

class AlertDataModel extends AbstractTableModel {

	final String[] names = { "等级", "类型", "描述", "源设备名称", "源设备地址", "发生时间", "内容" };

	ArrayList eventListView;

	private int realEventSize;

	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyyMMdd HH:mm:ss");

	public AlertDataModel() {
		eventListView = new ArrayList();
		this.realEventSize = MConstants.EVENTSIZE;
	}

	public AlertDataModel(int size) {
		this.eventListView = new ArrayList();
		this.realEventSize = size;
	}

	public void addEvent(MEvent event) {
		// Once the list holds the limit, the oldest entry is dropped before the new one is added, so
		// with a limit of 100 the list never holds more than 100.
		if (this.eventListView.size() >= realEventSize) {
			this.eventListView.remove(0);
		}
		eventListView.add(event);
		this.fireTableDataChanged();
	}

	public int getRowCount() {
		return eventListView.size();
	}

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public Object getValueAt(int row, int column) {
		// Rows are read in reverse: with 5 events, row 0 reads index 4 and row 4 reads index 0.
		MEvent info = (MEvent) eventListView.get(eventListView.size() - row - 1);
		if (column == 0) {
			// Severities 1, 2 and 3 each get their own label; any other value, including 0 or a
			// negative one, shows the fourth label.
			if (info.getSeverity() == 1)
				return "致命";
			else if (info.getSeverity() == 2)
				return "严重";
			else if (info.getSeverity() == 3)
				return "警告";
			else
				return "通知";
		} else if (column == 1) {
			return info.getType();
		} else if (column == 2) {
			return String.valueOf(info.getDescription());
		} else if (column == 3) {
			return info.getSourceName();
		} else if (column == 4) {
			return info.getSourceIP();
		} else if (column == 5) {
			return formatter.format(new Date(info.getTime()));
		} else if (column == 6) {
			return String.valueOf(info.getMessage());
		}
		return null;
	}

	/**
	 * Edits are dropped; the list changes only through addEvent or direct access to eventListView.
	 */
	public void setValueAt(Object val, int row, int col) {
	}
}
