/*
 * Shows one network interface of a device at a time in a Swing dialog with three tabs: basic
 * facts, traffic counters and the admin enable switch. The caller first sets the device address,
 * the SNMP community names and the list of ifIndex values, then calls initPluginUI. Each display
 * starts a PortFlowThread, which calls getPortData through the local MComProxy service and copies
 * the returned strings into the labels. The previous and next buttons on every tab move one shared
 * list position, wrapping at both ends, and start another fetch. The apply button sends the
 * checkbox state through setPortEnable; on success it updates the cached portData, so later
 * applies compare against the new state.
 */
package galmeren.client.device;

import galmeren.client.ui.PluginDialog;
import galmeren.common.MConstants;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The fields portindex, portDataIndex and portData are shared between the event thread, which
 * handles the buttons, and the fetch threads, which read the service and fill the labels.
 */
public class PortInfoFrame extends PluginDialog {
	/*
	 * 标准MIB-II中各属性对应的Oid如下
	 */
    private String ifIndexOid              = "1.3.6.1.2.1.2.2.1.1";
    /**
     * The last arc of each column OID equals the Integer key that getPortData reads from the
     * service's reply, for example 2 for the description and 21 for the queue length. Each field
     * name is also written out as a literal string key of the portData map.
     */
    private String ifDescrOid              = "1.3.6.1.2.1.2.2.1.2";
    private String ifTypeOid               = "1.3.6.1.2.1.2.2.1.3";
    private String ifSpeedOid              = "1.3.6.1.2.1.2.2.1.5";
    private String ifPhysAddressOid        = "1.3.6.1.2.1.2.2.1.6";
    private String ifAdminStatusOid        = "1.3.6.1.2.1.2.2.1.7";
    private String ifOperStatusOid         = "1.3.6.1.2.1.2.2.1.8";
    private String ifInOctetsOid           = "1.3.6.1.2.1.2.2.1.10";
    private String ifInUcastPktsOid        = "1.3.6.1.2.1.2.2.1.11";
    private String ifInNUcastPktsOid       = "1.3.6.1.2.1.2.2.1.12";
    private String ifInDiscardsOid         = "1.3.6.1.2.1.2.2.1.13";
    private String ifInErrorsOid           = "1.3.6.1.2.1.2.2.1.14";
    private String ifInUnknownProtosOid    = "1.3.6.1.2.1.2.2.1.15";
    private String ifOutOctetsOid          = "1.3.6.1.2.1.2.2.1.16";
    private String ifOutUcastPktsOid       = "1.3.6.1.2.1.2.2.1.17";
    private String ifOutNUcastPktsOid      = "1.3.6.1.2.1.2.2.1.18";
    private String ifOutDiscardsOid        = "1.3.6.1.2.1.2.2.1.19";
    private String ifOutErrorsOid          = "1.3.6.1.2.1.2.2.1.20";
    private String ifOutQLenOid            = "1.3.6.1.2.1.2.2.1.21";

    // 存放端口的ifindex值，通过传递方法获得
    private ArrayList ifIndex = null;
    // 存放端口状态的OID，通过传递方法获得
    private ArrayList ifOperStatus = null;

    // 设备IP
    private String deviceIP = null;
    // 设备类型
    private String deviceType = null;
    // MIB信息的get共同体名
    private String getString = null;
    // MIB信息的set共同体名
    private String setString = null;

    // 端口状态的值
    private String ifAdminStatus_Enable = "1";
    /**
     * setPortEnable writes these codes into portData, and configButton2 compares the checkbox
     * state with them. They match the Integer values 1 and 2 that setPortEnable sends to the
     * service.
     */
    private String ifAdminStatus_Disable = "2";
    /**
     * Of the three status codes, only the up code is compared, in PortFlowThread. setIfOperStatus
     * can replace it for devices that report status with other values.
     */
    private String ifOperStatus_Up = "1";
    private String ifOperStatus_Down = "2";
    private String ifOperStatus_Default = "3";

    // 端口信息哈希表
    private HashMap portData;
    // 端口类型哈希表
    private HashMap portType = new HashMap();

