/*
 * Draws a network map of links and devices, held by an MObjectDataManager, into an offscreen
 * image, and lets the user select, drag, connect and open nodes with the mouse. The panel is an
 * Observer: update stores the manager, grows the preferred size to cover every device position and
 * repaints, and paintComponent then draws links before devices through the shared nodeIconMap,
 * scaled by zoomSize. Mouse handlers turn screen points into model points by multiplying by
 * 100/zoomSize, hit-test through deviceManage.getMObject, mark nodes through their "Modified"
 * value and, under the crosshair cursor, create Ethernet links. A popup menu built once is
 * extended per node with module submenus and acts on selectedDevice. Until update has run,
 * deviceManage is null and presses, moves and painting skip the model.
 */
package galmeren.client.network;

import galmeren.client.device.CommonDevicePanel;
import galmeren.client.flow.FlowConfigFrame;
import galmeren.client.flow.PerformanceConfigFrame;
import galmeren.client.flow.ServiceConfigFrame;
import galmeren.client.syslog.SyslogSearchFrame;
import galmeren.client.tool.MibBrowserFrame;
import galmeren.client.ui.MViewPane;
import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginInternalFrame;
import galmeren.client.ui.PluginUI;
import galmeren.common.MConstants;
import galmeren.common.MGlobal;
import galmeren.common.MObject;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

public class TopologyPanel extends JPanel implements Observer
{
	
	/**
	 * Size caps checked only when a mouse release would grow the panel.
	 */
	public static int 				MAX_WIDTH = 4000;
	public static int 				MAX_HEIGHT = 3000;
	/**
	 * Shared by every panel and keyed by type string; filled once by the first constructor and
	 * also handed to getMObject for hit testing.
	 */
	public static Map 				nodeIconMap = new HashMap();
	
	/**
	 * Set only by update, so it is null until the first notification, and the handlers that check
	 * it return early before then.
	 */
	private MObjectDataManager deviceManage = null;
	private Image offscreen;
	private Graphics2D offgraphics;
	/**
	 * Node that popup actions, double-clicks and drags act on; listeners read it when they fire,
	 * not when the menu is built.
	 */
	private MObject selectedDevice = null;
	/**
	 * Start node of a link being drawn in crosshair mode; cleared on every release in that mode.
	 */
	private MObject linkDevice = null;
    /**
     * Percent scale, with 100 as actual size; a screen x of 120 at zoom 50 maps to model x 240
     * (120 * 100 / 50).
     */
    private int zoomSize = 100;
    /**
     * sPoint and ePoint are rubber-band corners in screen pixels, and ePoint.x of -1 means no box.
     * After a box finishes, sPoint holds the scroll target in model units. linkPoint is the mouse
     * end of the link preview line.
     */
    private Point sPoint = new Point();
    private Point ePoint = new Point();
    private Point linkPoint = new Point();

    private TopologyFrame parent = null;
	/**
	 * Set when a rubber-band zoom ends so the next paint scrolls to sPoint and then clears it.
	 */
	private boolean isScroll = false;
    
    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem devDesItem = new JMenuItem( "属性..." );
    private JMenuItem devPanItem = new JMenuItem( "设备面板..." );
    private JMenuItem perfItem = new JMenuItem( "系统性能监控..." );
    private JMenuItem collectItem = new JMenuItem( "接口流量监控..." );
    private JMenuItem applicationItem = new JMenuItem( "应用服务监控..." );
    private JMenuItem eventItem = new JMenuItem( "事件..." );
    private JMenuItem syslogItem = new JMenuItem( "日志..." );
    private JMenuItem devDelItem = new JMenuItem( "删除" );
    private JMenuItem mibItem = new JMenuItem( "MIB浏览器" );
    private JMenuItem webItem = new JMenuItem( "Web管理" );
    private JMenuItem telnetItem = new JMenuItem( "Telnet" );
    private JMenuItem pingItem = new JMenuItem( "Ping" );
    private JMenuItem tracertItem = new JMenuItem( "Trace route" );
    /**
     * menuList keeps the per-node module submenus so the next popup can remove them; funcMap
     * resolves a submenu item's action command (a function Name) to its function map.
     */
    private ArrayList menuList = new ArrayList();
    private HashMap funcMap = new HashMap();

	/**
	 * Read through the synchronized getOffScreenSize and written inside a block locked on this
	 * object.
	 */
	private Dimension offscreensize = new Dimension();
	private Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * W and H are both the icon cell added to positions when growing the panel and the numerator
	 * in every zoom conversion.
	 */
	private final int W = 100;
	private final int H = 100;
	
