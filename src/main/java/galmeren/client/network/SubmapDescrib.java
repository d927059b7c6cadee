/*
 * Modal dialog for creating or editing a submap's name, description and monitoring flag. Input
 * comes in through setSubmap, with a list of siblings and either an existing submap or null for a
 * new one. After the dialog closes, isOK and getSubmap give the result. OK checks the text,
 * rejects a name that another entry in the list already uses, and builds a new MObject with
 * default category, type and position when none was given. It then writes the fields into that
 * submap object.
 */
package galmeren.client.network;

import galmeren.common.MObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SubmapDescrib extends JDialog
{
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JButton jOk = new JButton();
  private JButton jCancel = new JButton();
  private TitledBorder titledBorder1;
  private JLabel jLabel1 = new JLabel();
  private JTextField subName = new JTextField();
  private JLabel jLabel2 = new JLabel();
  private JTextArea subDes = new JTextArea();
  private JLabel jLabel3 = new JLabel();
  private MObject submap;
  /**
   * Set only when OK creates a new submap.
   */
  private MObject submapNode;
  /**
   * Stays false unless OK passes every check; Cancel, or closing the window, leaves it false.
   */
  boolean isOK = false;
  /**
   * Objects whose names the submap must not repeat; null skips the name check.
   */
  List devList ;
  private JCheckBox monitorCheck = new JCheckBox();

  public SubmapDescrib(Frame owner) {
    super(owner);
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * jPanel2 has a null layout, so its controls sit at their setBounds rectangles; preferred sizes
   * matter only in jPanel1, whose default FlowLayout centres the two buttons.
   */
  private void jbInit() throws Exception {
    this.setSize(new Dimension(300, 240));
    this.setResizable(false);
    this.setTitle("子图属性...");
    this.setModal(true);
    titledBorder1 = new TitledBorder("");
    jPanel1.setPreferredSize(new Dimension(340, 36));
    jOk.setPreferredSize(new Dimension(81, 24));
    jOk.setMnemonic('O');
    jOk.setText("确定(O)");
    jOk.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jOk_actionPerformed(e);
      }
    });
    jCancel.setPreferredSize(new Dimension(81, 24));
    jCancel.setMnemonic('C');
    jCancel.setText("取消(C)");
    jCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCancel_actionPerformed(e);
      }
    });
    jPanel2.setBorder(titledBorder1);
    jPanel2.setLayout(null);
    jLabel1.setPreferredSize(new Dimension(65, 24));
    jLabel1.setText("名称：");
    jLabel1.setBounds(new Rectangle(15, 40, 65, 24));
    jLabel2.setPreferredSize(new Dimension(65, 24));
    jLabel2.setText("描述：");
    jLabel2.setBounds(new Rectangle(16, 96, 63, 24));
    jLabel3.setPreferredSize(new Dimension(265, 24));
    jLabel3.setText("基本属性");
    jLabel3.setBounds(new Rectangle(17, 11, 265, 24));
    subName.setPreferredSize(new Dimension(200, 24));
    subName.setBounds(new Rectangle(85, 40, 194, 24));
    subDes.setBorder(BorderFactory.createLoweredBevelBorder());
    subDes.setPreferredSize(new Dimension(200, 50));
    subDes.setLineWrap(true);
    subDes.setBounds(new Rectangle(85, 69, 193, 50));
    monitorCheck.setSelected(true);
    monitorCheck.setText("视图内设备接受监控");
    monitorCheck.setBounds(new Rectangle(84, 132, 196, 27));
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jOk, null);
    jPanel1.add(jCancel, null);
    this.getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(jLabel3, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(subName, null);
    jPanel2.add(subDes, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(monitorCheck, null);
    // centerDialog reads getSize, so it must run after setSize above.
    centerDialog();
  }

  public void setSubmap(List devList,MObject submap)
  {
  	this.devList = devList;
  	// devList is stored even when submap is null, so a new submap is still checked against
  	// existing names.
  	if(submap==null) return;
    subName.setText((String)submap.get("Name"));
    subDes.setText((String)submap.get("Description"));
    Integer status = (Integer)submap.get("Status");
    // Status 4 unticks the box and any other value ticks it; Status must be present, since a null
    // Integer fails on intValue.
    if(status.intValue()==4)
    	monitorCheck.setSelected(false);
    else
    	monitorCheck.setSelected(true);
    this.submap = submap;
  }

  public MObject getSubmap()
  {
  	return submap;
  }

  public boolean isOK()
  {
    return isOK;
  }

  void jOk_actionPerformed(ActionEvent e)
  {
  	String name = subName.getText();
  	String description = subDes.getText();
  	// An empty name, a name over 50 characters or a description over 256 shows a message and keeps
  	// the dialog open.
  	if(name.equals("")||name.length()>50||description.length()>256)
  	{
  		JOptionPane.showMessageDialog(this,"请输入合法的子网名称和描述！");
  		return;
  	}
  	//判断子网名称是否已经存在
  	if(devList!=null)
  	{
  		Iterator iDevs = devList.iterator();
  		while(iDevs.hasNext())
  		{
  			MObject dev = (MObject)iDevs.next();
  			// The reference check skips the submap being edited, so keeping its own name passes.
  			if(dev!=submap&&name.equals((String)dev.get("Name")))
  			{
  				JOptionPane.showMessageDialog(this,name+"子网名称已经存在！");
  				return;
  			}
  		}
  	}

    if(submap == null)
    {
      submapNode = new MObject();
      submap = submapNode;
      submap.set("Category","Submap");
      submap.set("Type","Submap.Subnet.General");
      submap.set("XPos",new Integer(20));
      submap.set("YPos",new Integer(20));
      submap.set("Modified", new Integer(102));
    }
    submap.set("Name",name);
    submap.set("Description",description);
    // Ticked writes Status 1 and unticked writes 4, the value setSubmap reads back as unticked.
    if(monitorCheck.isSelected())
    {
        submap.set("Status", new Integer(1));
    }
    else
    {
        submap.set("Status",new Integer(4));
    }
    isOK = true;
    dispose();
  }

  void jCancel_actionPerformed(ActionEvent e) {
     isOK = false;
    dispose();
  }

  /**
   * Example: a 1280x1024 screen and a 300x240 dialog give x = 640 - 150 = 490 and y = 512 - 120 =
   * 392.
   */
  protected void centerDialog() {
    Dimension screenSize = this.getToolkit().getScreenSize();
    Dimension size = this.getSize();
    screenSize.height = screenSize.height/2;
    screenSize.width = screenSize.width/2;
    size.height = size.height/2;
    size.width = size.width/2;
    int y = screenSize.height - size.height;
    int x = screenSize.width - size.width;

    this.setLocation(x,y);
  }

}
