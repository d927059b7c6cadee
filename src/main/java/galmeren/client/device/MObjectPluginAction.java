/*
 * Asks the workspace for a device browser frame titled by the action's Text value, fetches it by
 * that title, then filters its table with the action's Command value as the device type and an
 * empty name.
 */
package galmeren.client.device;

import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginAction;

import java.awt.event.ActionEvent;

public class MObjectPluginAction extends PluginAction {

    public void actionPerformed(ActionEvent e)
    {
        String commandstr = (String)this.getValue("Command") ;

        MWorkspace.getMWorkspace().addInternalFrame((String)this.getValue("Text"),
           "galmeren.client.device.MObjectBrowser");
        MObjectBrowser devFrame = (MObjectBrowser)MWorkspace.getMWorkspace().getPluginInternalFrame((String)this.getValue("Text")) ;

        devFrame.searchMObjects(commandstr) ;
    }
}