    private JTabbedPane infoTabbedPane = new JTabbedPane();
    private JPanel infoPanel = new JPanel();
    private JPanel configPanel = new JPanel();
    private JPanel dataPanel = new JPanel();
    /**
     * Basic tab content: six caption and value pairs, laid out by flowLayout1.
     */
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    /**
     * Config tab content, placed with absolute bounds: the port index and the enable checkbox.
     */
    private JPanel jPanel4 = new JPanel();
    private TitledBorder titledBorder3;
    private JPanel jPanel5 = new JPanel();
    private JButton configButton2 = new JButton();
    private JButton cancelButton1 = new JButton();
    private JButton cancelButton2 = new JButton();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    private JLabel jLabel4 = new JLabel();
    private JLabel jLabel7 = new JLabel();
    private JLabel portIndexLabel1 = new JLabel();
    private JLabel portConnLabel = new JLabel();
    private JLabel portTypeLabel = new JLabel();
    private JLabel portSpeedLabel = new JLabel();
    private JCheckBox portEnableCheckBox = new JCheckBox();
    private JLabel jLabel8 = new JLabel();
    private JLabel portIndexLabel2 = new JLabel();
    private JButton preButton1 = new JButton();
    private JButton lastButton1 = new JButton();
    private JButton preButton2 = new JButton();
    private JButton lastButton2 = new JButton();
    private JLabel jLabel9 = new JLabel();
    private JLabel portDesLabel = new JLabel();
    /**
     * Statistics tab content: the index row above two boxes, jPanel8 for received counters and
     * jPanel9 for sent counters.
     */
    private JPanel jPanel6 = new JPanel();
    private JPanel jPanel7 = new JPanel();
    private JButton lastButton3 = new JButton();
    private JButton cancelButton3 = new JButton();
    private JButton preButton3 = new JButton();
    private JLabel jLabel10 = new JLabel();
    private TitledBorder titledBorder5;
    private JLabel jLabel11 = new JLabel();
    private JLabel jLabel12 = new JLabel();
    private JLabel jLabel13 = new JLabel();
    private JLabel jLabel14 = new JLabel();
    private JLabel jLabel15 = new JLabel();
    private JLabel jLabel16 = new JLabel();
    private JLabel jLabel17 = new JLabel();
    private JLabel jLabel18 = new JLabel();
    private JLabel jLabel19 = new JLabel();
    private JLabel jLabel20 = new JLabel();
    private JLabel jLabel21 = new JLabel();
    private JLabel jLabel22 = new JLabel();
    private JLabel ifInOctetsLabel = new JLabel();
    private JLabel ifInUcastPktsLabel = new JLabel();
    private JLabel ifInNUcastPktsLabel = new JLabel();
    private JLabel ifInDiscardsLabel = new JLabel();
    private JLabel ifInErrorsLabel = new JLabel();
    private JLabel ifInUnknownProtosLabel = new JLabel();
    private JLabel ifOutOctetsLabel = new JLabel();
    private JLabel ifOutUcastPktsLabel = new JLabel();
    private JLabel ifOutNUcastPktsLabel = new JLabel();
    private JLabel ifOutDiscardsLabel = new JLabel();
    private JLabel ifOutErrorsLabel = new JLabel();
    private JLabel ifOutQLenLabel = new JLabel();
    private JPanel jPanel8 = new JPanel();
    private JPanel jPanel9 = new JPanel();
    private JLabel portIndexLabel3 = new JLabel();
    private JLabel jLabel23 = new JLabel();
    private JLabel ifPhysAddressLabel = new JLabel();
    //当前端口号索引
    private int portindex = 0;
    //portData所属端口的索引
    private int portDataIndex = 0;
    /**
     * Each pair is a 60-pixel caption plus a 250-pixel value, and two pairs would need over 620
     * pixels. Only one pair therefore fits on a row of the 400-pixel dialog, and the pairs stack
     * vertically.
     */
    private FlowLayout flowLayout1 = new FlowLayout();

