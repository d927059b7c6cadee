/*
 * Keeps the client's copy of the objects in the open submap, split into links (Category "Link")
 * and all other objects, and tells observers when they change. The shared instance is created on
 * first request, and the tree manager and topology view are registered as its observers then. Each
 * server call looks up the "Local" proxy, invokes a named method on "MObjectManagerProxy" with
 * argument values and their type names, and closes the proxy. open loads a submap through
 * setMObjectList, which resolves link end IDs into object references. Edits set the modified flag,
 * which open checks before replacing the view.
 */
package galmeren.client.network;

import galmeren.client.ui.MViewPane;
import galmeren.client.ui.MWorkspace;
import galmeren.common.MConstants;
import galmeren.common.MObject;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.Polygon;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JOptionPane;

public class MObjectDataManager extends Observable
{
	/**
	 * Single shared instance, created lazily by getMObjectDataManager without any synchronization.
	 */
	private static MObjectDataManager datamanager = null; 
	/**
	 * Non-link objects of the open submap, child submaps included; getMObjectList hands out this
	 * list itself, so changes made through it skip the modified flag and notifications.
	 */
	private List 	mobdevicelist 	= new ArrayList();
	/**
	 * Link objects; after setMObjectList or addMObjectList each one carries StartMObject and
	 * EndMObject references to the devices whose IDs match its end IDs.
	 */
	private List 	moblinklist 	= new ArrayList();
	/**
	 * Submap whose contents are loaded; null until the first open, yet save, getParent and
	 * addMObjectList read its fields.
	 */
	private MObject currentsubmap 	= null;
	/**
	 * Set by the add and delete methods and cleared by open after its prompt; open asks to save
	 * only while it is true.
	 */
	private boolean modified 		= false;
	
	private MObjectDataManager()
	{
		datamanager = this;
	}
	
	public static MObjectDataManager getMObjectDataManager()
	{
		// Observers are added only when the instance is first built, so every later notification
		// reaches the tree manager and the topology view.
		if(datamanager == null)
		{
			datamanager = new MObjectDataManager();
			datamanager.addObserver(MTreeManager.getMTreeManager());
			datamanager.addObserver(MViewPane.getTopologyView());
		}
		return datamanager;
	}
	
