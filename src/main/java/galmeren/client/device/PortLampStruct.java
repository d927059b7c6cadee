/*
 * Models one device port in a device drawing: a port button whose icon shows its state, two small
 * lamp buttons for link speed and a text label. The owning CommonDevicePanel places it with
 * setPortBounds and sets its state with setPortGray, setPortGreen, setPortRed, setLamp10M and
 * setLamp100M. A click opens a PortInfoFrame for the port, filled from the owner's device address,
 * type, community strings and interface index list.
 */
package galmeren.client.device;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

//端口组件
class PortLampStruct
{
  public JButton port = null;
  public JButton lamp10M = null;
  public JButton lamp100M = null;
  public LabelPanel label = null;
  public int portStatus = 0;
  private String text = null;
  private CommonDevicePanel owner = null;
  /**
   * Port button size in pixels; setPortBounds also uses PORT_HEIGHT to place the label below the
   * button.
   */
  public final static int PORT_HEIGHT = 25;
  public final static int PORT_WIDTH = 32;
  public final static int LAMP_HEIGHT = 4;
  public final static int LAMP_WIDTH = 4;
  public final static String PORT_GREEN_ICON = "commongreen.gif";
  public final static String PORT_GRAY_ICON = "commongray.gif";
  public final static String PORT_RED_ICON = "commonred.gif";
  public final static String LAMP_CONN = "commonlampconn.gif";
  public final static String LAMP_DISCONN = "commonlampdisconn.gif";

  /**
   * 构造器
   */
  public PortLampStruct()
  {
    // owner and text stay null here and no mouse listener is added. A port click does nothing, and
    // setPortBounds with position 12 needs the two-argument constructor.
    port = new JButton();
    port.addActionListener(new portButton_actionAdapter(this));
    port.setBorder(null);
    lamp10M = new JButton();
    lamp10M.setBorder(null);
    lamp100M = new JButton();
    lamp100M.setBorder(null);
    label = new LabelPanel();
  }

  /**
   * 构造器
   * @param labeltext 标记
   */
  public PortLampStruct(String labeltext, CommonDevicePanel frameowner)
  {
    owner = frameowner;
    port = new JButton();
    port.setBorder(null);
    port.addActionListener(new portButton_actionAdapter(this));
    lamp10M = new JButton();
    lamp10M.setBorder(null);
    lamp100M = new JButton();
    lamp100M.setBorder(null);
    label = new LabelPanel();
    text = labeltext;
    port.addMouseListener(new portButton_mouseAdapter(this));
  }

  public void setLabelColor(Color color)
  {
    label.setLabelColor(color);
  }

  //初始坐标位置
  public void setPortBounds(int xpos, int ypos, int position)
  {
    // Only position 12 lays out the lamps and label; any other value places just the port button.
    // For example, at (100, 50) the port spans 100–132 by 50–75, lamp10M sits at (114, 42) and
    // lamp100M at (114, 35). Label text "7", under 3 characters, gets a 9-pixel box at (110, 80),
    // while "Fa1" gets 20 pixels at (100, 80).
    port.setBounds(xpos, ypos, PORT_WIDTH, PORT_HEIGHT);
    if(position==12)
    {
      lamp10M.setBounds(xpos + 14, ypos - 8, LAMP_WIDTH, LAMP_HEIGHT);
      lamp100M.setBounds(xpos + 14, ypos - 15, LAMP_WIDTH, LAMP_HEIGHT);
      label.setLabelText(text);
      if(text.length()<3)
        label.setBounds(xpos + 10, ypos + PORT_HEIGHT + 5, 9, 10);
      else
        label.setBounds(xpos, ypos + PORT_HEIGHT + 5, 20, 10);
    }
  }

  //指示灯初始化
  public void setLampDefault()
  {
    lamp10M.setIcon(getImageIcon(LAMP_DISCONN));
    lamp100M.setIcon(getImageIcon(LAMP_DISCONN));
  }

  /**
   * Speed shows as the number of lit lamps: 10M lights lamp10M only, and 100M lights both lamps.
   */
  public void setLamp10M()
  {
    lamp10M.setIcon(getImageIcon(LAMP_CONN));
    lamp100M.setIcon(getImageIcon(LAMP_DISCONN));
  }

  public void setLamp100M()
  {
    lamp10M.setIcon(getImageIcon(LAMP_CONN));
    lamp100M.setIcon(getImageIcon(LAMP_CONN));
  }

  //端口状态设置
  public void setPortGray()
  {
    port.setIcon(getImageIcon(PORT_GRAY_ICON));
    setLampDefault();
  }

  /**
   * Unlike gray and red, green leaves the lamps unchanged, so the speed is set separately with
   * setLamp10M or setLamp100M.
   */
  public void setPortGreen()
  {
    port.setIcon(getImageIcon(PORT_GREEN_ICON));
  }

  public void setPortRed()
  {
    port.setIcon(getImageIcon(PORT_RED_ICON));
    setLampDefault();
  }

  //端口事件监听器
  void portButton_mouseEntered(MouseEvent e)
  {
    // Shows a hand cursor on hover; this listener is added only by the two-argument constructor.
    port.setCursor(new java.awt.Cursor(Cursor.HAND_CURSOR));
  }

  void portButton_mouseExited(MouseEvent e)
  {
    port.setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
  }

  void portButton_actionPerformed(ActionEvent e)
  {
    // Clicks do nothing without an owner, or until it has interface index, type and admin status
    // data.
    if(owner==null||owner.ifIndex.size()==0||owner.ifType.size()==0
       ||owner.ifAdminStatus.size()==0)
    {
      return;
    }
    // The port's action command must hold its numeric index, set by whoever builds the port;
    // non-numeric text makes parseInt throw.
    int portindex = Integer.parseInt(port.getActionCommand());
    PortInfoFrame portInfo = new PortInfoFrame();
    portInfo.setDevice(owner.deviceIP, owner.deviceType);
    portInfo.setCommunity(owner.getString, owner.setString);
    portInfo.setPortIfIndex(owner.ifIndex);

    portInfo.setPortIndex(portindex);
    portInfo.initPluginUI();
    portInfo.setVisible(true);
  }

  //获取图标方法
  private ImageIcon getImageIcon(String iconname)
  {
    // Icons are loaded as class resources next to this class, and a new ImageIcon is built on
    // every call.
    return new ImageIcon(getClass().getResource(iconname));
  }
}
