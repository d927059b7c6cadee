/*
 * Serves a list of MEvent objects to a Swing table as seven read-only columns, keeping at most a
 * set number of entries. addEvent appends in arrival order and drops the oldest entry once the
 * limit is reached, so row 0 is always the oldest event. getValueAt turns the numeric severity
 * into a grade label and the time into formatted text.
 */
package galmeren.client.network;

import galmeren.common.MConstants;
import galmeren.common.MEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

class AlertSearchDataModel extends AbstractTableModel {

	// Column names of the event table
	final String[] names = {
			"等级", "类型", "描述", "源设备名称", "源设备地址", "发生时间", "内容"};

	/**
	 * Package-visible. Code that changes it directly must fire a table change itself.
	 */
	ArrayList eventListView = new ArrayList();
        /**
         * Capacity. The no-argument constructor takes it from MConstants.EVENTSIZE.
         */
        private int realEventSize = 0;
        /**
         * One formatter serves every column-5 cell.
         */
        private SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd HH:mm:ss");

        public AlertSearchDataModel() {
          super();
          realEventSize = MConstants.EVENTSIZE;
        }

        public AlertSearchDataModel(int size) {
          super();
          realEventSize = size;
        }

        /**
         * With capacity 3 and three entries, a fourth event removes index 0 and the list stays at
         * 3. The capacity must be at least 1, since with 0 the removal would run on an empty list.
         */
        public void addEvent(MEvent event) {
          int size = eventListView.size();
          // Once the list holds realEventSize entries, the oldest, at index 0, is removed
          // before the new event is appended.
          if (size >= realEventSize)
            eventListView.remove(0);

          eventListView.add(event);
          fireTableDataChanged();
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

	  MEvent info = (MEvent) eventListView.get(row);

		// Severity 1, 2 and 3 map to 致命, 严重 and 警告. Any other value, including 0, becomes 通知.
		if (column==0) {
                  if (info.getSeverity() == 1)
                    return "致命";
                  else if (info.getSeverity() == 2)
                    return "严重";
                  else if (info.getSeverity() == 3)
                    return "警告";
                else return "通知";
                }
		if (column==1) {return info.getType();}
		// String.valueOf turns a null description into the text "null" rather than a null cell.
		if (column==2) {return String.valueOf(info.getDescription());}
		if (column==3) {return info.getSourceName();}
		if (column==4) {return info.getSourceIP();}
		// getTime is treated as epoch milliseconds by new Date(long).
		if (column==5) {return formatter.format(new Date(info.getTime()));}
		if (column==6) {return String.valueOf(info.getMessage());}
		// Any column outside 0–6 gives null.
		return null;

	}
	  /**
	   * Edits are discarded.
	   */
	  public void setValueAt(Object val, int row, int col) { }

}
