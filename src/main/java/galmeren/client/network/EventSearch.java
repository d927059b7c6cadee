/*
 * Runs a modal dialog that turns the chosen event type, severity, time range and node IP into a
 * filter map. The query button commits and checks both time fields, fills eventFilter with the
 * keys Type, Severity, SourceIP, StartTime and EndTime, and closes the dialog. The cancel button
 * closes without touching the map. After the modal dialog returns, the caller reads
 * getEventFilter; null means no query was confirmed.
 */
package galmeren.client.network;

import galmeren.common.MConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EventSearch extends JDialog {
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private TitledBorder titledBorder1;
	private JLabel jLabel1 = new JLabel();
	private JComboBox eventType = new JComboBox();
	private JLabel jLabel2 = new JLabel();
	private IPField nodeIP = new IPField();
	private JLabel jLabel3 = new JLabel();
	private JComboBox eventSeverity = new JComboBox();
	private JLabel jLabel4 = new JLabel();
	/**
	 * commitEdit parses the typed text against this pattern, for both time fields.
	 */
	private JFormattedTextField startTime = new JFormattedTextField(
			new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
	private JLabel jLabel5 = new JLabel();
	private JFormattedTextField endTime = new JFormattedTextField(
			new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
	private JButton selectButton = new JButton();
	private JButton cancelButton = new JButton();
	private JLabel jLabel6 = new JLabel();
	/**
	 * Stays null until a query passes validation.
	 */
	private HashMap eventFilter = null;

	/**
	 * 构造方法
	 * @param parent 父窗口的引用，Frame
	 */
	public EventSearch(Frame parent) {
		super(parent);
		try {
			jbInit();
			centerDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对组件进行初始化的方法
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.setResizable(false);
		this.setModal(true);
		this.setTitle("查询条件");
		titledBorder1 = new TitledBorder("查询条件");
		this.setSize(600, 180);
		this.getContentPane().setLayout(borderLayout1);
		jPanel1.setBorder(titledBorder1);
		jPanel1.setOpaque(true);
		jPanel1.setPreferredSize(new Dimension(10, 140));
		jLabel1.setPreferredSize(new Dimension(60, 16));
		jLabel1.setText("事件类型");
		eventType.setPreferredSize(new Dimension(200, 22));
		jLabel2.setPreferredSize(new Dimension(60, 16));
		jLabel2.setText("节点IP");
		nodeIP.setPreferredSize(new Dimension(200, 22));
		nodeIP.setText("");
		jLabel3.setPreferredSize(new Dimension(60, 16));
		jLabel3.setText("事件等级");
		eventSeverity.setPreferredSize(new Dimension(200, 22));
		startTime.setPreferredSize(new Dimension(200, 22));
		// Digits are not pattern letters, so "00:00:00" is printed literally and the start field
		// shows today at midnight. Because setText is used, the field's value is only set when
		// commitEdit runs.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd 00:00:00");
		startTime.setText(formatter.format(new Date(System.currentTimeMillis())));
		endTime.setPreferredSize(new Dimension(200, 22));
		// The end time defaults to the moment the dialog was built.
		endTime.setValue(new Date());
		selectButton.setPreferredSize(new Dimension(80, 25));
		selectButton.setText("查询");
		selectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectButton_actionPerformed(e);
			}
		});
		cancelButton.setPreferredSize(new Dimension(80, 25));
		cancelButton.setText("取消");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		jLabel6.setPreferredSize(new Dimension(265, 16));
		jLabel6.setText("");
		jLabel4.setPreferredSize(new Dimension(60, 16));
		jLabel4.setToolTipText("");
		jLabel4.setText("开始时间");
		jLabel5.setText("结束时间");
		jLabel5.setToolTipText("");
		jLabel5.setPreferredSize(new Dimension(60, 16));
		this.getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
		jPanel1.add(jLabel1, null);
		jPanel1.add(eventType, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(eventSeverity, null);
		jPanel1.add(jLabel4, null);
		jPanel1.add(startTime, null);
		jPanel1.add(jLabel5, null);
		jPanel1.add(endTime, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(nodeIP, null);
		jPanel1.add(jLabel6, null);
		jPanel1.add(selectButton, null);
		jPanel1.add(cancelButton, null);
		// Index 0 is the "all types" entry, so combo index i shows EVENT_TYPE_LABELS[i−1].
		eventType.addItem("全部类型");
		for (int i = 0; i < MConstants.EVENT_TYPE_LABELS.length; i++) {
			eventType.addItem(MConstants.EVENT_TYPE_LABELS[i]);
		}
		// Index 0 means all severities; indexes 1–4 are the four levels, and the index itself
		// becomes the filter value.
		eventSeverity.addItem("全部等级");
		eventSeverity.addItem("致命");
		eventSeverity.addItem("严重");
		eventSeverity.addItem("警告");
		eventSeverity.addItem("通知");

	}

	public HashMap getEventFilter() {
		return this.eventFilter;
	}

	/**
	 * “查询”按钮的处理方法
	 * @param e ActionEvent
	 */
	void selectButton_actionPerformed(ActionEvent e) {
		try {
			// Both fields are committed before either value is read. Text that does not match the
			// pattern raises ParseException, and the dialog stays open.
			startTime.commitEdit();
			endTime.commitEdit();
		} catch (ParseException pe) {
			JOptionPane.showMessageDialog(this, "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
			return;
		}
		// A value that is not a Date, including null, is rejected with the same format message.
		if (startTime.getValue() instanceof Date
				&& endTime.getValue() instanceof Date) {
			eventFilter = new HashMap();
			if (this.eventType.getSelectedIndex() > 0) {
				eventFilter.put("Type", (String) this.eventType
						.getSelectedItem());
			} else {
				// An empty string stands for all types.
				eventFilter.put("Type", "");
			}
			if (this.eventSeverity.getSelectedIndex() > 0) {
				// For example, choosing the second level stores Integer 2, while the "all" entry
				// stores −1.
				eventFilter.put("Severity", new Integer(this.eventSeverity
						.getSelectedIndex()));
			} else {
				eventFilter.put("Severity", new Integer(-1));
			}
			// An empty or invalid address reads as 0.0.0.0, which matches every source.
			eventFilter.put("SourceIP", this.nodeIP.getText());
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMdd HH:mm:ss");
			try {
				// The times are parsed again from the text into epoch milliseconds. If that parse
				// fails, both bounds fall back to the current time.
				eventFilter.put("StartTime", new Long(formatter.parse(
						startTime.getText()).getTime()));

				eventFilter.put("EndTime", new Long(formatter.parse(
						endTime.getText()).getTime()));
			} catch (ParseException exc) {
				eventFilter.put("StartTime", new Long(System
						.currentTimeMillis()));
				eventFilter.put("EndTime", new Long(System.currentTimeMillis()));
			}
			// Disposing ends the modal wait, so the caller resumes and can read the filter.
			dispose();
		} else {
			JOptionPane.showMessageDialog(this, "请输入合法的时间格式：yyyymmdd hh:mm:ss!");
		}
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		// eventFilter is left as it was, so a first-time cancel leaves it null.
		dispose();
	}

	protected void centerDialog() {
		// Uses the same centring arithmetic as the discovery dialog: half the screen size minus
		// half the dialog size.
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension size = this.getSize();
		screenSize.height = screenSize.height / 2;
		screenSize.width = screenSize.width / 2;
		size.height = size.height / 2;
		size.width = size.width / 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		this.setLocation(x, y);
	}
}
