/*
 * Keeps the workspace's network tree in step with the data manager. As an observer it reacts only
 * to MObjectAction notifications, adding, removing, updating or rebuilding the nodes of submaps.
 * Each node's user object is a TopologyPluginAction holding "Type" "Subnet", the MObject and the
 * node itself. Nodes are found by submap ID, where 100 names the network root node.
 */
package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.common.MObject;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.tree.DefaultMutableTreeNode;

public class MTreeManager implements Observer
{
	private static MTreeManager mtreeManager=null;
	private MTreeManager()
	{
		mtreeManager = this;
	}
	public static MTreeManager getMTreeManager()
	{
		if(mtreeManager==null)
		{
			mtreeManager = new MTreeManager();
		}
		return mtreeManager;
	}
	
	private void addNetworkTreeNode(DefaultMutableTreeNode treenode,MObject subnet)
	{
		// A null "Children" list ends this branch of the recursion; otherwise one node is built
		// per child, down to any depth.
		List child=(List) subnet.get("Children");
		if(child==null) return;
		Iterator ilist = child.iterator();
		while(ilist.hasNext())
		{
			MObject childmob=(MObject)ilist.next();
			DefaultMutableTreeNode childnode=new DefaultMutableTreeNode();
			TopologyPluginAction nodeAction = new TopologyPluginAction();
			nodeAction.putValue("Type","Subnet");
			nodeAction.putValue("MObject",childmob);
			nodeAction.putValue("TreeNode",childnode);
			childnode.setUserObject(nodeAction);
			treenode.add(childnode);
			addNetworkTreeNode(childnode,childmob);
		}
	}
	
	public void openSubnet(DefaultMutableTreeNode treenode,MObject subnet)
	{
		MObjectDataManager datamanager = MObjectDataManager.getMObjectDataManager();
		// Old children are dropped before the rebuild, so repeated opens do not duplicate nodes.
		treenode.removeAllChildren();
		Iterator isubmaps = datamanager.getChildSubmaps((Long)subnet.get("ID")).iterator();
		while(isubmaps.hasNext())
		{
			MObject mob = (MObject)isubmaps.next();
			DefaultMutableTreeNode childnode=new DefaultMutableTreeNode();
			TopologyPluginAction nodeAction = new TopologyPluginAction();
			nodeAction.putValue("Type","Subnet");
			nodeAction.putValue("MObject",mob);
			nodeAction.putValue("TreeNode",childnode);
			childnode.setUserObject(nodeAction);
			treenode.add(childnode);
			addNetworkTreeNode(childnode,mob);
		}
		// reload tells the tree model that the whole subtree under treenode changed.
		MWorkspace.getMWorkspace().getMTree().getMTreeModel().reload(treenode);
	}
	
	public void update(Observable o,Object arg)
	{
		// Plain notifications without an MObjectAction, such as list changes, are ignored.
		if(arg instanceof MObjectAction)
		{
			MObjectAction mobac = (MObjectAction)arg;
			if(mobac.action.equals("Add"))
			{
				// An added submap goes under the node of its ParentID; if that node is not in the
				// tree, nothing happens.
				Long subid = (Long)mobac.mobject.get("ParentID");
				DefaultMutableTreeNode subnode = findNetworkNode(subid.longValue());
				if(subnode==null) return;
				DefaultMutableTreeNode node = new DefaultMutableTreeNode();
				TopologyPluginAction nodeAction = new TopologyPluginAction();
				nodeAction.putValue("Type","Subnet");
				nodeAction.putValue("MObject",mobac.mobject);
				nodeAction.putValue("TreeNode",node);
				node.setUserObject(nodeAction);
				subnode.add(node);
				MWorkspace.getMWorkspace().getMTree().getMTreeModel().reload(subnode);
			}
			else if(mobac.action.equals("Delete"))
			{
				Long subid = (Long)mobac.mobject.get("ID");
				DefaultMutableTreeNode node = findNetworkNode(subid.longValue());
				if(node==null) return;
				MWorkspace.getMWorkspace().getMTree().getMTreeModel().removeNodeFromParent(node);
			}
			else if(mobac.action.equals("Update"))
			{
				Long subid = (Long)mobac.mobject.get("ID");
				DefaultMutableTreeNode node = findNetworkNode(subid.longValue());
				if(node==null) return;
				MObject mob = (MObject)((TopologyPluginAction)node.getUserObject()).getValue("MObject");
				// The received values are passed to the node's own MObject through setAll, so the
				// node keeps its user object and needs only nodeChanged.
				mob.setAll(mobac.mobject);
				MWorkspace.getMWorkspace().getMTree().getMTreeModel().nodeChanged(node);
			}
			else if(mobac.action.equals("Open"))
			{
				Long subid = (Long)mobac.mobject.get("ID");
				DefaultMutableTreeNode node = findNetworkNode(subid.longValue());
				if(node==null) return;
				openSubnet(node,mobac.mobject);
			}
		}
	}
	/**
	 * Searches only two levels: the network node's children and, through findChildNode, their
	 * children. A submap deeper than that is not found, and its action is skipped. ID 100 returns
	 * the network node itself.
	 */
	private DefaultMutableTreeNode findNetworkNode(long subid)
	{
		if(subid==100)
		{
			return MWorkspace.getMWorkspace().getMTree().getNetworkNode();
		}
		Enumeration childsub =MWorkspace.getMWorkspace().getMTree().getNetworkNode().children();
		while(childsub.hasMoreElements())
		{
			DefaultMutableTreeNode subnode=(DefaultMutableTreeNode)childsub.nextElement();
			TopologyPluginAction pluginaction = (TopologyPluginAction)subnode.getUserObject();
			MObject mob=(MObject)pluginaction.getValue("MObject");
			Long id = (Long)mob.get("ID");
			if(id.longValue()==subid)
			{
				return subnode;
			}
			DefaultMutableTreeNode findnode=findChildNode(subnode,subid);
			if(findnode!=null)
			{
				return findnode;
			}
		}
		return null;
	}
	
	private DefaultMutableTreeNode findChildNode(DefaultMutableTreeNode node,long subid)
	{
		// Looks only at direct children and does not recurse.
		Enumeration childsub =node.children();
		while(childsub.hasMoreElements())
		{
			DefaultMutableTreeNode subnode=(DefaultMutableTreeNode)childsub.nextElement();
			TopologyPluginAction pluginaction = (TopologyPluginAction)subnode.getUserObject();
			MObject mob=(MObject)pluginaction.getValue("MObject");
			Long id = (Long)mob.get("ID");
			if(id.longValue()==subid)
			{
				return subnode;
			}
		}
		return null;
	}
}