	public TopologyPanel( TopologyFrame parent ) 
	{
		// Only the first panel fills the static map: submap icons, then device icons, then link
		// icons, so a later group with the same Type replaces an earlier entry.
		if( nodeIconMap.size() == 0 ) {
			Map submap = (Map)MGlobal.get( "submaptype" );
			Iterator iSubs = submap.values().iterator();
			while( iSubs.hasNext() ) {
				Map subType = (Map)iSubs.next();
				GenIcon devIcon = new SubmapIcon( (String)subType.get( "IconName" ) ); 
				nodeIconMap.put( (String)subType.get( "Type" ), devIcon );
			}
			
			Map devmap = (Map)MGlobal.get( "devicetype" );
			Iterator iDevs = devmap.values().iterator();
			while( iDevs.hasNext() ) {
				Map devType = (Map)iDevs.next();
				GenIcon devIcon = new DeviceIcon( (String)devType.get( "IconName" ) ); 
				nodeIconMap.put( (String)devType.get( "Type" ), devIcon );
			}

			Map linkmap = (Map)MGlobal.get( "linktype" );
			Iterator iLinks = linkmap.values().iterator();
			while( iLinks.hasNext() ) {
				Map linkType = (Map)iLinks.next();
				LinkIcon linkIcon = new LinkIcon(); 
				nodeIconMap.put( (String)linkType.get( "Type" ), linkIcon );
			}
		}

		this.parent = parent;
		addPopupMenu();
		// -1 marks both corners as unset, so no rubber-band box is drawn.
		ePoint.x = -1;
		sPoint.x = -1;

        setBackground( Color.white);
		// The panel starts at screen size; update and mouseReleased only enlarge it from there.
		setPreferredSize( screenSize );
		offscreensize.setSize( screenSize );

        addMouseListener(new NetPaneMouseListener());
		addMouseMotionListener(new NetPaneMouseMotionListener());
	}

    public synchronized Dimension getOffScreenSize()
	{
		return offscreensize;
	}

