/*
 * Swing internal frame that loads the device-status monitoring settings from the server's
 * Configuration service, lets the user edit them and sends them back. getMonitorConf fetches a
 * Hashtable into monitorconf and copies its values into the controls. setMonitorConf writes the
 * controls back into that same Hashtable, including its nested properties and protocols lists, and
 * passes it to the server's setMonitorConf. Because the save reuses the loaded table, a load must
 * succeed before OK can save.
 */
package galmeren.client.device;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MConstants;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * 设备状态管理配置
 */
public class MonitorConfigFrame
    extends PluginInternalFrame
{
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JCheckBox enMonitor = new JCheckBox();
  private TitledBorder titledBorder2;
  private JLabel jLabel1 = new JLabel();
  private JRadioButton icmpCheck = new JRadioButton();
  private JRadioButton snmpCheck = new JRadioButton();
  private JLabel jLabel2 = new JLabel();
  private JTextField monitorTime = new JTextField();
  private JButton okButton = new JButton();
  private JButton jButton2 = new JButton();
  /**
   * Settings table from the server: null until getMonitorConf succeeds, then edited in place and
   * sent back whole.
   */
  private Hashtable monitorconf = null;
  JLabel jLabel4 = new JLabel();
  JRadioButton generalPoll = new JRadioButton();
  JRadioButton smartPoll = new JRadioButton();
  JLabel jLabel3 = new JLabel();
  JTextField snmpTrapComm = new JTextField();

  /**
   * Builds the controls first so that getMonitorConf can fill them. If loading fails, the user is
   * told, the defaults stay (ICMP, general poll, 5 minutes) and OK is disabled.
   */
  public MonitorConfigFrame() throws HeadlessException
  {
    try
    {
      jbInit();
      getMonitorConf();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  //组件初始
  private void jbInit() throws Exception
  {
    // The panels use absolute positioning, so every control gets fixed pixel bounds here, sized
    // for the 450x480 frame.
    titledBorder2 = new TitledBorder("设备状态监控配置");
    setTitle("设备状态监控");
    setSize(new Dimension(450, 480));
    jPanel1.setLayout(null);
    jPanel2.setBorder(titledBorder2);
    jPanel2.setBounds(new Rectangle(13, 14, 410, 390));
    jPanel2.setLayout(null);
    enMonitor.setText("启用设备状态监控轮询");
    enMonitor.setBounds(new Rectangle(18, 29, 172, 27));
    jLabel1.setText("状态轮询协议");
    jLabel1.setBounds(new Rectangle(20, 61, 83, 26));
    // Each ButtonGroup keeps its pair of radio buttons mutually exclusive: one pair for polling
    // mode (general or smart), the other for protocol (ICMP or SNMP).
    ButtonGroup mgroup = new ButtonGroup();
    jLabel4.setText("状态轮询方式");
    jLabel4.setBounds(new Rectangle(20, 154, 105, 25));
    generalPoll.setSelected(true);
    generalPoll.setText("普通轮询：依次轮询所管理设备");
    generalPoll.setBounds(new Rectangle(36, 182, 238, 27));
    smartPoll.setText("智能轮询：网络拓扑需要表示实际的网络拓扑");
    smartPoll.setBounds(new Rectangle(37, 213, 359, 27));
    jLabel3.setToolTipText("");
    jLabel3.setText("SNMP Trap团体字符串(修改以后需要重新启动管理服务器)");
    jLabel3.setBounds(new Rectangle(20, 290, 351, 16));
    snmpTrapComm.setBounds(new Rectangle(21, 317, 349, 21));
    mgroup.add(generalPoll);
    mgroup.add(smartPoll);
    ButtonGroup bgroup = new ButtonGroup();
    bgroup.add(icmpCheck);
    bgroup.add(snmpCheck);
    icmpCheck.setSelected(true);
    icmpCheck.setText("ICMP");
    icmpCheck.setBounds(new Rectangle(36, 90, 184, 22));
    snmpCheck.setText("SNMP");
    snmpCheck.setBounds(new Rectangle(36, 121, 184, 22));
    jLabel2.setText("轮询时间间隔(分钟)");
    jLabel2.setBounds(new Rectangle(18, 252, 106, 23));
    // Default poll interval in minutes; it stays when the server sends no PollTime.
    monitorTime.setText("5");
    monitorTime.setBounds(new Rectangle(164, 252, 207, 21));
    okButton.setBounds(new Rectangle(87, 351, 81, 22));
    okButton.setActionCommand("okButton");
    okButton.setMnemonic('O');
    okButton.setText("确定(O)");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        okButton_actionPerformed(e);
      }
    });
    // Cancel closes the frame through jButton2_actionPerformed without contacting the server.
    jButton2.setBounds(new Rectangle(222, 351, 78, 23));
    jButton2.setActionCommand("okButton");
    jButton2.setMnemonic('C');
    jButton2.setText("取消(C)");
    jButton2.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton2_actionPerformed(e);
      }
    });
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jPanel2, null);
    jPanel2.add(enMonitor, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(icmpCheck, null);
    jPanel2.add(snmpCheck, null);
    jPanel2.add(jLabel4, null);
    jPanel2.add(generalPoll, null);
    jPanel2.add(smartPoll, null);
    jPanel2.add(snmpTrapComm, null);
    jPanel2.add(okButton, null);
    jPanel2.add(jButton2, null);
    jPanel2.add(monitorTime, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(jLabel3, null);
  }

  /**
   * Looks up the proxy named Local, calls Configuration.getMonitorConf with no arguments and
   * closes the proxy before reading the result. Each top-level key is optional; a missing key
   * leaves that control at its default.
   */
  public void getMonitorConf()
  {
    try
    {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
      monitorconf = (Hashtable)proxy.invoke("Configuration",
          "getMonitorConf", null, null);
      proxy.close();
      String enstr = (String)monitorconf.get("Enable");
      if(enstr!=null)
        enMonitor.setSelected(Boolean.valueOf(enstr).booleanValue());
      String pollstr = (String)monitorconf.get("PollTime");
      if(pollstr!=null)
        monitorTime.setText(pollstr);
      // Any PollType other than general, such as smart, selects smart polling.
      String polltypestr = (String)monitorconf.get("PollType");
      if(polltypestr!=null)
      {
        // 通用轮询
        if(polltypestr.equals("general"))
          generalPoll.setSelected(true);
        else
          smartPoll.setSelected(true);
      }
      // Of the properties entries, only the one named SnmpTrapCommunity is read, for its Community
      // value.
      ArrayList protocols = (ArrayList)monitorconf.get("properties");
      java.util.Iterator iprotocols = protocols.iterator();
      while(iprotocols.hasNext())
      {
        Map protocol = (Map)iprotocols.next();
        if("SnmpTrapCommunity".equals(protocol.get("Name")))
        {
          snmpTrapComm.setText((String)protocol.get("Community"));
        }
      }
      
      // Both protocol buttons share a ButtonGroup, so selecting one deselects the other. If both
      // entries say true, the entry later in the list ends up selected.
      protocols = (ArrayList)monitorconf.get("protocols");
      iprotocols = protocols.iterator();
      while(iprotocols.hasNext())
      {
        Map protocol = (Map)iprotocols.next();
        if("SNMP".equals(protocol.get("Name")))
        {
          snmpCheck.setSelected(Boolean.valueOf(
              (String)protocol.get("Enable")).booleanValue());
        }
        else if("ICMP".equals(protocol.get("Name")))
        {
          icmpCheck.setSelected(Boolean.valueOf(
              (String)protocol.get("Enable")).booleanValue());
        }
      }
    }
    catch(MComProxyException e)
    {
      e.printStackTrace();
      // When the server is unreachable, the user is told and OK is disabled, so the save, which
      // needs monitorconf, cannot be started. An IOException below is only printed and leaves OK
      // enabled.
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      okButton.setEnabled(false);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Writes the form into the Hashtable loaded by getMonitorConf, so that load must have succeeded.
   * Any non-empty poll time text is sent as is. Returns false when nothing was saved.
   */
  public boolean setMonitorConf()
  {
    // Enable is stored as the text true or false, the same form that getMonitorConf parses.
    String enstr = String.valueOf(enMonitor.isSelected());
    String timestr = monitorTime.getText();
    if(timestr.equals(""))
    {
      javax.swing.JOptionPane.showMessageDialog(this, "请输入监控轮询时间!");
      return false;
    }
    String commstr = snmpTrapComm.getText().trim();
    monitorconf.put("Enable", enstr);
    monitorconf.put("PollTime", timestr);
    // PollType is written as general or smart, matching the test in getMonitorConf.
    if(generalPoll.isSelected())
      monitorconf.put("PollType", "general");
    else
      monitorconf.put("PollType", "smart");
    
    // The nested entries are changed in place, so they travel back inside monitorconf. Entries
    // with other names keep their values.
    ArrayList protocols = (ArrayList)monitorconf.get("properties");
    java.util.Iterator iprotocols = protocols.iterator();
    while(iprotocols.hasNext())
    {
      Map protocol = (Map)iprotocols.next();
      if("SnmpTrapCommunity".equals(protocol.get("Name")))
      {
        protocol.put("Community", commstr);
      }
    }

    protocols = (ArrayList)monitorconf.get("protocols");
    iprotocols = protocols.iterator();
    while(iprotocols.hasNext())
    {
      Map protocol = (Map)iprotocols.next();
      if("SNMP".equals(protocol.get("Name")))
      {
        protocol.put("Enable", String.valueOf(snmpCheck.isSelected()));
      }
      else if("ICMP".equals(protocol.get("Name")))
      {
        protocol.put("Enable", String.valueOf(icmpCheck.isSelected()));
      }
    }
    try
    {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
      // names gives the parameter type of each element of values, here one Hashtable.
      String[] names = new String[]{"java.util.Hashtable"};
      Object[] values = new Object[]{monitorconf};
      proxy.invoke("Configuration", "setMonitorConf",
                                     values, names);
      proxy.close();
    }
    catch(MComProxyException e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, MConstants.SERVER_UNREACHABLE);
      return false;
    }
    catch(IOException e)
    {
      // An IOException is only printed, and the method still returns true, so the frame closes.
      e.printStackTrace();
    }
    return true;
  }

  /**
   * The frame closes once the settings are saved; it stays open when the empty-time check rejected
   * them or the server could not be reached.
   */
  void okButton_actionPerformed(ActionEvent e)
  {
    if(setMonitorConf())
      dispose();
  }

  /**
   * Closes without saving, so changes made in the form are dropped.
   */
  void jButton2_actionPerformed(ActionEvent e)
  {
    dispose();
  }
}
