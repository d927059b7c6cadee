/*
 * Shows SNMP trap types in a tree with a standard branch and a custom branch, and lets the user
 * add, edit and delete types through the server. The constructor runs `jbInit`, `initMonitorTree`
 * and `initSnmpTrapTypes` in that order; the branch nodes must exist before the server's list is
 * sorted into them. Each action looks up a "Local" proxy, invokes a `SnmpTrapConfig` method,
 * closes the proxy, and only then mirrors the change in `monitorModel`. A mouse listener keeps
 * `currentMonitor` on the last clicked node that holds a `TypeNode`, or null; edit and delete act
 * on it.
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

/**
 * Event Type Config Frame
 */
public class EventTypeConfigFrame extends PluginInternalFrame {
	private BorderLayout borderLayout1 = new BorderLayout();// 布局管理器

	private JPanel jPanel1 = new JPanel();// 第一个面板容器

	private JPanel jPanel2 = new JPanel();// 第二个面板容器

	private JButton okButton = new JButton();// 关闭按钮

	private JPanel jPanel3 = new JPanel();// 显示监控类型面板

	private TitledBorder titledBorder1;

	private TitledBorder titledBorder2;// 框架中的边框间隙

	private JScrollPane jScrollPane1 = new JScrollPane();// 滚动面板

	private JButton addButton = new JButton();// 添加按钮

	private JButton editButton = new JButton();// 编辑按钮

	private JButton deleteButton = new JButton();// 删除按钮

	private JTree monitorTree = new JTree();// 树组件

	private DefaultTreeModel monitorModel;// jtree需要的树模型

	private DefaultMutableTreeNode rootNode;// 树结点

	private DefaultMutableTreeNode trapNode;// 树结点

	private DefaultMutableTreeNode customTrapNode;// 树结点

	/**
	 * The node the edit and delete buttons act on; it is null after a click that misses every row
	 * or lands on the root or a branch label.
	 */
	private DefaultMutableTreeNode currentMonitor;// 树结点
	
	
	
