/*
 * Shows performance tasks as a one-level JTree whose root is labelled with the parent frame's
 * title and has one child per task. Each child holds a NodeAction that keeps the task Map and
 * shows its "Name" as the node text. A single press on a task row passes that task to the parent's
 * setTask, and a double click calls the parent's updateTask; the root row is ignored. addTask,
 * deleteTask and setTasks change the children through the tree model so the display updates.
 */
package galmeren.client.flow;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * 性能监控任务树,每个节点对应一个监控任务,双击节点可以编辑该任务。
 *
 */
public class PerformanceTree extends JTree {
    private DefaultTreeModel netModel;
    private DefaultMutableTreeNode rootNode;
    private PerformanceConfigFrame parent;

    /**
     * Wraps a task so the node shows its "Name" through toString while the full Map stays
     * reachable for the click handlers.
     */
    private class NodeAction {
        private Map task;
        public NodeAction(Map task) {
            this.task = task;
        }
        public Map getTask() {
            return task;
        }
        public String toString() {
            return (String)task.get("Name");
        }
    }

    /**
     * 初始化类
     * @param parent,父界面
     */
    public PerformanceTree(PerformanceConfigFrame parent) {
        //效果设置
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // Task leaves use the closed-folder icon instead of the default leaf icon.
        renderer.setLeafIcon(renderer.getClosedIcon());
        this.setCellRenderer(renderer);
        this.parent = parent;
        // Reads the parent's title, so the parent must have set it before creating this tree.
        rootNode = new DefaultMutableTreeNode(parent.getTitle());
        netModel = new DefaultTreeModel(rootNode);
        setRootVisible(true);
        setModel(netModel);
        // Only one task can be selected at a time, matching the single task held by the parent's
        // table model.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        //监听器定义
        MouseListener ml = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int selRow = getRowForLocation(e.getX(), e.getY());
                TreePath selPath = getPathForLocation(e.getX(), e.getY());
                // Row -1 means no row under the pointer and row 0 is the visible root; both are
                // ignored, so only task rows react.
                if(selRow != -1 && selRow != 0) {
                    // During a double click the first press arrives with a click count of 1, so
                    // the task is selected through setTask before mouseClicked sees a count of 2
                    // and opens the editor.
                    if(e.getClickCount() == 1) {
                        treeNodeClick(selRow, selPath);
                        expandPath(selPath);
                    } else if(e.isPopupTrigger()) {
                    }
                }
            }

            public void mouseReleased(MouseEvent e) {
                int selRow = getRowForLocation(e.getX(), e.getY());
                TreePath selPath = getPathForLocation(e.getX(), e.getY());
                if(selRow != -1 && selRow != 0 && e.isPopupTrigger()) {
                }
            }

            public void mouseClicked(MouseEvent e) {
                int selRow = getRowForLocation(e.getX(), e.getY());
                TreePath selPath = getPathForLocation(e.getX(), e.getY());
                if(selRow != -1 && selRow != 0) {
                    if(e.getClickCount() == 2) {
                        treeNodeDoubleClick();
                    } else if(e.isPopupTrigger()) {
                    }
                }
            }
        };
        this.addMouseListener(ml);
    }

    public void setTasks(ArrayList tasks) {
        // Replaces every existing child with one node per task in the list, then reloads the
        // model.
        rootNode.removeAllChildren();
        Iterator itasks = tasks.iterator();
        while(itasks.hasNext()) {
            Map task = (Map)itasks.next();
            NodeAction nodeAction = new NodeAction(task);
            DefaultMutableTreeNode taskNode = new DefaultMutableTreeNode(nodeAction);
            rootNode.add(taskNode);
        }
        netModel.reload(rootNode);
    }

    public void addTask(Map task) {
        NodeAction nodeAction = new NodeAction(task);
        DefaultMutableTreeNode taskNode = new DefaultMutableTreeNode(nodeAction);
        rootNode.add(taskNode);
        // Tells the model the root's children changed so the new node is drawn.
        netModel.nodeStructureChanged(rootNode);
    }

    public void deleteTask(String id) {
        Enumeration itasknodes = rootNode.children();
        while(itasknodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)itasknodes.nextElement();
            Map task = ((PerformanceTree.NodeAction)node.getUserObject()).getTask();
            // Matches on "ID" and removes only the first matching node; the break stops the
            // enumeration right after the children are changed.
            if(id.equals((String)task.get("ID"))) {
                netModel.removeNodeFromParent(node);
                break;
            }
        }
    }

    /**
     * 当双击时触发
     */
    protected void treeNodeDoubleClick() {
        parent.updateTask();
    }

    protected void treeNodeClick(int selRow, TreePath selPath) {
        // The clicked node is the last element of the path; only nodes holding a NodeAction are
        // passed on to the parent.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount() - 1);
        if(node == null) return;
        Object userob = node.getUserObject();
        if(userob instanceof NodeAction) {
            parent.setTask(((NodeAction)userob).getTask());
        }
    }
}
