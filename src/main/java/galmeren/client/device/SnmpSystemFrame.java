/*
 * Shows a device's SNMP system group in read-only fields, filled once by a single remote call when
 * the plugin loads. initEnvironment must come first, because getSystemInfo reads the "IP" and
 * "SnmpCommunityGet" entries from the stored map. The reply is a list of six strings, and the
 * fields are filled by position. Uptime arrives as hundredths of a second and is shown as hours
 * and minutes.
 */
package galmeren.client.device;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.client.ui.PluginUI;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SnmpSystemFrame
		extends PluginInternalFrame
		implements PluginUI
{
	/**
	 * The caller's map is kept by reference; it is null until initEnvironment runs.
	 */
	private Map environment=null;
	private JPanel jPanel1 = new JPanel();

	private JLabel jLabel1 = new JLabel();

	private JTextField sysName = new JTextField();

	private JLabel jLabel2 = new JLabel();

	private JLabel jLabel3 = new JLabel();

	private JTextField sysObjectID = new JTextField();

	private JLabel jLabel4 = new JLabel();

	private JTextField sysContact = new JTextField();

	private JLabel jLabel5 = new JLabel();

	private JTextField sysLocation = new JTextField();

	private JTextArea sysDescr = new JTextArea();

	private JLabel jLabel6 = new JLabel();

	private JTextField sysUpTime = new JTextField();

	public SnmpSystemFrame()
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit()
	throws Exception
	{
		this.setSize(480, 360);
		this.setTitle("系统信息");

		// All labels and fields are placed by absolute bounds.
		jPanel1.setLayout(null);
		jLabel1.setText("系统名称");
		jLabel1.setBounds(new Rectangle(24, 23, 70, 25));
		sysName.setEditable(false);
		sysName.setText("");
		sysName.setBounds(new Rectangle(103, 18, 347, 26));
		jLabel2.setBounds(new Rectangle(24, 60, 70, 25));
		jLabel2.setText("ObjectID");
		jLabel3.setText("联系人");
		jLabel3.setBounds(new Rectangle(24, 94, 70, 25));
		sysObjectID.setEditable(false);
		sysObjectID.setText("");
		sysObjectID.setBounds(new Rectangle(103, 55, 347, 26));
		jLabel4.setText("位置");
		jLabel4.setBounds(new Rectangle(24, 131, 70, 25));
		sysContact.setEditable(false);
		sysContact.setText("");
		sysContact.setBounds(new Rectangle(103, 92, 347, 26));
		jLabel5.setText("描述");
		jLabel5.setBounds(new Rectangle(24, 205, 70, 25));
		sysLocation.setEditable(false);
		sysLocation.setText("");
		sysLocation.setBounds(new Rectangle(104, 129, 346, 26));
		sysDescr.setEditable(false);
		sysDescr.setText("");
		sysDescr.setLineWrap(true);
		jLabel6.setBounds(new Rectangle(21, 169, 70, 25));
		jLabel6.setText("上线时间");
		sysUpTime.setBounds(new Rectangle(103, 167, 346, 26));
		sysUpTime.setText("");
		sysUpTime.setEditable(false);
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(sysName, null);
		// The description may be long, so it gets a wrapping text area inside a scroll pane.
		JScrollPane desPane = new JScrollPane();
		desPane.getViewport().add(sysDescr);
		desPane.setBounds(new Rectangle(104, 205, 344, 93));
		jPanel1.add(desPane, null);
		jPanel1.add(sysObjectID, null);
		jPanel1.add(sysContact, null);
		jPanel1.add(sysLocation, null);
		jPanel1.add(sysUpTime, null);
		jPanel1.add(jLabel5, null);
		jPanel1.add(jLabel6, null);
		jPanel1.add(jLabel4, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(jLabel1, null);
	}

	public void initEnvironment(Map environment)
	{
		this.environment=environment;
	}

	public void loadMPlugin()
	{
		getSystemInfo();
	}

	public void unloadMPlugin()
	{
		dispose();
	}
	public void getSystemInfo()
	{
		try
		{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String name[] =
			{"java.lang.String", "java.util.HashMap"}
			;
			// Only the read community is forwarded, not the whole environment.
			HashMap en = new HashMap();
			en.put("SnmpCommunityGet",(String)environment.get("SnmpCommunityGet"));
			Object value[] =
			{ (String)environment.get("IP"),en}
			;
			ArrayList infos = (ArrayList) proxy.invoke("SnmpSystemInfo",
					"getSystemInfo",
					value,
					name);
			// The proxy is closed before the reply is checked, so an early return below leaves no
			// connection open.
			proxy.close();
			// A null reply or a reply without exactly six entries leaves every field blank.
			if (infos == null)
				return;
			if (infos.size() != 6)
				return;
			// Reply order: 0 description, 1 object ID, 2 uptime, 3 contact, 4 name, 5 location.
			sysDescr.setText((String) infos.get(0));
			sysObjectID.setText((String) infos.get(1));
			// sysUpTime is given in hundredths of a second
			long uptime = Long.parseLong((String) infos.get(2));
			// Example: 1,000,000 hundredths gives 2 hours, and the remaining 280,000 give 46
			// minutes, with the leftover seconds dropped. The text reads "2小时46分钟".
			long uphour = uptime / (100L * 3600L);
			int upminute = (int) ( (uptime - uphour * (100L * 3600L)) / (100L * 60L));
			sysUpTime.setText(uphour + "小时" + upminute + "分钟");
			sysContact.setText((String) infos.get(3));
			sysName.setText((String) infos.get(4));
			sysLocation.setText((String) infos.get(5));
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