    /**
     * Wires the fixed items once. Each handler except delete returns when nothing is selected, and
     * delete passes straight to parent.deleteMObject. Per-node module submenus are appended after
     * the last separator by addDevicePopMenu.
     */
    public void addPopupMenu()
    {
        ActionListener alDep = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jDevDescrib_actionPerformed(e);
            }
        };
        
        ActionListener alPane = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	popNodePanel( selectedDevice );
            }
        };
        
        ActionListener alPerformance = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	PerformanceConfigFrame config = new PerformanceConfigFrame( selectedDevice );
            	MWorkspace.getMWorkspace().addInternalFrame( config );
            }
        };
        
        ActionListener alCollect = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	FlowConfigFrame config = new FlowConfigFrame( selectedDevice );
            	MWorkspace.getMWorkspace().addInternalFrame( config );
            }
        };
        
        ActionListener alApplication = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	ServiceConfigFrame config = new ServiceConfigFrame( selectedDevice );
            	MWorkspace.getMWorkspace().addInternalFrame( config );
            }
        };
        
        ActionListener alEvent = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	AlertConsoleFrame frame = new AlertConsoleFrame();
            	// The console is added to the workspace before its filter is set to the selected
            	// node; the syslog handler below uses the same order.
            	MWorkspace.getMWorkspace().addInternalFrame( frame, true );
            	frame.setFilterMObject( selectedDevice );
            }
        };
        
        ActionListener alSyslog = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	SyslogSearchFrame frame = new SyslogSearchFrame();
            	MWorkspace.getMWorkspace().addInternalFrame( frame, true );
            	frame.setFilterMObject( selectedDevice );
            }
        };
        
        ActionListener alDelete = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	parent.deleteMObject();
            }
        };
        
        ActionListener alWeb = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	// Web, Telnet, Ping and Trace route build a command string from the node's IP and
            	// hand it to MGlobal.loadExtension with type "Web" or "CLI".
            	MGlobal.loadExtension( "Web", "http://" + selectedDevice.get( "IP" ), selectedDevice );
            }
        };
        
        ActionListener alMib = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	MibBrowserFrame frame = new MibBrowserFrame();
				frame.setDeviceIP( (String)selectedDevice.get( "IP" ) );
				frame.setTitle( "MIB浏览器 - " + selectedDevice.get( "Name" ) );
				MWorkspace.getMWorkspace().addInternalFrame( frame );
            }
        };
        
        ActionListener alTelnet = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	MGlobal.loadExtension( "CLI", "telnet " + selectedDevice.get( "IP" ), selectedDevice );
            }
        };
        
        ActionListener alPing = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	MGlobal.loadExtension( "CLI", "ping " + selectedDevice.get( "IP" ), selectedDevice );
            }
        };
        
        ActionListener alTracert = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if( selectedDevice == null ) return;
            	MGlobal.loadExtension( "CLI", "tracert " + selectedDevice.get( "IP" ), selectedDevice );
            }
        };
        
        devDesItem.addActionListener( alDep );
        devPanItem.addActionListener( alPane );
        perfItem.addActionListener( alPerformance );
        collectItem.addActionListener( alCollect );
        applicationItem.addActionListener( alApplication );
        eventItem.addActionListener( alEvent );
        syslogItem.addActionListener( alSyslog );
        devDelItem.addActionListener( alDelete );
        mibItem.addActionListener( alMib );
        telnetItem.addActionListener( alTelnet );
        webItem.addActionListener( alWeb );
        pingItem.addActionListener( alPing );
        tracertItem.addActionListener( alTracert );
        
        popup.add( devDesItem );
        popup.addSeparator();
        popup.add( devDelItem );
        popup.addSeparator();
        popup.add( mibItem );
        popup.add( webItem );
        popup.add( telnetItem );
        popup.add( pingItem );
        popup.add( tracertItem );
        popup.addSeparator();
        popup.add( devPanItem );
        popup.add( perfItem );
        popup.add( collectItem );
        popup.add( applicationItem );
        popup.addSeparator();
        popup.add( eventItem );
        popup.add( syslogItem );
        popup.addSeparator();
    }
    
    /**
     * Looks up the node's type in the "devicetype" map and returns quietly if the map, the type or
     * its "modules" list is missing. Each module becomes a JMenu titled by its Description, and
     * each function in its "module" list becomes an item whose action command is the function
     * Name. The listener resolves that Name through funcMap at click time, so two functions
     * sharing a Name both run the one stored last.
     */
    private void addDevicePopMenu( MObject device )
    {
        Map devicetypes = (Map)MGlobal.get( "devicetype" );
    	if( devicetypes == null ) return;
    	Map devicetype = (Map)devicetypes.get( device.get( "Type" ) );
    	if( devicetype == null ) return;
    	List modules = (List)devicetype.get( "modules" );
    	if( modules == null ) return;
    	
    	Iterator iModules = modules.iterator();
    	while( iModules.hasNext() ) {
    		Map module = (Map)iModules.next();
            JMenu mMenu = new JMenu( (String)module.get( "Description" ) );
            popup.add( mMenu );
            // Recorded so showNodePopMenu can remove it before building the next node's menu.
            menuList.add( mMenu );
            Iterator ifuncs = ((List)module.get( "module" )).iterator();
            while( ifuncs.hasNext() ) {
            	Map func = (Map)ifuncs.next();
            	JMenuItem submenuitem = new JMenuItem((String)func.get( "Description" ));
            	funcMap.put( (String)func.get( "Name" ), func );
            	ActionListener alFunc = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    	loadFunction( (Map)funcMap.get( e.getActionCommand() ), selectedDevice );
                    }
                };
            	submenuitem.setActionCommand( (String)func.get( "Name" ) );
            	submenuitem.addActionListener( alFunc );
            	mMenu.add( submenuitem );
            }
    	}
    }

    public void loadFunction( Map func, MObject device )
    {
    	String loadType = (String)func.get( "LoadType" );
    	if( loadType == null ) return;
    	String loadstr = (String)func.get( "LoadString" );
    	if( device != null ) loadstr = loadstr.replaceAll( "%IP%", (String)device.get( "IP" ));

		// A "Plugin" load names a class for the workspace plugin class loader. initEnvironment
		// runs before the frame is added and loadMPlugin runs after it; any failure is only
		// printed.
		if( loadType.equals( "Plugin" ) ){ // Plugin
            try {
            	PluginUI plugin = (PluginUI)MWorkspace.getMWorkspace().getPluginClassLoader().loadObject( loadstr );
				plugin.initEnvironment( device );
				if( ( plugin instanceof PluginInternalFrame ) ) {
					MWorkspace.getMWorkspace().addInternalFrame( (PluginInternalFrame)plugin, true );
				}
				plugin.loadMPlugin();
    		} catch( Exception ext ) {
                ext.printStackTrace();
            }
		} else {
			// Every other LoadType is passed with the substituted string to MGlobal.loadExtension.
			MGlobal.loadExtension( loadType, loadstr, device );
		}
    }
    
	/**
	 * Removes the previous node's submenus and clears funcMap before adding the current node's, so
	 * entries do not pile up across popups. Device nodes enable every fixed item. Submap and Link
	 * nodes disable all but Properties and Delete. Any other category keeps the enable states left
	 * by the last popup.
	 */
	private void showNodePopMenu( MouseEvent e )
	{
		if( selectedDevice == null ) return;
		Iterator imenus = menuList.iterator();
		while( imenus.hasNext() ) {
			JMenuItem selmenu = (JMenuItem)imenus.next();
			popup.remove( selmenu );
		}
		menuList.clear();
		funcMap.clear();
		
		String category = (String)selectedDevice.get( "Category" );
		if( category.equals( "Device" ) ) {
			addDevicePopMenu( selectedDevice );

			mibItem.setEnabled( true );
			webItem.setEnabled( true );
			telnetItem.setEnabled( true );
			pingItem.setEnabled( true );
			tracertItem.setEnabled( true );
			perfItem.setEnabled( true );
			collectItem.setEnabled( true );
			devPanItem.setEnabled( true );
			applicationItem.setEnabled( true );
			eventItem.setEnabled( true );
			syslogItem.setEnabled( true );
		} else if( category.equals( "Submap" ) ) {
			mibItem.setEnabled( false );
			webItem.setEnabled( false );
			telnetItem.setEnabled( false );
			pingItem.setEnabled( false );
			tracertItem.setEnabled( false );
			devPanItem.setEnabled( false );
			perfItem.setEnabled( false );
            collectItem.setEnabled( false );
            applicationItem.setEnabled( false );
            eventItem.setEnabled( false );
			syslogItem.setEnabled( false );
		} else if( category.equals( "Link" ) ) {
			mibItem.setEnabled( false );
			webItem.setEnabled( false );
			telnetItem.setEnabled( false );
			pingItem.setEnabled( false );
			tracertItem.setEnabled( false );
			devPanItem.setEnabled( false );
			perfItem.setEnabled( false );
            collectItem.setEnabled( false );
			applicationItem.setEnabled( false );
            eventItem.setEnabled( false );
			syslogItem.setEnabled( false );
		}
		popup.show( e.getComponent(), e.getX(), e.getY() );
	}
    
	/**
	 * Matches by ID against the manager's device list, so selectedDevice becomes the manager's own
	 * instance rather than mob. The match gets Modified 101 and every other device 102, and
	 * selectedDevice is unchanged when nothing matches.
	 */
	public void setSelectedDevice( MObject mob )
	{
		Iterator iNodes = deviceManage.getMObjectList( "Device" ).iterator();
		while( iNodes.hasNext() ) {
			MObject info = (MObject)iNodes.next();
			if( info.get( "ID" ).equals( mob.get( "ID" ) ) ) {
				info.set( "Modified", new Integer( 101 ) );
				selectedDevice = info;
			} else {
				info.set( "Modified", new Integer( 102 ) );
			}
		}
	}
	
	/**
	 * Handler for the Properties item; popDevDescribDialog ignores a null selection.
	 */
	public void jDevDescrib_actionPerformed(ActionEvent e)
    {
    	popDevDescribDialog( selectedDevice );
    }
	
	/**
	 * A submap opens through the parent frame under a wait cursor. A device whose type is missing
	 * from the "devicetype" map does nothing. A device with nonzero Status and a type starting
	 * with one of the listed prefixes gets the SNMP panel; for example "Device.Router.X" with
	 * Status 1 opens the panel and with Status 0 opens the properties dialog.
	 */
	private void popNodePanel( MObject dev )
	{
		if( "Submap".equals( dev.get( "Category" ) ) ) {
			setCursor( new Cursor( Cursor.WAIT_CURSOR ));
			parent.openSubmap( dev );
			setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			return;
		}
		
		Map nodetype = (Map)((Map)MGlobal.get( "devicetype" )).get( dev.get( "Type" ));
		if( nodetype == null ) return;
		
		String type = (String)dev.get( "Type" );
		
		if( ((Integer)dev.get( "Status" )).intValue() != 0 
				&& ( type.startsWith( "Device.Switch" ) || type.startsWith( "Device.L3Switch" )
					|| type.startsWith( "Device.Router" ) || type.startsWith( "Device.Firewall" ) 
					|| type.startsWith( "Device.SnmpDevice" ) ) ) {
			setCursor( new Cursor( Cursor.WAIT_CURSOR ));
			popCommonPanel( dev );
			setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
		} else {
			popDevDescribDialog( dev );
		}
	}
	
	/**
	 * The panel takes the node's IP, type and both SNMP communities. If initPanel fails, an error
	 * dialog is shown instead and the panel is not added.
	 */
	private void popCommonPanel( MObject dev )
	{
		CommonDevicePanel devpanel = new CommonDevicePanel();
		devpanel.setDevice( (String)dev.get( "IP" ), (String)dev.get( "Type" ) );
		devpanel.setCommunity( (String)dev.get( "SnmpCommunityGet" ), (String)dev.get( "SnmpCommunitySet" ) );
    	if( !devpanel.initPanel() ) {
			JOptionPane.showMessageDialog( MWorkspace.getMWorkspace(), 
					"无法访问设备，请确认设备的SNMP服务是否启动！", "提示信息", JOptionPane.ERROR_MESSAGE );
		} else {
			MWorkspace.getMWorkspace().addInternalFrame( devpanel );
		}
	}
	
	/**
	 * Chooses the dialog by Category. Only the submap dialog is followed up: after setVisible
	 * returns and isOK is true, the edited submap goes to deviceManage.notifyObservers as an
	 * "Update" action. Device and Link dialogs get no follow-up here.
	 */
	private void popDevDescribDialog( MObject dev )
	{
		if( dev == null ) return;
		String category = (String)dev.get( "Category" );
		if( category.equals( "Submap" ) ) {
			SubmapDescrib subDescrib = new SubmapDescrib( MWorkspace.getMWorkspace() );
			subDescrib.setSubmap( deviceManage.getMObjectList( category ), dev );
            subDescrib.setVisible( true );
            if( subDescrib.isOK() ) {
            	MObjectAction mobac = new MObjectAction();
				mobac.action = "Update";
				mobac.mobject = subDescrib.getSubmap();
				deviceManage.notifyObservers( mobac );
			}
		} else if( category.equals( "Device" ) ) {
			DevDescrib devDescrib = new DevDescrib( MWorkspace.getMWorkspace() );
			devDescrib.setNode( (Long)deviceManage.getSubmap().get( "ID" ), deviceManage.getMObjectList( category ), dev );
			devDescrib.setVisible( true );
		} else if( category.equals( "Link" ) ) {
			LinkDescrib linkDes = new LinkDescrib( MWorkspace.getMWorkspace() );
			linkDes.setLink( deviceManage.getMObjectList( category ), dev );
			linkDes.setVisible( true );
		}
	}

	/**
	 * The crosshair cursor itself is the link-mode flag that paint and the mouse handlers test;
	 * the motion listener leaves it alone while it is set.
	 */
	public void setAddLinkStatus()
	{
		setCursor( new Cursor( Cursor.CROSSHAIR_CURSOR ));
	}
	
	/**
	 * Changes only the drawing scale and repaints; the preferred size stays as it was.
	 */
	public void setZoomSize( int zoomSize )
	{
		this.zoomSize = zoomSize;
		repaint();
	}

	public int getZoomSize()
	{
		return zoomSize;
	}

	// Observer
	public void update(Observable o, Object arg)
	{
		// Expects the observable to be the data manager; each notification replaces the stored
		// manager with it.
		deviceManage = (MObjectDataManager)o;

		int maxwidth = screenSize.width;
		int maxheight = screenSize.height;
		Iterator iNodes = null;
		if( deviceManage != null ) {
			iNodes = deviceManage.getMObjectList( "Device" ).iterator();
			while( iNodes.hasNext() ) {
				MObject info = (MObject)iNodes.next();
				int xpos = ((Integer)info.get( "XPos" )).intValue();
				// The panel only grows past the screen size. A device beyond the current maximum
				// extends it to its position plus one icon cell, so XPos 1300 on a 1280-wide
				// screen gives 1400. MAX_WIDTH and MAX_HEIGHT are not applied here.
				if( xpos > maxwidth ) maxwidth = xpos + W;
				int ypos = ((Integer)info.get( "YPos" )).intValue();
				if( ypos > maxheight ) maxheight = ypos + H;
			}
		}

		// An unchanged size only needs a repaint; a new size also needs updateUI so an enclosing
		// scroll pane picks it up.
		if( maxwidth == getPreferredSize().width && maxheight == getPreferredSize().height ) {
			repaint();
		} else {
			setPreferredSize( new Dimension( maxwidth, maxheight ) );
			updateUI();
		}
	}

	protected void paintComponent( Graphics g )
	{
		super.paintComponent( g );

        // The buffer is recreated only when it is missing or the panel size changed; the old
        // graphics is disposed first.
        if( offscreen == null ||
        	(getSize().width != offscreensize.width) ||
        	(getSize().height != offscreensize.height) )
        {
        	synchronized( offscreensize) {
        		offscreensize.width = getSize().width;
        		offscreensize.height = getSize().height;
        	}

        	if( offgraphics != null ) {
        		offgraphics.dispose();
        	}
            
        	offscreen = createImage( offscreensize.width, offscreensize.height);
        }

    	// A fresh graphics is taken on every paint and disposed after the blit below.
    	offgraphics = (Graphics2D)offscreen.getGraphics();
        offgraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	offgraphics.setFont( new Font( "offgraphics", Font.PLAIN, 9 ) );

    	offgraphics.setColor( Color.white );
		offgraphics.fillRect( 0, 0, offscreensize.width, offscreensize.height );
		
		Iterator iNodes = null;
		if( deviceManage != null ) {
			// Links are drawn before devices so device icons sit on top of link lines.
			iNodes = deviceManage.getMObjectList( "Link" ).iterator();
			while( iNodes.hasNext() ) {
				MObject info = (MObject)iNodes.next();
				GenIcon icon = (GenIcon)nodeIconMap.get( info.get( "Type" ) );
				if( icon != null  ) {
					// Icons are shared through the static map, so each one is rescaled to this
					// panel's zoom immediately before drawing.
					icon.changeSize( zoomSize );
					icon.draw( offgraphics, info );
				}
			}
		}

		if( deviceManage != null ) {
			iNodes = deviceManage.getMObjectList( "Device" ).iterator();
			while( iNodes.hasNext() ) {
				MObject info = (MObject)iNodes.next();
				GenIcon icon = (GenIcon)nodeIconMap.get( info.get( "Type" ) );
				if( icon != null ) {
					icon.changeSize( zoomSize );
					icon.draw( offgraphics, info );
				}
			}
		}
		
		// The link preview runs from the start node's stored XPos/YPos to the current mouse point.
		if( getCursor().getType() == Cursor.CROSSHAIR_CURSOR ) {
			if( linkDevice != null ) {
				offgraphics.setColor( Color.green );
				offgraphics.drawLine( 
					((Integer)linkDevice.get( "XPos" )).intValue(), ((Integer)linkDevice.get( "YPos" )).intValue(), 
					linkPoint.x, linkPoint.y );
			}
		}
		
		// The rubber-band box exists only while zoomed and only once a drag has set ePoint; it is
		// normalized so any drag direction gives a positive width and height.
		if( zoomSize != 100 && ePoint.x != -1 ) {
			offgraphics.setColor( Color.black );
			int w = Math.abs( ePoint.x - sPoint.x );
			int h =  Math.abs( ePoint.y - sPoint.y );
			offgraphics.drawRect( Math.min( sPoint.x, ePoint.x ), Math.min( sPoint.y, ePoint.y ), w, h );
		}

		g.drawImage( offscreen, 0, 0, null );
		offgraphics.dispose();
		// Scrolls so the model point saved from the finished box becomes the top-left of the view,
		// once, now that the panel is back at 100%.
		if( isScroll ) {
			Rectangle rect = new Rectangle( sPoint.x, sPoint.y, offscreensize.width - sPoint.x, offscreensize.height - sPoint.y );
	        scrollRectToVisible( rect );
			isScroll = false;
		}

		((TopologyView)MViewPane.getTopologyView()).repaint();
	}

	/**
	 * The arguments are used as the x and y of a rectangle the size of the visible area, so the
	 * view scrolls to put that point at its top-left where possible.
	 */
	public synchronized void scrollTopologyView( int spoint, int epoint )
	{
		Rectangle rect = new Rectangle( spoint, epoint, getVisibleRect().width, getVisibleRect().height );
        scrollRectToVisible( rect );
	}
	
	// Listener
    class NetPaneMouseListener extends MouseInputAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
        }

        /**
         * A second click opens the node chosen by the first press of the pair, and third or later
         * clicks are ignored. A single press resets Modified to 102 on every device and link, then
         * hit-tests in model units, where zoom 200 and a click at (300,100) test (150,50).
         */
        public void mousePressed(MouseEvent e)
        {
        	if( e.getClickCount() == 2 ) {
        		if( selectedDevice == null ) return;
        		popNodePanel( selectedDevice );
        		return;
        	} else if( e.getClickCount() > 2 ) {
        		return;
        	}

        	if( deviceManage == null ) return;
        	Iterator idevs = deviceManage.getMObjectList( "Device" ).iterator();
    		while( idevs.hasNext() ) {
    			((MObject)idevs.next()).set( "Modified", new Integer( 102 ) );
    		}
    		idevs = deviceManage.getMObjectList( "Link" ).iterator();
    		while( idevs.hasNext() ) {
    			((MObject)idevs.next()).set( "Modified", new Integer( 102 ) );
    		}

			// Makes this listener's mouseDragged receive motion for the rest of the press;
			// mouseReleased removes it.
			addMouseMotionListener( this );
			MObject device = deviceManage.getMObject( 
					e.getX() * W / zoomSize, e.getY() * H / zoomSize, nodeIconMap, zoomSize );
			if( device != null ) {
				// In link mode a press on a device or submap picks the link's start, a press on a
				// link does nothing, and a press on empty space leaves link mode.
				if( getCursor().getType() == Cursor.CROSSHAIR_CURSOR ) {
					if( !device.get( "Category" ).equals( "Link" ) ) {
						linkDevice = device;
					}
					return;
				} else {
					device.set( "Modified", new Integer( 101 ) );
					selectedDevice = device;
				}
			} else {
				if( getCursor().getType() == Cursor.CROSSHAIR_CURSOR ) {
					setCursor( new Cursor( Cursor.DEFAULT_CURSOR));
					selectedDevice = null;
					return;
				}
				
				// An empty press while zoomed starts a new rubber-band box at the press point.
				if( zoomSize != 100 ) {
					sPoint.x = e.getX();
					sPoint.y = e.getY();
					ePoint.x = -1;
					ePoint.y = -1;
				}
				selectedDevice = null;
			}
			repaint();
			e.consume();
			
			// The popup is offered on both press and release because the popup trigger arrives on
			// press on some platforms and on release on others.
			if( selectedDevice != null ) {
				if( e.isPopupTrigger() ) {
					showNodePopMenu( e );
				}
			}
			setNodeToolTip( selectedDevice );
        }

        /**
         * In link mode, releasing on a node other than the start, when the two are not already
         * linked, adds a "Link.Ethernet" link in the current submap with both objects, both IDs,
         * ports 0 and Status 1. Link mode ends on every release either way.
         */
        public void mouseReleased(MouseEvent e)
        {
			removeMouseMotionListener( this );

			if( getCursor().getType() == Cursor.CROSSHAIR_CURSOR ) {
				MObject device = deviceManage.getMObject( 
						e.getX() * W / zoomSize, e.getY() * H / zoomSize, nodeIconMap, zoomSize );
				if( device != null && linkDevice != null ) {
					if( device != linkDevice && !device.get( "Category" ).equals( "Link" ) ) {
						if( !deviceManage.isExistLink( linkDevice, device ) ) {
							MObject locallink = new MObject();
							locallink.set( "Category", "Link" );
							locallink.set( "Type", "Link.Ethernet" );
							locallink.set( "ParentID", (Long)deviceManage.getSubmap().get( "ID" ) );
							locallink.set( "Name", linkDevice.get( "Name" ) + "-" + device.get( "Name" ) );
							locallink.set( "Description", "Ethernet Link" );
							locallink.set( "StartPort", new Integer( 0 ) );
							locallink.set( "EndPort", new Integer( 0 ) );
							locallink.set( "StartMObject", linkDevice );
							locallink.set( "EndMObject", device );
							locallink.set( "StartMObjectID", linkDevice.get( "ID" ) );
							locallink.set( "EndMObjectID", device.get( "ID" ) );
							locallink.set( "Status", new Integer( 1 ) );
							locallink.set( "Modified", new Integer( 102 ) );
							deviceManage.addMObject( locallink );
						}
					}
				}
				
				setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
				linkDevice = null;
				repaint();
				e.consume();
				return;
			}
			
			// Finishing a rubber-band box while zoomed converts its top-left corner, whichever way
			// it was dragged, to model units (zoom 50, x=200 becomes 400). It then returns to 100%
			// and leaves the scroll to the next paint through isScroll.
			if( zoomSize != 100 && ePoint.x != -1 ) {
				sPoint.x = Math.min( sPoint.x, ePoint.x ) * W / zoomSize;
				sPoint.y = Math.min( sPoint.y, ePoint.y ) * H / zoomSize;
				ePoint.x = -1;
				setZoomSize( 100 );
				isScroll = true;
				return;
			}
			ePoint.x = -1;

			boolean changed = false;
			Dimension changeSize = new Dimension( screenSize );
			// Scrolls a 100x100 cell around the release point into view, clamped at the origin.
			int x = e.getX() - 50;
			int y = e.getY() - 50;
			if( x < 0 ) {
				x = 0;
			}
			if( y < 0 ) {
				y = 0;
			}
			Rectangle rect = new Rectangle( x, y, W, H );
			scrollRectToVisible( rect );

			// Growth starts from the screen size, not the current size, and keeps the screen's
			// aspect ratio. On a 1280x1024 screen a release at x 1400 gives x 1350 and needed
			// width 1452, so the new size is 1452 by 1161 (1024 * 1452 / 1280).
			int this_width = x + W + 2;
			if( this_width > offscreensize.width ) {
				changeSize.height = changeSize.height * this_width / changeSize.width;
				changeSize.width = this_width;
				changed = true;
			}

			int this_height = y + H + 2;
			if( this_height > offscreensize.height ) {
				changeSize.width = changeSize.width * this_height / changeSize.height;
				changeSize.height = this_height;
				changed = true;
			}

			// Past MAX_WIDTH or MAX_HEIGHT the panel does not grow at all, even when the other axis
			// needed it.
			if( this_height > MAX_HEIGHT || this_width > MAX_WIDTH ) {
				changed = false;
			}
			if( changed ) {
				setPreferredSize( changeSize );
				revalidate();
				repaint();
			}
			e.consume();

			if( selectedDevice != null ) {
				if( e.isPopupTrigger() ) {
					showNodePopMenu( e );
				}
			}
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        /**
         * In link mode, dragging only moves the preview end. Links cannot be dragged. A node is
         * placed at the model point minus 16 in each axis, so a drag to (200,150) at zoom 100
         * stores XPos 184 and YPos 134.
         */
        public void mouseDragged(MouseEvent e)
        {
			if( getCursor().getType() == Cursor.CROSSHAIR_CURSOR ) {
				linkPoint.x = e.getX();
				linkPoint.y = e.getY();
				repaint();
				e.consume();
				return;
			}

			if( selectedDevice != null ) {
				if( selectedDevice.get( "Category" ).equals( "Link" ) ) {
					return;
				}

				int x;
				int y;
				// Only the first matching case clamps, and only in its own axis, pinning a point
				// dragged past the panel to that edge.
				if( e.getX() < 0 ) {
					x = 0;
					y = e.getY() * H / zoomSize;
				} else if( e.getY() < 0 ) {
					x = e.getX() * W / zoomSize;
					y = 0;
				} else if( e.getX() > getSize().width ) {
					x = getSize().width * W / zoomSize;
					y = e.getY() * H / zoomSize;
				} else if( e.getY() > getSize().height ) {
					x = e.getX() * W / zoomSize;
					y = getSize().height * H / zoomSize;
				} else {
					x = e.getX() * W / zoomSize;
					y = e.getY() * H / zoomSize;
				}

				selectedDevice.set( "XPos", new Integer( x - 16 ) );
				selectedDevice.set( "YPos", new Integer( y - 16 ) );
				repaint();
				e.consume();
			} else {
				// Dragging on empty space extends the rubber-band box, but only while zoomed.
				if( zoomSize == 100 ) return;
				ePoint.x = e.getX();
				ePoint.y = e.getY();
				repaint();
				e.consume();
			}
        }

        public void mouseMoved(MouseEvent e)
        {
        }
    }

    class NetPaneMouseMotionListener extends MouseMotionAdapter
    {
        /**
         * Drags are handled by NetPaneMouseListener, which adds itself as a motion listener on
         * each press.
         */
        public void mouseDragged(MouseEvent e)
        {
        }

        /**
         * Shows a hand cursor over any node and the default cursor elsewhere, and leaves the
         * crosshair untouched so link mode survives mouse movement.
         */
        public void mouseMoved(MouseEvent e)
        {
        	if( deviceManage == null ) return;
        	if( getCursor().getType() == Cursor.CROSSHAIR_CURSOR ) return;

        	MObject device = deviceManage.getMObject(
	        		e.getX() * W / zoomSize, e.getY() * H / zoomSize, nodeIconMap, zoomSize );
			if( device != null  ) {
        		setCursor( new Cursor( Cursor.HAND_CURSOR ));
        	} else {
        		setCursor( new Cursor( Cursor.DEFAULT_CURSOR ));
        	}
        }
    }

    /**
     * Writes the current submap name to the status bar, plus the selected node's name and its
     * status text when something is selected. The name comes from selectedDevice but the status
     * from selNode, and each caller passes selectedDevice. Status must be a valid index into
     * STATUS_TEXT.
     */
    private void setNodeToolTip(  MObject selNode )
    {
    	StringBuffer str = new StringBuffer( "当前子图：" );
    	str.append( deviceManage.getSubmap().get( "Name" ) );
    	if( selectedDevice != null ) {
    		str.append( "  选择节点：" + selectedDevice.get( "Name" ) );
    		str.append( "  节点状态：" + MConstants.STATUS_TEXT[ ((Integer)selNode.get( "Status" )).intValue() ] );
    	}
    	MWorkspace.getMWorkspace().getMStatusBar().setDescriptionTip( str.toString() );
    }
}
