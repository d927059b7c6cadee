/*
 * Shows a device's route table in a scrolling table and fills it through a background walk of SNMP
 * table columns 1 to 11, one row per remote call through the "Local" proxy. loadMPlugin and the
 * Refresh button both call getRouteTable, which starts a new GetTableThread and records it in
 * walker. The walk runs off the event thread and hands each row to the event thread for the model.
 * A walk ends when the reply is not 11 columns, when column 1 leaves the table prefix, when Stop
 * sets isstop, or when a newer walk replaces it in walker. initEnvironment should run before any
 * walk, because each request reads the "IP" entry and sends the whole environment map.
 */
package galmeren.client.device;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.client.ui.PluginUI;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class RouteTableFrame
		extends PluginInternalFrame
		implements PluginUI
{

	JPanel jPanel1 = new JPanel();

	BorderLayout borderLayout1 = new BorderLayout();

	JScrollPane jScrollPane1 = new JScrollPane();

	RouteDataModel model = new RouteDataModel();

	JTable routeTable = new JTable(model);

	JPanel jPanel2 = new JPanel();

	JButton refreshButton = new JButton();

	JButton closeButton = new JButton();

	/**
	 * Entries are copied in by initEnvironment; the "IP" entry selects the device, and the whole
	 * map travels with every request.
	 */
	private HashMap environment = new HashMap();

	/**
	 * Cleared by each new walk, set by Stop, and checked only before each request, so a request
	 * already under way still completes.
	 */
	private volatile boolean isstop = false;

	// The walk whose rows the table shows. A refresh starts a new one, and the older one stops.
	private volatile GetTableThread walker = null;

	JButton stopButton = new JButton();
	
	public RouteTableFrame()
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
		this.setSize(800, 600);
		this.setTitle("路由表");
		jPanel1.setLayout(borderLayout1);
		jPanel2.setPreferredSize(new Dimension(120, 10));
		// With no layout manager, the three buttons are placed only by their setBounds rectangles
		// inside the 120-pixel-wide strip.
		jPanel2.setLayout(null);
		refreshButton.setBounds(new Rectangle(18, 28, 83, 28));
		refreshButton.setMnemonic('R');
		refreshButton.setText("刷新(R)");
		refreshButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				refreshButton_actionPerformed(e);
			}
		});
		closeButton.setBounds(new Rectangle(17, 115, 83, 28));
		closeButton.setMnemonic('C');
		closeButton.setText("关闭(C)");
		closeButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				closeButton_actionPerformed(e);
			}
		});
		stopButton.setText("停止(S)");
		stopButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				stopButton_actionPerformed(e);
			}
		});
		stopButton.setMnemonic('S');
		stopButton.setBounds(new Rectangle(17, 72, 83, 28));
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, java.awt.BorderLayout.EAST);
		jPanel2.add(refreshButton, null);
		jPanel2.add(closeButton, null);
		jPanel2.add(stopButton, null);
		// Columns keep their own widths instead of being squeezed into the viewport, so a wide
		// table scrolls sideways.
		routeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jScrollPane1.getViewport().add(routeTable, null);
	}

	/**
	 * Runs one walk on its own thread so the window stays responsive while each remote call
	 * blocks.
	 */
	private class GetTableThread
			extends Thread
	{

		GetTableThread()
		{
		};

		private void getTable()
		{
			// Clearing first keeps a refresh from appending rows to those of the previous walk. The
			// list is changed on the event thread, where the table reads it.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					model.tableList.clear();
					model.fireTableDataChanged();
				}
			});
			// Each column OID is this prefix plus a column number from 1 to 11.
			String tableoid = "1.3.6.1.2.1.4.21.1.";
			try
			{
				MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
				ArrayList oids = new ArrayList();
				// The first request asks for the column prefixes themselves, so the reply is the
				// table's first row.
				for (int i = 1;i <= 11;i++)
				{
					oids.add(tableoid + i);
				}
				boolean isend = false;
				// Walk the table row by row, feeding the returned OIDs into the next request
				// until the first column leaves the route table.
				while (true)
				{
					// A refresh replaces walker, so an older walk exits here before its next
					// request.
					if (isstop || walker != this)
					{
						break;
					}
					String name[] =
					{
							"java.lang.String", "java.util.HashMap", "java.util.ArrayList"}
					;
					Object value[] =
					{
							environment.get("IP"), environment, oids}
					;
					// The name array lists the parameter types for the value array in the same
					// order: target IP, full environment, then the current OID list.
					ArrayList re = (ArrayList) proxy.invoke("SnmpTableManager",
							"getSnmpTableData",
							value,
							name);
					// Any reply without exactly 11 columns ends the walk.
					if (re.size() != 11)
					{
						break;
					}
					// The OID list is emptied and then refilled with the 11 OIDs just returned, so
					// the next call moves one row further.
					oids.clear();

					for (int i = 0;i < 11;i++)
					{
						String[] revalue = (String[]) re.get(i);
						if (i == 0)
						{
							// This is a substring test. The walk ends once the first column's
							// returned OID no longer contains the column-1 prefix.
							if (revalue[0].indexOf(tableoid + "1")
									== -1)
							{
								isend = true;
								break;
							}
						}
						oids.add(revalue[0]);
					}
					if (isend)
					{
						break;
					}
					// The whole 11-element reply becomes one table row; a final local lets the
					// event-thread Runnable capture it.
					final ArrayList row = re;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// A row of a walk that a refresh has replaced is dropped.
							if (walker == GetTableThread.this)
							{
								model.tableList.add(row);
								model.fireTableDataChanged();
							}
						}
					});
				}
				// Reached only when the loop ends without an exception.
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

		public void run()
		{
			getTable();
		}
	}

	public void initEnvironment(Map environment)
	{
		this.environment.putAll(environment);
	}

	public void loadMPlugin()
	{
		this.getRouteTable();
	}

	public void unloadMPlugin()
	{};

	/**
	 * walker is set before start, so the new thread passes its walker check on the first pass
	 * instead of exiting at once.
	 */
	public void getRouteTable()
	{
		isstop = false;
		walker = new GetTableThread();
		walker.start();
	}

	void closeButton_actionPerformed(ActionEvent e)
	{
		this.dispose();
	}

	/**
	 * The walk halts before its next request; rows already shown stay in the table.
	 */
	void stopButton_actionPerformed(ActionEvent e)
	{
		isstop = true;
	}

	void refreshButton_actionPerformed(ActionEvent e)
	{
		this.getRouteTable();
	}

}
