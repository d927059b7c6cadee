package galmeren.client.syslog;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * 规则列表的表格数据模型
 *
 */
class RuleDataModel extends AbstractTableModel {
	private final String[] names = new String[] { "规则名称", "规则启用状态" };

	private ArrayList tableList = new ArrayList();

	/** 构造函数 */
	public RuleDataModel() {
	}

	/**
	 * 设置界面上要显示的数据
	 * @param list 规则列表
	 */
	public void setRuleData(ArrayList list) {
		// Copies the entries, so later changes to the caller's list do not affect the table. The
		// copy is taken before clearing, so the list from getRuleData may be passed back.
		ArrayList rules = new ArrayList(list);
		tableList.clear();
		tableList.addAll(rules);
		fireTableDataChanged();
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public ArrayList getRuleData() {
		return tableList;
	}

	public int getRowCount() {
		return tableList.size();
	}

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int column) {
		return names[column];
	}

	/**
	 * Each row is a map with "Name" and "Effect". "Effect" must be present; only the string "true"
	 * shows as enabled. A null row shows blank.
	 */
	public Object getValueAt(int row, int column) {

		HashMap val = (HashMap) tableList.get(row);
		if (val == null) return "";

		if (column == 0) {
			return val.get("Name");
		} else if (column == 1) {
			if (val.get("Effect").equals("true")) {
				return "生效";
			} else {
				return "不生效";
			}
		} else {
			return "";
		}
	}

	/**
	 * Cells are not editable under the AbstractTableModel default, and any value passed here is
	 * discarded.
	 */
	public void setValueAt(Object value, int row, int column) {

	}
}
