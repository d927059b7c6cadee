/*
 * Asks for confirmation before ending the program, both when its menu item or button fires and
 * when the workspace window is being closed. On OK it calls windowClosed on every window adapter
 * registered on the workspace, passing a null event, and then exits with status 0. On cancel
 * nothing happens.
 */
package galmeren.client.ui;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;

public class ExitPluginAction extends PluginAction{
    public ExitPluginAction() {
        MWorkspace.getMWorkspace().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
    }
    
    public void actionPerformed(ActionEvent e) {
        exit();
    }
    
    private void exit() {
        // The message and the dialog title come from the Command and Text values that the menu bar
        // or toolbar put on this action.
        String acString = (String)getValue("Command");
        String acText = (String)getValue("Text");
	    int choice = JOptionPane.showConfirmDialog(MWorkspace.getMWorkspace(), 
                                                   acString, acText, JOptionPane.OK_CANCEL_OPTION); 
        if(choice == JOptionPane.OK_OPTION) {
            WindowListener[] listeners = MWorkspace.getMWorkspace().getWindowListeners();
            for(int i=0;i<listeners.length;i++) {
                if (listeners[i] instanceof WindowAdapter) {
                    ((WindowAdapter)listeners[i]).windowClosed(null);
                }
            }
            System.exit(0);
        }
    }
}
