/*
 * Shows device objects fetched from the local proxy in a table inside a plugin internal frame, and
 * lets the user filter, sort and act on them. The constructor builds the layout and type filter,
 * loads the list once through MObjectManagerProxy, then builds the fixed popup menu; an exception
 * in any step is printed and the rest of that sequence is skipped. A mouse press stores the
 * pressed row's MObject in selectedDevice, which every popup handler and per-type function reads.
 * Each popup display rebuilds the per-type submenus from the global devicetype map. Double-click
 * and the add button pass devices to the topology frame.
 */
package galmeren.client.device;

import galmeren.client.flow.FlowConfigFrame;
import galmeren.client.flow.PerformanceConfigFrame;
import galmeren.client.flow.ServiceConfigFrame;
import galmeren.client.network.AlertConsoleFrame;
import galmeren.client.network.DevDescrib;
import galmeren.client.network.TopologyFrame;
import galmeren.client.syslog.SyslogSearchFrame;
import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginInternalFrame;
import galmeren.client.ui.PluginUI;
import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.common.MObjectType;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.jdesktop.swingx.JXTable;

public class MObjectBrowser extends PluginInternalFrame{
    /**
     * Table model behind mobTable; every filter or sort goes through it and is followed by
     * fireTableDataChanged so the table repaints.
     */
    private MobDataModel mobModel = new MobDataModel() ;
    /**
     * Device list returned by initMObjectList; stays null if the proxy call throws.
     */
    private Vector moblist = null ;

    private JPanel jPanel1 = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JXTable mobTable = new JXTable(mobModel);
    private JLabel jLabel1 = new JLabel();
    private JComboBox mobType = new JComboBox();
    private JButton searchButton = new JButton();
    private JLabel jLabel2 = new JLabel();
    private JTextField mobAddress = new JTextField();
    private JButton addButton = new JButton();

    /**
     * Object of the row last pressed, or null after a press with no selected row; every popup
     * handler and per-type function acts on this value.
     */
    private MObject selectedDevice=null;

    private JPopupMenu popup = new JPopupMenu() ;
    private JMenuItem devDesItem = new JMenuItem("属性...") ;
    private JMenuItem devPanItem = new JMenuItem("设备面板...") ;
    private JMenuItem perfItem = new JMenuItem("系统性能监控...") ;
    private JMenuItem collectItem = new JMenuItem("接口数据监控...") ;
    private JMenuItem applicationItem = new JMenuItem("应用服务监控...") ;
    private JMenuItem eventItem = new JMenuItem("事件...") ;
    private JMenuItem syslogItem = new JMenuItem("日志...") ;
    private JMenuItem webItem = new JMenuItem("Web管理") ;
    private JMenuItem telnetItem = new JMenuItem("Telnet") ;
    private JMenuItem pingItem = new JMenuItem("Ping") ;
    private JMenuItem tracertItem = new JMenuItem("Trace route") ;
    /**
     * Per-type submenus added by the last popup build, kept so the next build can remove them
     * before adding new ones.
     */
    private ArrayList menuList = new ArrayList() ;
    /**
     * Maps a function's Name to its definition map, so a submenu item can find its definition from
     * its action command; cleared on each popup build.
     */
    private HashMap funcMap = new HashMap() ;

