/*
 * Shows plugin-declared actions as a Swing tree under a fixed root that starts with a "Network"
 * child, and runs the action on a node when that node is left-clicked. init pulls the "MTree"
 * action elements from the plugin registry and turns them into nodes. Group elements become branch
 * nodes, one specially named element attaches its action to the existing network node, and every
 * other element becomes a leaf holding a PluginAction loaded by the workspace's plugin class
 * loader. Clicks start the node's action on its own thread, and mouse movement puts the hovered
 * action's tooltip into the workspace status bar.
 */
package galmeren.client.ui;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MTree extends JTree {
	private DefaultTreeModel netModel;
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
			"Galmeren");
	private DefaultMutableTreeNode networkNode;
	private DefaultMutableTreeNode actionNode;

	/**
	 * Runs one PluginAction off the calling thread, showing a wait cursor on the tree while it
	 * runs and setting the default cursor back afterwards.
	 */
	private class ActionThread extends Thread {
		private PluginAction nodeaction = null;
		private ActionEvent e = null;

		public ActionThread(PluginAction nodeaction, ActionEvent e) {
			super();
			this.nodeaction = nodeaction;
			this.e = e;
		}

		public void run() {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			nodeaction.actionPerformed(e);
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public MTree() {
		super();

		netModel = new DefaultTreeModel(rootNode);

		networkNode = new DefaultMutableTreeNode("Network");
		rootNode.add(networkNode);

		this.setModel(netModel);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Leaves take the closed-folder icon, so action leaves are drawn like folders.
		renderer.setLeafIcon(renderer.getClosedIcon());
		this.setCellRenderer(renderer);

		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int selRow = MTree.this.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = MTree.this.getPathForLocation(e.getX(), e
						.getY());
				// A row of -1 means the pointer is not over any node.
				if (selRow != -1) {
					if (e.isPopupTrigger()) {
						// Row 1 is the first child shown under the root, which is the network node
						// because the constructor adds it before init adds plugin nodes. A popup
						// trigger selects only that row.
						if (selRow == 1) {
							setSelectionPath(selPath);
						}
					} else if (e.getButton() == MouseEvent.BUTTON1) {
						// Expanding on a single click opens group nodes; on a leaf it has no
						// visible effect.
						expandPath(selPath);
						treeNodeClick(selRow, selPath, e);
					}

				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = MTree.this.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = MTree.this.getPathForLocation(e.getX(), e
						.getY());
				if (selRow != -1) {
					if (e.isPopupTrigger()) {
						if (selRow == 1) {
							setSelectionPath(selPath);
						}
					}
				}
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				int selRow = MTree.this.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = MTree.this.getPathForLocation(e.getX(), e
						.getY());

				// Moving off every node clears the status-bar tip.
				if (selRow != -1)
					treeNodeDescriptionView(selRow, selPath);
				else
					MWorkspace.getMWorkspace().getMStatusBar()
							.setDescriptionTip("");

			}
		});
	}

	/**
	 * Looks at the last component of the clicked path, and acts only when that node holds a
	 * PluginAction. The action gets a new ActionEvent with the mouse event's source and id and an
	 * empty command string. The action runs on its own thread, so the tree's lock is held only
	 * while that thread is started.
	 */
	protected synchronized void treeNodeClick(int selRow, TreePath selPath,
			MouseEvent e) {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
				.getPathComponent(selPath.getPathCount() - 1);
		if (node == null)
			return;
		Object userObject = node.getUserObject();

		if (userObject instanceof PluginAction) {
			ActionThread actionThread = new ActionThread((PluginAction)userObject, new ActionEvent(e.getSource(),e.getID(),""));
			actionThread.start();
		}
	}

	/**
	 * Shows the value that addNode stored under "ToolTip". Group nodes hold plain text, so
	 * hovering them leaves the previous tip in place.
	 */
	protected synchronized void treeNodeDescriptionView(int selRow,
			TreePath selPath) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
				.getPathComponent(selPath.getPathCount() - 1);
		if (node == null)
			return;
		Object userObject = node.getUserObject();

		if (node != null && userObject instanceof PluginAction) {
			MWorkspace.getMWorkspace().getMStatusBar().setDescriptionTip(
					(String) ((PluginAction) userObject)
							.getValue("ToolTip"));
		}

	}

	public DefaultMutableTreeNode getRootNode() {
		return rootNode;
	}

	public DefaultMutableTreeNode getCurrentActionNode() {
		return actionNode;
	}

	public DefaultMutableTreeNode getNetworkNode() {
		return networkNode;
	}

	public DefaultTreeModel getMTreeModel() {
		return netModel;
	}

	/**
	 * Adds every plugin's "MTree" elements directly under the root, after the network node and in
	 * plugin order. It then reloads the model so the new nodes appear, and expands the root row.
	 */
	public void init() {
		Iterator pluginIterator = PluginRegistry.getPluginRegistry()
				.getPluginActionElement("MTree").iterator();
		while (pluginIterator.hasNext()) {
			ActionElement element = (ActionElement) pluginIterator.next();
			addNode(element, rootNode);
		}
		netModel.reload();
		expandRow(0);

	}

	/**
	 * Runs the action that init attached to the network node, once, on its own thread, passing a
	 * null event. If no such element was read, the node keeps its text and nothing runs, so this
	 * must follow init.
	 */
	public void initNetworkNode(){
		Object userObject = networkNode.getUserObject();
		if (userObject instanceof PluginAction) {
			ActionThread actionThread = new ActionThread((PluginAction)userObject,null);
			actionThread.start();
		}
		
	}
	/**
	 * An element matching the fixed name configures the existing network node, also storing the
	 * node under "TreeNode", instead of adding a new one. A "Group" element becomes a text node
	 * whose children are added beneath it recursively. Any other element becomes a leaf holding a
	 * newly loaded PluginAction. The stored values are what PluginAction reads when it runs, and
	 * "Text" is what its toString shows as the node label.
	 */
	private void addNode(ActionElement element, DefaultMutableTreeNode parent) {
		String name = element.getName();
		String acText = element.getText();
		String acType = element.getType();
		// The match is on Name, not Type, so this element attaches to the network node wherever it
		// appears in the list.
		if (name.equals("网络拓扑")) {
			String acString = element.getCommand();
			String acClass = element.getClassName();
			String toolTip = element.getToolTip();

			PluginClassLoader loader = MWorkspace.getMWorkspace()
					.getPluginClassLoader();
			PluginAction action = (PluginAction) loader.loadObject(acClass);
			action.putValue("Name", name);
			action.putValue("Text", acText);
			action.putValue("ToolTip", toolTip);
			action.putValue("Class", acClass);
			action.putValue("Type", acType);
			action.putValue("Command", acString);
			action.putValue("TreeNode", networkNode);

			networkNode.setUserObject(action);

		} else {
			if(acType.equals("Group")){
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(acText);
				parent.add(node);
				Iterator actionIterator = element.getChildren().iterator();
				while (actionIterator.hasNext()) {
					addNode((ActionElement) actionIterator.next(), node);
				}
			}else{
			String acString = element.getCommand();
			String acClass = element.getClassName();
			String toolTip = element.getToolTip();

			DefaultMutableTreeNode node = new DefaultMutableTreeNode();

			PluginClassLoader loader = MWorkspace.getMWorkspace()
					.getPluginClassLoader();
			PluginAction action = (PluginAction) loader.loadObject(acClass);
			action.putValue("Name", name);
			action.putValue("Text", acText);
			action.putValue("ToolTip", toolTip);
			action.putValue("Class", acClass);
			action.putValue("Type", acType);
			action.putValue("Command", acString);

			node.setUserObject(action);

			parent.add(node);
			}
		}
	}
}
