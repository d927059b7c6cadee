/*
 * Menu action that opens the topology frame on a submap: it registers the frame under a title,
 * fetches it back by that same title, and calls openSubmap.
 */
package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginAction;
import galmeren.common.MObject;

import java.awt.event.ActionEvent;

/**
 * The Action of Topology
 */

public class TopologyPluginAction extends PluginAction
{

  public TopologyPluginAction()
  {
  }

  public void actionPerformed(ActionEvent e)
  {
    MObject subnet = (MObject) this.getValue("MObject");
    // The first run builds a root object with ID 100, ParentID -1 and the action's Text as its
    // name, and stores it under "MObject" so later runs reuse it.
    if (subnet == null)
    {
      subnet = new MObject();
      subnet.set("ID", new Long(100));
      subnet.set("ParentID", new Long(-1));
      subnet.set("Name", this.getValue("Text"));
      this.putValue("MObject", subnet);
    }

    // The frame is fetched back by this same title, so the two strings must stay equal.
    MWorkspace.getMWorkspace().addInternalFrame("网络拓扑",
            "galmeren.client.network.TopologyFrame");
    TopologyFrame topoFrame = (TopologyFrame)MWorkspace.getMWorkspace().
                              getPluginInternalFrame("网络拓扑");
    topoFrame.openSubmap(subnet);
  }

  public String toString()
  {
    MObject subnet = (MObject) this.getValue("MObject");
    if (subnet != null) return subnet.toString();
    else return super.toString();
  }
}
