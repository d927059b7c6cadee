/*
 * Internal frame that shows one submap of the topology and edits it through the shared
 * MObjectDataManager. The constructor builds the toolbar and topopanel, then registers topopanel
 * with the topology view and as an observer of the data manager; dispose undoes both
 * registrations. Toolbar buttons call the public operations, which act on the manager's current
 * submap and its "Device" and "Link" lists. handleNotification reacts to discovery and status
 * notifications by reopening submaps or by updating device status and repainting.
 */
package galmeren.client.network;

import galmeren.client.ui.MViewPane;
import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginInternalFrame;
import galmeren.common.MEvent;
import galmeren.common.MObject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.Notification;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * 网络拓扑面板
 */
public class TopologyFrame extends PluginInternalFrame
{

  /**
   * Fetched in the constructor after jbInit; if jbInit throws it stays null, and most operations
   * call it without a null check.
   */
  private MObjectDataManager datamanager = null;
  /**
   * Holds the discovery dialog only while discoverySubnet runs, so discovery control notifications
   * can reach it only then.
   */
  private DiscoveryFrame disframe = null;

  private ImageIcon imagesave = new ImageIcon(getClass().getResource("save.gif"));
	private ImageIcon imagediscovery = new ImageIcon(getClass().getResource("discovery.gif"));
  private ImageIcon imagesearch = new ImageIcon(getClass().getResource("search.gif"));
  private ImageIcon imageback = new ImageIcon(getClass().getResource("back.gif"));
  private ImageIcon imagezoomin = new ImageIcon(getClass().getResource("zoomin.gif"));
  private ImageIcon imagezoomout = new ImageIcon(getClass().getResource("zoomout.gif"));
  private ImageIcon imageadddevice = new ImageIcon(getClass().getResource("adddevice.gif"));
  private ImageIcon imageaddsubmap = new ImageIcon(getClass().getResource("addsubmap.gif"));
  private ImageIcon imageaddlink = new ImageIcon(getClass().getResource("addlink.gif"));
  private ImageIcon imagedelete = new ImageIcon(getClass().getResource("delete.gif"));

  BorderLayout borderLayout1 = new BorderLayout();
  JToolBar jToolBar1 = new JToolBar();
  JButton backbutton = new JButton(imageback);
  JButton zoominbutton = new JButton(imagezoomin);
  JButton zoomoutbutton = new JButton(imagezoomout);
  JButton addsubbutton = new JButton(imageaddsubmap);
  JButton addmobbutton = new JButton(imageadddevice);
  JButton addlinkbutton = new JButton(imageaddlink);
  JButton deletebutton = new JButton(imagedelete);
  JButton searchbutton = new JButton(imagesearch);
  JButton discoverybutton = new JButton(imagediscovery);
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Created in jbInit, so it is null until the constructor has run jbInit.
   */
  TopologyPanel topopanel = null;
  JButton savebutton = new JButton(imagesave);

