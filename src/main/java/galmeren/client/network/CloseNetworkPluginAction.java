package galmeren.client.network;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginAction;

import java.awt.event.ActionEvent;

/**
 * Asks the workspace to close the frame registered as "网络拓扑".
 */
public class CloseNetworkPluginAction extends PluginAction {
  public void actionPerformed(ActionEvent e) {
      MWorkspace.getMWorkspace().closeInterFrame("网络拓扑");
  }
}
