/*
 * Walks an SNMP subtree of one device from the OID typed in. walk() starts a background thread
 * that calls the server's SnmpTableManager once per step with the last OID it received. Each
 * answer is added to the table on the event thread. The walk stops when the answer falls outside
 * the root's subtree, when the reply is not a single row, or when Stop sets isstop. The IP given
 * to setDeviceIP goes into both the call and its environment map.
 */
package galmeren.client.tool;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Walks a device's MIB from the OID the user types and lists each OID under it with its value.
 */
public class MibBrowserFrame extends PluginInternalFrame
{
	private String deviceIP = null;

	JTextField oidText = new JTextField("1.3.6.1.2.1.1", 24);

	JTextField communityText = new JTextField("public", 10);

	JButton walkButton = new JButton();

	JButton stopButton = new JButton();

	DefaultTableModel model = new DefaultTableModel(new String[] {"OID", "值"}, 0);

	JTable mibTable = new JTable(model);

	/**
	 * Written by the Stop button on the event thread and read by the walk thread between requests;
	 * walk() clears it so each walk starts running.
	 */
	private boolean isstop = false;

	public MibBrowserFrame()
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
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		walkButton.setMnemonic('B');
		walkButton.setText("浏览(B)");
		walkButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				walk();
			}
		});
		stopButton.setMnemonic('S');
		stopButton.setText("停止(S)");
		stopButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				isstop = true;
			}
		});
		topPanel.add(new JLabel("OID"));
		topPanel.add(oidText);
		topPanel.add(new JLabel("读共同体"));
		topPanel.add(communityText);
		topPanel.add(walkButton);
		topPanel.add(stopButton);
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(mibTable), BorderLayout.CENTER);
	}

	public void setDeviceIP(String deviceIP)
	{
		this.deviceIP = deviceIP;
	}

	/**
	 * Lists the OIDs under the typed one in a thread of its own, one GETNEXT a request, until the
	 * answer leaves the subtree or Stop is pressed.
	 */
	public void walk()
	{
		isstop = false;
		// Empties the table of rows from an earlier walk before the new one fills it.
		model.setRowCount(0);
		// Read once on the event thread before the thread starts, so edits to the field during a
		// walk do not move the subtree boundary.
		final String rootoid = oidText.getText().trim();
		final HashMap environment = new HashMap();
		environment.put("IP", deviceIP);
		environment.put("SnmpCommunityGet", communityText.getText());
		new Thread()
		{
			public void run()
			{
				try
				{
					MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
					ArrayList oids = new ArrayList();
					oids.add(rootoid);
					// Parameter types for the MBean invoke, in the order of the value array: IP,
					// environment map, list of OIDs.
					String name[] = {"java.lang.String", "java.util.HashMap", "java.util.ArrayList"};
					while (!isstop)
					{
						Object value[] = {deviceIP, environment, oids};
						ArrayList re = (ArrayList)proxy.invoke("SnmpTableManager", "getSnmpTableData", value, name);
						// Any reply other than exactly one {OID, value} pair ends the walk.
						if (re.size() != 1)
							break;
						final String[] revalue = (String[])re.get(0);
						// The trailing dot keeps a sibling from counting as inside the subtree:
						// with root 1.3.6.1.2.1.1, the answer 1.3.6.1.2.1.1.5.0 is kept, while
						// 1.3.6.1.2.1.2.1.0 and 1.3.6.1.2.1.10 end the walk.
						if (!revalue[0].startsWith(rootoid + "."))
							break;
						// The row is added through invokeLater because a Swing table model must be
						// changed on the event thread.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								model.addRow(revalue);
							}
						});
						// The next request starts from the OID just received, so each pass moves
						// one entry forward.
						oids.clear();
						oids.add(revalue[0]);
					}
					proxy.close();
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
		}.start();
	}
}
