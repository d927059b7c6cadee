/*
 * Shows a device's ARP table in a plugin window, filling it row by row from a background walk.
 * loadMPlugin and the refresh button both call getArpTable, which clears the stop flag and starts
 * a new GetTableThread. That thread asks the local MCom proxy's SnmpTableManager for four columns
 * at a time, feeds each reply's returned OIDs back as the next request, and hands each reply to
 * the event thread as one table row. The stop button raises isstop, and starting a new walk makes
 * any older walk quit at its next check. initEnvironment must run first, since the walk reads the
 * device address from the "IP" entry.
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

/**
 * 显示ARP表的插件类
 */
public class ArpTableFrame extends PluginInternalFrame implements PluginUI{
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	ArpDataModel model = new ArpDataModel();
	JTable routeTable = new JTable(model);
	JPanel jPanel2 = new JPanel();
	JButton refreshButton = new JButton();
	JButton closeButton = new JButton();
	/**
	 * Copy of the map given to initEnvironment; its "IP" entry names the device, and the whole map
	 * is also passed to every remote call.
	 */
	private HashMap environment= new HashMap();
	/**
	 * Raised by the stop button and read by the walk before each request; getArpTable clears it,
	 * so a refresh after a stop walks again.
	 */
	private volatile boolean isstop = false;
	// The walk whose rows the table shows. A refresh starts a new one, and the older one stops.
	private volatile GetTableThread walker = null;
	JButton stopButton = new JButton();

	public ArpTableFrame() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setSize(600,450);
		this.setTitle("ARP表");
		jPanel1.setLayout(borderLayout1);
		jPanel2.setPreferredSize(new Dimension(120, 10));
		jPanel2.setLayout(null);
		refreshButton.setBounds(new Rectangle(18, 28, 83, 28));
		refreshButton.setMnemonic('R');
		refreshButton.setText("刷新(R)");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshButton_actionPerformed(e);
			}
		});
		closeButton.setBounds(new Rectangle(17, 115, 83, 28));
		closeButton.setMnemonic('C');
		closeButton.setText("关闭(C)");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeButton_actionPerformed(e);
			}
		});
		stopButton.setText("停止(S)");
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopButton_actionPerformed(e);
			}
		});
		stopButton.setMnemonic('S');
		stopButton.setBounds(new Rectangle(17, 72, 83, 28));
		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jPanel1.add(jPanel2, BorderLayout.EAST);
		jPanel2.add(refreshButton, null);
		jPanel2.add(closeButton, null);
		jPanel2.add(stopButton, null);
		jScrollPane1.getViewport().add(routeTable, null);
	}
	private class GetTableThread extends Thread{
		GetTableThread(){
		}
		private void getTable(){
			//先将原有数据清空
			// The list is changed on the event thread, where the table reads it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.tableList.clear();
					model.fireTableDataChanged();
				}
			});
			// Prefix of the four requested columns; the first request asks for prefix+1 through
			// prefix+4.
			String tableoid = "1.3.6.1.2.1.4.22.1.";
			try {
				MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
				ArrayList oids = new ArrayList();
				for(int i=1;i<=4;i++){
					oids.add(tableoid+i);
				}
				boolean isend = false;
				// Checked only before each request, so a stop or a newer walk takes effect after
				// the current remote call returns.
				while(!isstop && walker == this){
					// Parameter type names, in order, matching the three values on the next line,
					// so the proxy can select the remote method.
					String name[] = {"java.lang.String","java.util.HashMap","java.util.ArrayList"};
					Object value[] = {environment.get("IP"),environment,oids};
					ArrayList re = (ArrayList)proxy.invoke("SnmpTableManager","getSnmpTableData",value,name);
					//只可能有三种情况，oid错误，网络超时，数据未取完
					if(re.size()!=4){
						//出现了oid出错的情况
						break;
					}
					// Element 0 of each reply entry becomes the next request OID for its column,
					// so each round asks for the entries after the row just returned.
					oids.clear();
					for(int i=0;i<4;i++){
						String[] revalue = (String[])re.get(i);
						//判断是否到了表的末尾
						if(i==0){
							// Once the first column is used up, the next OID returned lies outside
							// prefix+"1", so indexOf gives -1 and the walk ends without adding
							// that reply as a row.
							if(revalue[0].indexOf(tableoid+"1")==-1){
								isend = true;
								break;
							}
						}
						oids.add(revalue[0]);
					}
					if(isend)break;
					// Final copy so the Runnable can capture the reply; the whole four-entry list
					// becomes one table row.
					final ArrayList row = re;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// A row of a walk that a refresh has replaced is dropped.
							if (walker == GetTableThread.this) {
								model.tableList.add(row);
								model.fireTableDataChanged();
							}
						}
					});
				}
				// Reached after the loop ends by stop, by replacement, by a reply of the wrong
				// size or at the end of the table.
				proxy.close();
			}
			catch (MComProxyException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

		}
		public void run(){
			getTable();
		}
	}
	public void initEnvironment(Map environment) {
		this.environment.putAll(environment);
	}

	public void loadMPlugin() {
		this.getArpTable();
	}

	public void unloadMPlugin() {
	};

	public void getArpTable(){
		isstop = false;
		// walker is assigned before start so the new thread passes its own walker == this check,
		// while any older walk still running fails that check and stops.
		walker = new GetTableThread();
		walker.start();
	}

	/**
	 * 关闭该窗体
	 * @param e ActionEvent
	 */
	void closeButton_actionPerformed(ActionEvent e) {
		this.dispose();
	}

	/**
	 * 停止获取ARP表
	 * @param e ActionEvent
	 */
	void stopButton_actionPerformed(ActionEvent e) {
		isstop = true;
	}
	void refreshButton_actionPerformed(ActionEvent e) {
		this.getArpTable();
	}
}