    /**
     * The type table is filled before the widgets are built. Any failure is printed and not
     * rethrown, so the dialog keeps whatever state it reached.
     */
    public PortInfoFrame() throws HeadlessException {
        try {
            initVariables();
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before initPluginUI, because getPortData and setPortEnable send deviceIP to
     * the service.
     */
    public void setDevice(String IP, String deviceType) {
        this.deviceIP = IP;
        this.deviceType = deviceType;
    }

    /**
     * The get name is sent with every read. Both names are sent with every admin change.
     */
    public void setCommunity(String get, String set) {
        this.getString = get;
        this.setString = set;
    }

    /*
     * 插件界面初始化
     */
    public boolean initPluginUI() {
        // Starts the first fetch in the background and returns at once, so the value labels stay
        // empty until that thread fills them.
        this.initItems();
        this.setTitle("端口信息...");
        return true;
    }

    /**
     * This is a position in the ifIndex list, not an ifIndex value. It must lie in 0 to size-1,
     * because the fetch thread looks up the list entry at this position.
     */
    public void setPortIndex(int index) {
        this.portindex = index;
    }

    /*
     * 传递端口的ifindex参数，用于得到各个端口的ifindex
     */
    public void setPortIfIndex(ArrayList ifIndex) {
        // Entries must be decimal strings: PortFlowThread and configButton2 cast each entry to
        // String and parse it with Integer.parseInt.
        this.ifIndex = ifIndex;
    }

    /*
     * 传递端口的状态，状态OID及相应取值
     * 默认 up = 1, down = 2, default = 3
     */
    public void setIfOperStatus(ArrayList oid, String up, String down, String def) {
        // The up code decides in PortFlowThread whether the port is shown as connected with its
        // speed, or as not connected with 0 b/s.
        ifOperStatus = oid;
        ifOperStatus_Up = up;
        ifOperStatus_Down = down;
        ifOperStatus_Default = def;
    }

    private void initItems() {
        // Each call, including every previous/next click, starts a new fetch thread. The portData
        // field is replaced whenever that thread reads the port.
        Thread runJob = (new PortFlowThread());
        // start, not run, so the remote call happens on the new thread and the button handler that
        // called initItems returns at once.
        runJob.start();
    }

    private void initVariables() {
        // Keys are the ifType codes as decimal strings, the same form in which getPortData stores
        // the type. Codes outside 1 to 56, and the placeholder "0", find no entry, and
        // PortFlowThread then shows "other".
        portType.put("1", "other");
        portType.put("2", "regular1822");
        portType.put("3", "hdh1822");
        portType.put("4", "ddn-x25");
        portType.put("5", "rfc877-x25");
        portType.put("6", "ethernet-csmacd");
        portType.put("7", "iso88023-csmacd");
        portType.put("8", "iso88024-tokenBus");
        portType.put("9", "iso88025-tokenRing");
        portType.put("10", "iso88026-man");
        portType.put("11", "starLan");
        portType.put("12", "proteon-10Mbit");
        portType.put("13", "proteon-80Mbit");
        portType.put("14", "hyperchannel");
        portType.put("15", "fddi");
        portType.put("16", "lapb");
        portType.put("17", "sdlc");
        portType.put("18", "ds1");
        portType.put("19", "e1");
        portType.put("20", "basicISDN");
        portType.put("21", "primaryISDN");
        portType.put("22", "propPointToPointSerial");
        portType.put("23", "ppp");
        portType.put("24", "softwareLoopback");
        portType.put("25", "eon");
        portType.put("26", "ethernet-3Mbit");
        portType.put("27", "nsip");
        portType.put("28", "slip");
        portType.put("29", "ultra");
        portType.put("30", "ds3");
        portType.put("31", "sip");
        portType.put("32", "rame-relay");
        portType.put("33", "rs-232");
        portType.put("34", "parallel");
        portType.put("35", "arcnet");
        portType.put("36", "arcnet-plus");
        portType.put("37", "atm");
        portType.put("38", "miox25");
        portType.put("39", "sonet");
        portType.put("40", "x25ple");
        portType.put("41", "iso88022llc");
        portType.put("42", "localTalk");
        portType.put("43", "smds-dxi");
        portType.put("44", "frame-relay-service");
        portType.put("45", "v35");
        portType.put("46", "hssi");
        portType.put("47", "hippi");
        portType.put("48", "modem");
        portType.put("49", "aal5");
        portType.put("50", "sonetPath");
        portType.put("51", "sonetVT");
        portType.put("52", "smds-icip");
        portType.put("53", "propVirtual");
        portType.put("54", "propMultiLink");
        portType.put("55", "ieee80212");
        portType.put("56", "fibre-channel");
    }

    /**
     * 获取端口信息，包括：
           (1)端口描述：端口描述OID中的数据
           (2)端口索引号：与OID中数据相同
           (3)端口连通状态：端口状态OID中数据，表明端口是否打开、连通
           (4)端口类型：端口类型OID中数据，表明端口类型
           (5)端口速率：端口速率OID中数据
           (6)端口使能：端口状态OID中数据，表明端口是否Enable掉
           (7)从本端口发送及接收到的字节数，数据包数，错误包数等
     * @return HashMap
     */
    public HashMap getPortData(int portindex) {
        // This local map shadows the field, which only PortFlowThread sets from the returned
        // value. The parameter is the device's ifIndex value, not the list position held in the
        // field of the same name.
        HashMap portData = new HashMap();
        Object[] value;
        String datastring = null;
        try {
            // Each call looks up its own proxy and closes it once the reply has been copied.
            MComProxy client = MComProxyConnector.lookupMComProxy("Local");

            // Type names of the three arguments of the remote getInterfaceData call, in the order
            // of the value array.
            String[] name = { "java.lang.String", "java.util.Map", "java.lang.Long"};

            // A read passes only the get community.
            HashMap environment = new HashMap();
            environment.put("SnmpCommunityGet", this.getString);
            value = new Object[] {
                    this.deviceIP,
                    environment,
                    new Long(portindex)
            };
            // The reply maps Integer column numbers to string values; each number is the last arc
            // of the matching OID field.
            HashMap infoMap = (HashMap)client.invoke("InterfaceMonitor",
                    "getInterfaceData", value, name);

            // ifIndex
            datastring = (String)infoMap.get(new Integer(1));
            if(datastring != null) {
                portData.put("ifIndexOid", datastring);
            } else {
                portData.put("ifIndexOid", "0");
            }

            // 端口描述
            datastring = (String)infoMap.get(new Integer(2));
            if(datastring != null) {
                portData.put("ifDescrOid", datastring);
            } else {
                portData.put("ifDescrOid", "0");
            }
            // 端口类型
            datastring = (String)infoMap.get(new Integer(3));
            if(datastring != null) {
                portData.put("ifTypeOid", datastring);
            } else {
                portData.put("ifTypeOid", "0");
            }
            // 端口速度
            datastring = (String)infoMap.get(new Integer(5));
            if(datastring != null) {
                portData.put("ifSpeedOid", datastring);
            } else {
                portData.put("ifSpeedOid", "0");
            }
            // 端口物理地址
            datastring = (String)infoMap.get(new Integer(6));
            if(datastring != null) {
                portData.put("ifPhysAddressOid", datastring);
            } else {
                portData.put("ifPhysAddressOid", "0");
            }
            // 端口使能状态
            datastring = (String)infoMap.get(new Integer(7));
            if(datastring != null) {
                portData.put("ifAdminStatusOid", datastring);
            } else {
                portData.put("ifAdminStatusOid", "0");
            }
            // 端口状态
            datastring = (String)infoMap.get(new Integer(8));
            if(datastring != null) {
                portData.put("ifOperStatusOid", datastring);
            } else {
                portData.put("ifOperStatusOid", "0");
            }
            // 从本端口接收的字节数
            datastring = (String)infoMap.get(new Integer(10));
            if(datastring != null) {
                portData.put("ifInOctetsOid", datastring);
            } else {
                portData.put("ifInOctetsOid", "0");
            }
            // 从本端口接收的单点包数
            datastring = (String)infoMap.get(new Integer(11));
            if(datastring != null) {
                portData.put("ifInUcastPktsOid", datastring);
            } else {
                portData.put("ifInUcastPktsOid", "0");
            }
            // 从本端口接收的多点广播包数
            datastring = (String)infoMap.get(new Integer(12));
            if(datastring != null) {
                portData.put("ifInNUcastPktsOid", datastring);
            } else {
                portData.put("ifInNUcastPktsOid", "0");
            }
            // 从本端口接收的丢弃包数
            datastring = (String)infoMap.get(new Integer(13));
            if(datastring != null) {
                portData.put("ifInDiscardsOid", datastring);
            } else {
                portData.put("ifInDiscardsOid", "0");
            }
            // 从本端口接收的错误包数
            datastring = (String)infoMap.get(new Integer(14));
            if(datastring != null) {
                portData.put("ifInErrorsOid", datastring);
            } else {
                portData.put("ifInErrorsOid", "0");
            }
            // 从本端口接收的未知协议包数
            datastring = (String)infoMap.get(new Integer(15));
            if(datastring != null) {
                portData.put("ifInUnknownProtosOid", datastring);
            } else {
                portData.put("ifInUnknownProtosOid", "0");
            }
            // 从本端口发送的字节数
            datastring = (String)infoMap.get(new Integer(16));
            if(datastring != null) {
                portData.put("ifOutOctetsOid", datastring);
            } else {
                portData.put("ifOutOctetsOid", "0");
            }
            // 从本端口发送的单点包数
            datastring = (String)infoMap.get(new Integer(17));
            if(datastring != null) {
                portData.put("ifOutUcastPktsOid", datastring);
            } else {
                portData.put("ifOutUcastPktsOid", "0");
            }
            // 从本端口发送的多点广播包数
            datastring = (String)infoMap.get(new Integer(18));
            if(datastring != null) {
                portData.put("ifOutNUcastPktsOid", datastring);
            } else {
                portData.put("ifOutNUcastPktsOid", "0");
            }
            // 从本端口发送的丢弃包数
            datastring = (String)infoMap.get(new Integer(19));
            if(datastring != null) {
                portData.put("ifOutDiscardsOid", datastring);
            } else {
                portData.put("ifOutDiscardsOid", "0");
            }
            // 从本端口发送的错误包数
            datastring = (String)infoMap.get(new Integer(20));
            if(datastring != null) {
                portData.put("ifOutErrorsOid", datastring);
            } else {
                portData.put("ifOutErrorsOid", "0");
            }
            // 本端口输出队列长度
            datastring = (String)infoMap.get(new Integer(21));
            if(datastring != null) {
                portData.put("ifOutQLenOid", datastring);
            } else {
                portData.put("ifOutQLenOid", "0");
            }
            // Reached only after every key has been written.
            client.close();
        } catch(MComProxyException ex) {
        	// When the data cannot be read the user is told and null is returned, so that the
        	// port shown before stays. An I/O error on close comes after every key is filled.
        	System.out.println(ex.getMessage());
        	JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
        	return null;
        } catch(IOException ex) {
        	System.out.println(ex.getMessage());
        }
        // Null only after a proxy failure; after a failed close the filled map is still returned.
        return portData;
    }

    private void jbInit() throws Exception {
        // Sizes the dialog at 400 by 400 and builds the three tabs. The basic tab uses a flow
        // layout, while the config and statistics tabs place widgets by fixed pixel Rectangles in
        // null layouts. Moving one of those widgets therefore means editing its bounds.
        this.setSize(400, 400);

        this.titledBorder1 = new TitledBorder("端口");
        this.titledBorder2 = new TitledBorder("活动");
        this.titledBorder3 = new TitledBorder("端口使能");
        this.titledBorder5 = new TitledBorder("端口统计");
        this.infoPanel.setLayout(new BorderLayout());
        this.jPanel1.setBorder(titledBorder1);
        this.jPanel1.setPreferredSize(new Dimension(20, 190));
        this.jPanel1.setLayout(flowLayout1);
        this.configPanel.setLayout(new BorderLayout());
        this.dataPanel.setLayout(new BorderLayout());
        this.jPanel4.setBorder(titledBorder3);
        // With a null layout, the setBounds calls on jLabel7, jLabel8, portIndexLabel2 and
        // portEnableCheckBox are the only thing that places them.
        jPanel4.setLayout(null);
        configButton2.setText("应用");
        // Each listener only forwards to a named handler below. The three previous buttons reach
        // one handler and the three next buttons reach another.
        configButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configButton2_actionPerformed(e);
            }
        });
        cancelButton1.setText("关闭");
        cancelButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton1_actionPerformed(e);
            }
        });
        cancelButton2.setToolTipText("");
        cancelButton2.setText("取消");
        cancelButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton2_actionPerformed(e);
            }
        });
        // The six captions of the basic tab share a size of 60 by 25 and take their colour from
        // the same look-and-feel key, so the rows line up.
        jLabel1.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel1.setPreferredSize(new Dimension(60, 25));
        jLabel1.setText("端口索引：");
        jLabel2.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel2.setPreferredSize(new Dimension(60, 25));
        jLabel2.setText("连接状态：");
        jLabel9.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel9.setPreferredSize(new Dimension(60, 25));
        jLabel9.setText("端口描述：");
        jLabel3.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel3.setPreferredSize(new Dimension(60, 25));
        jLabel3.setText("端口类型：");
        jLabel4.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel4.setPreferredSize(new Dimension(60, 25));
        jLabel4.setText("端口速率：");
        jLabel23.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel23.setPreferredSize(new Dimension(60, 25));
        jLabel23.setText("端口地址：");
        jLabel7.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel7.setText("端口使能：");
        jLabel7.setBounds(new Rectangle(60, 90, 70, 18));
        portIndexLabel1.setPreferredSize(new Dimension(250, 25));
        portEnableCheckBox.setText("开通端口");
        portEnableCheckBox.setBounds(new Rectangle(145, 85, 100, 26));
        jLabel8.setForeground(UIManager.getColor("CheckBoxMenuItem.acceleratorForeground"));
        jLabel8.setText("端口索引：");
        jLabel8.setBounds(new Rectangle(60, 45, 70, 18));
        portIndexLabel2.setBounds(new Rectangle(150, 45, 150, 18));
        preButton1.setText("前端口");
        preButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preButton1_actionPerformed(e);
            }
        });
        lastButton1.setText("后端口");
        lastButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastButton1_actionPerformed(e);
            }
        });
        preButton2.setText("前端口");
        preButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preButton2_actionPerformed(e);
            }
        });
        lastButton2.setText("后端口");
        lastButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastButton2_actionPerformed(e);
            }
        });
        jPanel6.setBorder(titledBorder5);
        // Null layout: jLabel10, portIndexLabel3 and the two counter boxes are placed by their
        // bounds.
        jPanel6.setLayout(null);
        lastButton3.setText("后端口");
        lastButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lastButton3_actionPerformed(e);
            }
        });
        cancelButton3.setText("关闭");
        cancelButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton3_actionPerformed(e);
            }
        });
        preButton3.setText("前端口");
        preButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preButton3_actionPerformed(e);
            }
        });
        jLabel10.setText("端口索引：");
        // Coordinates below are relative to the box each label is added to. Received and sent rows
        // with equal coordinates, such as jLabel11 and jLabel17 at (6, 23), therefore appear side
        // by side.
        jLabel10.setBounds(new Rectangle(13, 20, 54, 18));
        jLabel11.setText("接收字节数：");
        jLabel11.setBounds(new Rectangle(6, 23, 76, 18));
        jLabel12.setText("接收单点包：");
        jLabel12.setBounds(new Rectangle(6, 63, 84, 18));
        jLabel13.setText("接收多点广播包：");
        jLabel13.setBounds(new Rectangle(6, 103, 112, 18));
        jLabel14.setText("接收丢弃包：");
        jLabel14.setBounds(new Rectangle(6, 143, 80, 18));
        jLabel15.setText("接收错误包：");
        jLabel15.setBounds(new Rectangle(6, 183, 77, 18));
        jLabel16.setText("接收未知协议包：");
        jLabel16.setBounds(new Rectangle(6, 223, 107, 18));
        jLabel17.setText("发送字节数：");
        jLabel17.setBounds(new Rectangle(6, 23, 76, 18));
        jLabel18.setText("发送单点广播包：");
        jLabel18.setBounds(new Rectangle(6, 63, 106, 18));
        jLabel19.setText("发送多点广播包：");
        jLabel19.setBounds(new Rectangle(6, 103, 102, 18));
        jLabel20.setText("发送丢弃包：");
        jLabel20.setBounds(new Rectangle(6, 143, 82, 18));
        jLabel21.setText("发送错误包：");
        jLabel21.setBounds(new Rectangle(6, 183, 79, 18));
        jLabel22.setText("输出队列长度：");
        jLabel22.setBounds(new Rectangle(6, 223, 98, 18));
        // Value labels sit at x 106 in each box, on the same rows as their captions, 40 pixels
        // apart from y 23 to y 223.
        ifInOctetsLabel.setBounds(new Rectangle(106, 23, 73, 18));
        ifInUcastPktsLabel.setBounds(new Rectangle(106, 63, 73, 18));
        ifInNUcastPktsLabel.setBounds(new Rectangle(106, 103, 73, 18));
        ifInDiscardsLabel.setBounds(new Rectangle(106, 143, 73, 18));
        ifInErrorsLabel.setBounds(new Rectangle(106, 183, 73, 18));
        ifInUnknownProtosLabel.setBounds(new Rectangle(106, 223, 73, 18));
        ifOutOctetsLabel.setBounds(new Rectangle(106, 23, 73, 18));
        ifOutUcastPktsLabel.setBounds(new Rectangle(106, 63, 73, 18));
        ifOutNUcastPktsLabel.setBounds(new Rectangle(106, 103, 73, 18));
        ifOutDiscardsLabel.setBounds(new Rectangle(106, 143, 73, 18));
        ifOutErrorsLabel.setBounds(new Rectangle(106, 183, 73, 18));
        ifOutQLenLabel.setBounds(new Rectangle(106, 223, 73, 18));
        jPanel8.setBorder(BorderFactory.createEtchedBorder());
        // The received box starts at x 10 and the sent box at x 195, each 185 wide. Both start at
        // y 40, below the index row at y 20.
        jPanel8.setBounds(new Rectangle(10, 40, 185, 256));
        jPanel8.setLayout(null);
        jPanel9.setBorder(BorderFactory.createEtchedBorder());
        jPanel9.setBounds(new Rectangle(195, 40, 185, 256));
        jPanel9.setLayout(null);
        portIndexLabel3.setBounds(new Rectangle(73, 20, 150, 18));
        portTypeLabel.setPreferredSize(new Dimension(250, 25));
        portDesLabel.setPreferredSize(new Dimension(250, 25));
        portConnLabel.setPreferredSize(new Dimension(250, 25));
        portSpeedLabel.setPreferredSize(new Dimension(250, 25));
        ifPhysAddressLabel.setPreferredSize(new Dimension(250, 25));
        // Tabs are added in the order basic, traffic, config, and this sets their order on screen.
        getContentPane().add(infoTabbedPane, BorderLayout.CENTER);
        infoTabbedPane.add(infoPanel, "基本信息");
        this.jPanel1.add(jLabel1, null);
        this.jPanel1.add(portIndexLabel1, null);
        this.jPanel1.add(jLabel3, null);
        this.jPanel1.add(portTypeLabel, null);
        this.jPanel1.add(jLabel9, null);
        this.jPanel1.add(portDesLabel, null);
        this.jPanel1.add(jLabel2, null);
        this.jPanel1.add(portConnLabel, null);
        this.jPanel1.add(jLabel4, null);
        this.jPanel1.add(portSpeedLabel, null);
        this.jPanel1.add(jLabel23, null);
        this.jPanel1.add(ifPhysAddressLabel, null);
        // In each tab the button row goes south and the content goes in the centre.
        this.infoPanel.add(jPanel2, BorderLayout.SOUTH);
        this.jPanel2.add(preButton1, null);
        this.jPanel2.add(cancelButton1, null);
        this.jPanel2.add(lastButton1, null);
        this.infoPanel.add(this.jPanel1, BorderLayout.CENTER);
        infoTabbedPane.add(dataPanel, "流量统计");
        infoTabbedPane.add(configPanel, "端口配置");
        dataPanel.add(jPanel6, BorderLayout.CENTER);
        dataPanel.add(jPanel7, BorderLayout.SOUTH);
        jPanel7.add(preButton3, null);
        jPanel7.add(cancelButton3, null);
        jPanel7.add(lastButton3, null);
        configPanel.add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(portIndexLabel2, null);
        jPanel4.add(jLabel8, null);
        jPanel4.add(jLabel7, null);
        jPanel4.add(portEnableCheckBox, null);
        configPanel.add(jPanel5, BorderLayout.SOUTH);
        jPanel5.add(preButton2, null);
        jPanel5.add(configButton2, null);
        jPanel5.add(cancelButton2, null);
        jPanel5.add(lastButton2, null);
        jPanel8.add(ifInNUcastPktsLabel, null);
        jPanel8.add(ifInDiscardsLabel, null);
        jPanel8.add(jLabel11, null);
        jPanel8.add(ifInErrorsLabel, null);
        jPanel8.add(ifInUnknownProtosLabel, null);
        jPanel8.add(ifInOctetsLabel, null);
        jPanel8.add(ifInUcastPktsLabel, null);
        jPanel8.add(jLabel12, null);
        jPanel8.add(jLabel13, null);
        jPanel8.add(jLabel14, null);
        jPanel8.add(jLabel15, null);
        jPanel8.add(jLabel16, null);
        jPanel6.add(jLabel10, null);
        jPanel9.add(jLabel22, null);
        jPanel9.add(jLabel17, null);
        jPanel9.add(jLabel18, null);
        jPanel9.add(jLabel19, null);
        jPanel9.add(jLabel20, null);
        jPanel9.add(jLabel21, null);
        jPanel9.add(ifOutOctetsLabel, null);
        jPanel9.add(ifOutUcastPktsLabel, null);
        jPanel9.add(ifOutNUcastPktsLabel, null);
        jPanel9.add(ifOutDiscardsLabel, null);
        jPanel9.add(ifOutErrorsLabel, null);
        jPanel9.add(ifOutQLenLabel, null);
        jPanel6.add(jPanel8, null);
        jPanel6.add(portIndexLabel3, null);
        jPanel6.add(jPanel9, null);
    }

    //格式化输出端口的带宽
    private String formatSpeed(String speed) {
        // Groups digits in threes from the right. It copies the string reversed, adding a comma
        // after every third digit, drops a trailing comma, then reverses again. For "1500" the
        // reversed copy is "005,1", with no trailing comma, giving "1,500". For "100000000" the
        // copy "000,000,001," loses its last comma and turns back into "100,000,000".
        int dot             = 0;
        String speedstring  = "";
        String returnstring = "";
        for(int i = speed.length(); i > 0; i--) {
            speedstring += speed.substring(i - 1, i);
            dot++;
            if(dot == 3) {
                speedstring += ",";
                dot = 0;
            }
        }
        int length = 0;
        // A comma is left at the end exactly when the digit count is a multiple of three; after
        // the reversal it would become a leading comma. The input must not be empty. The only
        // caller passes the decimal form of a long, which always has a digit.
        if(speedstring.substring(speedstring.length() - 1,
                speedstring.length()).equals(",")) {
            length = speedstring.length() -1;
        } else {
            length = speedstring.length();
        }
        // The second reversal restores the original digit order around the commas.
        for(int j = length; j > 0; j--) {
            returnstring += speedstring.substring(j - 1, j);
        }        
        return returnstring;
    }

    /**
     * Runs one fetch and display for the port at the list position current when the thread runs. A
     * second click before that may already have moved the position. Each finishing thread replaces
     * portData and rewrites every label.
     */
    private class PortFlowThread extends Thread {
        public void run() {
            // Turns the list position into the ifIndex value that is sent to the service.
            int oidindex = Integer.parseInt((String)ifIndex.get(portindex));
            HashMap data = getPortData(oidindex);
            if(data == null) {
                // The frame keeps the port read before, so the position goes back to that port.
                if(portData != null) {
                    portindex = portDataIndex;
                }
                return;
            }
            // Records which position the shown data belongs to, so a later failed read can put
            // portindex back.
            portData = data;
            portDataIndex = portindex;
            portIndexLabel1.setText((String)portData.get("ifIndexOid"));
            portIndexLabel2.setText((String)portData.get("ifIndexOid"));
            portIndexLabel3.setText((String)portData.get("ifIndexOid"));
            // Absent or unknown type codes, including the "0" placeholder, are shown as "other".
            String type = ((String)portData.get("ifTypeOid"));
            if(type == null) {
                type = "other";
            } else {
                type = (String)portType.get(type);
                if(type == null) {
                    type = "other";
                }
            }
            portTypeLabel.setText(type);
            portDesLabel.setText((String)portData.get("ifDescrOid"));
            ifPhysAddressLabel.setText((String)portData.get("ifPhysAddressOid"));
            String portStatus = ((String)portData.get("ifOperStatusOid"));
            // For a connected port, the speed string is parsed to a long and printed with grouped
            // digits: "10000000" becomes "10,000,000 b/s". A port that is not up shows 0 b/s, and
            // its speed is not read.
            if(portStatus.equals(ifOperStatus_Up)) {
                long speed = Long.parseLong((String)portData.get("ifSpeedOid"));
                portConnLabel.setText("连通");
                portSpeedLabel.setText(formatSpeed(speed + "") + " b/s");
            } else {
                portConnLabel.setText("未连通");
                portSpeedLabel.setText("0 b/s");
            }
            // The checkbox mirrors the cached admin state, which configButton2 compares against.
            if(((String)portData.get("ifAdminStatusOid")).equals(ifAdminStatus_Enable)) {
                portEnableCheckBox.setSelected(true);
            } else {
                portEnableCheckBox.setSelected(false);
            }
            // 流量统计
            ifInOctetsLabel.setText((String)portData.get("ifInOctetsOid"));
            ifOutOctetsLabel.setText((String)portData.get("ifOutOctetsOid"));
            ifInUcastPktsLabel.setText((String)portData.get("ifInUcastPktsOid"));
            ifInNUcastPktsLabel.setText((String)portData.get("ifInNUcastPktsOid"));
            ifInDiscardsLabel.setText((String)portData.get("ifInDiscardsOid"));
            ifInErrorsLabel.setText((String)portData.get("ifInErrorsOid"));
            ifInUnknownProtosLabel.setText((String)portData.get("ifInUnknownProtosOid"));
            ifOutUcastPktsLabel.setText((String)portData.get("ifOutUcastPktsOid"));
            ifOutNUcastPktsLabel.setText((String)portData.get("ifOutNUcastPktsOid"));
            ifOutDiscardsLabel.setText((String)portData.get("ifOutDiscardsOid"));
            ifOutErrorsLabel.setText((String)portData.get("ifOutErrorsOid"));
            ifOutQLenLabel.setText((String)portData.get("ifOutQLenOid"));
        }
    }

    /**
     * Close and cancel only dispose the dialog, so a checkbox change that was not applied is
     * dropped without being sent.
     */
    void cancelButton1_actionPerformed(ActionEvent e) {
        this.dispose();
    }

    void cancelButton2_actionPerformed(ActionEvent e) {
        this.dispose();
    }

    void configButton2_actionPerformed(ActionEvent e) {
        // Nothing to compare with until a port's data has been read.
        if(portData == null) {
            return;
        }
        // Maps the checkbox to the same string codes that portData holds, so the two can be
        // compared.
        String portAdmin = null;
        if(this.portEnableCheckBox.isSelected()) {
            portAdmin = ifAdminStatus_Enable;
        } else {
            portAdmin = ifAdminStatus_Disable;
        }
        // 设置与原值相同则直接返回
        if(((String)portData.get("ifAdminStatusOid")).equals(portAdmin)) {
            return;
        }
        // setPortEnable runs on the event thread, so the dialog waits for the service. The wait
        // cursor is restored once the call returns, whatever it returned.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Sends the ifIndex value at the current list position, the same conversion PortFlowThread
        // makes.
        Integer snmpobj = setPortEnable(Integer.parseInt((String)ifIndex.get(portindex)), this.portEnableCheckBox.isSelected());
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if(snmpobj == null) {
            JOptionPane.showMessageDialog(this, "设置端口使能失败，端口可能不能被设置！", "提示信息", JOptionPane.ERROR_MESSAGE);
            // The box shows the admin state the port still has.
            this.portEnableCheckBox.setSelected(ifAdminStatus_Enable.equals(portData.get("ifAdminStatusOid")));
        }
    }

    /**
     * Returns the service's status code, or null when the service reports UNAVAILABLE or cannot be
     * reached. Then the method returns early, so the cached admin state stays as it was.
     */
    public Integer setPortEnable(long portindex, boolean portenable) {
        // re stays null unless the remote call returned.
        Integer re = null;
        try {
            MComProxy client = MComProxyConnector.lookupMComProxy("Local");

            // Type names of the four arguments; the last is the admin code.
            String[] name = {"java.lang.String", "java.util.Map", "java.lang.Long", "java.lang.Integer"};

            // A set sends both the get and the set community.
            HashMap environment = new HashMap();
            environment.put("SnmpCommunityGet", this.getString);
            environment.put("SnmpCommunitySet", this.setString);
            // Code 1 enables the port and code 2 disables it; these are the integer forms of
            // ifAdminStatus_Enable and ifAdminStatus_Disable.
            Integer enable = new Integer(2);
            if(portenable) {
                enable = new Integer(1);
            }

            Object[] value = new Object[] {
                    this.deviceIP,
                    environment,
                    new Long(portindex),
                    enable
            };
            re = (Integer)client.invoke("InterfaceMonitor",
                    "setAdminStatus", value, name);
            // Any status other than UNAVAILABLE falls through, updates the cache below and is
            // returned; configButton2 treats any non-null result as success.
            if(re.intValue() == MConstants.UNAVAILABLE) {
                return null;
            }
            client.close();
        } catch(MComProxyException ex) {
        	System.out.println(ex.getMessage());
        	return null;
        } catch(IOException ex1) {
        	// A failure only on close still updates the cache below, because the set call had
        	// already returned.
        	System.out.println(ex1.getMessage());
        }
        // 更新本地记录的端口使能状态
        if(portenable) {
            portData.put("ifAdminStatusOid", ifAdminStatus_Enable);
        } else {
            portData.put("ifAdminStatusOid", ifAdminStatus_Disable);
        }
        return re;
    }

    /**
     * Steps back one position, wrapping from the first entry to the last: with 24 entries,
     * position 0 becomes 23. It then starts a fetch for the new position. portindex moves before
     * the data arrives, and PortFlowThread puts it back if the read fails.
     */
    void preButton1_actionPerformed(ActionEvent e) {
        this.portindex--;
        if(portindex == -1) {
            portindex = this.ifIndex.size() - 1;
        }
        this.initItems();
    }

    /**
     * The config and statistics tabs reuse the basic tab's handlers, so every tab moves the one
     * shared position.
     */
    void preButton2_actionPerformed(ActionEvent e) {
        this.preButton1_actionPerformed(e);
    }

    /**
     * Steps forward one position, wrapping after the last entry: with 24 entries, position 23
     * becomes 0.
     */
    void lastButton1_actionPerformed(ActionEvent e) {
        this.portindex++;
        if(portindex == this.ifIndex.size()) {
            portindex = 0;
        }
        this.initItems();
    }

    void lastButton2_actionPerformed(ActionEvent e) {
        this.lastButton1_actionPerformed(e);
    }

    void preButton3_actionPerformed(ActionEvent e) {
        this.preButton1_actionPerformed(e);
    }

    void cancelButton3_actionPerformed(ActionEvent e) {
        this.dispose();
    }

    /**
     * Next button of the statistics tab; it takes the same shared step as the other tabs.
     */
    void lastButton3_actionPerformed(ActionEvent e) {
        this.lastButton1_actionPerformed(e);
    }
}
