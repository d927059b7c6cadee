/*
 * Shows a parent frame's tasks as a one-level tree under a root labelled with the frame's title,
 * with one child per task map. setTasks rebuilds the children, addTask appends one and deleteTask
 * removes one by its "ID" entry, each notifying the model so the view redraws. Pressing a task row
 * passes that row's map to the parent's setTask, and double-clicking it calls the parent's
 * updateTask.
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

public class TaskTree extends JTree
{
	private DefaultTreeModel netModel;
	private DefaultMutableTreeNode rootNode;
	private FlowConfigFrame parent;
	

	/**
	 * Wraps a task map as a node's user object, so the tree draws the map's "Name" entry through
	 * toString while clicks can still recover the whole map.
	 */
	private class NodeAction
	{
		private Map task;
		public NodeAction(Map task)
		{
			this.task=task;
		}
		
		public Map getTask()
		{
			return task;
		}
		
		public String toString()
		{
			return (String)task.get("Name");
		}
	}

	public TaskTree(FlowConfigFrame parent)
	{
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(renderer.getClosedIcon());
        setCellRenderer(renderer);
        
        this.parent=parent;
		rootNode=new DefaultMutableTreeNode(parent.getTitle());
		netModel=new DefaultTreeModel(rootNode);
		this.setRootVisible(true);
		this.setModel(netModel);	
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		MouseListener ml=new MouseAdapter()
		{
 	  		public void mousePressed(MouseEvent e)
   	  		{
   	  			int selRow=TaskTree.this.getRowForLocation(e.getX(), e.getY());
   	  			final TreePath selPath=TaskTree.this.getPathForLocation(e.getX(), e.getY());
   	  			// Row -1 means the press hit no row, and row 0 is the visible root, which holds no
   	  			// task, so both are ignored.
   	  			if(selRow!=-1&&selRow!=0)
   	  			{
      	  			// A double click also arrives here on its first press with a click count of 1,
      	  			// so setTask runs before mouseClicked calls updateTask.
      	  			if(e.getClickCount()==1)
					{
						treeNodeClick(selRow,selPath);
						TaskTree.this.expandPath(selPath);
					}
					else if(e.isPopupTrigger())
					{
           			}
   	  			}
     		}
     	
     		public void mouseReleased(MouseEvent e)
     		{
   	  			int selRow=TaskTree.this.getRowForLocation(e.getX(), e.getY());
   	  			TreePath selPath=TaskTree.this.getPathForLocation(e.getX(), e.getY());
   	  			if(selRow!=-1&&selRow!=0)
   	  			{
      	  			if(e.isPopupTrigger())
           			{
           			}
   	  			}
     		}
	
 	  		public void mouseClicked(MouseEvent e)
   	  		{
   	  			int selRow=TaskTree.this.getRowForLocation(e.getX(), e.getY());
   	  			TreePath selPath=TaskTree.this.getPathForLocation(e.getX(), e.getY());
   	  			if(selRow!=-1&&selRow!=0)
   	  			{
					if(e.getClickCount()==2)
           			{
           				treeNodeDoubleClick();
           			}
					else if(e.isPopupTrigger())
           			{
           			}
  				}
     		}
		};
		this.addMouseListener(ml);
	}
	
	public void setTasks(ArrayList tasks)
	{
		// The children are changed on the node directly rather than through the model, so reload
		// is needed afterwards for the tree to redraw; an empty list leaves only the root.
		rootNode.removeAllChildren();
		Iterator itasks=tasks.iterator();
		while(itasks.hasNext())
		{
			Map task=(Map)itasks.next();
			NodeAction nodeAction=new NodeAction(task);
			DefaultMutableTreeNode taskNode=new DefaultMutableTreeNode(nodeAction);
			rootNode.add(taskNode);
		}
		netModel.reload(rootNode);
	}
	
	public void addTask(Map task)
	{
		NodeAction nodeAction=new NodeAction(task);
		DefaultMutableTreeNode taskNode=new DefaultMutableTreeNode(nodeAction);
		rootNode.add(taskNode);
		netModel.nodeStructureChanged(rootNode);
	}
	
	public void deleteTask(String id)
	{
		Enumeration itasknodes=rootNode.children();
		while(itasknodes.hasMoreElements())
		{
			DefaultMutableTreeNode node=(DefaultMutableTreeNode)itasknodes.nextElement();
			Map task=((NodeAction)node.getUserObject()).getTask();
			// id must be non-null, and a task without an "ID" entry never matches. Only the first
			// match is removed, and the loop stops there rather than keep walking the enumeration
			// after the model has removed a child.
			if(id.equals((String)task.get("ID")))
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

	protected void treeNodeClick(int selRow,TreePath selPath)
	{
 		DefaultMutableTreeNode node=(DefaultMutableTreeNode)selPath.getPathComponent(selPath.getPathCount()-1);
  		if(node==null)
			return;

		Object userob = node.getUserObject();
		if(userob instanceof NodeAction)
		{
			parent.setTask(((NodeAction)userob).getTask());
		}
	}
	
}
