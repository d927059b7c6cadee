/*
 * A modal dialog that takes the start device IP and SNMP community for automatic topology
 * discovery and starts it on the server. The constructor lays out the fixed-position controls,
 * centres the dialog and then loads the stored discovery settings through the local connector into
 * disFilter, which fills both fields. Pressing start validates the IP and asks for confirmation.
 * It then writes the fields back into that same map, sends the map with setDiscoveryConf and
 * invokes startDiscovery. The dialog closes after every start attempt, whatever the outcome.
 */
package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginDialog;
import galmeren.common.MConstants;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class AutoDiscoveryFrame extends PluginDialog {
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel bottomPanel = new JPanel();

	private DefaultTableModel tablemodel = new DefaultTableModel();

	private JButton exitButton = new JButton();

	private boolean doSubmapTopo = false;
	private boolean stopProgressBar = false;

	private BorderLayout borderLayout3 = new BorderLayout();
	private JTabbedPane jTabbedPane1 = new JTabbedPane();
	private JPanel autoPanel = new JPanel();
	private JButton startDisButton = new JButton();
	private JLabel jLabel4 = new JLabel();
	private IPField disStartIP = new IPField();
	private JLabel jLabel5 = new JLabel();
	private JTextField disSnmpComm = new JTextField();

	/**
	 * The map loaded from the server is updated in place and sent back, so any keys besides
	 * StartIP and SnmpCommunityGet go back unchanged.
	 */
	private Map disFilter = null;
	JTextArea readmeText = new JTextArea();

	public AutoDiscoveryFrame() {
		try {
			jbInit();
			// centerDialog reads the size that jbInit set, so it must run after jbInit.
			centerDialog();

			// Runs after jbInit because it fills the fields and may disable startDisButton.
			initDiscoveryFrame();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the stored discovery configuration as a Hashtable and fills the two fields from its
	 * "StartIP" and "SnmpCommunityGet" entries. When it cannot be loaded, the user is told and
	 * discovery cannot be started from this dialog.
	 */
	private void initDiscoveryFrame() {
		try {
			Map m=new HashMap();
			MComProxy clientAdaptor = MComProxyConnector.lookupMComProxy("Local");
			// Whatever the server returns is cast to Hashtable.
			disFilter = (Hashtable) clientAdaptor.invoke("Configuration", "getDiscoveryConf",
												null, null);
			// Each operation looks up its own proxy and closes it when done.
			clientAdaptor.close();
		}
		catch (MComProxyException ex) {
            System.out.println(ex.getMessage());
            JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
            startDisButton.setEnabled(false);
            return;
        }
		catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
		disStartIP.setIP((String) disFilter.get("StartIP"));
		disSnmpComm.setText((String) disFilter.get("SnmpCommunityGet"));
	}

	private void startAutoDiscovery() {
		if (disStartIP.getIP().equals("0.0.0.0")) {
			JOptionPane.showMessageDialog(this, "请输入正确的起始IP地址！", "信息提示",
										  JOptionPane.ERROR_MESSAGE);
			return;
		}

		int iOk = JOptionPane.showConfirmDialog(this, "您确认启动自动拓扑发现吗？", "启动拓扑发现...",
												JOptionPane.OK_CANCEL_OPTION);
		// Cancel or closing the confirmation aborts without changing the configuration.
		if (iOk != JOptionPane.OK_OPTION) {
			return;
		}

		// The loaded map changes even if the calls below fail.
		disFilter.put("StartIP", disStartIP.getIP());
		disFilter.put("SnmpCommunityGet", disSnmpComm.getText());

        try {
			Map m=new HashMap();
            MComProxy clientAdaptor = MComProxyConnector.lookupMComProxy("Local");
			Object []value=new Object[]{disFilter};
			// The type name for the single argument, paired with value by position.
			String []name=new String[]{"java.util.Hashtable"};

            // The configuration is sent before startDiscovery is invoked.
            clientAdaptor.invoke("Configuration", "setDiscoveryConf", value, name);

            clientAdaptor.invoke("DiscoveryService", "startDiscovery", null, null);
			clientAdaptor.close();
			// Shown only if both invocations and the close complete without an exception.
			MWorkspace.getMWorkspace().getMStatusBar().setMessageTip("正在进行自动网络拓扑发现...");
        }catch (MComProxyException ex) {
            System.out.println(ex.getMessage());
            JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
        }catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
	}

	private void jbInit() throws Exception {
		this.setResizable(false);
		this.setTitle("网络拓扑发现设置...");
		this.setSize(350, 430);
		this.setModal(true);
		this.getContentPane().setLayout(borderLayout1);
		bottomPanel.setPreferredSize(new Dimension(10, 30));
		// With a null layout, every child is placed by the setBounds calls below.
		bottomPanel.setLayout(null);
		exitButton.setBounds(new Rectangle(239, 2, 87, 25));
		exitButton.setMnemonic('C');
		exitButton.setText("关闭(C)");
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton_actionPerformed(e);
			}
		});

		autoPanel.setLayout(null);
		startDisButton.setBounds(new Rectangle(90, 251, 160, 28));
		startDisButton.setPreferredSize(new Dimension(120, 28));
		startDisButton.setMnemonic('S');
		startDisButton.setText("开始自动拓扑发现(S)");
		startDisButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startDisButton_actionPerformed(e);
			}
		});
		jLabel4.setText("起始设备IP地址：");
		jLabel4.setBounds(new Rectangle(23, 165, 119, 23));
		disStartIP.setBounds(new Rectangle(153, 164, 166, 24));
		jLabel5.setText("SNMP团体字符串：");
		jLabel5.setBounds(new Rectangle(22, 208, 119, 20));
		// Placeholder that the loaded SnmpCommunityGet value replaces in initDiscoveryFrame.
		disSnmpComm.setText("public");
		disSnmpComm.setBounds(new Rectangle(152, 199, 167, 27));
		autoPanel.setBorder(BorderFactory.createEtchedBorder());
		tablemodel.addColumn("名称");
		tablemodel.addColumn("类型");
		tablemodel.addColumn("IP地址");
		tablemodel.addColumn("描述");

		readmeText.setBorder(BorderFactory.createLoweredBevelBorder());
		readmeText.setEditable(false);
		readmeText.setText("");
		readmeText.setLineWrap(true);
		readmeText.setRows(0);
		readmeText.setBounds(new Rectangle(19, 16, 303, 122));
		readmeText.append("注意：\r\n");
		readmeText.append(
				"您需要设定一个起始设备作为自动拓扑发现的起点，此设备应该是具有路由功能的设备，最好采用管理工作站的默认网关。\r\n");
		readmeText.append(
				"请确定起始设备的SNMP服务可以访问，并且需要输入授权访问的SNMP团体字符串。");
		jTabbedPane1.add(autoPanel, "拓扑发现");
		this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(exitButton, null);
		this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		autoPanel.add(readmeText, null);
		autoPanel.add(startDisButton, null);
		autoPanel.add(disSnmpComm, null);
		autoPanel.add(disStartIP, null);
		autoPanel.add(jLabel4, null);
		autoPanel.add(jLabel5, null);
	}

	void exitButton_actionPerformed(ActionEvent e) {
		cancel();
	}

	private void cancel() {
		this.dispose();
	}

	/**
	 * Halves both screen and dialog size and subtracts. For the 350×430 dialog on a 1280×1024
	 * screen, x = 640 - 175 = 465 and y = 512 - 215 = 297.
	 */
	protected void centerDialog() {
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension size = this.getSize();
		screenSize.height /= 2;
		screenSize.width /= 2;
		size.height /= 2;
		size.width /= 2;
		int y = screenSize.height - size.height;
		int x = screenSize.width - size.width;
		this.setLocation(x, y);
	}

	/**
	 * The dialog is disposed even after a rejected IP, a cancelled confirmation or a server error,
	 * so a retry means opening it again.
	 */
	void startDisButton_actionPerformed(ActionEvent e) {
		startAutoDiscovery();
		cancel();
	}

}