	/**
	 * 通用无参数构造函数,初始化监控类型树和Trap类型值
	 */
	public EventTypeConfigFrame() {
		try {
			// Order matters: `initSnmpTrapTypes` adds to `trapNode` and `customTrapNode`, which
			// `initMonitorTree` creates.
			jbInit();
			initMonitorTree();
			initSnmpTrapTypes();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * init Snmp Trap types
	 */
	private void initSnmpTrapTypes() {
		try{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
		    // Invoked with no arguments; each list element is a `HashMap` whose "Custom" entry
		    // decides its branch: "true" goes under the custom node, and any other value under the
		    // standard node.
		    ArrayList snmpTypes = (ArrayList)proxy.invoke("SnmpTrapConfig","getSnmpTrapConfig",null,null);
		    proxy.close();
		    Iterator typeIterator = snmpTypes.iterator();
		    while(typeIterator.hasNext()){
		    	HashMap type = (HashMap)typeIterator.next();
		    	TypeNode typenode = new TypeNode(type);
		    	DefaultMutableTreeNode node = new DefaultMutableTreeNode(typenode);
		    	if(type.get("Custom").equals("true")){
		    		customTrapNode.add(node);
		    	}else{
		    		trapNode.add(node);
		    	}	    	
		    }
		}catch(MComProxyException e){
			// On a proxy or I/O failure the trace is printed and the tree keeps its two branches
			// with no children.
			e.printStackTrace();
		}catch(IOException ee){
			ee.printStackTrace();
		}
	}
	/**
	 * init monitor tree
	 *
	 */
	private void initMonitorTree() {
		rootNode = new DefaultMutableTreeNode("Trap事件类型");
		monitorModel = new DefaultTreeModel(rootNode);
		trapNode = new DefaultMutableTreeNode("标准Trap事件");
		customTrapNode = new DefaultMutableTreeNode("自定义Trap事件");
		rootNode.add(trapNode);
		rootNode.add(customTrapNode);
		monitorTree.setModel(monitorModel);
		monitorTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// `getRowForLocation` returns -1 when the click is outside every row, which clears
				// the selection.
				int selRow = monitorTree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = monitorTree.getPathForLocation(e.getX(), e
						.getY());
				if (selRow == -1) {
					currentMonitor = null;
					return;
				} else {
					// The last component of the clicked path is the clicked node itself.
					DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) selPath
							.getPathComponent(selPath.getPathCount() - 1);
					// Only type entries can be selected; the root and branch nodes hold plain
					// strings.
					if (currentNode.getUserObject() instanceof TypeNode)
						currentMonitor = currentNode;
					else {
						currentMonitor = null;
					}
				}
			}
		});
	}

	/**
	 * 初始化图形用户界面，完成各各组件的布局和添加
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.setSize(new Dimension(430, 400));
		this.setTitle("自定义Trap类型");
		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");
		this.getContentPane().setLayout(borderLayout1);
		jPanel1.setPreferredSize(new Dimension(10, 50));
		okButton.setBounds(new Rectangle(308, 235, 82, 29));
		okButton.setMnemonic('C');
		okButton.setText("关闭(C)");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		// Null layouts: `jPanel2` and `jPanel3` place their children only by the bounds set here.
		jPanel2.setLayout(null);
		jPanel3.setBorder(titledBorder2);
		jPanel3.setBounds(new Rectangle(7, 10, 403, 334));
		jPanel3.setLayout(null);
		jScrollPane1.setBounds(new Rectangle(14, 16, 272, 301));
		addButton.setBounds(new Rectangle(308, 35, 82, 29));
		addButton.setMnemonic('A');
		addButton.setText("新建(A)");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
			}
		});
		editButton.setBounds(new Rectangle(308, 102, 82, 29));
		editButton.setMnemonic('E');
		editButton.setText("编辑(E)");
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editButton_actionPerformed(e);
			}
		});
		deleteButton.setBounds(new Rectangle(308, 168, 82, 29));
		deleteButton.setMnemonic('D');
		deleteButton.setText("删除(D)");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButton_actionPerformed(e);
			}
		});
		this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
		this.getContentPane().add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jPanel3, null);
		jPanel3.add(jScrollPane1, null);
		jPanel3.add(addButton, null);
		jPanel3.add(editButton, null);
		jPanel3.add(deleteButton, null);
		jPanel3.add(okButton, null);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Leaves are drawn with the closed-folder icon, so type entries look like the branch
		// nodes.
		renderer.setLeafIcon(renderer.getClosedIcon());
		monitorTree.setCellRenderer(renderer);
		jScrollPane1.getViewport().add(monitorTree, null);
		
	}

	private void addSnmpTrapType() {
		EventTypeDialog mdialog = new EventTypeDialog();
		mdialog.setVisible(true);
		// A null map from the dialog ends the add without any server call.
		Map mType = mdialog.getSnmpTrap();
		if (mType == null)
			return;
		try {
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = { "java.util.HashMap" };
			Object[] values = { mType };
			proxy.invoke("SnmpTrapConfig", "addSnmpTrap", values,
					names);
			proxy.close();
			// The node is added only after `invoke` returns without an exception;
			// `reload(customTrapNode)` redraws just that branch.
			customTrapNode.add(new DefaultMutableTreeNode(new TypeNode(mType)));
			monitorModel.reload(customTrapNode);
		} catch (MComProxyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除事件类型
	 * Delete a snmp trap type
	 */
	private void deleteSnmpTrapType() {
		if (currentMonitor == null) {
			JOptionPane.showMessageDialog(this, "请选择一个自定义Trap类型！");
			return;
		} else {
			// Deletion is allowed only for direct children of the custom branch, checked by node
			// identity, so standard types are refused.
			if (currentMonitor.getParent() != customTrapNode) {
				JOptionPane.showMessageDialog(this, "请选择一个自定义Trap类型！");
				return;
			}
		}
		int re = JOptionPane.showConfirmDialog(this, "您确认删除此自定义Trap类型！",
				"删除...", JOptionPane.OK_CANCEL_OPTION);
		if (re != JOptionPane.OK_OPTION)
			return;
		try {
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = { "java.lang.String" };
			TypeNode tNode = (TypeNode) currentMonitor.getUserObject();
			// The server is told which type to delete by the map's "Name" entry.
			Object[] values = { (String) tNode.type.get("Name")};
			proxy.invoke("SnmpTrapConfig", "deleteSnmpTrap", values, names);
			proxy.close();
			monitorModel.removeNodeFromParent(currentMonitor);
			// After the node is removed, the whole tree is refreshed and `currentMonitor` is
			// cleared, so the removed node cannot be acted on again.
			monitorModel.reload();
			currentMonitor = null;
		} catch (MComProxyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void editSnmpTrapType() {
		// Unlike delete, edit requires only a selection, so a type under the standard branch can
		// also be opened here.
		if (currentMonitor == null) {
			JOptionPane.showMessageDialog(this, "请选择一个自定义类型！");
			return;
		}
		EventTypeDialog mdialog = new EventTypeDialog();
		TypeNode tNode = (TypeNode) currentMonitor.getUserObject();
		// The dialog is filled from the selected type's map before it is shown.
		mdialog.setSnmpTrap(tNode.type);
		mdialog.setVisible(true);
		Map mType = mdialog.getSnmpTrap();
		if (mType == null)
			return;
		try {
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = { "java.util.HashMap" };
			Object[] values = { mType };
			proxy.invoke("SnmpTrapConfig", "updateSnmpTrap", values,
					names);
			proxy.close();
			// The node's user object is replaced by a `TypeNode` built from the edited map, and
			// only that node is reloaded.
			currentMonitor.setUserObject(new TypeNode(mType));
			monitorModel.reload(currentMonitor);
		} catch (MComProxyException e) {
			e.printStackTrace();
		} catch (IOException ee) {
			ee.printStackTrace();
		}

	}

	void addButton_actionPerformed(ActionEvent e) {
		addSnmpTrapType();
	}

	void editButton_actionPerformed(ActionEvent e) {
		editSnmpTrapType();
	}

	void deleteButton_actionPerformed(ActionEvent e) {
		deleteSnmpTrapType();
	}

	void okButton_actionPerformed(ActionEvent e) {
		// Closing only disposes the frame; every change was already sent to the server when it was
		// made.
		this.dispose();
	}

}
