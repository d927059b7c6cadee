/*
 * Switches the Swing look and feel to the class named by the action's Command value and refreshes
 * the workspace window's component tree.
 */
package galmeren.client.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LafPluginAction extends PluginAction{
    public LafPluginAction() {
        super();
    }
        
    public void actionPerformed(ActionEvent e) {
        String acString = (String)getValue("Command");
        // Choosing the look and feel already in use does nothing.
        if (UIManager.getLookAndFeel().getClass().getName().equals(acString)) return;
        
        try{
            UIManager.setLookAndFeel(acString);
            Component componentToSwitch = MWorkspace.getMWorkspace();
            SwingUtilities.updateComponentTreeUI(componentToSwitch);
        }
        catch(Exception ex){
            // A failed switch is only printed.
            ex.printStackTrace();	
        }
    }
}