	public void open(MObject submap)
	{
		if(getModified())
		{
			// Any answer, including cancel, clears the flag and goes on to open the new submap;
			// only Yes saves first. A save that fails keeps the current submap and its edits.
			int re = JOptionPane.showConfirmDialog(MWorkspace.getMWorkspace(), currentsubmap.get("Name")+"已经被修改，是否保存当前视图？");
			if(re==JOptionPane.YES_OPTION && !save())
				return;
			setModified(false);
		}
		// The lists are emptied before the server call, so if the call fails or returns null the
		// view stays empty while currentsubmap already points to the new submap.
		close();
		currentsubmap = submap;
		try 
		{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			// names gives the Java type of each entry in values, in the same order.
			String[] names = {"java.lang.Long"};
			Long  subid = (Long)submap.get("ID");
			Object[] values = {subid };
			Vector devices = (Vector)proxy.invoke("MObjectManagerProxy", "getMObjects", values, names);
			if(devices!=null)
			{
				setMObjectList(devices);
			}
			proxy.close();
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Observers still receive the "Open" action after a server failure; MTreeManager rebuilds
		// the matching tree node's children from it.
		MObjectAction mobac = new MObjectAction();
		mobac.action = "Open";
		mobac.mobject = submap;
		notifyObservers(mobac);
	}
	
	public MObject getParent()
	{
		try 
		{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = {"java.lang.Long"};
			Long  subid = (Long)currentsubmap.get("ParentID");
			// ParentID 100 or -1 marks the top level, so a root object with ID 100 and ParentID -1
			// is built locally instead of fetched; asking again from that root returns the same
			// root.
			if(subid.longValue()==100||subid.longValue()==-1)
			{
				MObject mob = new MObject();
				mob.set("ParentID", new Long(-1));
				mob.set("ID", new Long(100));
				mob.set("Name", "视图");
				proxy.close();
				return mob;
			}
			Object[] values = {subid};
			MObject device  = (MObject)proxy.invoke("MObjectManagerProxy", "getSubmap", values, names);
			proxy.close();
			return device;
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// On a server error the current submap itself is returned, so moving up leaves the caller
		// where it was.
		return currentsubmap;
	}
	
	public List getChildSubmaps(Long submapid)
	{
		try 
		{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = {"java.lang.Long"};
			Object[] values = {submapid};
			Vector relist = (Vector)proxy.invoke("MObjectManagerProxy", "getSubmaps", values, names);
			proxy.close();
			return relist;
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		// A failed call yields an empty list, so callers such as MTreeManager.openSubnet just find
		// no child submaps.
		return new ArrayList();
	}
	
	/**
	 * Returns false when the map could not be sent to the server; the user has been told.
	 */
	public boolean save()
	{
		try 
		{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = {"java.lang.Long","java.util.Vector"};
			Long  subid = (Long)currentsubmap.get("ID");
			// Devices then links go out in one Vector with the submap ID, so the server receives
			// the whole content of the view in a single call.
			Vector list = new Vector();
			list.addAll(mobdevicelist);
			list.addAll(moblinklist);
			Object[] values = {subid,list };
			proxy.invoke("MObjectManagerProxy", "setMObjects", values, names);
			proxy.close();
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
			// Only an MComProxyException shows a message and returns false; after an IOException
			// the method still returns true.
			JOptionPane.showMessageDialog(MWorkspace.getMWorkspace(), MConstants.SERVER_UNREACHABLE);
			return false;
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return true;
	}
	
	public MObject searchMObject(String name) 
	{
		try
		{
			MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
			String[] names = {"java.lang.String"};
			Object[] values = {name};
			MObject device  = (MObject)proxy.invoke("MObjectManagerProxy", "getMObject", values, names);
			// An ID of -1 in the reply marks no match. Otherwise the device's parent submap is
			// fetched and opened, which may prompt to save first, and the device is returned.
			if(((Long)device.get("ID")).longValue()!=-1)
			{
				String[] subnames = {"java.lang.Long"};
				Long  subid = (Long)device.get("ParentID");
				Object[] subvalues = {subid};
				MObject submap = (MObject)proxy.invoke("MObjectManagerProxy", "getSubmap", subvalues, subnames);
				open(submap);
			}
			else
			{
				device = null;
			}
			proxy.close();
			return device;
		}
		catch (MComProxyException e)
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public void close()
	{
		this.deleteAll();
	}
		
	public MObject getSubmap()
	{
		return currentsubmap;
	}
		
	public List getMObjectList(String category)
    {
    	// Any category other than "Link" selects the device list.
    	if(category.equals("Link"))
    	{
    		return moblinklist;
    	}
    	else
    	{
    		return mobdevicelist;
    	}
	}
	
	public void setMObjectList(List mobjectlist)
	{
		// Clears both lists first, so the given list replaces the contents instead of adding to
		// them.
		mobdevicelist.clear();
		moblinklist.clear();
		Iterator imobs = mobjectlist.iterator();
		while(imobs.hasNext())
		{
			MObject mob = (MObject)imobs.next();
			String category = (String)mob.get("Category");
			if(category.equals("Link"))
			{
				moblinklist.add(mob);
			}
			else
			{
				mobdevicelist.add(mob);
			}
		}
		
		// Turns StartMObjectID/EndMObjectID into object references; isExistLink, getMObject and
		// deleteMObject read only those references.
		Iterator ilinks = moblinklist.iterator();
		while(ilinks.hasNext())
		{
			MObject link = (MObject)ilinks.next();
			Long startid = (Long)link.get("StartMObjectID");
			Long endid = (Long)link.get("EndMObjectID");
			Iterator idevs = mobdevicelist.iterator();
			while(idevs.hasNext())
			{
				MObject linkmob = (MObject)idevs.next();
				if(startid.equals(linkmob.get("ID")))
				{
					link.set("StartMObject",linkmob);
				}
				else if(endid.equals(linkmob.get("ID")))
				{
					link.set("EndMObject",linkmob);
				}
			}
		}
		// Sends no argument, and MTreeManager acts only on MObjectAction, so only list-drawing
		// observers react.
		this.notifyObservers();
	}
	

	public void addMObjectList(List mobjectlist)
	{
		Iterator imobs = mobjectlist.iterator();
		while(imobs.hasNext())
		{
			MObject mob = (MObject)imobs.next();
			// Each added object is placed in the open submap by copying its ID into ParentID.
			mob.set("ParentID",getSubmap().get("ID"));
			String category = (String)mob.get("Category");
			if(category.equals("Link"))
			{
				moblinklist.add(mob);
			}
			else
			{
				mobdevicelist.add(mob);
			}
		}
		
		// Resolution runs over every link, not only new ones, so new devices also attach to
		// existing links whose end IDs name them.
		Iterator ilinks = moblinklist.iterator();
		while(ilinks.hasNext())
		{
			MObject link = (MObject)ilinks.next();
			Long startid = (Long)link.get("StartMObjectID");
			Long endid = (Long)link.get("EndMObjectID");
			Iterator idevs = mobdevicelist.iterator();
			while(idevs.hasNext())
			{
				MObject linkmob = (MObject)idevs.next();
				if(startid.equals(linkmob.get("ID")))
				{
					link.set("StartMObject",linkmob);
				}
				else if(endid.equals(linkmob.get("ID")))
				{
					link.set("EndMObject",linkmob);
				}
			}
		}
		this.notifyObservers();
		this.setModified(true);
	}
	
	public void deleteAll()
	{
		// Neither notifies observers nor touches the modified flag.
		moblinklist.clear();
		mobdevicelist.clear();
	}
	
	public void addMObject(MObject mob)
	{
		String type = (String)mob.get("Category");
		if(type.equals("Link"))
		{
			moblinklist.add(mob);
		}
		else
		{
			mobdevicelist.add(mob);
		}
		// Submaps go in the device list too; only they send an "Add" action, so the tree gains a
		// node under their ParentID, while other categories send a plain notification.
		if(type.equals("Submap"))
		{
			MObjectAction mobac = new MObjectAction();
			mobac.action = "Add";
			mobac.mobject = mob;
			this.notifyObservers(mobac);
		}
		else
		{
			this.notifyObservers();
		}
		this.setModified(true);
	}
	   
    public void deleteMObject(MObject mob)
	{
		String type = (String)mob.get("Category");
		// Removing a non-link also removes every link ending at it. They are gathered in dellist
		// first so moblinklist is not changed while it is being iterated.
		if(!type.equals("Link"))
		{
			mobdevicelist.remove(mob);
			ArrayList dellist = new ArrayList();
			Iterator ilinks = moblinklist.iterator();
			while(ilinks.hasNext())
			{
				MObject link = (MObject)ilinks.next();
				// Needs both end references set, as setMObjectList and addMObjectList do for links
				// with matching IDs.
				if(link.get("StartMObject").equals(mob)||link.get("EndMObject").equals(mob))
				{
					dellist.add(link);
				}
			}
			Iterator idellinks = dellist.iterator();
			while(idellinks.hasNext())
				moblinklist.remove(idellinks.next());
		}
		else
		{
			moblinklist.remove(mob);
		}
		// Only submaps send "Delete", which makes the tree drop the node with this ID.
		if(type.equals("Submap"))
		{
			MObjectAction mobac = new MObjectAction();
			mobac.action = "Delete";
			mobac.mobject = mob;
			this.notifyObservers(mobac);
		}
		else
		{
			this.notifyObservers();
		}
		this.setModified(true);
	}
	

	public boolean isExistLink(MObject sDevice, MObject eDevice)
	{
		Iterator iLinks = moblinklist.iterator();
		while(iLinks.hasNext())
		{
			MObject info = (MObject)iLinks.next();
			// Compares references in both directions, so A-to-B and B-to-A count as the same link.
			if(sDevice==info.get("StartMObject") && (eDevice == info.get("EndMObject")))
			{
				return true;
			}
			if(eDevice==info.get("StartMObject") && (sDevice == info.get("EndMObject")))
			{
				return true;
			}
		}
		return false;
	}
	
	//查找鼠标点击位置的设备或连接
	public MObject getMObject(int xPos, int yPos,Map iconMap,int zoomsize)
	{
		MObject deviceInfo = null;

		// Devices are tested before links, so an icon lying over a line wins, and the first match
		// in list order is returned.
		Iterator iList = mobdevicelist.iterator();
		while (iList.hasNext())
		{
			deviceInfo = (MObject)iList.next();
			int x = ( (Integer)deviceInfo.get("XPos") ).intValue();
			int y = ( (Integer)deviceInfo.get("YPos") ).intValue();
			GenIcon devIcon = (GenIcon) iconMap.get(deviceInfo.get("Type"));
			
			// Bounds are strict, so a click exactly on the icon's left or top edge, or at x plus
			// the width, misses.
			if((xPos < x+devIcon.getIcon().getIconWidth()) && (xPos > x))
			{
				if((yPos < y+devIcon.getIcon().getIconHeight()) && (yPos > y))
				{
					return deviceInfo;
				}
			}
		}
		
		iList = moblinklist.iterator();
		Polygon linkRect;
		while (iList.hasNext())
		{
			deviceInfo = (MObject)iList.next();
			// Integer division: zoomsize 100 gives 10 and zoomsize 50 gives 20, an offset added to
			// both coordinates of all four corners; zoomsize 0 throws ArithmeticException.
			final int distance = 1000/zoomsize;
			int[] x1 = new int[4];
			int[] y1 = new int[4];
			int startx = ((Integer)((MObject)deviceInfo.get("StartMObject")).get("XPos")).intValue();
			int starty = ((Integer)((MObject)deviceInfo.get("StartMObject")).get("YPos")).intValue();
			int endx   = ((Integer)((MObject)deviceInfo.get("EndMObject")).get("XPos")).intValue();
			int endy   = ((Integer)((MObject)deviceInfo.get("EndMObject")).get("YPos")).intValue();
			// A link running down-right or up-left takes its corners across the other diagonal,
			// so the box keeps its width across every link.
			int side = (endx - startx) * (endy - starty) > 0 ? -1 : 1;
			x1[0]=  startx - 2 + distance -2;
			x1[1] = startx + 2 + distance +2;
			y1[0] = starty + side * (-2 -2) + distance;
			y1[1] = starty + side * (2 + 2) + distance;
			x1[2] = endx + 2 + distance +2;
			x1[3] = endx - 2 + distance -2;
			y1[2] = endy + side * (2 + 2) + distance;
			y1[3] = endy + side * (-2 -2) + distance;
			// Example: start (0,0), end (100,0), distance 10 gives corners (6,6), (14,14),
			// (114,14), (106,6); start (0,0), end (100,100) gives (6,14), (14,6), (114,106),
			// (106,114).
			linkRect = new Polygon(x1, y1, 4);
			if (linkRect.contains(xPos,yPos))
			{
				return deviceInfo;
			}
		}

		// Null when neither a device nor a link was hit.
		return null;
	}
	
	public void setModified(boolean modified)
	{
		this.modified = modified;
	}
	
	public boolean getModified()
	{
		return modified;
	}
	

	/**
	 * Observable delivers only after setChanged, so both overloads set it first and every call
	 * reaches the observers.
	 */
	public void notifyObservers()
	{
        setChanged();
        super.notifyObservers();
   }
   
   public void notifyObservers(Object arg)
   {
        setChanged();
        super.notifyObservers(arg);       
   }
}