  public TopologyFrame()
  {
    try
    {
      // jbInit must run first because it creates topopanel, which the two registrations below hand
      // out.
      jbInit();

      ((TopologyView)MViewPane.getTopologyView()).setTopologyPanel(topopanel);

      datamanager = MObjectDataManager.getMObjectDataManager();
      datamanager.addObserver(topopanel);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public MObjectDataManager getMObjectDataManager()
  {
    return datamanager;
  }

  public void openSubmap(MObject submap)
  {
    datamanager.open(submap);
		MWorkspace.getMWorkspace().getMStatusBar().setDescriptionTip("打开子图" + submap.get("Name"));
  }

	public void saveSubmap()
	{
		datamanager.save();
		MWorkspace.getMWorkspace().getMStatusBar().setDescriptionTip("保存当前子图。");
	}

  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(borderLayout1);
    backbutton.setPreferredSize(new Dimension(43, 28));
    backbutton.setToolTipText("返回上层子图");
    backbutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        backbutton_actionPerformed(e);
      }
    });
    addsubbutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        addsubbutton_actionPerformed(e);
      }
    });
    addmobbutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        addmobbutton_actionPerformed(e);
      }
    });
    addlinkbutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        addlinkbutton_actionPerformed(e);
      }
    });
    deletebutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        deletebutton_actionPerformed(e);
      }
    });
    savebutton.setToolTipText("保存子图");
    savebutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        savebutton_actionPerformed(e);
      }
    });
		discoverybutton.setToolTipText("手动搜索管理对象");
		discoverybutton.addActionListener(new java.awt.event.ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				discoverybutton_actionPerformed(e);
			}
		});
    searchbutton.setToolTipText("查询管理对象");
    searchbutton.addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        searchbutton_actionPerformed(e);
      }
    });
    addsubbutton.setToolTipText("新加子图");
    addsubbutton.setText("");
    addmobbutton.setToolTipText("新加管理对象");
    addlinkbutton.setToolTipText("新加连接");
    deletebutton.setToolTipText("删除...");
    zoominbutton.setToolTipText("放大子图");
    zoominbutton.setText("");
    zoomoutbutton.setToolTipText("缩小子图");
    this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
    jToolBar1.add(backbutton, null);
    jToolBar1.add(savebutton, null);
    jToolBar1.addSeparator();
    jToolBar1.add(discoverybutton, null);
    jToolBar1.add(searchbutton, null);
    jToolBar1.addSeparator();
    jToolBar1.add(addsubbutton, null);
    jToolBar1.add(addmobbutton, null);
    jToolBar1.add(addlinkbutton, null);
    jToolBar1.add(deletebutton, null);
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    topopanel = new TopologyPanel(this);
    jScrollPane1.getViewport().add(topopanel, null);
  }

  public void dispose()
  {
    // Removes the observer and clears the topology view's panel before disposing, mirroring the
    // constructor's two registrations.
    datamanager.deleteObserver(topopanel);
    ((TopologyView)MViewPane.getTopologyView()).setTopologyPanel(null);

    super.dispose();
  }

  public void searchDevice()
  {
    // A cancelled dialog returns null and an empty entry is ignored, so neither case starts a
    // search.
    String inputValue = JOptionPane.showInputDialog(this, "设备名称或IP地址", "查找设备", JOptionPane.WARNING_MESSAGE);
    if ((inputValue != null) && !(inputValue.equals("")))
		searchDevice(inputValue);
  }

	public void searchDevice(String name)
	{
		MObject mob = datamanager.searchMObject(name);
		if (mob == null)
			JOptionPane.showMessageDialog(this, "没有找到设备！", "查找结果", JOptionPane.ERROR_MESSAGE);
		else
			topopanel.setSelectedDevice(mob);
	}

  public void addDevice()
  {
    Object[] options =
        { "新加设备...", "从已经存在的设备中选择...", "取消"
      };
    int re = JOptionPane.showOptionDialog(this, "选择添加设备方式", "添加设备", JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, options,
        options[0]);
    // Index 0 creates a new device, 1 opens the object browser frame, and 2 or a closed dialog
    // (-1) does nothing.
    if (re == 0)
    {
      DevDescrib devDescrib = new DevDescrib(MWorkspace.getMWorkspace());
      devDescrib.setModal(true);
      devDescrib.setNode((Long)datamanager.getSubmap().get("ID"), datamanager.getMObjectList("Device"), null);
      devDescrib.setVisible(true);
      if (!devDescrib.getOperation()) return;
      MObject node = devDescrib.getNode();
      // The new node is given the current submap's ID as its parent before it reaches the manager,
      // the same as in addSubmap.
      node.set("ParentID", (Long)datamanager.getSubmap().get("ID"));
      datamanager.addMObject(node);
    }
    else if (re == 1)
		{
			MWorkspace.getMWorkspace().addInternalFrame("galmeren.client.device.MObjectBrowser");
		}
  }

  public void addSubmap()
  {
    SubmapDescrib subDes = new SubmapDescrib(MWorkspace.getMWorkspace());
    subDes.setSubmap(datamanager.getMObjectList("Device"), null);
    subDes.setVisible(true);
    if (!(subDes.isOK())) return;
    MObject node = subDes.getSubmap();
    node.set("ParentID", (Long)datamanager.getSubmap().get("ID"));

    datamanager.addMObject(node);
  }

  public void addLink()
  {
    // Only switches topopanel into its add-link state; this method creates no link object.
    topopanel.setAddLinkStatus();
  }

  /**
   * Devices are checked before links, and only the first object with Modified 101 is offered. The
   * method returns after that one dialog whether or not it was confirmed.
   */
  public void deleteMObject()
  {
    for (Iterator iDevs = datamanager.getMObjectList("Device").iterator(); iDevs.hasNext(); )
    {
      MObject dev = (MObject)iDevs.next();
      if (((Integer)dev.get("Modified")).intValue() == 101)
      {
        int iOk = JOptionPane.showConfirmDialog(this, "您确认删除节点" + dev.get("Name") + "吗？", "删除...", JOptionPane.
            OK_CANCEL_OPTION);
        if (iOk == JOptionPane.OK_OPTION) datamanager.deleteMObject(dev);
        return;
      }
    }

    for (Iterator iDevs = datamanager.getMObjectList("Link").iterator(); iDevs.hasNext(); )
    {
      MObject dev = (MObject)iDevs.next();
      if (((Integer)dev.get("Modified")).intValue() == 101)
      {
        int iOk = JOptionPane.showConfirmDialog(this, "您确认删除连接" + dev.get("Name") + "吗？", "删除...", JOptionPane.
            OK_CANCEL_OPTION);
        if (iOk == JOptionPane.OK_OPTION) datamanager.deleteMObject(dev);
        return;
      }
    }
  }

	public void backToParent()
	{
		// Opens whatever submap the manager reports as parent of the current one, through
		// openSubmap so the status bar tip is updated too.
		MObject mob = datamanager.getParent();
		openSubmap(mob);
	}

  public void addDevices(ArrayList devices)
  {
    datamanager.addMObjectList(devices);
  }

	public void discoverySubnet()
	{
		// The dialog stays in disframe while it is shown so that handleNotification can forward
		// discovery control messages to it. Devices are added only when a non-empty list comes
		// back, and the field is cleared afterwards.
		disframe = new DiscoveryFrame(MWorkspace.getMWorkspace());
		disframe.setSubmapID((Long)datamanager.getSubmap().get("ID"));
		disframe.setVisible(true);
		if (disframe.getDevList() != null && !disframe.getDevList().isEmpty())
			datamanager.addMObjectList(disframe.getDevList());
		disframe = null;
	}

	public void handleNotification(Notification notification, Object handback)
	{
		// The first two branches match on the notification type, while the third matches on the
		// message text.
		if (notification.getType().equals("Service.Discovery.Control"))
    {
			if (disframe != null)
				disframe.handleNotification(notification, handback);
    }
		else if (notification.getType().equals("Service.Discovery.Message"))
    {
			MWorkspace.getMWorkspace().getMStatusBar().setMessageTip(notification.getMessage());

			// If the current submap has ID 10001, that same submap is reopened, and if it has ID
			// 100 nothing more happens. In every other case, including when there is no submap at
			// all, a new root object with ID 100, ParentID -1 and name Network is opened.
			if (datamanager.getSubmap() != null)
      {
				if (10001 == ((Long)datamanager.getSubmap().get("ID")).longValue())
        {
          openSubmap(datamanager.getSubmap());
          return;
        }
				if (100 == ((Long)datamanager.getSubmap().get("ID")).longValue())
          return;
      }

			MObject mob = new MObject();
      mob.set("ID", new Long(100));
      mob.set("ParentID", new Long(-1));
			mob.set("Name", "Network");
      openSubmap(mob);
    }
		else if (notification.getMessage().equals("MObjectStatus"))
		{
			// Status updates are dropped when the manager is missing or the frame is hidden.
			if (datamanager == null) return;
			if (!this.isVisible()) return;

			// The user data is cast to MEvent, whose message and source IP drive the update below.
			MEvent event = (MEvent)notification.getUserData();

			Iterator iNodes = datamanager.getMObjectList("Device").iterator();

			// The event message is read as comma-separated key=value pairs, and the first Code
			// value wins. For example, "Type=Trap,Code=0" gives 0, and a message with no Code
			// keeps the default 1.
			int status = 1; //0 - down, 1 - up
			String msg[] = event.getMessage().split(",");
			for (int i = 0; i < msg.length; i++)
			{
				String subMsg[] = msg[i].split("=");
				if (subMsg.length == 2)
				{
					if (subMsg[0].equals("Code"))
					{
						status = Integer.parseInt(subMsg[1]);
						break;
					}
				}
			}

			String sip = event.getSourceIP();
			MObject mob;
			// Only the first device whose IP equals the event's source IP gets the new status; the
			// repaint below runs even when no device matches.
			while (iNodes.hasNext())
			{
				mob = (MObject)iNodes.next();

				if (sip.equals(mob.get("IP")))
				{
					mob.set("Status", new Integer(status));
					break;
				}
			}
			this.repaint();
		}
	}

  void addsubbutton_actionPerformed(ActionEvent e)
  {
    addSubmap();
  }

  void addmobbutton_actionPerformed(ActionEvent e)
  {
    addDevice();
  }

  void addlinkbutton_actionPerformed(ActionEvent e)
  {
    addLink();
  }

  void deletebutton_actionPerformed(ActionEvent e)
  {
    deleteMObject();
  }

  void backbutton_actionPerformed(ActionEvent e)
  {
    // Back and save run their manager calls synchronously on the event thread, so a wait cursor is
    // shown until the call returns.
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    backToParent();
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

	void discoverybutton_actionPerformed(ActionEvent e)
	{
		discoverySubnet();
	}

  void savebutton_actionPerformed(ActionEvent e)
  {
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    saveSubmap();
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  void searchbutton_actionPerformed(ActionEvent e)
  {
    searchDevice();
  }
}
