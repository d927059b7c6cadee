/*
 * Draws a front panel for one device and keeps its port lamps current by polling over the local
 * MCom proxy. Setup is run either by the three-argument constructor or by initPanel after
 * setDevice/setCommunity or setDeviceInfo. It fetches the device description and then the
 * interface rows, and only if a description arrives does it build the window: displayLogo picks
 * colours from the description, drawPorts lays out one PortLampStruct per kept interface, and a
 * PortQueryThread starts. That thread re-reads the interface rows and recolours the lamps once a
 * minute until dispose raises stopThread.
 */
package galmeren.client.device;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommonDevicePanel extends PluginInternalFrame {

	public static final String ifIndexOid = "1.3.6.1.2.1.2.2.1.1";
	public static final String ifDescrOid = "1.3.6.1.2.1.2.2.1.2";
	public static final String ifTypeOid = "1.3.6.1.2.1.2.2.1.3";
	public static final String ifSpeedOid = "1.3.6.1.2.1.2.2.1.5";
	public static final String ifPhysAddressOid = "1.3.6.1.2.1.2.2.1.6";
	public static final String ifAdminStatusOid = "1.3.6.1.2.1.2.2.1.7";
	public static final String ifOperStatusOid = "1.3.6.1.2.1.2.2.1.8";
	public static final String dot1dTpFdbPortOid = "1.3.6.1.2.1.17.4.3.1.2";
	public static final String dot1dTpFdbStatusOid= "1.3.6.1.2.1.17.4.3.1.3";
	/**设备描述的oid*/
	public static final String sysDescrOid = "1.3.6.1.2.1.1.1.0";

	/**
	 * Parallel lists refilled together by getPortInfo: position i in each holds the index, type,
	 * admin status and oper status strings of the same interface.
	 */
	public ArrayList ifIndex = new ArrayList();//index
	public ArrayList ifType = new ArrayList();//type
	public ArrayList ifAdminStatus = new ArrayList();//admin
	public ArrayList ifOperStatus = new ArrayList();//oper

	/**
	 * Set by dispose and checked by the poll thread at the top of each loop, so stopping can take
	 * up to one 60-second sleep.
	 */
	private volatile boolean stopThread = false;
	
	/**
	 * One PortLampStruct per drawn port, appended by drawPorts in ifIndex order; nothing here
	 * clears it.
	 */
	public ArrayList portList = new ArrayList();
	public String deviceIP=null;
	public String deviceType=null;
	/**
	 * Read community, sent to the monitor service under the "SnmpCommunityGet" key with every
	 * request.
	 */
	public String getString=null;
	public String setString=null;

	/**
	 * Filled by getDeviceInfo; its text decides the colours and is shown in the logo area.
	 */
	private String deviceDescription= null;

	private Color frontColor = Color.WHITE;
	
	private JPanel backPanel = new JPanel();
	private JTextArea logoLabel = new JTextArea();
	private JScrollPane scrollpane = new JScrollPane();

	/**
	 * Layout in pixels: the extra gap before each group of four ports, the vertical step between
	 * rows, the y of the first row, and the x where the port area begins to the right of the logo.
	 */
	private static final int PORT_SPAN = 50;
	private static final int PORT_ROW_SPAN = 70;
	private static final int PORT_TOP_MARGIN = 30;
	private static final int LOGO_WIDTH = 180;

	/**
	 * Substrings searched for in the lowercased description; each one has a background and text
	 * colour pair below.
	 */
	private static final String ID_DIGITAL_CHINA = "digitalchina";
	private static final String ID_CISCO = "cisco";
	private static final String ID_D_LINK = "d-link";
	private static final String ID_HUA_WEI = "quidway";
	private static final String ID_HORBOUR = "hammer";
	private static final String ID_STAR = "star";
	private static final String ID_3COM = "3com";

	private static final Color COLOR_DIGITAL_CHINA = Color.GRAY;
	private static final Color COLOR_DIGITAL_CHINA_FRONT = Color.WHITE;

	private static final Color COLOR_CISCO = new Color(0,153,153);
	private static final Color COLOR_CISCO_FRONT = Color.BLACK;

	private static final Color COLOR_D_LINK = Color.GRAY;
	private static final Color COLOR_D_LINK_FRONT = Color.WHITE;

	private static final Color COLOR_HUA_WEI = Color.GRAY;
	private static final Color COLOR_HUA_WEI_FRONT = Color.WHITE;

	private static final Color COLOR_HORBOUR = new Color(129,197,206);
	private static final Color COLOR_HORBOUR_FRONT = Color.BLACK;

	private static final Color COLOR_STAR = new Color(53,183,253);
	private static final Color COLOR_STAR_FRONT = Color.BLACK;

	private static final Color COLOR_3COM = new Color(194,194,192);
	private static final Color COLOR_3COM_FRONT = Color.BLACK;

	private static final Color COLOR_OTHER = new Color(243,243,243);
	private static final Color COLOR_OTHER_FRONT = Color.BLACK;


	private class PortQueryThread extends Thread{
		PortQueryThread(){
		}
		public void run(){
			// Each round polls first and recolours after; a poll whose remote call throws leaves
			// the lists untouched, so the lamps keep their last state.
			while(true){
				if(stopThread) break;
				getPortInfo();
				changePortStatus();
				// Waits one minute between polls; an interrupt only shortens the wait.
				try{Thread.sleep(60000);}catch(Exception e){}
			}
		}
	}

	public CommonDevicePanel() throws HeadlessException {
	}

	public CommonDevicePanel(String ip,String getCommunity,String setCommunity) throws HeadlessException {
		deviceIP = ip;
		getString=getCommunity;
		setString=setCommunity;

		try {
			// Without a description the panel is never laid out and no poll thread starts; the
			// failure is only printed.
			if(!this.getDeviceInfo()) return;
			this.getPortInfo();
			jbInit();

			PortQueryThread thread = new PortQueryThread();
			thread.start();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public boolean initPanel(){
		try {
			this.setTitle("端口监控 : "+deviceIP);
			// initPanel reports false both for a missing description and for any exception during
			// setup.
			if(!this.getDeviceInfo()) return false;
			this.getPortInfo();
			jbInit();

			PortQueryThread thread = new PortQueryThread();
			thread.start();
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public void setDevice(String IP,String deviceType){
		deviceIP=IP;
		this.deviceType = deviceType;
	}
	public void setCommunity(String get,String set){
		getString=get;
		setString=set;
	}
	//Component initialization
	private void jbInit() throws Exception {
		// Must come first, because it sets frontColor, which the logo text and every port label
		// read below.
		this.displayLogo();
		scrollpane.setBorder(BorderFactory.createEmptyBorder());
		backPanel.setLayout(null);

		logoLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		logoLabel.setForeground(frontColor);

		logoLabel.setEditable(false);
		logoLabel.setLineWrap(true);
		// The logo text fills a 180-pixel square; the ports start to its right at LOGO_WIDTH plus
		// at least one PORT_SPAN.
		logoLabel.setBounds(20,20,180,180);
		logoLabel.setBorder(null);
		logoLabel.setOpaque(false);

		backPanel.add(logoLabel,null);

		scrollpane.getViewport().add(backPanel, null);
		this.getContentPane().add(scrollpane,BorderLayout.CENTER);
		
		// Draws one lamp per interface kept by the earlier getPortInfo and also sets the window
		// size.
		this.drawPorts(ifIndex);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Dimension frameSize = getSize();
			if (frameSize.height > screenSize.height) frameSize.height =
			screenSize.height;
		this.setLocation(0, 150);
	}
	
	/**
	 * Here dispose only raises the flag that ends the poll thread's loop.
	 */
	public void dispose(){
		stopThread = true;
	}
	
	
	
	public void setDeviceInfo(String ip,String getCommunity,String setCommunity) {
		deviceIP = ip;
		getString=getCommunity;
		setString=setCommunity;
	}

	public void displayLogo() {
		// For a null or empty description only the text colour is set, and the background keeps
		// its default.
		if(deviceDescription==null||deviceDescription.equals("")){
			frontColor = COLOR_OTHER_FRONT;
		}
		else{
			// The tests run in this order and the first hit wins: "Cisco IOS" lowercases to
			// contain "cisco" and gets the teal background with black text, even if another name
			// also appears.
			if(deviceDescription.toLowerCase().indexOf(ID_CISCO)!=-1){
				setBackColor(COLOR_CISCO);
				frontColor = COLOR_CISCO_FRONT;
			}
			else if(deviceDescription.toLowerCase().indexOf(ID_HUA_WEI)!=-1){
				setBackColor(COLOR_HUA_WEI);
				frontColor = COLOR_HUA_WEI_FRONT;
			}
			else if(deviceDescription.toLowerCase().indexOf(ID_DIGITAL_CHINA)!=-1){
				setBackColor(COLOR_DIGITAL_CHINA);
				frontColor = COLOR_DIGITAL_CHINA_FRONT;
			}
			else if(deviceDescription.toLowerCase().indexOf(ID_D_LINK)!=-1){
				setBackColor(COLOR_D_LINK);
				frontColor = COLOR_D_LINK_FRONT;
			}
			else if(deviceDescription.toLowerCase().indexOf(ID_HORBOUR)!=-1){
				setBackColor(COLOR_HORBOUR);
				frontColor = COLOR_HORBOUR_FRONT;
			}
			else if(deviceDescription.toLowerCase().indexOf(ID_STAR)!=-1){
				setBackColor(COLOR_STAR);
				frontColor = COLOR_STAR_FRONT;
			}
			else if(deviceDescription.toLowerCase().indexOf(ID_3COM)!=-1){
				setBackColor(COLOR_3COM);
				frontColor = COLOR_3COM_FRONT;
			}
			else{
				frontColor = COLOR_OTHER_FRONT;
			}
		}
		logoLabel.setText(deviceDescription);
	}
	private boolean getPortInfo(){
		ArrayList infoArray=null;
		MComProxy client = null;
		try{
			client = MComProxyConnector.lookupMComProxy("Local");
			String name[]={"java.lang.String","java.util.Map"};
			Map environment=new HashMap();
			environment.put("SnmpCommunityGet", getString);
			Object value[]={deviceIP,environment};
			// Each element is a String array whose entries 0 to 3 are copied into the index, type,
			// admin and oper lists.
			infoArray=(ArrayList)client.invoke("InterfaceMonitor","getOperaStatus",value,name);
			Iterator iarrays = infoArray.iterator();
			// All four lists are cleared together, and only after the call has returned, so they
			// keep equal lengths.
			ifIndex.clear();
			this.ifType.clear();
			this.ifAdminStatus.clear();
			this.ifOperStatus.clear();
			while(iarrays.hasNext()){
				String[] array = (String[])iarrays.next();
				// A non-numeric type throws NumberFormatException, which is not caught here and
				// passes to the caller.
				int porttype = Integer.parseInt(array[1]);
				// Interfaces whose type is one of these five codes are left out, so the lamps
				// cover only the remaining interfaces.
				if(porttype==1||porttype==53||porttype==54||porttype==24||porttype==22) continue;
				ifIndex.add(array[0]);
				ifType.add(array[1]);
				ifAdminStatus.add(array[2]);
				ifOperStatus.add(array[3]);
			}
			client.close();
			return true;
		}
		catch(MComProxyException ex){
			System.out.println(ex.getMessage());
			return false;
		}
		catch(IOException ex){
			System.out.println(ex.getMessage());
			return false;
		}
		finally{
			// A poll that fails, or whose reply does not parse, closes its connection too.
			MComProxyConnector.close(client);
		}
	}
	private boolean getDeviceInfo(){
		ArrayList infoArray=null;
		MComProxy client = null;
		try{
			client = MComProxyConnector.lookupMComProxy("Local");
			String name[]={"java.lang.String","java.util.Map"};
			Map environment=new HashMap();
			environment.put("SnmpCommunityGet", getString);
			Object value[]={deviceIP,environment};
			deviceDescription = (String)client.invoke("InterfaceMonitor","getDeviceDescription",value,name);
			// A null description counts as failure; the client is then closed by the finally block
			// alone.
			if(deviceDescription == null) return false;
			client.close();
			return true;
		}
		catch(MComProxyException ex){
			System.out.println(ex.getMessage());
			return false;
		}
		catch(IOException ex){
			System.out.println(ex.getMessage());
			return false;
		}
		finally{
			// A poll that fails, or whose reply does not parse, closes its connection too.
			MComProxyConnector.close(client);
		}
	}
	private boolean changePortStatus(){
		for(int i=0;i<ifIndex.size()&&i<portList.size();i++){
			// portList entry i belongs to ifIndex entry i. An interface that appeared after the
			// ports were drawn has no lamp.
			PortLampStruct portst = (PortLampStruct)portList.get(i);
			// Admin status "2" takes precedence over the operational state: such a port is red
			// with status -1 even when oper is "1". Otherwise oper "1" gives green with the 100M
			// lamp and status 1, and anything else gives gray with status 0.
			if(((String)ifAdminStatus.get(i)).equals("2")){
				//端口被管理性关闭
				portst.setLampDefault();
				portst.setPortRed();
				portst.portStatus = -1;
			}else{
				if(((String)ifOperStatus.get(i)).equals("1")){
					//端口已连通
					portst.setLamp100M();
					portst.setPortGreen();
					portst.portStatus = 1;
				}else{
					//端口未连通
					portst.setLampDefault();
					portst.setPortGray();
					portst.portStatus = 0;
				}
			}
		}
		return true;
	}
	/**
	 * Linear search for the list position of an interface index string: with ifIndex
	 * ["1","2","5"], "5" gives 2, and a missing "7" gives 3, the list size.
	 */
	private int getPortIndexNum(String portnum){
		int portindex = 0;
		for(portindex=0;portindex<ifIndex.size();portindex++){
			if(((String)ifIndex.get(portindex)).equals(portnum)){
				break;
			}
		}
		return portindex;
	}
	/**
	 * Returns false for an empty list or for one whose values are all equal and not "2". Returns
	 * true if any value differs from the first or if all are "2", e.g. ["1","1"] false, ["1","3"]
	 * true, ["2","2"] true.
	 */
	private boolean judgeArrayValue(ArrayList array){
		if(array.size()<1) return false;
		String value = (String)array.get(0);
		for(int i=1;i<array.size();i++){
			if(!value.equals((String)array.get(i))){
				return true;
			}
		}
		if(value.equals("2")) return true;
		return false;
	}
	private void setBackColor(int R ,int G,int B){
		Color color = new Color(R,G,B);
		backPanel.setBackground(color);
		logoLabel.setBackground(color);
	}
	private void setBackColor(Color color){
		this.backPanel.setBackground(color);
		logoLabel.setBackground(color);
	}
	private void setFrameSize(int width,int height){
		// The panel keeps the full requested size so the scroll pane can reach every port, while
		// the window is capped at four fifths of the screen each way: on a 1280 by 1024 screen a
		// 780 by 280 request passes unchanged, but a width of 1400 would become 1024.
		backPanel.setPreferredSize(new Dimension(width,height));
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(width>dim.width*4/5) width = (dim.width)*4/5;
		if(height>dim.height*4/5) height = (dim.height)*4/5;
		this.setSize(width,height);
	}
	private boolean drawPorts(ArrayList textList){
		int portnum = textList.size();
		LabelPanel label100M;
		LabelPanel label10M;
		// With no interfaces the window gets the one-row size and nothing is drawn.
		if(portnum==0){
			this.setFrameSize(LOGO_WIDTH+600,150);
			return false;
		}
		if(portnum<=12){
			int span = 0;
			label100M = new LabelPanel();
			label100M.setLabelColor(this.frontColor);
			label100M.setBounds(LOGO_WIDTH-10,PORT_TOP_MARGIN-20,27,10);
			label100M.setLabelFont(new Font("Arial",Font.PLAIN,9));
			backPanel.add(label100M,null);
			label10M = new LabelPanel();
			label10M.setLabelColor(this.frontColor);
			label10M.setBounds(LOGO_WIDTH-8,PORT_TOP_MARGIN-10,25,10);
			label10M.setLabelFont(new Font("Arial",Font.PLAIN,9));
			backPanel.add(label10M,null);
			this.setFrameSize(LOGO_WIDTH+600,150);
			for(int i=0;i<portnum;i++){
				// span grows by 50 before ports 0, 4 and 8, splitting the row into groups of four:
				// port 0 sits at x 180+50 = 230, port 3 at 326, and port 4 at 180+100+128 = 408.
				if(i%4==0) span += PORT_SPAN;
				// The label shows the 1-based position, not the interface index, and the action
				// command holds the 0-based position.
				PortLampStruct port = new PortLampStruct(String.valueOf(i+1),this);
				port.setPortBounds(LOGO_WIDTH+span+i*32,PORT_TOP_MARGIN,12);
				port.setPortGray();
				port.setLampDefault();
				port.port.setActionCommand(String.valueOf(i));
				port.setLabelColor(this.frontColor);
				backPanel.add(port.port,null);
				backPanel.add(port.lamp10M,null);
				backPanel.add(port.lamp100M,null);
				backPanel.add(port.label,null);
				portList.add(port);
			}
		}
		if(portnum>12){
			// Rows of twelve, rounded up: 26 ports give 2 full rows plus 2, so 3 rows and a panel
			// height of 80*3+30+10 = 280.
			int rownum = portnum/12;
			if((portnum%12)!=0) rownum++;
			this.setFrameSize(LOGO_WIDTH+600,80*rownum+PORT_TOP_MARGIN+10);
			for(int row = 0;row<rownum;row++){
				int span = 0;
				label100M = new LabelPanel();
				label100M.setLabelColor(this.frontColor);
				// Each row repeats the two speed labels to the left of its ports, moved down by
				// PORT_ROW_SPAN per row.
				label100M.setBounds(LOGO_WIDTH-10,PORT_TOP_MARGIN+row*PORT_ROW_SPAN-20,27,10);
				label100M.setLabelFont(new Font("Arial",Font.PLAIN,9));
				backPanel.add(label100M,null);
				label10M = new LabelPanel();
				label10M.setLabelColor(this.frontColor);
				label10M.setBounds(LOGO_WIDTH-8,PORT_TOP_MARGIN+row*PORT_ROW_SPAN-10,25,10);
				label10M.setLabelFont(new Font("Arial",Font.PLAIN,9));
				backPanel.add(label10M,null);
				// i runs over this row's slice of the ports; the last row may hold fewer than
				// twelve.
				for(int i=row*12;(i<row*12+12)&&(i<portnum);i++){
					if((i-row*12)%4==0) span += PORT_SPAN;
					PortLampStruct port = new PortLampStruct(String.valueOf(i+1),this);
					port.setPortBounds(LOGO_WIDTH+span+(i-row*12)*32,PORT_TOP_MARGIN+row*PORT_ROW_SPAN,12);
					port.setPortGray();
					port.setLampDefault();
					port.port.setActionCommand(String.valueOf(i));
					port.setLabelColor(this.frontColor);
					backPanel.add(port.port,null);
					backPanel.add(port.lamp10M,null);
					backPanel.add(port.lamp100M,null);
					backPanel.add(port.label,null);
					portList.add(port);
				}
			}
			return true;
		}
		return true;
	}


	private ImageIcon getImageIcon(String iconname){
		// Resolves the name relative to this class's package through its class loader.
		return new ImageIcon(getClass().getResource(iconname));
	}

	void telnetButton_actionPerformed(ActionEvent e) {
	}
	void telnetButton_mouseEntered(MouseEvent e) {
		// Changes the cursor of the whole frame; the exit handler below restores the default.
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	void telnetButton_mouseExited(MouseEvent e) {
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

}
