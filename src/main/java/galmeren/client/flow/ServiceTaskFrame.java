/*
 * Builds a dialog that creates or edits an application service monitoring task, which is held as a
 * map with string keys. On construction it lays out the form and fills the type combo with monitor
 * type configs fetched through the local proxy, then appends a custom entry last. Picking a type
 * copies that type's port, protocol and send/receive templates into the form. setTask loads an
 * existing task and locks its identity fields. OK validates the fields, writes them into the map
 * and closes; Cancel clears the map, so a caller reads getTask after the dialog closes and gets
 * null on cancel. The test button sends the current settings through the local proxy and shows the
 * reply.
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
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ServiceTaskFrame extends PluginDialog {

	/**
	 * Static, so the last chosen directory is shared by every instance and reused as the chooser's
	 * start directory.
	 */
	private static String exportDir = null;
	/**
	 * Added as the last combo entry, so its index equals the size of monitorTypes; the item
	 * listener tells it apart from configured types by that index.
	 */
	private static final String CUSTOM_LABEL = "自定义监控应用服务";
	private JPanel jPanel1 = new JPanel();
	private JPanel mobPanel = new JPanel();
	private JButton okButton = new JButton();
	private TitledBorder titledBorder2;
	private JButton cancelButton = new JButton();
	private JLabel jLabel1 = new JLabel();
	private JTextField taskName = new JTextField();
	private JLabel jLabel3 = new JLabel();
	private JTextField mobIP = new JTextField();
	private JLabel jLabel4 = new JLabel();
	private JTextField alertTimeText;
	private JLabel jLabel11;
	private JTextArea sendText;
	private JTextField receiveText;
	private JLabel jLabel2;
	private JLabel sendLabel;
	private JComboBox monitorProto;
	private JLabel jLabel5;
	private JScrollPane jScrollPane1;
	private JButton fetchButton;
	private JLabel jLabel6 = new JLabel();
	private JTextField colInterval = new JTextField();
	private JLabel jLabel9 = new JLabel();
	private JTextField retryText = new JTextField();
	private JPanel colPanel = new JPanel();
	private TitledBorder titledBorder1;
	private TitledBorder titledBorder3;
	private JLabel jLabel10 = new JLabel();
	private JComboBox collectData = new JComboBox();
	private JLabel jLabel12 = new JLabel();
	private JTextField servicePort = new JTextField();
	private JLabel jLabel13 = new JLabel();
	private JTextField saveTime = new JTextField();
	/**
	 * Null while creating a new task. setTask sets it for an edit, the OK handler fills it, and
	 * Cancel resets it to null.
	 */
	private Map task = null;
	private JCheckBox isStarted = new JCheckBox();
	private JTextField timeoutText = new JTextField();
	private JLabel jLabel7 = new JLabel();
	private JComboBox upGrade = new JComboBox();
	/**
	 * Runs parallel to the combo: entry i is the config map whose Name is item i of collectData,
	 * for every index below the custom entry.
	 */
	private ArrayList monitorTypes = new ArrayList();
	private String monitorType = "应用服务";//作为查询监控参考类型的查询关键字
	/**
	 * Send template of the selected type or loaded task; for non-custom types it is written back
	 * unchanged, together with receiveString below.
	 */
	private String sendString = null;
	private String receiveString = null;

	public ServiceTaskFrame() {
		try {
			// jbInit must run first because it creates sendLabel, sendText and receiveText, which
			// the item listener touches as soon as initMonitorType adds the first combo item.
			jbInit();
			this.initMonitorType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMonitorType(){
		monitorTypes.clear();
		try {
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			// names gives the parameter type names, matched by position to values, for the remote
			// getMonitorConfig call.
			String[] names = new String[]{"java.lang.String"};
			Object[] values = new Object[]{"monitor"};
			ArrayList perfTypes = (ArrayList) proxy.invoke(
			"MonitorTypeConfig", "getMonitorConfig", values, names);
			proxy.close();
			Iterator iperfTypes = perfTypes.iterator();
			while (iperfTypes.hasNext()) {
				HashMap type = (HashMap) iperfTypes.next();
				// Only configs whose Type equals monitorType are kept. The map goes into
				// monitorTypes before its name reaches the combo, because adding the first item to
				// an empty combo selects it and fires the listener, which reads monitorTypes at
				// that index.
				if (type.get("Type").equals(monitorType)) {
					monitorTypes.add(type);
					collectData.addItem(((String) type.get("Name")));
				}
			}
		} catch (MComProxyException e){
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		// Added even when the lookup failed, so the combo is never empty; with no configured types
		// the custom entry sits at index 0 and the listener's custom branch runs.
		collectData.addItem(CUSTOM_LABEL);
		collectData.setSelectedIndex(0);
	}
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("监控数据");
		titledBorder3 = new TitledBorder("");
		this.setTitle("任务配置");
		this.setSize(640, 566);
		titledBorder2 = new TitledBorder("基本配置");
		// Null layouts: every component is placed by the absolute bounds set below, so moving a
		// field means editing its Rectangle.
		jPanel1.setLayout(null);
		mobPanel.setBorder(titledBorder2);
		mobPanel.setBounds(new Rectangle(16, 20, 601, 142));
		mobPanel.setLayout(null);
		okButton.setBounds(new Rectangle(364, 489, 107, 28));
		okButton.setPreferredSize(new Dimension(80, 28));
		okButton.setMnemonic('O');
		okButton.setText("\u786e\u5b9a(O)");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setBounds(new Rectangle(488, 489, 107, 28));
		cancelButton.setPreferredSize(new Dimension(80, 28));
		cancelButton.setMnemonic('C');
		cancelButton.setText("\u53d6\u6d88(C)");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		jLabel1.setText("任务名称");
		jLabel1.setBounds(new Rectangle(18, 31, 108, 24));
		taskName.setText("");
		taskName.setBounds(new Rectangle(123, 28, 155, 28));
		jLabel3.setText("管理对象地址");
		jLabel3.setBounds(new Rectangle(307, 28, 115, 28));
		mobIP.setText("");
		mobIP.setBounds(new Rectangle(424, 28, 155, 28));
		jLabel4.setText("采样间隔(分钟)");
		jLabel4.setBounds(new Rectangle(17, 72, 116, 25));
		jLabel6.setText("监控超时(毫秒)");
		jLabel6.setBounds(new Rectangle(315, 225, 101, 25));
		colInterval.setText("5");
		colInterval.setBounds(new Rectangle(123, 67, 155, 25));
		jLabel9.setToolTipText("");
		jLabel9.setText("监控重试次数");
		jLabel9.setBounds(new Rectangle(20, 224, 85, 25));
		retryText.setText("3");
		retryText.setBounds(new Rectangle(124, 225, 153, 26));
		colPanel.setBorder(titledBorder1);
		colPanel.setBounds(new Rectangle(17, 173, 601, 304));
		colPanel.setLayout(null);
		jLabel10.setText("监控类型");
		jLabel10.setBounds(new Rectangle(20, 25, 89, 20));
		collectData.setBounds(new Rectangle(123, 22, 451, 25));
		collectData.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				collectData_itemStateChanged(e);
			}
		});
		jLabel12.setText("监控端口");
		jLabel12.setBounds(new Rectangle(20, 61, 89, 17));
		servicePort.setMinimumSize(new Dimension(4, 24));
		servicePort.setPreferredSize(new Dimension(454, 24));
		servicePort.setBounds(new Rectangle(123, 57, 154, 26));
		jLabel13.setText("数据保存时间(月)");
		jLabel13.setBounds(new Rectangle(303, 69, 117, 23));
		saveTime.setText("12");
		saveTime.setBounds(new Rectangle(425, 65, 155, 26));
		isStarted.setText("添加后立刻启动监控任务");
		isStarted.setBounds(new Rectangle(23, 105, 264, 23));
		timeoutText.setText("5000");
		timeoutText.setBounds(new Rectangle(425, 224, 153, 26));
		jLabel7.setText("阈值告警等级");
		jLabel7.setBounds(new Rectangle(20, 264, 91, 18));
		upGrade.setEditable(false);
		upGrade.setBounds(new Rectangle(123, 263, 153, 26));
		upGrade.addItem("致命");
		upGrade.addItem("严重");
		upGrade.addItem("警告");
		upGrade.addItem("通知");
		// Index 1 is the second of four grades; grades are stored 1-based, so this default is
		// saved as AlertGrade "2".
		upGrade.setSelectedIndex(1);
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		colPanel.add(jLabel10, null);
		colPanel.add(jLabel9, null);
		colPanel.add(retryText, null);
		colPanel.add(jLabel12, null);
		colPanel.add(jLabel6, null);
		colPanel.add(timeoutText, null);
		colPanel.add(jLabel7, null);
		colPanel.add(upGrade, null);
		colPanel.add(collectData, null);
		colPanel.add(servicePort, null);
		// These getters create their components lazily; getJScrollPane1 is the one that creates
		// sendText.
		colPanel.add(getFetchButton());
		colPanel.add(getSendLabel());
		colPanel.add(getJScrollPane1());
		colPanel.add(getJLabel2());
		colPanel.add(getReceiveText());
		colPanel.add(getJLabel5());
		colPanel.add(getMonitorProto());
		colPanel.add(getJLabel11());
		colPanel.add(getAlertTimeText());
		jPanel1.add(okButton, null);
		jPanel1.add(cancelButton, null);
		jPanel1.add(mobPanel, null);
		mobPanel.add(taskName, null);
		mobPanel.add(jLabel1, null);
		mobPanel.add(jLabel3, null);
		mobPanel.add(mobIP, null);
		mobPanel.add(jLabel4, null);
		mobPanel.add(colInterval, null);
		mobPanel.add(isStarted, null);
		mobPanel.add(saveTime, null);
		mobPanel.add(jLabel13, null);
		jPanel1.add(colPanel, null);
	}

	/**
	 * Only the IP is taken from the managed object.
	 */
	public void setMObject(MObject mobject) {
		mobIP.setText((String) mobject.get("IP"));
	}

	public Map getTask() {
		return task;
	}

	public void setTask(Map task) {
		this.task = task;
		// Selecting the type fires the item listener, which overwrites port, protocol and the
		// templates from the type config. The lines after it then replace those with the task's
		// own values, so this call has to stay ahead of them.
		String sTypeStr = (String) task.get("ServiceType");
		collectData.setSelectedItem(sTypeStr);
		taskName.setText((String) task.get("Name"));
		taskName.setEditable(false);
		mobIP.setText((String) task.get("IP"));
		colInterval.setText((String) task.get("CollectInterval"));
		saveTime.setText((String) task.get("SaveTime"));
		retryText.setText((String) task.get("ServiceRetry"));
		timeoutText.setText((String) task.get("ServiceTimeOut"));
		sendString = (String) task.get("Send");
		receiveString = (String) task.get("Receive");
		// For the custom type the text fields keep the enabled state the listener's custom branch
		// gave them; for HTTP the send area holds the URL rather than raw request data.
		if(sTypeStr.equalsIgnoreCase(CUSTOM_LABEL)){
			sendText.setText(sendString);
			receiveText.setText(receiveString);
		} else if(sTypeStr.equalsIgnoreCase("HTTP")) {
			sendText.setText((String) task.get("URL"));
			receiveText.setEnabled(false);
		} else {
			sendText.setEnabled(false);
			receiveText.setEnabled(false);
		}
		servicePort.setText((String) task.get("ServicePort"));
		monitorProto.setSelectedItem(task.get("Protocol"));
		String isStartedStr = (String) task.get("Enable");
		// A value other than "true" or "false" leaves the checkbox as it was.
		if (isStartedStr.equals("true"))
			isStarted.setSelected(true);
		else if (isStartedStr.equals("false")) {
			isStarted.setSelected(false);
		}
		// Stored grades are 1-based: "1" selects index 0 and "4" selects index 3.
		upGrade.setSelectedIndex(Integer.parseInt((String) task
		.get("AlertGrade")) - 1);
		alertTimeText.setText((String) task.get("AlertTime"));
		// Type and start flag are locked while editing, so the OK handler writes back the loaded
		// type and Enable value.
		collectData.setEnabled(false);
		isStarted.setEnabled(false);
	}

	private String selectExportDir() {
		// UIManager.put changes application-wide defaults, so later file choosers also get these
		// texts.
		UIManager.put("FileChooser.cancelButtonText", "取消");
		UIManager.put("FileChooser.fileNameLabelText", "目录名：");
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (exportDir != null) {
			chooser.setCurrentDirectory(new File(exportDir));
		}
		chooser.setDialogTitle("选择数据文件目录");
		int returnVal = chooser.showDialog(this, "确定");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// exportDir is updated before the checks, so even a rejected directory becomes the
			// start directory next time.
			exportDir = chooser.getSelectedFile().getAbsolutePath();
			File sel = new File(exportDir);
			if (!sel.exists()) {
				JOptionPane.showMessageDialog(this, "此目录不存在！");
				return null;
			} else if (!sel.canWrite()) {
				JOptionPane.showMessageDialog(this, "此目录不可写！");
				return null;
			}
		} else {
			return null;
		}
		return exportDir;
	}

	void cancelButton_actionPerformed(ActionEvent e) {
		// Clearing task is how a caller learns the dialog was cancelled, even when a task had been
		// loaded for editing.
		task = null;
		this.dispose();
	}

	void okButton_actionPerformed(ActionEvent e) {
		// Checks run in order and stop at the first empty field, leaving the dialog open; field
		// contents are only checked for emptiness, not parsed as numbers.
		String name = taskName.getText();
		if(name.equals("")){
			JOptionPane.showMessageDialog(this,"请输入任务名称！");
			return;
		}
		String ip = mobIP.getText();
		if (ip.equals("0.0.0.0")||ip.equals("")) {
			JOptionPane.showMessageDialog(this, "请输入管理对象IP地址！");
			return;
		}
		String colIntervalStr = colInterval.getText();
		if(colIntervalStr.equals("")){
			JOptionPane.showMessageDialog(this,"请输入监控采集的时间间隔！");
			return;
		}
		String saveTimeStr = saveTime.getText();
		if (saveTimeStr.equals("")) {
			JOptionPane.showMessageDialog(this, "请输入历史数据保存的时间！");
			return;
		}
		String portStr = servicePort.getText();
		if(portStr.equals("")){
			JOptionPane.showMessageDialog(this,"请输入监控服务的端口！");
			return;
		}
		String retryStr = retryText.getText();
		if(retryStr.equals("")){
			JOptionPane.showMessageDialog(this,"请输入监控的重试次数！");
			return;
		}
		String timeoutStr = timeoutText.getText();
		if(timeoutStr.equals("")){
			JOptionPane.showMessageDialog(this,"请输入监控的超时时间！");
			return;
		}
		String alertTimeStr = alertTimeText.getText();
		if(alertTimeStr.equals("")){
			JOptionPane.showMessageDialog(this,"请输入监控的响应时间阈值！");
			return;
		}
		// Only a new task gets a fresh ID, once every check has passed. An edited task keeps the ID
		// it was loaded with.
		if(task == null){
			task = new HashMap();
			task.put("ID",String.valueOf(MGlobal.getID()));
		}
		//设置任务数据
		String collectTypeStr = (String)collectData.getSelectedItem();
		task.put("ServiceType",collectTypeStr);
		task.put("Name", name);
		task.put("IP", ip);
		task.put("ServicePort",portStr);
		// Custom tasks store the send and receive text as typed. HTTP tasks store the typed URL
		// under URL and keep the type's templates, into which the test handler substitutes the URL
		// for %URL.
		if(collectTypeStr.equals(CUSTOM_LABEL)){
			task.put("Send",sendText.getText());
			task.put("Receive",receiveText.getText());
		} else if(collectTypeStr.equalsIgnoreCase("HTTP")){
			task.put("URL",sendText.getText());
			task.put("Send",sendString);
			task.put("Receive",receiveString);
		} else {
			task.put("Send",sendString);
			task.put("Receive",receiveString);
		}
		task.put("ServicePort",portStr);
		task.put("Protocol",(String)monitorProto.getSelectedItem());
		task.put("ServiceRetry",retryStr);
		task.put("ServiceTimeOut",timeoutStr);
		task.put("CollectInterval", colIntervalStr);
		task.put("SaveTime", saveTimeStr);
		// Inverse of the mapping in setTask: index 2 is saved as "3".
		int gradeValue = upGrade.getSelectedIndex() + 1;
		task.put("AlertGrade",String.valueOf(gradeValue));
		task.put("AlertTime",alertTimeStr);
		task.put("Type", this.monitorType);
		if (isStarted.isSelected()) {
			task.put("Enable", "true");
		} else {
			task.put("Enable", "false");
		}
		// Nothing is returned; the caller reads the map through getTask after the dialog closes.
		this.dispose();
	}

	void collectData_itemStateChanged(ItemEvent e) {
		// Indexes below monitorTypes.size() are configured types and index size() is the custom
		// entry; with two configured types, index 2 is custom.
		int sel = collectData.getSelectedIndex();
		if (sel >= 0 && sel <= monitorTypes.size() - 1) {
			// Only SELECTED is handled here, so the DESELECTED event for the old item does not
			// apply the new type's settings a second time.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Map type = (Map)monitorTypes.get(sel);
				String portstr = (String) type.get("ServicePort");
				servicePort.setText(portstr);
				this.sendString = (String)type.get("Send");
				this.receiveString = (String)type.get("Receive");
				// Only the HTTP type lets the user edit the send area, which then holds a URL;
				// other types send their fixed template.
				if(((String)type.get("Name")).equalsIgnoreCase("HTTP")){
					sendLabel.setText("发送数据：可以自定义请求的URL，默认为根目录。");
					sendText.setEnabled(true);
				} else {
					sendLabel.setText("发送数据：监控服务是否正常工作的请求数据（使用%r%n代替换行回车）");
					sendText.setEnabled(false);
				}
				this.receiveText.setEnabled(false);
				monitorProto.setSelectedItem((String)type.get("Protocol"));
			}
		} else if(sel == monitorTypes.size()){
			sendLabel.setText("发送数据：监控服务是否正常工作的请求数据（使用%r%n代替换行回车）");
			servicePort.setText("");
			sendText.setText("");
			receiveText.setText("");
			sendText.setEnabled(true);
			receiveText.setEnabled(true);
		}
	}

	private JButton getFetchButton() {
		if(fetchButton == null) {
			fetchButton = new JButton();
			fetchButton.setText("测试监控项...");
			fetchButton.setBounds(449, 94, 125, 26);
			fetchButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fetchButton_actionPerformed(evt);
				}
			});
		}
		return fetchButton;
	}

	private void fetchButton_actionPerformed(ActionEvent evt) {
		//测试监控项是否可以连接
		HashMap en = new HashMap();
		//管理对象的IP地址
		String ipStr = mobIP.getText();
		// A test needs only IP, port and timeout; the task name and other fields are not required.
		if(ipStr.equals("")){
			JOptionPane.showMessageDialog(this,"请输入管理对象的IP地址。");
			return;
		}
		String portstr = servicePort.getText();
		if(portstr.equals("")){
			JOptionPane.showMessageDialog(this,"请选择监控类型或者输入监控应用服务端口。");
			return;
		}
		String timeoutstr = timeoutText.getText();
		if(timeoutstr.equals("")){
			JOptionPane.showMessageDialog(this,"请选输入监控超时时间。");
			return;
		}
		MComProxy proxy = null;
		try {
			en.put("ServicePort",portstr);
			// Starts from the selected type's templates. Custom replaces both with the typed text,
			// and HTTP fills the typed URL into the template.
			String sendStr = this.sendString;
			String receiveStr = this.receiveString;
			String serviceType = (String)collectData.getSelectedItem();
			if(serviceType.equalsIgnoreCase(CUSTOM_LABEL)){
				sendStr = sendText.getText();
				receiveStr = receiveText.getText();
			} else if(serviceType.equalsIgnoreCase("HTTP")){
				String urlstr = sendText.getText();
				// An empty URL field tests the root path "/".
				if(!urlstr.equals("")){
					sendStr = sendStr.replaceAll("%URL",urlstr);
				} else {
					sendStr = sendStr.replaceAll("%URL","/");
				}
			}
			en.put("Protocol",(String)monitorProto.getSelectedItem());
			// Each %r%n in the send data becomes CR LF, so request data that is typed or stored on
			// one line can carry line breaks.
			en.put("Send",sendStr.replaceAll("%r%n","\r\n"));
			en.put("ServiceTimeOut",timeoutstr);
			en.put("Receive",receiveStr);
			proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = new String[]{"java.lang.String","java.util.HashMap"};
			// Positional arguments for testMonitor: the target IP, then the settings map.
			Object[] values = new Object[]{ipStr,en};
			// The call returns its result directly inside the button handler, so the dialog waits
			// on it; the wait cursor covers that time, and every path below sets the cursor back.
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			//监控返回成功的响应数据信息
			String restr = (String) proxy.invoke("SnmpInterface", "testMonitor", values, names);
			proxy.close();
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showMessageDialog(this,"测试成功，返回数据："+restr);
		} catch (MComProxyException e){
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// The cause decides the message: a refused connection, a timeout, or any other cause,
			// whose message is shown as returned data.
			if(e.getCause() instanceof ConnectException) {
				JOptionPane.showMessageDialog(this,e.getCause().getMessage()+"\r\n服务没有正常响应，请检查服务工作状态或者网络状况是否正常。");
			} else if(e.getCause() instanceof SocketTimeoutException){
				JOptionPane.showMessageDialog(this,e.getCause().getMessage()+"\r\n超时异常，请检查服务工作状态或者发送的测试字符串是否合适。");
			} else {
				JOptionPane.showMessageDialog(this,"测试完成，返回数据："+e.getCause().getMessage());	
			}
			e.printStackTrace();
		} catch (IOException e){
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			e.printStackTrace();
		} finally {
			// Runs on every path, including after the explicit close on success.
			MComProxyConnector.close(proxy);
		}
	}

	/**
	 * Shared with the item listener, which swaps this text between the HTTP hint and the raw
	 * request hint.
	 */
	private JLabel getSendLabel() {
		if(sendLabel == null) {
			sendLabel = new JLabel();
			sendLabel.setText("发送数据：监控服务是否正常工作的请求数据（使用%r%n代替换行回车）");
			sendLabel.setBounds(17, 93, 428, 30);
		}
		return sendLabel;
	}

	private JScrollPane getJScrollPane1() {
		if(jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setBounds(125, 130, 452, 47);
			jScrollPane1.setViewportView(getSendText());
		}
		return jScrollPane1;
	}

	private JLabel getJLabel2() {
		if(jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("接收匹配字符串");
			jLabel2.setBounds(18, 187, 105, 30);
		}
		return jLabel2;
	}

	private JTextField getReceiveText() {
		if(receiveText == null) {
			receiveText = new JTextField();
			receiveText.setBounds(125, 187, 453, 26);
		}
		return receiveText;
	}

	private JTextArea getSendText() {
		if(sendText == null) {
			sendText = new JTextArea();
			sendText.setLineWrap(true);
		}
		return sendText;
	}

	private JLabel getJLabel5() {
		if(jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("监控协议");
			jLabel5.setBounds(326, 55, 81, 26);
		}
		return jLabel5;
	}

	private JComboBox getMonitorProto() {
		if(monitorProto == null) {
			// Fixed choices; setTask and the item listener select the protocol by these strings.
			ComboBoxModel monitorProtoModel =
				new DefaultComboBoxModel(
						new String[] { "TCP", "UDP" });
			monitorProto = new JComboBox();
			monitorProto.setModel(monitorProtoModel);
			monitorProto.setBounds(424, 57, 150, 26);
		}
		return monitorProto;
	}
	
	private JLabel getJLabel11() {
		if(jLabel11 == null) {
			jLabel11 = new JLabel();
			jLabel11.setText("响应时间阈值(毫秒)");
			jLabel11.setBounds(297, 259, 121, 30);
		}
		return jLabel11;
	}
	
	private JTextField getAlertTimeText() {
		if(alertTimeText == null) {
			alertTimeText = new JTextField();
			alertTimeText.setBounds(426, 262, 151, 26);
			// Default response time threshold in milliseconds, saved as AlertTime.
			alertTimeText.setText("4000");
		}
		return alertTimeText;
	}
}
