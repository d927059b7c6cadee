/*
 * Builds a dialog for creating or editing one SNMP monitoring task, held as a Map of string
 * values. The constructor lays out fixed-position widgets. It then asks the "Local" proxy for
 * monitor configurations, keeps those whose Type matches monitorType, and lists them in
 * collectData, followed by a final custom-OID entry. For editing, setTask must be called after
 * construction: it loads an existing map into the fields and locks the fields that define what is
 * collected. OK validates the fields and writes them into the map, creating the map with a fresh
 * ID if none was given. Cancel or closing the window sets the task to null, so after the dialog
 * closes the caller reads getTask, where null means nothing was accepted.
 */
package galmeren.client.flow;

import galmeren.client.ui.PluginDialog;
import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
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
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class TaskFrame extends PluginDialog {
    /**
     * Static, so every TaskFrame shares it: selectExportDir starts the chooser in the last
     * directory approved in any instance.
     */
    private static String exportDir = null;
    
    JPanel jPanel1 = new JPanel();
    JPanel mobPanel = new JPanel();
    JButton okButton = new JButton();
    TitledBorder titledBorder2;
    JButton cancelButton = new JButton();
    JLabel jLabel1 = new JLabel();
    JTextField taskName = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField snmpPort = new JTextField();
    JLabel jLabel3 = new JLabel();
    JTextField mobIP = new JTextField();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JTextField snmpComm = new JTextField();
    JLabel jLabel6 = new JLabel();
    JTextField colInterval = new JTextField();
    JLabel jLabel9 = new JLabel();
    JTextField dataBase = new JTextField();
    JPanel colPanel = new JPanel();
    TitledBorder titledBorder1;

    TitledBorder titledBorder3;
    JLabel jLabel10 = new JLabel();
    JComboBox collectData = new JComboBox();
    JLabel jLabel12 = new JLabel();
    JTextField collectOid = new JTextField();
    JLabel jLabel11 = new JLabel();
    JComboBox dataType = new JComboBox();
    JLabel jLabel13 = new JLabel();
    JTextField saveTime = new JTextField();
    /**
     * Nothing in the shown code reads or writes this field after its initial empty value.
     */
    private String mobIPStr = "";
    /**
     * Null means a new task is being entered or the dialog was cancelled. Otherwise this is the
     * caller's map, which okButton_actionPerformed changes in place.
     */
    private Map task = null;
    private JCheckBox isStarted = new JCheckBox();
    JTextField ifIndex = new JTextField();
    JButton selButton = new JButton();
    JCheckBox upCheckBox = new JCheckBox();
    JCheckBox downCheckBox = new JCheckBox();
    JTextField upThreshold = new JTextField();
    JTextField downThreshold = new JTextField();
    JLabel jLabel7 = new JLabel();
    JComboBox upGrade = new JComboBox();
    JLabel jLabel14 = new JLabel();
    JComboBox downGrade = new JComboBox();
    JLabel jLabel15 = new JLabel();
    JComboBox snmpVersionCombo = new JComboBox();
    
    /**
     * Runs parallel to the collectData items: combo index i maps to monitorTypes.get(i), and the
     * extra custom-OID entry sits at index monitorTypes.size(). collectData_itemStateChanged and
     * okButton_actionPerformed both depend on this alignment.
     */
    private ArrayList monitorTypes = new ArrayList();
    /**
     * Filters the configurations loaded in initMonitorType and is written to the task as "Type" on
     * OK.
     */
    private String monitorType = "接口流量";
    
    public TaskFrame() {
        try {
            // jbInit must run first, because it registers the collectData item listener that
            // initMonitorType's addItem calls then trigger.
            jbInit();
            initMonitorType();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adding the first item to the empty combo selects it and fires collectData_itemStateChanged.
     * A new dialog therefore opens with the OID, data type and base value of the first matching
     * configuration already filled in.
     */
    private void initMonitorType(){
        monitorTypes.clear();
        
        MComProxy proxy = null;
        try {
            proxy = MComProxyConnector.lookupMComProxy("Local");
            String[] names = new String[] {"java.lang.String"};
            Object[] values = new Object[] {"monitor"};
            // Calls getMonitorConfig with the single String argument "monitor". The result is cast
            // to a list of maps carrying at least Type and Name, and later Oid, ValueType and
            // ValueBase.
            ArrayList perfTypes = (ArrayList)proxy.invoke("MonitorTypeConfig",
                    "getMonitorConfig", values, names);
            proxy.close();
            Iterator iperfTypes = perfTypes.iterator();
            while (iperfTypes.hasNext()) {
                HashMap type = (HashMap)iperfTypes.next();
                // Only entries of this dialog's monitor type are kept, so combo indices stay
                // aligned with monitorTypes.
                if (type.get("Type").equals(monitorType)) {
                    monitorTypes.add(type);
                    collectData.addItem((String)type.get("Name"));
                }
            }

        }
        catch (MComProxyException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Runs even when the invoke or the cast fails. In that case monitorTypes may be empty
            // or partly filled, and the combo still gets its custom entry below.
            MComProxyConnector.close(proxy);
        }
        
        // the last entry always stands for a user-defined OID
        collectData.addItem("自定义监控OID");
    }
    
    /**
     * Every panel uses a null layout, so each component is placed only by its setBounds rectangle.
     * Moving a field means editing those numbers by hand.
     */
    private void jbInit() throws Exception  {
    	titledBorder1 = new TitledBorder("监控数据");
    	titledBorder3 = new TitledBorder("");
        this.setTitle("任务配置");
        this.setSize(640, 520);
        titledBorder2 = new TitledBorder("基本配置");
        jPanel1.setLayout(null);
        mobPanel.setBorder(titledBorder2);
        mobPanel.setBounds(new Rectangle(16, 20, 601, 168));
        mobPanel.setLayout(null);
        okButton.setBounds(new Rectangle(363, 442, 107, 28));
        okButton.setPreferredSize(new Dimension(80, 28));
        okButton.setMnemonic('O');
        okButton.setText("确定(O)");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.setBounds(new Rectangle(484, 442, 107, 28));
        cancelButton.setPreferredSize(new Dimension(80, 28));
        cancelButton.setMnemonic('C');
        cancelButton.setText("取消(C)");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        jLabel1.setText("任务名称");
        jLabel1.setBounds(new Rectangle(14, 25, 108, 24));
        taskName.setText("");
        taskName.setBounds(new Rectangle(132, 22, 155, 28));
        jLabel2.setText("管理端口");
        jLabel2.setBounds(new Rectangle(305, 56, 105, 29));
        snmpPort.setText("161");
        snmpPort.setBounds(new Rectangle(424, 56, 154, 27));
        jLabel3.setText("管理对象地址");
        jLabel3.setBounds(new Rectangle(304, 23, 115, 28));
        mobIP.setText("");
        mobIP.setBounds(new Rectangle(424, 24, 155, 28));
        jLabel4.setText("采样间隔(分钟)");
        jLabel4.setBounds(new Rectangle(303, 89, 116, 25));
        jLabel5.setText("SNMP团体字符串");
        jLabel5.setBounds(new Rectangle(14, 90, 115, 22));
        snmpComm.setText("public");
        snmpComm.setBounds(new Rectangle(132, 86, 155, 27));
        jLabel6.setText("数据类型");
        jLabel6.setBounds(new Rectangle(17, 113, 76, 25));
        colInterval.setText("5");
        colInterval.setBounds(new Rectangle(424, 88, 155, 25));
        jLabel9.setToolTipText("");
        jLabel9.setText("数据基准值");
        jLabel9.setBounds(new Rectangle(310, 117, 94, 25));
        dataBase.setText("1");
        dataBase.setBounds(new Rectangle(427, 115, 152, 26));
        colPanel.setBorder(titledBorder1);
        colPanel.setBounds(new Rectangle(17, 197, 601, 234));
        colPanel.setLayout(null);
        jLabel10.setText("监控类型");
        jLabel10.setBounds(new Rectangle(17, 26, 89, 20));
        dataType.setPreferredSize(new Dimension(31, 25));
        dataType.setBounds(new Rectangle(134, 114, 152, 26));
        // The item order matters: okButton_actionPerformed stores index + 1 as ValueType, so these
        // items become "1", "2" and "3". setTask and collectData_itemStateChanged map back by
        // subtracting one.
        dataType.addItem("绝对值");
        dataType.addItem("差值");
        dataType.addItem("速率");
        collectData.setBounds(new Rectangle(132, 18, 447, 25));
        collectData.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                collectData_itemStateChanged(e);
            }
        });
        
        // Index 0 is saved as "snmpv1" and index 1 as "snmpv2c", so new versions must be added in
        // step with okButton_actionPerformed and setTask.
        snmpVersionCombo.addItem("SNMP V1");
        snmpVersionCombo.addItem("SNMP V2C");
        
        jLabel12.setText("监控OID");
        jLabel12.setBounds(new Rectangle(17, 55, 89, 17));
        collectOid.setMinimumSize(new Dimension(4, 24));
        collectOid.setPreferredSize(new Dimension(454, 24));
        collectOid.setBounds(new Rectangle(132, 51, 448, 26));
        jLabel11.setText("接口索引");
        jLabel11.setBounds(new Rectangle(17, 81, 86, 23));
        jLabel13.setText("数据保存时间(月)");
        jLabel13.setBounds(new Rectangle(305, 120, 117, 23));
        saveTime.setText("6");
        saveTime.setBounds(new Rectangle(424, 117, 155, 26));
        isStarted.setText("添加后立即启动监控任务");
        isStarted.setBounds(new Rectangle(15, 123, 257, 23));
        ifIndex.setText("");
        ifIndex.setColumns(0);
        ifIndex.setBounds(new Rectangle(133, 83, 296, 26));
        selButton.setBounds(437, 82, 141, 27);
        selButton.setText("选择接口...");
        selButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selButton_actionPerformed(e);
            }
        });
        upCheckBox.setToolTipText("");
        upCheckBox.setText("上升阈值");
        upCheckBox.setBounds(new Rectangle(17, 148, 98, 19));
        upCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                upCheckBox_itemStateChanged(e);
            }
        });
        downCheckBox.setText("下降阈值");
        downCheckBox.setBounds(new Rectangle(17, 180, 96, 16));
        downCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                downCheckBox_itemStateChanged(e);
            }
        });
        // Threshold fields and grade combos start locked. They follow the checkboxes through the
        // item listeners registered above.
        upThreshold.setEditable(false);
        upThreshold.setText("");
        upThreshold.setBounds(new Rectangle(134, 145, 152, 26));
        downThreshold.setEditable(false);
        downThreshold.setText("");
        downThreshold.setBounds(new Rectangle(134, 176, 152, 26));
        jLabel7.setText("阈值告警等级");
        jLabel7.setBounds(new Rectangle(310, 151, 107, 18));
        upGrade.setEnabled(false);
        upGrade.setEditable(false);
        upGrade.setBounds(new Rectangle(427, 145, 153, 26));
        // The four grades are stored as index + 1, from 1 for the first entry to 4 for the last.
        // The same order is repeated for downGrade.
        upGrade.addItem("致命");
        upGrade.addItem("严重");
        upGrade.addItem("警告");
        upGrade.addItem("通知");
        jLabel14.setText("阈值告警等级");
        jLabel14.setBounds(new Rectangle(310, 178, 109, 23));
        downGrade.setEnabled(false);
        downGrade.setBounds(new Rectangle(427, 176, 153, 26));
        downGrade.addItem("致命");
        downGrade.addItem("严重");
        downGrade.addItem("警告");
        downGrade.addItem("通知");
        jLabel15.setText("SNMP版本");
        jLabel15.setBounds(new Rectangle(14, 55, 109, 25));
        snmpVersionCombo.setBounds(new Rectangle(132, 54, 155, 28));
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        colPanel.add(jLabel10, null);
        colPanel.add(ifIndex, null);
        colPanel.add(selButton, null);
        colPanel.add(dataType, null);
        colPanel.add(dataBase, null);
        colPanel.add(upThreshold, null);
        colPanel.add(upGrade, null);
        colPanel.add(downThreshold, null);
        colPanel.add(jLabel14, null);
        colPanel.add(downGrade, null);
        colPanel.add(jLabel12, null);
        colPanel.add(jLabel11, null);
        colPanel.add(jLabel6, null);
        colPanel.add(upCheckBox, null);
        colPanel.add(downCheckBox, null);
        colPanel.add(jLabel7, null);
        colPanel.add(jLabel9, null);
        colPanel.add(collectData, null);
        colPanel.add(collectOid, null);
        jPanel1.add(okButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(mobPanel, null);
        mobPanel.add(mobIP, null);
        mobPanel.add(jLabel2, null);
        mobPanel.add(jLabel1, null);
        mobPanel.add(jLabel3, null);
        mobPanel.add(snmpVersionCombo,null);
        mobPanel.add(snmpPort, null);
        mobPanel.add(jLabel15,null);
        mobPanel.add(jLabel13, null);
        mobPanel.add(saveTime, null);
        mobPanel.add(jLabel5, null);
        mobPanel.add(jLabel4, null);
        mobPanel.add(colInterval, null);
        mobPanel.add(taskName, null);
        mobPanel.add(snmpComm, null);
        mobPanel.add(isStarted, null);
        jPanel1.add(colPanel, null);
    }

    /**
     * Prefills the address and read community from a managed object's "IP" and "SnmpCommunityGet"
     * values. Other fields keep their defaults.
     */
    public void setMObject(MObject mobject) {
        mobIP.setText((String)mobject.get("IP"));
        snmpComm.setText((String)mobject.get("SnmpCommunityGet"));
    }

    /**
     * Read after the dialog closes: null for cancel or window close, otherwise the map that OK
     * filled.
     */
    public Map getTask() {
        return task;
    }

    /**
     * Call only after construction, since OidType is matched against the combo items loaded by
     * initMonitorType. The map is kept, not copied, so a later OK edits the caller's own map and
     * its ID stays the same.
     */
    public void setTask(Map task) {
        this.task = task;
        
        String oidTypeStr = (String)task.get("OidType");
        // Selecting by display text fires collectData_itemStateChanged, which overwrites the OID,
        // data type and base value from the configuration. The fields below are set afterwards, so
        // the task's stored values win. Moving this line down would replace them with
        // configuration defaults.
        collectData.setSelectedItem(oidTypeStr);
        
        taskName.setText((String)task.get("Name"));
        // The name stays fixed while editing, so OK reuses the stored name.
        taskName.setEditable(false);
        
        mobIP.setText((String)task.get("IP"));
        snmpPort.setText((String)task.get("Port"));
        snmpComm.setText((String)task.get("CommunityGet"));
        colInterval.setText((String)task.get("CollectInterval"));
        saveTime.setText((String)task.get("SaveTime"));
        dataBase.setText((String)task.get("ValueBase"));
        ifIndex.setText((String)task.get("IfIndex"));
        
        String snmpver = (String)task.get("SnmpVersion");
        // A missing value, or anything other than "snmpv2c", shows as SNMP V1.
        if (snmpver == null) {
        	snmpVersionCombo.setSelectedIndex(0);
        }else{
            if (snmpver.equals("snmpv2c")) {
            	snmpVersionCombo.setSelectedIndex(1);
            }else{
            	snmpVersionCombo.setSelectedIndex(0);
            }
        }
        
        collectOid.setText((String)task.get("Oid"));
        
        String dataTypeStr = (String)task.get("ValueType");
        // ValueType "1" to "3" selects the matching combo index. Any other value leaves the
        // selection made by the item listener.
        if (dataTypeStr.equals("1")) {
            dataType.setSelectedIndex(0);
        }
        else if (dataTypeStr.equals("2")) {
            dataType.setSelectedIndex(1);
        }
        else if (dataTypeStr.equals("3")) {
            dataType.setSelectedIndex(2);
        }
        
        String isStartedStr = (String)task.get("Enable");
        // Values other than "true" or "false" leave the checkbox as it was.
        if (isStartedStr.equals("true")){
            isStarted.setSelected(true);
        }else if(isStartedStr.equals("false")){
            isStarted.setSelected(false);
        }
        
        String upstr = (String)task.get("UpThreshold");
        // An empty threshold means the alarm is off. This is the same "" that OK writes for an
        // unchecked box.
        if (upstr.equals("")) {
            upCheckBox.setSelected(false);
        }
        else {
            // setSelected fires upCheckBox_itemStateChanged, which unlocks the field and grade
            // combo. The stored grade is then turned from 1–4 into index 0–3; for example "2"
            // selects index 1.
            upCheckBox.setSelected(true);
            upThreshold.setText(upstr);
            upGrade.setSelectedIndex(Integer.parseInt((String)task.get("UpGrade")) - 1);
        }

        String downstr = (String)task.get("DownThreshold");
        if (downstr.equals("")) {
            downCheckBox.setSelected(false);
        }
        else {
            downCheckBox.setSelected(true);
            downThreshold.setText(downstr);
            downGrade.setSelectedIndex(Integer.parseInt((String)task.get("DownGrade")) - 1);
        }
        //不允许修改字段
        collectData.setEnabled(false);
        collectOid.setEnabled(false);
        ifIndex.setEnabled(false);
        selButton.setEnabled(false);
        // These fields determine what is collected and from which interface, so they stay fixed
        // for an existing task. Connection settings, thresholds and sampling values remain
        // editable.
        isStarted.setEnabled(false);
    }
    
    /**
     * Returns the chosen directory's absolute path, or null on cancel or when the directory is
     * missing or not writable. The UIManager keys are set globally, so they also affect every file
     * chooser created later in the application.
     */
    private String selectExportDir(){
        UIManager.put("FileChooser.cancelButtonText", "取消");
        UIManager.put("FileChooser.fileNameLabelText", "目录名：");
        
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (exportDir != null)
            chooser.setCurrentDirectory(new File(exportDir));
        chooser.setDialogTitle("选择数据文件目录");
        int returnVal = chooser.showDialog(this, "确定");
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // exportDir is updated before the checks, so even a rejected directory becomes the
            // starting point of the next chooser.
            exportDir = chooser.getSelectedFile().getAbsolutePath();
            File sel = new File(exportDir);
            if (!sel.exists()) {
                JOptionPane.showMessageDialog(this, "此目录不存在！");
                return null;
            }
            if (!sel.canWrite()) {
                JOptionPane.showMessageDialog(this, "此目录不可写！");
                return null;
            }
            return exportDir;
        }
        return null;
    }
    void cancelButton_actionPerformed(ActionEvent e) {
        // Clearing task tells the caller nothing was accepted. When editing, the caller's map may
        // still hold changes from an earlier OK attempt that failed validation.
        task = null;
        this.dispose();
    }

    /**
     * Closing the window is a cancel, so a new task that failed a check is not handed back.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            task = null;
        // The superclass call keeps the usual close handling after task is cleared.
        super.processWindowEvent(e);
    }

    void okButton_actionPerformed(ActionEvent e) {
        // A new map and ID are created only once per dialog. If a check fails and the user
        // retries, the same map and ID are reused.
        if (task == null){
            task = new HashMap();
            task.put("ID", String.valueOf(MGlobal.getID()));
        }
        
        String name = taskName.getText();
        // Each value is stored as soon as its check passes. An early return therefore leaves the
        // map partly updated: an edited task keeps the changes made before the failing check.
        if (name.equals("")){
            JOptionPane.showMessageDialog(this, "请输入任务名称！");
            return;
        }
        task.put("Name", name);
        
        String ip = mobIP.getText();
        if (ip.equals("0.0.0.0") || ip.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入管理对象IP地址！");
            return;
        }
        task.put("IP", ip);
        
        if(snmpVersionCombo.getSelectedIndex() == 0)
        	task.put("SnmpVersion", "snmpv1");
        else
        	task.put("SnmpVersion", "snmpv2c");
        
        String port = snmpPort.getText();
        if (port.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入管理对象SNMP管理端口！");
            return;
        }
        task.put("Port", port);
        
        String comm = snmpComm.getText();
        if (comm.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入管理对象SNMP团体字符串！");
            return;
        }
        task.put("CommunityGet", comm);
        
        String colIntervalStr = colInterval.getText();
        if (colIntervalStr.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入监控采集的时间间隔！");
            return;
        }
        task.put("CollectInterval", colIntervalStr);
        
        String saveTimeStr = saveTime.getText();
        if (saveTimeStr.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入历史数据保存的时间！");
            return;
        }
        task.put("SaveTime", saveTimeStr);
        
        String oidStr = null;
        // The last combo item is the custom-OID entry, so an OID is required only there. For
        // configured types the field holds the OID copied from the configuration by
        // collectData_itemStateChanged.
        if (collectData.getSelectedIndex() == collectData.getItemCount() - 1) {
            oidStr = collectOid.getText();
            if (oidStr.equals("")) {
                JOptionPane.showMessageDialog(this, "请输入自定义的监控OID！");
                return;
            }
        }
        else {
            oidStr = collectOid.getText();
        }
        
        String indexStr = ifIndex.getText();
            // An interface index is required only when one of the first two collectData items is
            // selected; for example index 0 or 1 with an empty field is refused, while index 2 is
            // accepted.
            if (indexStr.equals("") && collectData.getSelectedIndex() < 2) {
                JOptionPane.showMessageDialog(this, "请选择需要监控采集的接口！");
                return;
            }
        
        String dataBaseStr = dataBase.getText();
        if (dataBaseStr.equals("")){
            JOptionPane.showMessageDialog(this, "请输入采集数据的基准值！");
            return;
        }
        task.put("ValueBase", dataBaseStr);
        
        if (upCheckBox.isSelected()) {
            String upStr = upThreshold.getText();
            if (upStr.equals("")) {
                JOptionPane.showMessageDialog(this, "请输入上升阈值！");
                return;
            }
            task.put("UpThreshold", upStr);
            // The grade combo's index 0–3 is stored as "1"–"4", which setTask reverses.
            int gradeValue = upGrade.getSelectedIndex() + 1;
            task.put("UpGrade", String.valueOf(gradeValue));
        }
        else {
            // An unchecked threshold is stored as empty strings. setTask relies on this "" to
            // leave the checkbox off.
            task.put("UpThreshold", "");
            task.put("UpGrade", "");
        }
        if (downCheckBox.isSelected()) {
            String downStr = downThreshold.getText();
            if (downStr.equals("")) {
                JOptionPane.showMessageDialog(this, "请输入下降阈值！");
                return;
            }
            task.put("DownThreshold", downStr);
            int gradeValue = downGrade.getSelectedIndex() + 1;
            task.put("DownGrade", String.valueOf(gradeValue));
        }
        else {
            task.put("DownThreshold", "");
            task.put("DownGrade", "");
        }
        
        
        if(isStarted.isSelected()){
            task.put("Enable", "true");
        }else{
            task.put("Enable", "false");
        }
       
        // The OID, type and index are written only here, after every check has passed, so a failed
        // OK never changes them.
        task.put("Oid", oidStr);
        
        String collectTypeStr = (String)collectData.getSelectedItem();
        // Both keys get the combo's display text. setTask reselects by this OidType text, so
        // renaming a configuration stops old tasks from matching their combo item.
        task.put("OidType", collectTypeStr);
        task.put("CollectType", collectTypeStr);
        
        task.put("IfIndex", indexStr);
        String dataTypeStr = String.valueOf(dataType.getSelectedIndex() + 1);
        task.put("ValueType", dataTypeStr);
        task.put("Type", this.monitorType);
        
        // Only a fully validated task reaches this point, and the caller then sees a non-null
        // getTask.
        this.dispose();
    }

    /**
     * Runs for both the deselect and the select event. It reads the current index rather than the
     * event, so both runs give the same result. For example, with three configurations, indices 0
     * to 2 copy that configuration's Oid, ValueType and ValueBase, while index 3 (the custom
     * entry) clears the OID and resets the data type but keeps the base value.
     */
    void collectData_itemStateChanged(ItemEvent e) {
        int sel = collectData.getSelectedIndex();
        if (sel >= 0 && sel <= monitorTypes.size() - 1) {
            Map type = (Map)monitorTypes.get(sel);
            collectOid.setText((String)type.get("Oid"));
            int dType = Integer.parseInt((String)type.get("ValueType"));
            // ValueType "1" to "3" becomes index 0 to 2, the reverse of the mapping used on OK.
            dataType.setSelectedIndex(dType - 1);
            dataBase.setText((String)type.get("ValueBase"));
        }else if (sel == monitorTypes.size()){
            collectOid.setText("");
            dataType.setSelectedIndex(0);
        }
    }

    /**
     * Repeats OK's connection checks, then passes IP, Port and CommunityGet to InterfaceDialog to
     * read the device's interfaces.
     */
    void selButton_actionPerformed(ActionEvent e) {
        HashMap en = new HashMap();
        String ip = mobIP.getText();
        if (ip.equals("0.0.0.0") || ip.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入管理对象IP地址！");
            return;
        }
        en.put("IP", ip);
        
        String port = snmpPort.getText();
        if (port.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入管理对象SNMP管理端口！");
            return;
        }
        en.put("Port", port);
        
        String comm = snmpComm.getText();
        if (comm.equals("")) {
            JOptionPane.showMessageDialog(this, "请输入管理对象SNMP团体字符串！");
            return;
        }
        en.put("CommunityGet", comm);
        
        InterfaceDialog dialog = new InterfaceDialog();
        // The wait cursor covers only the blocking interface read in showInterfaces. It is reset
        // before any message box or the selection dialog appears.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        boolean re = dialog.showInterfaces(en);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // When the read fails, the selection dialog is never shown and ifIndex keeps its value.
        if (! re){
            JOptionPane.showMessageDialog(this, "无法读取设备的接口信息，请确认设备的SNMP服务正常工作！");
            return;
        }
        
        dialog.setVisible(true);
        // A null result, such as when nothing was chosen, leaves the current interface index
        // unchanged.
        String indexStr = dialog.getSelectedInterface();
        if (indexStr != null) {
            ifIndex.setText(indexStr);
        }
        
    }

    /**
     * Also fires when setTask calls setSelected, so loaded thresholds become editable. The text is
     * only locked, not cleared, so a value typed earlier stays visible.
     */
    void upCheckBox_itemStateChanged(ItemEvent e) {
        if (upCheckBox.isSelected()) {
            upThreshold.setEditable(true);
            upGrade.setEnabled(true);
        }
        else {
            upThreshold.setEditable(false);
            upGrade.setEnabled(false);
        }
    }

    /**
     * Works the same way as upCheckBox_itemStateChanged, but for the falling threshold and its
     * grade combo.
     */
    void downCheckBox_itemStateChanged(ItemEvent e) {
        if (downCheckBox.isSelected()) {
            downThreshold.setEditable(true);
            downGrade.setEnabled(true);
        }
        else {
            downThreshold.setEditable(false);
            downGrade.setEnabled(false);
        }
    }
}
