package galmeren.client.network;

import galmeren.common.MGlobal;
import galmeren.common.MObject;
import galmeren.common.MObjectType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/** <code>JDialog</code> used for input into a device.*/
public class DevDescrib
    extends JDialog {

  /**The device object to show. If it is null, a new object will be created.*/
  private MObject node; //导入的节点数据

  /**The list of devices in the current map, used to avoid any name conflicts.*/
  private List iDevices; //当前窗口中的节点列表

  /**The id of the current map.*/
  private Long submapID; //当前子图的对象ID

  /**Set true if the user clicked OK button and the input is valid.*/
  private boolean isOk = false; //命令是否有效执行

  /**The outermost panel.*/
  private JTabbedPane jTabbedPane1 = new JTabbedPane(); //选项卡窗口
  /**Layout for the content pane: tabs in the center, buttons at the bottom.*/
  private BorderLayout borderLayout1 = new BorderLayout();
  /**The panel containing global device information components.*/
  private JPanel jPanel1 = new JPanel(); //基本信息窗口
  /**The panel containing OK and Cancel buttons.*/
  private JPanel jPanel2 = new JPanel();

  /**The OK button.*/
  private JButton jOk = new JButton(); //确定按钮
  /**The Cancel button.*/
  private JButton jCancel = new JButton(); //取消按钮

  private TitledBorder titledBorder1;
  /**The panel containing the network interface components.*/
  private JPanel jPanel3 = new JPanel(); //接口配置窗口

  /**Layout for jPanel1.*/
  private BorderLayout borderLayout2 = new BorderLayout();
  /**The panel containing global device information components.*/
  private JPanel jPanel5 = new JPanel(); //基本配置窗口

  private TitledBorder titledBorder2;
  private TitledBorder titledBorder3;
  private TitledBorder titledBorder4;
  /**The label of the device name component (the text field).*/
  private JLabel jLabel1 = new JLabel();

  /**The device name to create or change.*/
  private JTextField devName = new JTextField();
  /**The label of the category combo box.*/
  private JLabel jLabel2 = new JLabel();
  /**The combo box indicating the type of device to create or change.*/
  private JComboBox typeComboBox = new JComboBox();
  /**The label of the device description component.*/
  private JLabel jLabel3 = new JLabel();
  /**The textarea for the device description component.*/
  private JTextArea devDescription = new JTextArea();
  /**Layout management for jPanel3. Notice that the JPanel contains
   * a scroll bar, and there will be buttons east to the scroll bar.*/
  private BorderLayout borderLayout3 = new BorderLayout();
  private TitledBorder titledBorder5;
  /**The table indicating different netinf of the device, including their
   * IP and network mask information.*/
  private JTable interTable;
  /**The panel containing the buttons right to the table.*/
  private JPanel jPanel6 = new JPanel();
  /**The button to add a new interface.*/
  private JButton addButton = new JButton();
  /**The button to delete current network interface.*/
  private JButton delButton = new JButton();
  /**The model for the interface table.*/
  private DefaultTableModel interModel = new DefaultTableModel();

  /**管理IP标签*/
  private JLabel jLabel6 = new JLabel();

  /**The component to input IP address.*/
  private IPField manageIP = new IPField();
  /**IP地址掩码标签*/
  private JLabel jLabel7 = new JLabel();

  /**The component to input IP address mask.*/
  private IPField manageMask = new IPField();
  /**The tab panel for SNMP and monitor configuration.*/
  private JPanel jPanel4 = new JPanel();

  /**可读团体字符串标签*/
  private JLabel jLabel4 = new JLabel();

  /**The text field to input the write community string.*/
  private JTextField devSet = new JTextField();
  /**The panel component containing read and write community strings.*/
  private JPanel jPanel7 = new JPanel();
  /**The text field to input the read community string.*/
  private JTextField devGet = new JTextField();
  /**可写团体字符串标签*/
  private JLabel jLabel5 = new JLabel();
  /**The type label for the device.*/
  private JLabel jLabel8 = new JLabel();

  /**The combo box indicating the category of device to create or change.*/
  private JComboBox categoryComboBox = new JComboBox();
  /**A tree map containing all different specified names for different types of devices.*/
  private TreeMap nodeTypeLabels = new TreeMap();
  /**The panel component containing device monitor configuration.*/
  private JPanel jPanel8 = new JPanel();
  private TitledBorder titledBorder6;

  /**The check box choice for the device monitor check.*/
  JCheckBox monitorCheck = new JCheckBox();
  /**The inner class contains the name and label of a device category. If the
   * toString() method will be invoked, the label will be returned.*/
  private class CategoryLabel {

    /**The type identifier for this type of device.*/
    public String category;
    /**The label of the device class.*/
    public String categoryLabel;

    CategoryLabel() {}

    /**
     * The combo box displays this label while the category field is used for prefix matching.
     */
    public String toString() {
      return categoryLabel;
    }
  }

/**Creates a dialog marked modal with parent <code>owner</code>.*/
  public DevDescrib(Frame owner) {
    super(owner);
    // If initialization throws, the trace is printed and the dialog is still constructed, possibly
    // only partly built.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

/**Main initialization code.*/
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("基本信息");
    titledBorder6 = new TitledBorder("监控配置");
    titledBorder6.setBorder(BorderFactory.createLineBorder(Color.gray));
    titledBorder2.setBorder(BorderFactory.createLineBorder(Color.gray));
    titledBorder3 = new TitledBorder("接口配置");
    titledBorder3.setBorder(BorderFactory.createLineBorder(Color.gray));
    titledBorder4 = new TitledBorder("SNMP设置");
    titledBorder4.setBorder(BorderFactory.createLineBorder(Color.gray));
    // setVisible(true) blocks the caller until OK or Cancel hides the dialog. The caller then
    // reads getOperation and getNode.
    setModal(true);
    setResizable(false);
    setSize(400, 500);
    getContentPane().setLayout(borderLayout1);

    //Initialize the model of table.
    interTable = new JTable(interModel);
    initInterModel();

    jPanel1.setBorder(titledBorder1);
    jPanel1.setLayout(borderLayout2);

    //Buttons.
    jOk.setMnemonic('O');
    jOk.setText("确定(O)");
    jOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jOk_actionPerformed(e);
      }
    });
    jCancel.setMnemonic('C');
    jCancel.setText("取消(C)");
    jCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCancel_actionPerformed(e);
      }
    });

    //Panel3: Interface configuration.
    jPanel3.setBorder(titledBorder3);
    jPanel3.setPreferredSize(new Dimension(360, 100));
    jPanel3.setLayout(borderLayout3);

    //Panel5: Basic configuration.
    jPanel5.setBorder(titledBorder2);
    jPanel5.setPreferredSize(new Dimension(360, 230));
    // With a null layout, children are placed only by their setBounds rectangles; preferred sizes
    // have no effect inside this panel.
    jPanel5.setLayout(null);

    //Panel2 for OK and Cancel buttons.
    jPanel2.setPreferredSize(new Dimension(169, 40));

    jLabel1.setPreferredSize(new Dimension(40, 18));
    jLabel1.setText("名称");
    jLabel1.setBounds(new Rectangle(19, 29, 40, 18));
    devName.setPreferredSize(new Dimension(120, 22));
    devName.setBounds(new Rectangle(64, 27, 301, 22));
    jLabel2.setPreferredSize(new Dimension(40, 18));
    jLabel2.setToolTipText("");
    jLabel2.setText("类型");
    jLabel2.setBounds(new Rectangle(19, 56, 40, 18));
    jLabel3.setPreferredSize(new Dimension(40, 18));
    jLabel3.setText("描述");
    jLabel3.setBounds(new Rectangle(19, 171, 40, 18));
    devDescription.setLineWrap(true);
    typeComboBox.setPreferredSize(new Dimension(130, 22));
    typeComboBox.setBounds(new Rectangle(64, 82, 301, 22));
    interTable.setBorder(BorderFactory.createEtchedBorder()); //凸出
    jPanel6.setPreferredSize(new Dimension(100, 10));
    addButton.setPreferredSize(new Dimension(77, 28));
    addButton.setMnemonic('A');
    addButton.setText("增加(A)");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addButton_actionPerformed(e);
      }
    });
    delButton.setPreferredSize(new Dimension(77, 28));
    delButton.setMnemonic('D');
    delButton.setText("删除(D)");
    delButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        delButton_actionPerformed(e);
      }
    });
    jLabel6.setPreferredSize(new Dimension(40, 18));
    jLabel6.setText("管理IP");
    jLabel6.setBounds(new Rectangle(19, 113, 40, 18));
    manageIP.setPreferredSize(new Dimension(300, 22));
    manageIP.setBounds(new Rectangle(64, 111, 301, 22));
    jLabel7.setPreferredSize(new Dimension(40, 18));
    jLabel7.setText("Mask");
    jLabel7.setBounds(new Rectangle(19, 141, 40, 18));
    manageMask.setPreferredSize(new Dimension(300, 22));
    manageMask.setBounds(new Rectangle(64, 139, 301, 22));
    jLabel4.setText("读团体字符串：");
    jLabel4.setBounds(new Rectangle(17, 30, 95, 18));
    jLabel4.setPreferredSize(new Dimension(90, 18));
    // Default community strings for a new device. setNode replaces them with the node's own
    // values.
    devSet.setText("private");
    devSet.setBounds(new Rectangle(123, 54, 239, 22));
    devSet.setPreferredSize(new Dimension(250, 22));
    jPanel7.setLayout(null);
    jPanel7.setPreferredSize(new Dimension(360, 100));
    jPanel7.setBounds(new Rectangle(8, 26, 380, 100));
    jPanel7.setBorder(titledBorder4);
    devGet.setPreferredSize(new Dimension(250, 22));
    devGet.setToolTipText("");
    devGet.setText("public");
    devGet.setBounds(new Rectangle(123, 27, 239, 22));
    jLabel5.setPreferredSize(new Dimension(90, 18));
    jLabel5.setText("写团体字符串：");
    jLabel5.setBounds(new Rectangle(17, 56, 98, 18));
    jPanel4.setLayout(null);
    jLabel8.setBounds(new Rectangle(19, 84, 40, 18));
    jLabel8.setText("型号");
    jLabel8.setToolTipText("");
    jLabel8.setPreferredSize(new Dimension(40, 18));
    categoryComboBox.setBounds(new Rectangle(64, 55, 301, 22));
    categoryComboBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        categoryComboBox_itemStateChanged(e);
      }
    });
    categoryComboBox.setPreferredSize(new Dimension(130, 22));
    jPanel8.setBorder(titledBorder6);
    jPanel8.setBounds(new Rectangle(8, 144, 380, 100));
    jPanel8.setLayout(null);
    // New devices are monitored by default.
    monitorCheck.setSelected(true);
    monitorCheck.setText("接受监控");
    monitorCheck.setBounds(new Rectangle(19, 44, 343, 27));
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    JScrollPane scrollTable = new JScrollPane(interTable);
    jPanel3.add(scrollTable, BorderLayout.CENTER);
    jPanel3.add(jPanel6, BorderLayout.EAST);
    jPanel6.add(addButton, null);
    jPanel6.add(delButton, null);
    jPanel1.add(jPanel5, BorderLayout.NORTH);
    jPanel5.add(jLabel1, null);
    jPanel5.add(devName, null);
    jPanel5.add(categoryComboBox, null);
    jPanel5.add(typeComboBox, null);
    jPanel5.add(manageIP, null);
    jPanel5.add(manageMask, null);
    JScrollPane desPane = new JScrollPane(devDescription);
    desPane.setBounds(new Rectangle(64, 169, 301, 45));
    jPanel5.add(desPane, null);
    jPanel5.add(jLabel8, null);
    jPanel5.add(jLabel2, null);
    jPanel5.add(jLabel6, null);
    jPanel5.add(jLabel7, null);
    jPanel5.add(jLabel3, null);
    jTabbedPane1.add(jPanel1, "基本属性");
    getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
    getContentPane().add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jOk, null);
    jPanel2.add(jCancel, null);
    jTabbedPane1.add(jPanel4, "基本配置");
    jPanel4.add(jPanel7, null);
    jPanel7.add(devGet, null);
    jPanel7.add(jLabel5, null);
    jPanel7.add(devSet, null);
    jPanel7.add(jLabel4, null);
    jPanel4.add(jPanel8, null);
    jPanel8.add(monitorCheck, null);

    //Adjusts the location of the dialog.
    centerDialog();
  }

  /**The handler for Cancel button action.*/
  void jCancel_actionPerformed(ActionEvent e) {
    // The caller reads isOk through getOperation, so false tells it to discard the input.
    isOk = false;
    setVisible(false);
  }

  /**The handler for OK button action.*/
  void jOk_actionPerformed(ActionEvent e) {
    //If the input is illegal, do not dispose the dialog.
    if (!newNode()) {
      // The dialog stays open so the user can correct the field named in the message.
      return;
    }

    //If OK button is successfully clicked.
    isOk = true;
    dispose();
  }

  /**Creates new table model to display all the interfaces for the device.*/
  protected void initInterModel() {
    // This is the add-mode title. setNode changes it when an existing node is shown.
    setTitle("增加设备...");

    //Two columns for interface table.
    interModel.addColumn("接口地址");
    interModel.addColumn("地址掩码");

    //Copy all the device class labels for GUI use.
    Map definetype = (Map)MGlobal.get("typedefine");
    for (Iterator idefines = definetype.values().iterator();
         idefines.hasNext(); ) {
      MObjectType mobtype = (MObjectType) idefines.next();

      //Adds the device type category label to combo box.
      if (!"Device".equals(mobtype.get("Category"))) {
        continue;
      }

      CategoryLabel switchlabel = new CategoryLabel();
      switchlabel.category = (String) mobtype.get("Type");
      switchlabel.categoryLabel = (String) mobtype.get("Description");
      categoryComboBox.addItem(switchlabel);
    }

    //Copy all different labels of all different devices for GUI use.
    nodeTypeLabels.putAll((Map) MGlobal.get("devicetype"));

    //Adds the specified type labels for the first category to combo box.
    CategoryLabel sel = (CategoryLabel) categoryComboBox.getItemAt(0);
    // The item listener is only attached later in jbInit, so adding items here fires no handler.
    // The type box for the first category, which is the initial selection, is filled by hand
    // instead.
    for (Iterator iDev = nodeTypeLabels.values().iterator();
         iDev.hasNext(); ) {
      Map devType = (Map) iDev.next();

      //Adds current type of device into type combo box if the class type
      //is the same as current sub-category device.
      String type = (String) devType.get("Type");
      if (type.startsWith(sel.category)) {
        typeComboBox.addItem(devType);
      }
    }
  }

  /** The caller object switch over properties of different objects.*/
  public void setNode(Long submapID, List devList, MObject node) {
    //Sets the current map and the list of devices in it.
    this.submapID = submapID;

    // Without the device list, name and IP conflicts cannot be checked, so OK stays disabled and
    // nothing can be committed.
    if (devList != null) {
      iDevices = devList;
    }
    else {
      jOk.setEnabled(false);
    }

    // A null node keeps the dialog in add mode: default field values stay, and newNode creates the
    // object on OK.
    if (node == null) {
      return;
    }

    setTitle("属性...");
    this.node = node;

    //Copies to MObject attributes.
    devName.setText( (String) node.get("Name"));
    devDescription.setText( (String) node.get("Description"));
    manageIP.setText( (String) node.get("IP"));
    manageMask.setText( (String) node.get("Mask"));
    // A node's category is the first category whose identifier is a prefix of the node's Type.
    for (int i = 0; i < categoryComboBox.getItemCount(); i++) {
      if ( ( (String) node.get("Type")).startsWith( ( (CategoryLabel)
          categoryComboBox.getItemAt(i)).category)) {
        categoryComboBox.setSelectedIndex(i);
        break;
      }
    }
    // This loop must run after the category selection above: selecting a category fires the item
    // listener, which rebuilds the type box. If no type matches exactly, the box keeps its first
    // entry.
    for (int i = 0; i < typeComboBox.getItemCount(); i++) {
      if ( ( (Map) typeComboBox.getItemAt(i)).get("Type").equals(node.get(
          "Type"))) {
        typeComboBox.setSelectedIndex(i);
        break;
      }
    }

    //Gets interfaces belonging to this device.
    // An edited node must carry an "Interfaces" list. Each entry fills one row with IP and Mask.
    for (Iterator iInter = ( (List) node.get("Interfaces")).iterator();
         iInter.hasNext(); ) {
      MObject devInter = (MObject) iInter.next();
      String[] interInfo = new String[2];
      interInfo[0] = (String) devInter.get("IP");
      interInfo[1] = (String) devInter.get("Mask");
      interModel.addRow(interInfo);
    }
    interModel.fireTableDataChanged();

    //SNMP configuration information of node.
    devGet.setText((String) node.get("SnmpCommunityGet"));
    devSet.setText((String) node.get("SnmpCommunitySet"));

    //Modify monitor check.
    Integer status = (Integer) node.get("Status");
    // Only Status 4 shows as unmonitored. Every other status leaves the box checked.
    if (status.intValue() == 4) {
      monitorCheck.setSelected(false);
    }
    else {
      monitorCheck.setSelected(true);
    }
  }

  /**Returns the modified device object.*/
  public MObject getNode() {
    return node;
  }

  /**Returns the current state. True, if current dialog should be saved.*/
  public boolean getOperation() {
    return isOk;
  }

  /** Creates or changes a device node.*/
  public boolean newNode() {

    //Checks node name.
    String nodename = devName.getText();
    // Names must be 1 to 50 characters long.
    if (nodename.equals("") || nodename.length() > 50) {
      JOptionPane.showMessageDialog(this, "请输入合法名称！");
      return false;
    }

    //Checks management IP address.
    String manip = manageIP.getText();
    if (manip.equals("") || manip.equals("0.0.0.0")) {
      JOptionPane.showMessageDialog(this, "请输入合法管理IP！");
      return false;
    }

    //Checks network mask.
    String manmask = manageMask.getText();
    if (manmask.equals("") || manmask.equals("0.0.0.0")) {
      JOptionPane.showMessageDialog(this, "请输入合法掩码！");
      return false;
    }

    String nodedescription = devDescription.getText();
    // The description may be empty but is limited to 256 characters.
    if (nodedescription.length() > 256) {
      JOptionPane.showMessageDialog(this, "请输入合法描述！");
      return false;
    }

    //Node name must not duplicate another device's name, whatever its interfaces.
    if (iDevices != null) {
      for (Iterator iDevs = iDevices.iterator(); iDevs.hasNext(); ) {
        MObject dev = (MObject) iDevs.next();
        // This is an identity test, so the node being edited never conflicts with its own name.
        if (dev != node && "Device".equals(dev.get("Category")) && nodename.equals(dev.get("Name"))) {
          JOptionPane.showMessageDialog(this, "设备名称已经存在！");
          return false;
        }
      }
    }

    //Checks for interface IPs.
    for (int i = 0; i < interModel.getRowCount(); i++) {
      String interIP = (String) interModel.getValueAt(i, 0);

      //Checks on interface IPs.
      if (interIP.equals("0.0.0.0") || interIP.equals("")) {
        JOptionPane.showMessageDialog(this, "输入接口IP不合法！");
        return false;
      }

      //Checks whether there is any interface IP conflict with other interface.
      //(Checks only with devices, not subnets.)
      if (iDevices != null) {
        for (Iterator iDevs = iDevices.iterator(); iDevs.hasNext(); ) {
          MObject dev = (MObject) iDevs.next();
          // This is an identity test, so the node being edited never conflicts with its
          // previously saved interfaces.
          if (dev == node) { //Do not check itself.
            continue;
          }

          //Only check device objects.
          if (!"Device".equals(dev.get("Category"))) {
            continue;
          }

          //Checks with interfaces of different node objects.
          for (Iterator iInter = ( (List) dev.get("Interfaces")).iterator();
               iInter.hasNext(); ) {
            MObject myinf = (MObject) iInter.next();
            if (interIP.equals(myinf.get("IP"))) {
              JOptionPane.showMessageDialog(this, "接口IP" + interIP + "已经存在于当前子图中！");
              return false;
            }
          }
        }
      }
    }

    //Sets attribute values for current MObject.
    if (node == null) {
      // New nodes get their defaults before the monitor step, which reads Status. An edited node
      // must already carry an Integer Status.
      node = new MObject();

      //Basic properties for this object.
      node.set("Category", "Device");
      node.set("XPos", new Integer(20));
      node.set("YPos", new Integer(20));
      node.set("Modified", new Integer(102));
      node.set("Status", new Integer(1));
    }

    //Determines whether to monitor the node.
    if (monitorCheck.isSelected()) {
      Integer statusi = (Integer) node.get("Status");
      // Re-enabling monitoring only lifts Status 4 back to 1. Any other status on an existing node
      // is kept as it is.
      if (statusi.intValue() == 4) {
        node.set("Status", new Integer(1));
      }
    }
    else {
      // Status 4 is the value setNode reads back as an unchecked monitor box.
      node.set("Status", new Integer(4));
    }

    //Gets the type of current node from result of combo box.
    String nodetype = (String) ( (Map) typeComboBox.getSelectedItem()).get(
        "Type");

    node.set("Name", nodename);
    node.set("Description", nodedescription);
    node.set("IP", manip);
    node.set("Mask", manmask);
    node.set("Type", nodetype);

    node.set("SnmpCommunityGet", devGet.getText());
    node.set("SnmpCommunitySet", devSet.getText());

    //Sets interface information.
    Vector inters = new Vector();
    for (int i = 0; i < interModel.getRowCount(); i++) {
      MObject inter = new MObject();
      inter.set("Category", "Interface");
      inter.set("Name", "interface" + i);
      inter.set("IP", (String) interModel.getValueAt(i, 0));
      inter.set("Mask", (String) interModel.getValueAt(i, 1));
      inter.set("Type", "Interface.Ethernet");

      //Adds MObject to object list.
      inters.add(inter);
    }

    //The basic information for a new node object.
    node.set("Interfaces", inters);
    return true;
  }

  /**The handler for Add button of interface action.*/
  void addButton_actionPerformed(ActionEvent e) {
    //Asks for interface information from a dialog.
    IPInputDialog ipDig = new IPInputDialog(this);
    ipDig.setVisible(true);

    //No IP was input.
    if (ipDig.getInputIP() == null) {
      return;
    }

    //IP is illegal.
    if (ipDig.getInputIP().equals("0.0.0.0")) {
      JOptionPane.showMessageDialog(this, "请输入合法IP地址！");
      return;
    }

    //Adds new interface to the model table.
    String[] interInfo = new String[3];
    interInfo[0] = ipDig.getInputIP();
    interInfo[1] = ipDig.getMask();
    interModel.addRow(interInfo);
    interModel.fireTableDataChanged();
  }

  /**The handler for Del button of interface action.*/
  void delButton_actionPerformed(ActionEvent e) {
    int sel = interTable.getSelectedRow();
    // -1 means no row is selected.
    if (sel == -1) {
      JOptionPane.showMessageDialog(this, "请选择一个接口！");
      return;
    }

    //Removes row from interface table.
    interModel.removeRow(sel);
    interModel.fireTableDataChanged();
  }

  /**Centers the position of current dialog.*/
  protected void centerDialog() {
    // Example: on a 1280x1024 screen a 400x500 dialog goes to x = 640 - 200 = 440 and y = 512 -
    // 250 = 262. This relies on setSize having already run.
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

  /**Default handler for category combo box.*/
  void categoryComboBox_itemStateChanged(ItemEvent e) {
    // A selection change sends a DESELECTED event for the old item and a SELECTED event for the
    // new one. Acting only on SELECTED rebuilds the type box once per change.
    if (e.getStateChange() != ItemEvent.SELECTED) {
      return;
    }

    //Removes all previous items.
    typeComboBox.removeAllItems();

    //Adds specified labels into type combo box.
    CategoryLabel sel = (CategoryLabel) categoryComboBox.getSelectedItem();
    for (Iterator iDev = nodeTypeLabels.values().iterator();
         iDev.hasNext(); ) {
      Map devType = (Map) iDev.next();

      //Adds specified type to combo box only if it is in specified category.
      String type = (String) devType.get("Type");
      if (type.startsWith(sel.category)) {
        typeComboBox.addItem(devType);
      }
    }
  }
}
