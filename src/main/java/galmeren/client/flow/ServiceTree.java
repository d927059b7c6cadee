/*
 * Tree of monitoring tasks for ServiceConfigFrame: the root shows the frame's title, and each
 * child wraps one task map in a NodeAction that displays the task's "Name". Mouse handlers ignore
 * the root and empty space. A single press sends the node's map to the frame's setTask, and a
 * double click calls the frame's updateTask. Tasks are added, replaced or removed by the frame
 * through addTask, setTasks and deleteTask.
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

public class ServiceTree extends JTree 
{
    private DefaultTreeModel netModel;
    private DefaultMutableTreeNode rootNode;
    private ServiceConfigFrame parent;

    /**
     * Node user object; toString supplies the label the renderer draws, and getTask returns the
     * same map instance, not a copy.
     */
    private class NodeAction 
    {
        private Map task;

        public NodeAction(Map task) {
            this.task = task;
        }
        
        public Map getTask()
        {
            return task;
        }

        public String toString() {
            return (String)task.get("Name");
        }
    }
    
    public ServiceTree(ServiceConfigFrame parent) 
    {        
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // Task nodes are leaves, so they reuse the closed-folder icon.
        renderer.setLeafIcon(renderer.getClosedIcon());
        this.setCellRenderer(renderer);
        this.parent = parent;
        // Reads the parent's title, so the parent must have set it before creating this tree.
        rootNode = new DefaultMutableTreeNode(parent.getTitle());
        netModel = new DefaultTreeModel(rootNode);
        this.setRootVisible(true);
        this.setModel(netModel);
        // Single selection, so at most one task is selected at a time.
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        MouseListener ml = new MouseAdapter() 
        {
            public void mousePressed(MouseEvent e) 
            {
                int selRow = ServiceTree.this.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = ServiceTree.this.getPathForLocation(e.getX(), e.getY());
                // Row -1 means the press hit no row, and row 0 is the visible root, which holds no
                // task.
                if (selRow == -1 || selRow == 0 ) return;

                // A single press selects the task in the parent frame and expands its path.
                if (e.getClickCount() == 1) {
                    treeNodeClick(selRow, selPath);
                    ServiceTree.this.expandPath(selPath);
                } else if (e.isPopupTrigger()) {                  
                }
            }

            public void mouseReleased(MouseEvent e) 
            {
                int selRow = ServiceTree.this.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = ServiceTree.this.getPathForLocation(e.getX(), e.getY());
                if (selRow == -1 || selRow == 0) return;

                if (e.isPopupTrigger()) {               
                }
            }
            public void mouseClicked(MouseEvent e) 
            {
                int selRow = ServiceTree.this.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = ServiceTree.this.getPathForLocation(e.getX(), e.getY());
                if (selRow == -1 || selRow == 0) return;

                // A double click opens the edit dialog for the task the first press already
                // selected.
                if (e.getClickCount() == 2) {
                    ServiceTree.this.treeNodeDoubleClick();
                } else if (e.isPopupTrigger()) {
                  
                }
            }
        };

        this.addMouseListener(ml);
    }
    
    /**
     * Replaces every child with nodes for the given list, then reloads the model so the view
     * redraws from the root.
     */
    public void setTasks(ArrayList tasks)
    {
        rootNode.removeAllChildren();
        Iterator itasks = tasks.iterator();
        while(itasks.hasNext())
        {
            Map task = (Map)itasks.next();
            NodeAction nodeAction = new NodeAction(task);
            DefaultMutableTreeNode taskNode = new DefaultMutableTreeNode(nodeAction);
            rootNode.add(taskNode);
        }
        netModel.reload(rootNode);
    }
    
    public void addTask(Map task)
    {
        NodeAction nodeAction = new NodeAction(task);
        DefaultMutableTreeNode taskNode = new DefaultMutableTreeNode(nodeAction);
        rootNode.add(taskNode);
        // nodeStructureChanged redraws the root's children, so the new node appears at the end.
        netModel.nodeStructureChanged(rootNode);
    }
    /**
     * Removes the first child whose task "ID" equals id and stops there; when nothing matches the
     * tree is unchanged.
     */
    public void deleteTask(String id)
    {
        Enumeration itasknodes = rootNode.children();
        while( itasknodes.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)itasknodes.nextElement();
            Map task = ((NodeAction)node.getUserObject()).getTask();
            if(id.equals((String) task.get("ID")))
            {
                netModel.removeNodeFromParent(node);
                break;
            }
        }
    }
    
    protected void treeNodeDoubleClick() 
    {
        parent.updateTask();
    }
    
    /**
     * The last path component is the clicked node; only nodes holding a NodeAction pass their task
     * to the parent.
     */
    protected void treeNodeClick(int selRow, TreePath selPath ) 
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getPathComponent(
                selPath.getPathCount()-1);
        if( node == null ) return;
        Object userob = node.getUserObject();
        if( userob instanceof NodeAction )
        {                  
            parent.setTask(((NodeAction)userob).getTask());
        }
    }
}