    /**
     * Order matters: jbInit creates the controls before the list load fills the model, and the
     * popup is built last; any exception is only printed, leaving the later steps undone.
     */
    public MObjectBrowser() throws HeadlessException {
        super();
        try {
            jbInit();
            this.initMObjectList() ;
            this.addPopupMenu() ;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception{
        this.setTitle("设备管理器");
        jPanel1.setPreferredSize(new Dimension(10, 40));
        // With a null layout each control is placed only by its setBounds rectangle inside the
        // 40-pixel-high strip.
        jPanel1.setLayout(null);
        jLabel1.setText("\u7c7b\u578b");
        jLabel1.setBounds(new Rectangle(168, 12, 43, 20));
        mobType.setBounds(new Rectangle(215, 9, 107, 24));
        searchButton.setBounds(new Rectangle(336, 9, 83, 24));
        searchButton.setMnemonic('S');
        searchButton.setText("\u67e5\u8be2(S)");
        searchButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                searchButton_actionPerformed(e);
            }

        });
        jLabel2.setText("\u8bbe\u5907");
        jLabel2.setBounds(new Rectangle(12, 12, 42, 21));
        mobAddress.setText("");
        mobAddress.setBounds(new Rectangle(55, 9, 107, 24));
        addButton.setBounds(new Rectangle(435, 9, 139, 24));
        addButton.setText("\u6dfb\u52a0\u5230\u5f53\u524d\u89c6\u56fe...");
        addButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                addButton_actionPerformed(e);
            }

        });
        mobTable.addMouseListener(new java.awt.event.MouseAdapter()
        {

            public void mouseClicked(MouseEvent e)
            {
                mobTable_mouseClicked(e);
            }


            public void mousePressed(MouseEvent e) {
            	mobTable_mousePressed(e);
            }


            public void mouseReleased(MouseEvent e) {
            	mobTable_mouseReleased(e);
            }

        });
        mobTable.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                tableHeader_mouseClicked(e);
            }
        });
        // JXTable's own sorting is off; header clicks go to tableHeader_mouseClicked, which sorts
        // through the model instead.
        mobTable.setSortable(false);
        mobTable.setToolTipText("");
        jScrollPane1.setBorder(BorderFactory.createEmptyBorder());
        this.getContentPane().add(jPanel1, BorderLayout.NORTH);
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(mobTable, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(mobAddress, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(mobType, null);
        jPanel1.add(searchButton, null);
        jPanel1.add(addButton, null);
        // Index 0 is a plain string rather than an MObjectType; searchButton_actionPerformed
        // relies on that index to skip the cast.
        mobType.addItem("所有设备类型") ;
        // Only types whose Category is Device are offered; a missing typedefine map throws here
        // and the constructor just prints it.
        Map definetype = (Map)MGlobal.get("typedefine") ;
        Iterator idefines = definetype.values().iterator() ;
        while(idefines.hasNext()) {
            MObjectType mobtype = (MObjectType)idefines.next() ;
            if(!"Device".equals(mobtype.get("Category")))
                continue ;
            mobType.addItem(mobtype) ;
        }
    }

    /**
     * Asks the local proxy for all device objects and hands the Vector to the model; if invoke
     * throws, the model is not updated, and the finally block closes the proxy in both cases.
     */
    private void initMObjectList() {
        MComProxy proxy = null;
        try {
            proxy = MComProxyConnector.lookupMComProxy("Local");
            moblist = (Vector) proxy.invoke("MObjectManagerProxy",
                "getAllDeviceMObjects", null, null);

            proxy.close();
            mobModel.setMObjectList(moblist);
            mobModel.fireTableDataChanged();

        }
        catch (MComProxyException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            MComProxyConnector.close(proxy);
        }
    }

    /**
     * Maps the click point to a column and sorts by that column's display name rather than its
     * index.
     */
    void tableHeader_mouseClicked(MouseEvent e)
    {
       JTableHeader tableHeader = (JTableHeader)e.getSource();
       int column = tableHeader.columnAtPoint(e.getPoint());
       String name = mobTable.getColumnName(column);
       mobModel.sortSelectList(name);
    }

    /**
     * Filters by type alone with an empty name; MObjectPluginAction calls it with its Command
     * value.
     */
    public void searchMObjects(String type) {
        String name="" ;
        mobModel.selectMObject(name, type) ;
        mobModel.fireTableDataChanged() ;
    }

    /**
     * The name comes from the address field; the type stays empty for index 0, otherwise it is the
     * chosen MObjectType's Type entry, e.g. index 2 passes the Type of the second type added in
     * jbInit.
     */
    void searchButton_actionPerformed(ActionEvent e)
    {
        String name = mobAddress.getText();
        String type = "" ;
        if(mobType.getSelectedIndex()>0) {
            type = (String)((MObjectType)mobType.getSelectedItem()).get("Type") ;
        }

        mobModel.selectMObject(name, type) ;
        mobModel.fireTableDataChanged() ;
    }

    void addButton_actionPerformed(ActionEvent e)
    {
        // At least one row must be selected, and the topology frame must already be open; it is
        // only looked up by title here, never created.
        int sels[] = mobTable.getSelectedRows() ;
        if (sels.length==0) {
            JOptionPane.showMessageDialog(this, "请选择设备！");
            return;
        }

        TopologyFrame netframe = (TopologyFrame) MWorkspace.
                                 getMWorkspace().getPluginInternalFrame(
           "网络拓扑");
        if(netframe==null) {
            JOptionPane.showMessageDialog(this, "请打开需要添加的视图！");
            return;
        }

        // Yes goes on; No, Cancel or closing the dialog returns.
        int re = JOptionPane.showConfirmDialog(this, "您确定将选择的设备添加到当前视图吗?") ;
        if(re!=JOptionPane.YES_OPTION)
             return ;

        // Each selected row's object is passed as its clone() result rather than the model's own
        // instance.
        ArrayList list = new ArrayList() ;
        for(int i=0; i<sels.length; i++) {
            list.add(mobModel.getMObject(sels[i]).clone()) ;
        }
        netframe.addDevices(list) ;
    }

    /**
     * Double-click asks the workspace to add the topology frame by title and class name, fetches
     * it by the same title, then has it search for the row's device by IP.
     */
    void mobTable_mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
        {
            int sel = mobTable.getSelectedRow() ;
            if(sel>=0) {
                MObject mob = mobModel.getMObject(sel);
                MWorkspace.getMWorkspace().addInternalFrame("网络拓扑", "galmeren.client.network.TopologyFrame");
                TopologyFrame netframe = (TopologyFrame)MWorkspace.getMWorkspace().getPluginInternalFrame("网络拓扑");
                netframe.searchDevice((String)mob.get("IP"));
            }
        }
    }

    /**
     * Devices whose Type has no entry in the global devicetype map get nothing. The SNMP panel
     * needs Status 1 and a Type starting with one of the five prefixes; e.g. Status 1 with a Type
     * starting "Device.Router" opens the panel, while Status 0 or any other Type opens the
     * property dialog.
     */
    private void popNodePanel(MObject dev) {
        Map devicetype = (Map)MGlobal.get("devicetype") ;
        Map nodetype = (Map)devicetype.get(dev.get("Type")) ;
        if(nodetype==null) return ;

        String type = (String)dev.get("Type") ;

        if(((Integer)dev.get("Status")).
           intValue() == 1 &&
            (type.startsWith("Device.Switch") ||
             type.startsWith("Device.L3Switch") ||
             type.startsWith("Device.Router") ||
             type.startsWith("Device.Firewall") ||
             type.startsWith("Device.SnmpDevice"))) {
            this.popCommonPanel(dev) ;
        } else {
            this.popDevDescribDialog(dev) ;
        }
    }


    /**
     * Sets address, type and the get and set community strings, then adds the panel as an internal
     * frame only if initPanel returns true; otherwise an information dialog is shown and nothing
     * is added.
     */
    private void popCommonPanel(MObject dev) {
        CommonDevicePanel devpanel = new CommonDevicePanel() ;
        devpanel.setDevice((String)dev.get("IP"), (String)dev.get("Type")) ;
        devpanel.setCommunity((String)dev.get("SnmpCommunityGet"), (String)dev.get("SnmpCommunitySet")) ;
        if(!devpanel.initPanel()) {
            JOptionPane.showMessageDialog(this, "无法访问设备，请确认设备的SNMP服务是否启动！", "提示信息", JOptionPane.INFORMATION_MESSAGE) ;
            return ;
        } else {
            MWorkspace.getMWorkspace().addInternalFrame(devpanel) ;
        }
    }

    /**
     * Only Device-category objects open the dialog; the node and its ParentID are read from
     * selectedDevice, not from the argument.
     */
    private void popDevDescribDialog(MObject dev) {
        if(dev == null) return ;
        String category = (String)dev.get("Category") ;

        if (category.equals("Device"))
        {
            DevDescrib devDescrib = new DevDescrib(MWorkspace.getMWorkspace());
            devDescrib.setNode( ( (Long) selectedDevice.get("ParentID"))
                               , null, selectedDevice);
            devDescrib.setVisible(true);
        }
    }

    /**
     * Every handler returns at once when selectedDevice is null; the constructor calls this once
     * to wire the fixed items and lay out the popup in groups.
     */
    public void addPopupMenu() {
        ActionListener alDep = new ActionListener()
        {
           public void actionPerformed(ActionEvent e)
           {
             popDevDescribDialog(selectedDevice);
           }
        };

        ActionListener alPane = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              popNodePanel(selectedDevice) ;
           }
        };

        ActionListener alPerformance = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              PerformanceConfigFrame config = new PerformanceConfigFrame(selectedDevice) ;
              MWorkspace.getMWorkspace().addInternalFrame(config);
           }
        };

        ActionListener alCollect = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              FlowConfigFrame config = new FlowConfigFrame(selectedDevice) ;
              MWorkspace.getMWorkspace().addInternalFrame(config);
           }
        };

        ActionListener alApplication = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              ServiceConfigFrame config = new ServiceConfigFrame(selectedDevice) ;
              MWorkspace.getMWorkspace().addInternalFrame(config);
           }
        };

        ActionListener alEvent = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              AlertConsoleFrame frame = new AlertConsoleFrame() ;
              MWorkspace.getMWorkspace().addInternalFrame(frame);
              frame.setFilterMObject(selectedDevice);
           }
        };

        ActionListener alSyslog = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              SyslogSearchFrame frame = new SyslogSearchFrame() ;
              MWorkspace.getMWorkspace().addInternalFrame(frame);
              frame.setFilterMObject(selectedDevice);
           }
        };

        ActionListener alWeb = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              MGlobal.loadExtension("Web", "http://" + selectedDevice.get("IP"), selectedDevice);
           }
        };

        ActionListener alTelnet = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              MGlobal.loadExtension("CLI", "telnet " + selectedDevice.get("IP"), selectedDevice);
           }
        };

        ActionListener alPing = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              MGlobal.loadExtension("CLI", "ping " + selectedDevice.get("IP"), selectedDevice);
           }
        };

        ActionListener alTracert = new ActionListener()
        {
           public void actionPerformed(ActionEvent e) {
              if(selectedDevice==null) return ;
              MGlobal.loadExtension("CLI", "tracert " + selectedDevice.get("IP"), selectedDevice);
           }
        };

        devDesItem.addActionListener(alDep);
        devPanItem.addActionListener(alPane);
        perfItem.addActionListener(alPerformance) ;
        collectItem.addActionListener(alCollect) ;
        applicationItem.addActionListener(alApplication) ;
        eventItem.addActionListener(alEvent) ;
        syslogItem.addActionListener(alSyslog) ;
        telnetItem.addActionListener(alTelnet) ;
        webItem.addActionListener(alWeb) ;
        pingItem.addActionListener(alPing) ;
        tracertItem.addActionListener(alTracert) ;

        popup.add( devDesItem );

        popup.addSeparator();
        popup.addSeparator();
        popup.add( webItem ) ;
        popup.add( telnetItem ) ;
        popup.add( pingItem ) ;
        popup.add( tracertItem ) ;
        popup.addSeparator();

        popup.add( devPanItem ) ;
        popup.add( perfItem ) ;
        popup.add( collectItem ) ;
        popup.add( applicationItem ) ;
        popup.addSeparator() ;

        popup.add( eventItem ) ;
        popup.add( syslogItem ) ;
        popup.addSeparator();
    }

    /**
     * Removes the previous build's per-type submenus before adding the current device's, so they
     * do not pile up across right-clicks; the fixed items stay in place.
     */
    private void showNodePopMenu(MouseEvent e)
  {
      if (selectedDevice == null)
      {
          return;
      }

      Iterator imenus = menuList.iterator() ;
      while(imenus.hasNext()) {
          JMenuItem selmenu = (JMenuItem)imenus.next() ;
          popup.remove(selmenu) ;
      }
      menuList.clear() ;
      funcMap.clear() ;

      // Only Device-category objects get per-type submenus and have these items enabled; other
      // categories show the fixed menu unchanged.
      String category = (String)selectedDevice.get("Category") ;
      if (category.equals("Device"))
      {
          this.addDevicePopMenu(selectedDevice) ;

          webItem.setEnabled(true);
          telnetItem.setEnabled(true);
          pingItem.setEnabled(true);
          tracertItem.setEnabled(true);
          perfItem.setEnabled(true) ;
          collectItem.setEnabled(true) ;
          devPanItem.setEnabled(true) ;
      }

      popup.show(e.getComponent(), e.getX(), e.getY());

  }


    /**
     * 根据设备类型，创建菜单项目
     * @param device MObject
     */
    private void addDevicePopMenu(MObject device) {
        // Each module in the type's modules list becomes a submenu titled by its Description, and
        // each entry of its module list becomes an item; a missing devicetype map, type entry or
        // modules list returns with no submenus added.
        Map devicetypes = (Map)MGlobal.get("devicetype") ;
        if(devicetypes==null) return ;
        Map devicetype = (Map)devicetypes.get(device.get("Type")) ;
        if(devicetype==null) return ;
        List modules = (List)devicetype.get("modules") ;
        if(modules==null) return ;

        Iterator iModules = modules.iterator() ;
        while(iModules.hasNext()) {
            Map module = (Map)iModules.next() ;
            JMenu mMenu = new JMenu((String)module.get("Description")) ;
            popup.add(mMenu) ;
            menuList.add(mMenu) ;
            Iterator ifuncs = ((List)module.get("module")).iterator() ;
            while(ifuncs.hasNext()) {
                final Map func = (Map)ifuncs.next() ;
                JMenuItem submenuitem = new JMenuItem((String)func.get("Description")) ;
                // Items dispatch by Name through funcMap, so if two functions share a Name,
                // clicking either item runs the definition put last.
                funcMap.put((String)func.get("Name"), func) ;
                ActionListener alFunc = new ActionListener() {
                   public void actionPerformed(ActionEvent e) {
                      // Reads selectedDevice at click time rather than the device the menu was
                      // built for.
                      loadFunction((Map)funcMap.get(e.getActionCommand()), selectedDevice) ;
                   }
                } ;
                submenuitem.setActionCommand((String)func.get("Name")) ;
                submenuitem.addActionListener(alFunc) ;
                mMenu.add(submenuitem) ;
            }
        }
    }


    public void loadFunction(Map func, MObject device) {
         String loadType = (String)func.get("LoadType") ;
         if(loadType==null) return ;
         String loadstr = (String)func.get("LoadString") ;

         if(device!=null) {
             loadstr = loadstr.replaceAll("%IP%", (String)device.get("IP")) ;
         }

         // For Plugin, LoadString names an object loaded by the workspace plugin class loader; it
         // is given the device, added as an internal frame when it is one, then loadMPlugin is
         // called; any exception is printed. Every other LoadType goes to MGlobal.loadExtension.
         if(loadType.equals("Plugin")) {
             try {
                 PluginUI plugin = (PluginUI)MWorkspace.getMWorkspace().getPluginClassLoader().loadObject(loadstr) ;
                 plugin.initEnvironment(device) ;
                 if(plugin instanceof PluginInternalFrame)
                    MWorkspace.getMWorkspace().addInternalFrame((PluginInternalFrame)plugin, true) ;
                 plugin.loadMPlugin() ;
             } catch(Exception ext) {
                 ext.printStackTrace();
             }
         } else {
             MGlobal.loadExtension(loadType, loadstr, device) ;
         }
    }


    /**
     * The press records the row's object, or null when no row is selected, before the popup check,
     * so the release handler and the menu handlers see the same device.
     */
    void mobTable_mousePressed(MouseEvent e) {
      int sel = mobTable.getSelectedRow();
      if (sel == -1) {
        this.selectedDevice = null;
        return;
      }

      selectedDevice = mobModel.getMObject(sel);
      if (e.isPopupTrigger())
      {
          if (selectedDevice == null)
          {
              return;
          }
          else
          {
              showNodePopMenu(e);
          }
      }
  }

  /**
   * Popup triggers come on press on some platforms and on release on others, so both handlers
   * check; this one uses the device recorded by the preceding press.
   */
  void mobTable_mouseReleased(MouseEvent e)
  {
      if (e.isPopupTrigger())
      {
          if (selectedDevice == null)
          {
              return;
          }
          else
          {
              showNodePopMenu(e);
          }
      }
  }
}
