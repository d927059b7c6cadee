/*
 * Internal frame that lists monitor types in a tree under two fixed category nodes and lets the
 * user add, edit and delete them through a MonitorTypeConfig service reached via the "Local"
 * MComProxy. The constructor builds the widgets, then the tree, then loads the types, which need
 * the category nodes to exist. A mouse listener records the clicked type node in currentMonitor,
 * which edit and delete read. Each change opens a MonitorTypeDialog, reads its result once
 * setVisible returns with null meaning cancel, sends the map to the service and updates the tree
 * only after that call returns.
 */
package galmeren.client.monitor;

import galmeren.client.ui.PluginInternalFrame;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MonitorTypeConfigFrame extends PluginInternalFrame
{
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanel1 = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private JButton okButton = new JButton();
  private JPanel jPanel3 = new JPanel();
  private TitledBorder titledBorder2;
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JButton addButton = new JButton();
  private JButton editButton = new JButton();
  private JButton deleteButton = new JButton();
  private JTree monitorTree = new JTree();
  private DefaultTreeModel monitorModel;
  private DefaultMutableTreeNode rootNode;
  private DefaultMutableTreeNode systemNode;
  private DefaultMutableTreeNode ifNode;
  /**
   * Node of the last clicked type; null when the click hit a category, the root or empty space.
   * Only mouse clicks set it, and delete resets it to null.
   */
  private DefaultMutableTreeNode currentMonitor;

  /**
   * Exceptions in setup are only printed, so the frame can open with an empty or partial tree.
   */
  public MonitorTypeConfigFrame()
  {
    try {
      jbInit();
      initMonitorTree();
      initMonitorTypes();
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
  }

  private void initMonitorTree()
  {
    this.rootNode = new DefaultMutableTreeNode("监控类型");
    this.monitorModel = new DefaultTreeModel(this.rootNode);
    this.systemNode = new DefaultMutableTreeNode("系统性能");
    this.ifNode = new DefaultMutableTreeNode("接口流量");
    this.rootNode.add(this.systemNode);
    this.rootNode.add(this.ifNode);
    this.monitorTree.setModel(this.monitorModel);
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    // Leaves draw with the closed-folder icon, so type nodes and an empty category both show a
    // folder.
    renderer.setLeafIcon(renderer.getClosedIcon());
    this.monitorTree.setCellRenderer(renderer);
    this.monitorTree.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // getRowForLocation gives -1 for a click outside every row; otherwise the path's last
        // component is the clicked node.
        int selRow = MonitorTypeConfigFrame.this.monitorTree.getRowForLocation(e.getX(), e.getY());

        TreePath selPath = MonitorTypeConfigFrame.this.monitorTree.getPathForLocation(e.getX(), e.getY());
        if (selRow != -1) {
          DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount() - 1);

          // Only nodes wrapping a TypeNode count as monitor types; the root and the two category
          // nodes carry plain strings.
          if ((currentNode.getUserObject() instanceof TypeNode))
            MonitorTypeConfigFrame.this.currentMonitor = currentNode;
          else
            MonitorTypeConfigFrame.this.currentMonitor = null;
        }
        else {
          MonitorTypeConfigFrame.this.currentMonitor = null;
        }
      }
    });
  }

  private void jbInit() throws Exception
  {
    setSize(new Dimension(433, 400));
    setTitle("自定义监控类型");

    this.titledBorder2 = new TitledBorder("");
    getContentPane().setLayout(this.borderLayout1);
    this.jPanel1.setPreferredSize(new Dimension(10, 50));
    this.okButton.setBounds(new Rectangle(309, 223, 82, 29));
    this.okButton.setMnemonic('C');
    this.okButton.setText("关闭(C)");
    this.okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        MonitorTypeConfigFrame.this.okButton_actionPerformed(e);
      }
    });
    this.jPanel2.setLayout(null);
    this.jPanel3.setBorder(this.titledBorder2);
    this.jPanel3.setBounds(new Rectangle(7, 10, 403, 335));
    this.jPanel3.setLayout(null);
    this.jScrollPane1.setBounds(new Rectangle(14, 16, 272, 303));
    this.addButton.setBounds(new Rectangle(309, 33, 82, 29));
    this.addButton.setMnemonic('A');
    this.addButton.setText("新建(A)");
    this.addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        MonitorTypeConfigFrame.this.addButton_actionPerformed(e);
      }
    });
    this.editButton.setBounds(new Rectangle(308, 96, 82, 29));
    this.editButton.setMnemonic('E');
    this.editButton.setText("编辑(E)");
    this.editButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        MonitorTypeConfigFrame.this.editButton_actionPerformed(e);
      }
    });
    this.deleteButton.setBounds(new Rectangle(308, 160, 82, 29));
    this.deleteButton.setMnemonic('D');
    this.deleteButton.setText("删除(D)");
    this.deleteButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        MonitorTypeConfigFrame.this.deleteButton_actionPerformed(e);
      }
    });
    getContentPane().add(this.jPanel1, "South");
    getContentPane().add(this.jPanel2, "Center");
    this.jPanel2.add(this.jPanel3, null);
    this.jPanel3.add(this.jScrollPane1, null);
    this.jPanel3.add(this.deleteButton, null);
    this.jPanel3.add(this.editButton, null);
    this.jPanel3.add(this.addButton, null);
    this.jPanel3.add(this.okButton, null);
    this.jScrollPane1.getViewport().add(this.monitorTree, null);
  }

  private void initMonitorTypes()
  {
    try {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");

      String[] names = { "java.lang.String" };

      Object[] values = { "monitor" };

      // Loads every type of the "monitor" config as a list of HashMaps, each wrapped in a TypeNode
      // and filed under the category named by its "Type" value.
      ArrayList perfTypes = (ArrayList)proxy.invoke("MonitorTypeConfig", "getMonitorConfig", values, names);

      values = new Object[] { "collect" };
      proxy.close();
      Iterator iperfTypes = perfTypes.iterator();
      while (iperfTypes.hasNext()) {
        HashMap type = (HashMap)iperfTypes.next();
        TypeNode typenode = new TypeNode(type);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(typenode);
        // Unlike addMonitorType, a type whose Type matches neither category is skipped here and
        // never appears in the tree.
        if (type.get("Type").equals("系统性能"))
          this.systemNode.add(node);
        else if (type.get("Type").equals("接口流量"))
          this.ifNode.add(node);
      }
    }
    catch (MComProxyException e) {
    	e.printStackTrace();
    }
    catch (IOException e) {
    	e.printStackTrace();
    }
  }

  public void addMonitorType() {
    MonitorTypeDialog mdialog = new MonitorTypeDialog();
    mdialog.setVisible(true);
    Map mType = mdialog.getMonitorType();
    if (mType == null)
      return;
    try
    {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");

      String[] names = { "java.lang.String", "java.util.HashMap" };

      Object[] values = { "monitor", mType };

      // The tree changes only after the service accepts the new type; an exception from invoke
      // jumps straight to the catch and leaves the tree as it was.
      proxy.invoke("MonitorTypeConfig", "addMonitorType", values, names);

      proxy.close();
      // Only "系统性能" goes under the system category; every other Type goes under the
      // interface category.
      if (mType.get("Type").equals("系统性能"))
      {
        TypeNode typeNode = new TypeNode(mType);
        this.systemNode.add(new DefaultMutableTreeNode(typeNode));
        // Reloading just this category refreshes its subtree so the new child shows.
        this.monitorModel.reload(this.systemNode);
      } else {
        TypeNode typeNode = new TypeNode(mType);
        this.ifNode.add(new DefaultMutableTreeNode(typeNode));
        this.monitorModel.reload(this.ifNode);
      }
    }
    catch (MComProxyException e) {
    	e.printStackTrace();
    }
    catch (IOException e) {
    	e.printStackTrace();
    }
  }

  public void editMonitorType() {
    if (this.currentMonitor == null) {
      JOptionPane.showMessageDialog(this, "请选择一个监控类型！");
      return;
    }
    MonitorTypeDialog mdialog = new MonitorTypeDialog();
    TypeNode tNode = (TypeNode)this.currentMonitor.getUserObject();
    // The dialog starts from the map stored in the selected node.
    mdialog.setMonitorType(tNode.type);
    mdialog.setVisible(true);

    Map mType = mdialog.getMonitorType();
    if (mType == null)
      return;
    try
    {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");

      String[] names = { "java.lang.String", "java.util.HashMap" };

      Object[] values = { "monitor", mType };

      proxy.invoke("MonitorTypeConfig", "updateMonitorType", values, names);

      proxy.close();
      // Replacing the user object changes the text the tree shows for this node.
      this.currentMonitor.setUserObject(new TypeNode(mType));
      // A type whose category was changed moves under the node of its new category.
      DefaultMutableTreeNode category = mType.get("Type").equals("系统性能") ? this.systemNode : this.ifNode;
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)this.currentMonitor.getParent();
      if (parent != category) {
        // Adding the node detaches it from its old category before appending it, so both the old
        // and the new parent are reloaded.
        category.add(this.currentMonitor);
        this.monitorModel.reload(parent);
        this.monitorModel.reload(category);
      }
      // Redraws the node itself so a changed label shows even when it stayed in the same category.
      this.monitorModel.reload(this.currentMonitor);
    }
    catch (MComProxyException e) {
    	e.printStackTrace();
    }
    catch (IOException e) {
    	e.printStackTrace();
    } }

  public void deleteMonitorType() {
    if (this.currentMonitor == null) {
      JOptionPane.showMessageDialog(this, "请选择一个监控类型！");
      return;
    }
    TypeNode tNode = (TypeNode)this.currentMonitor.getUserObject();
    // ConfType "0" marks a system-defined type, refused here before any confirmation or service
    // call.
    if ("0".equals(tNode.type.get("ConfType"))) {
      JOptionPane.showMessageDialog(this, "系统定义的监控类型不能删除！");
      return;
    }
    // Any answer other than OK, including closing the dialog, cancels.
    int re = JOptionPane.showConfirmDialog(this, "您确认删除此监控类型！", "删除...", JOptionPane.OK_CANCEL_OPTION);

    if (re != JOptionPane.OK_OPTION)
      return;
    try
    {
      MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");

      String[] names = { "java.lang.String", "java.lang.String" };

      Object[] values = { "monitor", (String)tNode.type.get("Name") };

      // The service deletes by Name, so the node's stored Name is what identifies the type on the
      // server.
      proxy.invoke("MonitorTypeConfig", "deleteMonitorType", values, names);

      proxy.close();
      // removeNodeFromParent already notifies the tree, and the full reload then redraws it from
      // the root; currentMonitor is cleared so a later edit or delete cannot reach the detached
      // node.
      this.monitorModel.removeNodeFromParent(this.currentMonitor);
      this.monitorModel.reload();
      this.currentMonitor = null;
    }
    catch (MComProxyException e) {
    	e.printStackTrace();
    }
    catch (IOException e) {
    	e.printStackTrace();
    }
  }

  void addButton_actionPerformed(ActionEvent e)
  {
    addMonitorType();
  }

  void editButton_actionPerformed(ActionEvent e) {
    editMonitorType();
  }

  void deleteButton_actionPerformed(ActionEvent e) {
    deleteMonitorType();
  }

  /**
   * Labelled as Close, it only disposes the frame; each change was already sent to the service
   * when it was made.
   */
  void okButton_actionPerformed(ActionEvent e) {
    dispose();
  }
}
