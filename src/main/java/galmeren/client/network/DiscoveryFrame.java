/*
 * Runs a modal dialog where the user enters an IP range, an SNMP community string and a discovery
 * method, then sends them as one semicolon-joined string to "DiscoveryService" through a local
 * MComProxy and lists the devices the server reports. The start button calls getConditionString,
 * which validates the input and invokes discoverySubnet. If the server accepts, the start button
 * flips the buttons and starts a ThreadProgressBar, which animates until the shared
 * stopProgressBar flag is set. When a "Finished" control notification arrives, handleNotification
 * fetches the discovered nodes, fills the table and enables adding. The caller then reads the
 * nodes through getDevList.
 */
package galmeren.client.network;

import galmeren.common.MConstants;
import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.management.Notification;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class DiscoveryFrame extends JDialog {
	private IPField startIP = new IPField();
	private IPField endIP = new IPField();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel bottomPanel = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel topPanel = new JPanel();
	private JLabel startLabel = new JLabel();
	private JLabel endLabel = new JLabel();
	private JLabel jLabel3 = new JLabel();
	private JTextField communityTextField = new JTextField();

	private JLabel typeLabel = new JLabel();
	private JComboBox findtypeComboBox = new JComboBox();

	private JButton startButton = new JButton();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private BorderLayout borderLayout2 = new BorderLayout();

	private DefaultTableModel tablemodel = new DefaultTableModel();

	private JTable resultTable = new JTable(tablemodel);
	private JButton stopButton = new JButton();
	private JButton addButton = new JButton();
	private JButton exitButton = new JButton();

	private boolean doSubmapTopo = false;
	/**
	 * List returned by lookupDiscoveryNodes. It is null until a discovery finishes, and cancel
	 * sets it back to null, so getDevList reports nothing when the dialog is closed rather than
	 * added.
	 */
	private ArrayList deviceArray;

	private JProgressBar findProgressBar = new JProgressBar();
	/**
	 * Shared between the Swing handlers and ThreadProgressBar: setting it true ends the animation
	 * loop.
	 */
	private boolean stopProgressBar = false;

	/**
	 * First field of the condition string. Set it with setSubmapID before starting; it is 0 if
	 * never set.
	 */
	private long submapid;
	private BorderLayout borderLayout3 = new BorderLayout();
	private JTabbedPane jTabbedPane1 = new JTabbedPane();

	private JPanel handPanel = new JPanel();
	private BorderLayout borderLayout4 = new BorderLayout();

	private class ThreadProgressBar extends Thread {
		public ThreadProgressBar() {
			// The flag is reset here, on the creating thread, before start(), so a true value left
			// from the previous run does not end the new loop at once.
			stopProgressBar = false;
		}

		public void run() {
			int i = 0;
			while (true) {
				if (stopProgressBar) {
					// On stop the bar returns to 0 before the thread exits.
					findProgressBar.setValue(0);
					break;
				}
				i++;
				// The counter cycles 1..99 and never reaches the maximum of 100; with the 30 ms
				// sleep one sweep takes about 99 × 30 = 2970 ms.
				if (i == 100)
					i = 1;
				findProgressBar.setValue(i);

				try {

					// Interruptions are ignored, so only stopProgressBar ends the loop.
					Thread.sleep(30);
				} catch (Exception e) {
				}
			}
		}
	}

	public DiscoveryFrame(Frame owner) {
		super(owner);
		try {
			jbInit();
			// centerDialog runs after jbInit because it reads the 350×430 size set there.
			centerDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSubmapID(long id) {
		this.submapid = id;
	}

	private void jbInit() throws Exception {
		setResizable(false);
		this.setTitle("手动发现");
		this.setSize(350, 430);
		this.setModal(true);
		this.getContentPane().setLayout(borderLayout1);
		startIP.setColumns(15);
		startIP.setBounds(new Rectangle(96, 17, 120, 17));
		endIP.setColumns(15);
		endIP.setBounds(new Rectangle(96, 38, 120, 17));
		// With a null layout, each top component is placed by its absolute bounds; the preferred
		// height of 150 leaves room for the progress bar at y=117.
		topPanel.setLayout(null);
		topPanel.setBorder(BorderFactory.createEtchedBorder());
		topPanel.setPreferredSize(new Dimension(1, 150));
		startLabel.setText("起始IP地址：");
		startLabel.setBounds(new Rectangle(18, 18, 76, 16));
		endLabel.setText("结束IP地址：");
		endLabel.setBounds(new Rectangle(18, 40, 73, 16));
		bottomPanel.setPreferredSize(new Dimension(10, 30));
		bottomPanel.setLayout(null);
		jLabel3.setText("团体字符串：");
		jLabel3.setBounds(new Rectangle(18, 61, 75, 16));
		communityTextField.setText("public");
		communityTextField.setBounds(new Rectangle(96, 58, 119, 18));
		typeLabel.setText("发现类型：");
		typeLabel.setBounds(new Rectangle(18, 83, 66, 16));
		findtypeComboBox.addItem("使用SNMP");
		findtypeComboBox.addItem("使用SNMP和ICMP");
		findtypeComboBox.setBounds(new Rectangle(96, 82, 120, 20));
		startButton.setBounds(new Rectangle(231, 15, 99, 21));
		startButton.setMnemonic('S');
		startButton.setText("开始(S)");
		startButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startButton_actionPerformed(e);
			}
		});
		centerPanel.setLayout(borderLayout2);
		stopButton.setBounds(new Rectangle(231, 46, 100, 21));
		stopButton.setEnabled(false);
		stopButton.setText("取消(C)");
		stopButton.setMnemonic('C');
		stopButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopButton_actionPerformed(e);
			}
		});
		addButton.setBounds(new Rectangle(231, 77, 100, 23));
		addButton.setPreferredSize(new Dimension(100, 29));
		addButton.setMnemonic('A');
		addButton.setText("加入图中(A)");
		addButton.setEnabled(false);
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		exitButton.setBounds(new Rectangle(239, 2, 87, 25));
		exitButton.setMnemonic('C');
		exitButton.setText("关闭(C)");
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton_actionPerformed(e);
			}
		});
		findProgressBar.setBounds(new Rectangle(15, 117, 315, 20));
		findProgressBar.setPreferredSize(new Dimension(150, 24));
		findProgressBar.setMaximum(100);
		handPanel.setLayout(borderLayout4);
		centerPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		jScrollPane1.getViewport().add(resultTable, null);
		tablemodel.addColumn("名称");
		tablemodel.addColumn("类型");
		tablemodel.addColumn("IP地址");
		tablemodel.addColumn("描述");
		topPanel.add(startLabel, null);
		topPanel.add(jLabel3, null);
		topPanel.add(typeLabel, null);
		topPanel.add(endLabel, null);
		topPanel.add(startButton, null);
		topPanel.add(addButton, null);
		topPanel.add(endIP, null);
		topPanel.add(communityTextField, null);

		topPanel.add(findtypeComboBox, null);
		topPanel.add(stopButton, null);
		topPanel.add(startIP, null);
		topPanel.add(findProgressBar, null);
		handPanel.setLayout(new BorderLayout());
		handPanel.add(topPanel, BorderLayout.NORTH);
		handPanel.add(centerPanel, BorderLayout.CENTER);
		jTabbedPane1.add(handPanel, "手动发现");
		this.getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);
		bottomPanel.add(exitButton, null);
		this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
	}

	void startButton_actionPerformed(ActionEvent e) {
		// The buttons and the animation change only if the server accepted the request; on refusal
		// getConditionString has already restored the buttons.
		if (getConditionString()) {
			this.setTitle("正在进行手动发现...");
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			ThreadProgressBar threadBar = new ThreadProgressBar();
			threadBar.start();
		}
		return;
	}

	protected void processWindowEvent(WindowEvent e) {
		// Closing from the title bar goes through cancel, the same path as the close button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(e);
	}

	void exitButton_actionPerformed(ActionEvent e) {
		cancel();
	}

	private void cancel() {
		deviceArray = null;
		// A disabled start button means a discovery is running, so the server is asked to stop it.
		// Errors are printed, and the dialog is disposed either way.
		if (!startButton.isEnabled()) {
			try {
				MComProxy clientAdaptor = MComProxyConnector
						.lookupMComProxy("Local");
				clientAdaptor.invoke("DiscoveryService", "stopDiscoverySubnet",
						null, null);
				clientAdaptor.close();
			} catch (MComProxyException ex) {
				System.out.println(ex.getMessage());
			} catch (IOException ex) {
				System.out.println(ex.getMessage());
			}
		}

		dispose();
	}

	/*
	 * 子图id;起始IP;终止IP;团体字符串;发现类型
	 */
	private boolean getConditionString() {
		// The string is built as submapid;start;end;community;services. For example, submap 12
		// with community public and SNMP only ends in "12;…;…;public;Service.Snmp".
		String condition = String.valueOf(submapid) + ";";

		if (startIP.getIP().equals("0.0.0.0")) {
			JOptionPane.showMessageDialog(this, "请输入正确的开始IP地址！", "信息提示",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		condition += startIP.getIP() + ";";

		if (endIP.getIP().equals("0.0.0.0")) {
			JOptionPane.showMessageDialog(this, "请输入正确的结束IP地址！", "信息提示",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		condition += endIP.getIP() + ";";

		if (communityTextField.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "请输入正确的读取字符串！", "信息提示",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		condition += communityTextField.getText() + ";";

		// Index 0 requests SNMP only; any other index adds ICMP as a comma-separated second
		// service.
		if (findtypeComboBox.getSelectedIndex() == 0) {
			condition += "Service.Snmp";
		} else {
			condition += "Service.Snmp,Service.Icmp";
		}

		// invoke takes parallel arrays of argument values and their type names; here it passes one
		// String argument.
		String[] value = new String[1];
		value[0] = condition;

		String[] type = new String[1];
		type[0] = "java.lang.String";

		MComProxy clientAdaptor;
		try {
			clientAdaptor = MComProxyConnector.lookupMComProxy("Local");
			// A result of 1 means the server accepted the request; any other value is shown as the
			// server being busy with another discovery.
			Integer result = (Integer) clientAdaptor.invoke("DiscoveryService",
					"discoverySubnet", value, type);
			clientAdaptor.close();
			// Results from an earlier run are no longer offered for adding once a new request has
			// gone out.
			addButton.setEnabled(false);
			if (result.intValue() != 1) {
				JOptionPane.showMessageDialog(this, "服务器正在进行手动发现，请稍候再试!");
				// The buttons are restored here because the caller changes them only when this
				// method returns true.
				stopButton.setEnabled(false);
				startButton.setEnabled(true);
				return false;
			}
		} catch (MComProxyException ex) {
			// Nothing was started, so the buttons stay as they are.
			System.out.println(ex.getMessage());
			JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
			return false;
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
		}
		return true;
	}

	/*
	 * 接收服务器发送的状态信息
	 */
	public void handleNotification(Notification notification, Object handback) {

		MComProxy clientAdaptor;
		// Only control notifications whose user data is "Finished" are handled; every other
		// notification is ignored.
		if (notification.getType().equals("Service.Discovery.Control")) {
			if (((String) notification.getUserData()).equals("Finished")) {
				try {
					clientAdaptor = MComProxyConnector.lookupMComProxy("Local");
					// deviceArray must be assigned before fillDataTable, which reads it.
					deviceArray = (ArrayList) clientAdaptor.invoke(
							"DiscoveryService", "lookupDiscoveryNodes", null,
							null);
					fillDataTable();
					clientAdaptor.close();
					// Adding is enabled only if the fetch succeeded. The buttons, the animation
					// flag and the title below are reset even when it failed.
					addButton.setEnabled(true);
				} catch (MComProxyException e) {
					System.out.println(e.getMessage());
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
				startButton.setEnabled(true);
				stopButton.setEnabled(false);
				this.stopProgressBar = true;
				setTitle("手动发现");
			}
		}
	}

	/**
	 * 用搜索到的设备数据显示到表格中
	 */
	private void fillDataTable() {
		int tableRowNum = tablemodel.getRowCount();
		// Rows are removed from last to first so that the remaining indices stay valid while
		// deleting.
		for (int index = tableRowNum - 1; index >= 0; index--) {
			tablemodel.removeRow(index);
		}

		ArrayList finddeviceList = deviceArray;
		MObject ob;
		Map nodeType;
		for (Iterator it = finddeviceList.iterator(); it.hasNext();) {
			ob = (MObject) it.next();
			// Only objects whose Category is "Device" get a row, but getDevList still returns the
			// full list.
			if (!"Device".equals(ob.get("Category"))) {
				continue;
			}
			// The type column shows the Description from the global "devicetype" map entry keyed
			// by the object's Type.
			nodeType = (Map) ((Map) MGlobal.get("devicetype")).get(ob
					.get("Type"));
			Object[] rowData = new Object[4];
			rowData[0] = ob.get("Name");
			rowData[1] = nodeType.get("Description");
			rowData[2] = ob.get("IP");
			rowData[3] = ob.get("Description");
			tablemodel.addRow(rowData);
		}
	}

	public ArrayList getDevList() {
		return deviceArray;
	}

	void stopButton_actionPerformed(ActionEvent e) {
		// The stopping title is replaced at the end of this method. The buttons and the animation
		// reset even if the stop call fails, and deviceArray is left as it was.
		this.setTitle("手动发现...正在停止手动发现!");
		MComProxy clientAdaptor;
		try {
			clientAdaptor = MComProxyConnector.lookupMComProxy("Local");
			clientAdaptor.invoke("DiscoveryService", "stopDiscoverySubnet",
					null, null);
			clientAdaptor.close();
		} catch (MComProxyException ex) {
			System.out.println(ex.getMessage());
		} catch (IOException ex) {
			System.out.println(ex.getMessage());
		}
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
		this.stopProgressBar = true;
		setTitle("手动发现");
	}

	protected void centerDialog() {
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension size = this.getSize();
		// The dialog is centred: half the screen minus half the dialog. For a 1920×1080 screen and
		// a 350×430 dialog, x = 960 − 175 = 785 and y = 540 − 215 = 325.
		screenSize.height = screenSize.height / 2;
		screenSize.width = screenSize.width / 2;
		size.height = size.height / 2;
		size.width = size.width / 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		this.setLocation(x, y);
	}

	void addButton_actionPerformed(ActionEvent e) {
		// Unlike cancel, this keeps deviceArray, so getDevList returns the discovered list
		// afterwards.
		this.dispose();
	}
}
