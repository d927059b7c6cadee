/*
 * Builds or edits one SNMP performance-monitoring task as a string-keyed Map through a dialog. The
 * constructor lays out the fields and asks the local proxy's MonitorTypeConfig for monitor types
 * of the "系统性能" kind, and fills the monitor-type combo with them; the custom-OID entry is always
 * added last. Picking a type copies its OID, value type and base into the fields, and the fetch
 * button asks SnmpInterface.getSnmpIndex for child OIDs and shows them as check boxes. setTask
 * loads an existing task and locks its name, type and start option. OK validates the fields and
 * writes them into the task map, while cancel or closing sets it to null, so callers read getTask
 * after the dialog is disposed.
 */
package galmeren.client.flow;

import galmeren.client.ui.PluginDialog;
import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class PerfTaskFrame extends PluginDialog {

	private static String exportDir = null;
	
	private JPanel jPanel1 = new JPanel();

	private JPanel mobPanel = new JPanel();

	private JButton okButton = new JButton();

	private TitledBorder titledBorder2;

	private JButton cancelButton = new JButton();

	private JLabel jLabel1 = new JLabel();

	private JTextField taskName = new JTextField();

	private JLabel jLabel2 = new JLabel();

	private JTextField snmpPort = new JTextField();

	private JLabel jLabel3 = new JLabel();

	private JTextField mobIP = new JTextField();

	private JLabel jLabel4 = new JLabel();
	private JLabel jLabel8;
	/**
	 * Holds only the check boxes built by a fetch; okButton_actionPerformed casts every child to
	 * JCheckBox, so nothing else may be added here.
	 */
	private JPanel monitorPanel;
	private JScrollPane jScrollPane1;
	private JButton fetchButton;


	private JLabel jLabel5 = new JLabel();

	private JTextField snmpComm = new JTextField();

	private JLabel jLabel6 = new JLabel();

	private JTextField colInterval = new JTextField();

	private JLabel jLabel9 = new JLabel();

	private JTextField dataBase = new JTextField();

	private JPanel colPanel = new JPanel();

	private TitledBorder titledBorder1;

	private TitledBorder titledBorder3;

	private JLabel jLabel10 = new JLabel();

	private JComboBox collectData = new JComboBox();

	private JLabel jLabel12 = new JLabel();

	private JTextField collectOid = new JTextField();

	private JComboBox dataType = new JComboBox();

	private JLabel jLabel13 = new JLabel();

	private JTextField saveTime = new JTextField();

	private String mobIPStr = "";

	/**
	 * Null means a new task. After OK it holds the filled map, and after cancel or close it is
	 * null again.
	 */
	private Map task = null;

	private JCheckBox isStarted = new JCheckBox();

	private JCheckBox upCheckBox = new JCheckBox();

	private JCheckBox downCheckBox = new JCheckBox();

	private JTextField upThreshold = new JTextField();

	private JTextField downThreshold = new JTextField();

	private JLabel jLabel7 = new JLabel();

	private JComboBox upGrade = new JComboBox();

	private JLabel jLabel14 = new JLabel();

	private JComboBox downGrade = new JComboBox();
	private JLabel jLabel11 = new JLabel();
	private JComboBox snmpVersionCombo = new JComboBox();
	/**
	 * HashMaps parallel to the collectData items: combo index i reads monitorTypes.get(i), and
	 * index monitorTypes.size() is the custom-OID entry.
	 */
	private ArrayList monitorTypes = new ArrayList();
	/**
	 * The OID value stored as the task's "Oid", possibly several OIDs joined with ";". It is set
	 * by setTask, by a fetch that finds no children, or by okButton, and a new type selection
	 * clears it.
	 */
	private String monitorOid = null;
	/**
	 * Configured in jbInit with at most six fraction digits and no grouping, so 1234567.5 prints
	 * as 1234567.5 rather than with separators.
	 */
	private NumberFormat valueformat = NumberFormat.getNumberInstance();
	/**
	 * Filters the configuration entries by their "Type" value and is written as the task's "Type".
	 */
	private String monitorType = "系统性能";
	/**
	 * 构造函数
	 */
	public PerfTaskFrame() {
		try {
			// Must run first: it registers the combo listener and creates monitorPanel. Adding the
			// first combo item in initMonitorType selects it and fires that listener, which uses
			// both.
			jbInit();
			initMonitorType();
		} catch (Exception e) {
			// Failures are only printed, so the dialog can still open with some fields missing.
			e.printStackTrace();
		}
	}

	private void initMonitorType() {
		monitorTypes.clear();
		try {
			// Argument values and their type names are passed as two arrays matched by position.
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = { "java.lang.String"};
			Object[] values = { "monitor"};
			ArrayList perfTypes = (ArrayList) proxy.invoke("MonitorTypeConfig",
					"getMonitorConfig", values, names);
			proxy.close();
			for (Iterator iperfTypes=perfTypes.iterator();iperfTypes.hasNext();) {
				HashMap type = (HashMap) iperfTypes.next();
				if(type.get("Type").equals(monitorType)){
					// Added before the combo item because adding the first item selects it, and
					// the listener then reads monitorTypes.get(0) at once.
					monitorTypes.add(type);
					collectData.addItem((String)type.get("Name"));
				}
			}
		} catch (MComProxyException e1) {
			// On a lookup or call failure no configured types are listed, but the custom entry
			// below is still added.
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Added after the loop in every case, so it is always the last item. okButton and
		// collectData_itemStateChanged find it by that position.
		collectData.addItem("自定义监控OID");
	}

	/**
	 * UI界面布局
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("监控数据");
	    titledBorder3 = new TitledBorder("");
	    this.setTitle("任务配置");
	    this.setSize(640,619);
	    // Used for the values shown on fetched check boxes.
	    valueformat.setMaximumFractionDigits(6);
	    valueformat.setGroupingUsed(false);
		titledBorder2 = new TitledBorder("基本配置");
		// With no layout manager, every component is placed by its setBounds call, and the fixed
		// dialog size was chosen to fit those bounds.
		jPanel1.setLayout(null);
		mobPanel.setBorder(titledBorder2);
		mobPanel.setBounds(new Rectangle(16, 20, 601, 174));
		mobPanel.setLayout(null);
		okButton.setBounds(364, 538, 107, 28);
		okButton.setPreferredSize(new Dimension(80, 28));
		okButton.setMnemonic('O');
		okButton.setText("确定(O)");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setBounds(488, 538, 107, 28);
		cancelButton.setPreferredSize(new Dimension(80, 28));
		cancelButton.setMnemonic('C');
		cancelButton.setText("取消(C)");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		jLabel1.setText("任务名称");
		jLabel1.setBounds(18, 31, 108, 24);
		taskName.setText("");
		taskName.setBounds(new Rectangle(133, 28, 155, 28));
		jLabel2.setText("管理端口");
		jLabel2.setBounds(307, 64, 105, 29);
		snmpPort.setText("161");
		snmpPort.setBounds(new Rectangle(424, 64, 155, 27));
		jLabel3.setText("管理对象地址");
		jLabel3.setBounds(307, 28, 115, 28);
		mobIP.setText("");
		mobIP.setBounds(new Rectangle(424, 28, 155, 28));
		jLabel4.setText("采样间隔(分钟)");
		jLabel4.setBounds(307, 102, 116, 25);
		jLabel5.setText("SNMP团体字符串");
		jLabel5.setBounds(17, 101, 115, 22);
		snmpComm.setText("public");
		snmpComm.setBounds(new Rectangle(133, 98, 155, 27));
		jLabel6.setText("数据类型");
		jLabel6.setBounds(20, 203, 76, 25);
		colInterval.setText("5");
		colInterval.setBounds(new Rectangle(424, 99, 155, 25));
		jLabel9.setToolTipText("");
		jLabel9.setText("数据基准值");
		jLabel9.setBounds(313, 206, 94, 25);
		dataBase.setText("1");
		dataBase.setBounds(426, 205, 153, 26);
		colPanel.setBorder(titledBorder1);
		colPanel.setBounds(17, 205, 601, 319);
		colPanel.setLayout(null);
		jLabel10.setText("监控类型");
		jLabel10.setBounds(20, 25, 89, 20);
		dataType.setPreferredSize(new Dimension(31, 25));
		dataType.setBounds(123, 206, 152, 26);
		// The index plus one is stored as "ValueType", so 绝对值 gives "1" and 差值 gives "2".
		dataType.addItem("绝对值");
		dataType.addItem("差值");
		collectData.setBounds(123, 22, 458, 25);
		collectData.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				collectData_itemStateChanged(e);
			}
		});
		
		snmpVersionCombo.addItem("SNMP V1");
		snmpVersionCombo.addItem("SNMP V2C");
		jLabel12.setText("监控OID");
		jLabel12.setBounds(20, 59, 89, 17);
		collectOid.setMinimumSize(new Dimension(4, 24));
		collectOid.setPreferredSize(new Dimension(454, 24));
		collectOid.setBounds(123, 55, 305, 26);
		jLabel13.setText("数据保存时间(月)");
		jLabel13.setBounds(307, 135, 117, 23);
		saveTime.setText("12");
		saveTime.setBounds(new Rectangle(424, 132, 155, 26));
		isStarted.setText("添加后立刻启动监控任务");
		isStarted.setBounds(19, 136, 264, 23);
		upCheckBox.setToolTipText("");
		upCheckBox.setText("上升阈值");
		upCheckBox.setBounds(22, 244, 98, 19);
		upCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				upCheckBox_itemStateChanged(e);
			}
		});
		downCheckBox.setText("下降阈值");
		downCheckBox.setBounds(22, 280, 96, 16);
		downCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				downCheckBox_itemStateChanged(e);
			}
		});
		// Threshold fields and grade combos stay locked until their check box is ticked.
		upThreshold.setEditable(false);
		upThreshold.setText("");
		upThreshold.setBounds(123, 241, 152, 26);
		downThreshold.setEditable(false);
		downThreshold.setText("");
		downThreshold.setBounds(123, 276, 152, 26);
		jLabel7.setText("阈值告警等级");
		jLabel7.setBounds(311, 245, 107, 18);
		upGrade.setEnabled(false);
		upGrade.setEditable(false);
		upGrade.setBounds(426, 241, 153, 26);
		// The grade index plus one is stored, from 致命 = "1" down to 通知 = "4".
		upGrade.addItem("致命");
		upGrade.addItem("严重");
		upGrade.addItem("警告");
		upGrade.addItem("通知");
		jLabel14.setText("阈值告警等级");
		jLabel14.setBounds(312, 275, 109, 23);
		downGrade.setEnabled(false);
		downGrade.setBounds(426, 275, 153, 26);
		downGrade.addItem("致命");
		downGrade.addItem("严重");
		downGrade.addItem("警告");
		downGrade.addItem("通知");
		jLabel11.setText("SNMP版本");
		jLabel11.setBounds(18, 66, 111, 26);
		snmpVersionCombo.setBounds(new Rectangle(133, 64, 153, 26));
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		colPanel.add(jLabel10, null);
		colPanel.add(dataType, null);
		colPanel.add(jLabel9, null);
		colPanel.add(dataBase, null);
		colPanel.add(jLabel12, null);
		colPanel.add(jLabel6, null);
		colPanel.add(upThreshold, null);
		colPanel.add(jLabel7, null);
		colPanel.add(upGrade, null);
		colPanel.add(downThreshold, null);
		colPanel.add(jLabel14, null);
		colPanel.add(downGrade, null);
		colPanel.add(upCheckBox, null);
		colPanel.add(downCheckBox, null);
		colPanel.add(collectData, null);
		colPanel.add(collectOid, null);
		// These getters create the components on first use, so monitorPanel exists once jbInit has
		// run.
		colPanel.add(getFetchButton());
		colPanel.add(getJLabel8());
		colPanel.add(getJScrollPane1());
		jPanel1.add(okButton, null);
		jPanel1.add(cancelButton, null);
		jPanel1.add(mobPanel, null);
		mobPanel.add(taskName, null);
		mobPanel.add(jLabel1, null);
		mobPanel.add(jLabel3, null);
		mobPanel.add(mobIP, null);
		mobPanel.add(snmpVersionCombo, null);
		mobPanel.add(snmpPort, null);
		mobPanel.add(jLabel2, null);
		mobPanel.add(jLabel11, null);
		mobPanel.add(jLabel5, null);
		mobPanel.add(jLabel4, null);
		mobPanel.add(colInterval, null);
		mobPanel.add(isStarted, null);
		mobPanel.add(snmpComm, null);
		mobPanel.add(saveTime, null);
		mobPanel.add(jLabel13, null);
		jPanel1.add(colPanel, null);
	}

	/**
	 * @param mobject
	 *            The managed object whose IP and SNMP community are used.
	 */
	public void setMObject(MObject mobject) {
		// Expects String values under "IP" and "SnmpCommunityGet".
		mobIP.setText((String) mobject.get("IP"));
		snmpComm.setText((String) mobject.get("SnmpCommunityGet"));
	}

	public Map getTask() {
		return task;
	}

	/**
	 * Call after construction, because the type is chosen by matching item text against the loaded
	 * combo.
	 */
	public void setTask(Map task) {
		this.task = task;
		String oidTypeStr = (String)task.get("OidType");
		// Changing the selection fires the combo listener, which overwrites the OID field, value
		// type and base and clears monitorOid. The task values set after this line therefore take
		// precedence.
		collectData.setSelectedItem(oidTypeStr);
		taskName.setText((String)task.get("Name"));
		taskName.setEditable(false);
		mobIP.setText((String)task.get("IP"));
		snmpPort.setText((String)task.get("Port"));
		snmpComm.setText((String)task.get("CommunityGet"));
		colInterval.setText((String)task.get("CollectInterval"));
		saveTime.setText((String)task.get("SaveTime"));
		dataBase.setText((String)task.get("ValueBase"));
		String snmpver = (String)task.get("SnmpVersion");
		// "snmpv2c" selects V2C. A missing value or any other value selects V1.
		if(snmpver == null){
			snmpVersionCombo.setSelectedIndex(0);
		}else{
			if(snmpver.equals("snmpv2c")){
				snmpVersionCombo.setSelectedIndex(1);
			}else{
				snmpVersionCombo.setSelectedIndex(0);
			}
		}
		monitorOid = (String)task.get("Oid");
		String dataTypeStr = (String)task.get("ValueType");
		// "1" and "2" map to indices 0 and 1. Any other value leaves the selection the listener
		// made.
		if(dataTypeStr.equals("1")){
			dataType.setSelectedIndex(0);
		}else if(dataTypeStr.equals("2")){
			dataType.setSelectedIndex(1);
		}else if(dataTypeStr.equals("3")){
			dataType.setSelectedIndex(2);
		}
		String isStartedStr = (String)task.get("Enable");
		if(isStartedStr.equals("true")){
			isStarted.setSelected(true);
		}else if(isStartedStr.equals("false")){
			isStarted.setSelected(false);
		}
		String upstr = (String)task.get("UpThreshold");
		// An empty string means no threshold. Otherwise the stored grade, say "2", selects index 1
		// (严重). Ticking the box also fires the listener that makes the field editable.
		if(upstr.equals("")){
			upCheckBox.setSelected(false);
		}else{
			upCheckBox.setSelected(true);
			upThreshold.setText(upstr);
			upGrade.setSelectedIndex(Integer.parseInt((String)task.get("UpGrade"))-1);
		}
		String downstr =(String)task.get("DownThreshold");
		if(downstr.equals("")){
			downCheckBox.setSelected(false);
		}else{
			downCheckBox.setSelected(true);
			downThreshold.setText(downstr);
			downGrade.setSelectedIndex(Integer.parseInt((String)task.get("DownGrade"))-1);
		}
		// An existing task's monitor type and start option cannot be changed.
		collectData.setEnabled(false);
		isStarted.setEnabled(false);
	}

	
	private String selectExportDir() {
		UIManager.put("FileChooser.cancelButtonText", "取消");
		UIManager.put("FileChooser.fileNameLabelText", "目录名：");
		
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(exportDir != null)
		    chooser.setCurrentDirectory(new File(exportDir));
		chooser.setDialogTitle("选择数据文件目录");
		int returnVal = chooser.showDialog(this,"确定");
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			exportDir = chooser.getSelectedFile().getAbsolutePath();
			File sel = new File(exportDir);
			if (!sel.exists()){
				JOptionPane.showMessageDialog(this, "此目录不存在！"); 
				return null;
			}
			if(!sel.canWrite()){
				JOptionPane.showMessageDialog(this, "此目录不可写！");
				return null;
			}
			return exportDir;
		}
		return null;
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		// A null task tells the caller that nothing is to be saved.
		task = null;
		this.dispose();
	}

	/**
	 * Closing the window is a cancel, so a new task that failed a check is not handed back.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			task = null;
		super.processWindowEvent(e);
	}

	void okButton_actionPerformed(ActionEvent e) {
		if(task == null){
			// Only a new task gets an ID. Fields are written as each check passes, so a failed
			// check returns with earlier keys already set in this map or in the one given to
			// setTask.
			task = new HashMap();
			task.put("ID",String.valueOf(MGlobal.getID()));
		}
		String name = this.taskName.getText();
		if(name.equals("")){
			JOptionPane.showMessageDialog(this, "请输入任务名称！");
			return;
		}
		task.put("Name",name);
		String ip = mobIP.getText();
		if (ip.equals("0.0.0.0") || ip.equals("")) {
			JOptionPane.showMessageDialog(this, "请输入管理对象IP地址！");
			return;
		}
		task.put("IP",ip);
		if(snmpVersionCombo.getSelectedIndex()==0){
			task.put("SnmpVersion","snmpv1");
		}else{
			task.put("SnmpVersion","snmpv2c");
		}
		String port = this.snmpPort.getText();
		if(port.equals("")){
			JOptionPane.showMessageDialog(this, "请输入管理对象SNMP管理端口！");
			return;
		}
		task.put("Port",port);
		String comm = this.snmpComm.getText();
		if(comm.equals("")){
			JOptionPane.showMessageDialog(this, "请输入管理对象SNMP团体字符串！");
			return;
		}
		task.put("CommunityGet",comm);

		String colIntervalStr = this.colInterval.getText();
		if(colIntervalStr.equals("")){
			JOptionPane.showMessageDialog(this, "请输入监控采集的时间间隔！");
			return;
		}
		task.put("CollectInterval",colIntervalStr);
		String saveTimeStr = this.saveTime.getText();
		
		if(saveTimeStr.equals("")){
			JOptionPane.showMessageDialog(this, "请输入历史数据保存的时间！");
			return;
		}
		task.put("SaveTime",saveTimeStr);
		
		String oidStr = null;
		// Only the last entry, the custom OID, requires the OID field to be filled. For the other
		// types the field text is just the fallback.
		if(collectData.getSelectedIndex()==collectData.getItemCount()-1){
			oidStr = this.collectOid.getText();
			if(oidStr.equals("")){
				JOptionPane.showMessageDialog(this, "请输入自定义的监控OID！");
				return;
			}
		}else{
			oidStr = this.collectOid.getText();
		}
		
		// Checked items are joined with ";", e.g. commands "a.1" and "a.2" give "a.1;a.2". If
		// nothing is checked, a value already in monitorOid (from setTask or a childless fetch for
		// the type now chosen) is kept; the OID field is used only when monitorOid is still null.
		boolean isfirst = true;
		for (int i=0;i<monitorPanel.getComponentCount();i++) {
			JCheckBox interBox = (JCheckBox)monitorPanel.getComponent(i);
			if(interBox.isSelected()){
				if(isfirst){
					monitorOid = interBox.getActionCommand();
					isfirst = false;
				}else{
					monitorOid += ";" + interBox.getActionCommand();
				}
			}
		}
		if(monitorOid == null){
			monitorOid = oidStr;
		}
		task.put("Oid",monitorOid);
		
		String collectTypeStr = (String)collectData.getSelectedItem();
		task.put("OidType",collectTypeStr);
		
		// The selected index is stored one-based, so 差值 at index 1 becomes "2".
		String dataTypeStr =String.valueOf(dataType.getSelectedIndex()+1);
		task.put("ValueType",dataTypeStr);
		task.put("Type",monitorType);
		String dataBaseStr = this.dataBase.getText();
		if(dataBaseStr.equals("")){
			JOptionPane.showMessageDialog(this, "请输入采集数据的基准值！");
			return;
		}
		task.put("ValueBase",dataBaseStr);
		
		// An unticked threshold stores empty strings for both the value and the grade, which
		// setTask reads back as "no threshold".
		if(upCheckBox.isSelected()){
			String upStr = this.upThreshold.getText();
			if(upStr.equals("")){
				JOptionPane.showMessageDialog(this, "请输入上升阈值！");
				return;
			}else{
				task.put("UpThreshold",upStr);
				int gradeValue = this.upGrade.getSelectedIndex()+1;
				task.put("UpGrade",String.valueOf(gradeValue));
			}
		}else{
			task.put("UpThreshold","");
			task.put("UpGrade","");
		}
		
		if(downCheckBox.isSelected()){
			String downStr = this.downThreshold.getText();
			if(downStr.equals("")){
				JOptionPane.showMessageDialog(this, "请输入下降阈值！");
				return;
			}else{
				task.put("DownThreshold",downStr);
				int gradeValue = this.downGrade.getSelectedIndex()+1;
				task.put("DownGrade",String.valueOf(gradeValue));
			}
		}else{
			task.put("DownThreshold","");
			task.put("DownGrade","");
		}
		if(isStarted.isSelected()){
			task.put("Enable", "true");
		}else{
			task.put("Enable", "false");
		}
		// The dialog closes only after every check has passed, leaving task fully filled.
		this.dispose();
	}

	void collectData_itemStateChanged(ItemEvent e) {
		// One change fires a DESELECTED event and then a SELECTED event. Only SELECTED clears the
		// fetched items and monitorOid. The code below runs for both events, but it reads the
		// current index and so does the same work each time.
		if(e.getStateChange()==ItemEvent.SELECTED){
			monitorPanel.removeAll();
			// An item fetched for the type chosen before does not apply to this one.
			monitorOid = null;
		}
		int sel = collectData.getSelectedIndex();
		// A configured type fills the OID, base and value type, with ValueType "2" selecting index
		// 1.
		if(sel >=0 && sel<= (monitorTypes.size()-1)){
			Map type = (Map)monitorTypes.get(sel);
			collectOid.setText((String)type.get("Oid"));
			int dType = Integer.parseInt((String)type.get("ValueType"));
			dataType.setSelectedIndex(dType-1);
			dataBase.setText((String)type.get("ValueBase"));
		}else if(sel == monitorTypes.size()){
			collectOid.setText("");
			dataType.setSelectedIndex(0);
		}
	}


	void upCheckBox_itemStateChanged(ItemEvent e) {
		// Also fired by setTask's setSelected, so a loaded threshold becomes editable.
		if(upCheckBox.isSelected()){
			upThreshold.setEditable(true);
			upGrade.setEnabled(true);
		}else{
			upThreshold.setEditable(false);
			upGrade.setEnabled(false);
		}
	}

	void downCheckBox_itemStateChanged(ItemEvent e) {
		// Same rule as the rising threshold: the field and grade are usable only while ticked.
		if (downCheckBox.isSelected()) {
			downThreshold.setEditable(true);
			downGrade.setEnabled(true);
		} else {
			downThreshold.setEditable(false);
			downGrade.setEnabled(false);
		}
	}
	private JButton getFetchButton() {
		if(fetchButton  == null){
			fetchButton  = new JButton();
			fetchButton.setText("读取监控项...");
			fetchButton.setBounds(435, 54, 145, 26);
			fetchButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					fetchButton_actionPerformed(evt);
				}
			});
		}
		return fetchButton;
	}

	/**
	 * Reads the children of a single OID from the target and lists them as check boxes. Only the
	 * IP, community and OID fields are sent, plus the type's DescrOid when one is configured.
	 */
	private void fetchButton_actionPerformed(ActionEvent evt) {
		HashMap en = new HashMap();
		String commGet = snmpComm.getText();
		String ipStr = mobIP.getText();
		if(ipStr.equals("")){
			JOptionPane.showMessageDialog(this, "请输入管理对象的IP地址？");
			return;
		}
		String oidstr = collectOid.getText();
		if(oidstr.equals("")){
			JOptionPane.showMessageDialog(this, "请选择监控类型或者输入监控OID？");
			return;
		}
		// A ";" means several OIDs, and a fetch takes exactly one.
		if(oidstr.indexOf(";")>-1){
			JOptionPane.showMessageDialog(this, "读取监控项只支持单个OID。");
			return;
		}
		en.put("SnmpCommunityGet",commGet);
		en.put("SnmpOid",oidstr);
		int sel = collectData.getSelectedIndex();
		// The custom entry's index equals monitorTypes.size(), so it gets no DescrOid.
		if(sel < monitorTypes.size()){
			Map type = (Map)monitorTypes.get(sel);
			String descrOid = (String)type.get("DescrOid");
			if(descrOid != null){
				en.put("SnmpDescrOid",descrOid);
			}
		}
		try {
		    MComProxy proxy = MComProxyConnector
				.lookupMComProxy("Local");

		    String[] names = { "java.lang.String", 
					"java.util.HashMap" };
		    Object[] values = { ipStr, en };
		    ArrayList interfaces = (ArrayList) proxy.invoke(
				"SnmpInterface", "getSnmpIndex", values, names);
		    proxy.close();
		    // With no children, the OID itself becomes the monitored item and the existing check
		    // boxes stay as they are.
		    if(interfaces.isEmpty()){
		    	JOptionPane.showMessageDialog(this,"OID：" + oidstr + "没有子节点，采用此OID作为监控项。");
		    	monitorOid = oidstr;
		    	return;
		    }
		    monitorPanel.removeAll();
		    // One row for each result, in a single column.
		    monitorPanel.setLayout(new GridLayout(interfaces.size(),1));
		    for (Iterator iinterfaces = interfaces.iterator(); iinterfaces.hasNext();) {
				// Each element holds the child OID, its numeric value as text, and an optional
				// description, in that order. The OID becomes the action command that okButton
				// joins into "Oid".
				String[] indexstr = (String[])iinterfaces.next();
				JCheckBox check = new JCheckBox();
				check.setActionCommand(indexstr[0]);
				String text = "OID："+indexstr[0]+"  数值：" + valueformat.format(Double.parseDouble(indexstr[1]));
				if(indexstr[2]!=null){
					text += "  描述：" + indexstr[2];
				}
				check.setText(text);
				// The width is estimated at five pixels per character, so a text of 60 characters
				// asks for 300 by 20.
				check.setPreferredSize(new Dimension(5*text.length(),20));
				monitorPanel.add(check);
			}
		    // Refreshes the panel so the new boxes appear in the scroll pane.
		    monitorPanel.updateUI();
		} catch (MComProxyException e1) {
		    // On failure the error is printed and the panel keeps its earlier contents.
		    e1.printStackTrace();
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
	}

	private JLabel getJLabel8() {
		if(jLabel8 == null) {
			jLabel8 = new JLabel();
			jLabel8.setText("监控项");
			jLabel8.setBounds(20, 84, 60, 30);
		}
		return jLabel8;
	}

	private JScrollPane getJScrollPane1() {
		if(jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			// The panel scrolls within this fixed area when the fetched list is taller than it.
			jScrollPane1.setBounds(123, 90, 458, 106);
			jScrollPane1.setViewportView(getMonitorPanel());
		}
		return jScrollPane1;
	}

	private JPanel getMonitorPanel() {
		if(monitorPanel == null) {
			monitorPanel = new JPanel();
		}
		return monitorPanel;
	}
}
