/*
 * Fills the toolbar from the registry's ToolBar elements when init is called. An element named "-"
 * adds a separator. Any other element adds a button with its icon, wired to an action loaded by
 * class name through the plugin class loader. The action gets the same five values that menu bar
 * items get.
 */
package galmeren.client.ui;

import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class MToolBar extends JToolBar {
    
    public MToolBar() {
        ;
    }

    public void init() {
        Iterator iplugins = PluginRegistry.getPluginRegistry().getPluginActionElement("ToolBar").iterator();
        while (iplugins.hasNext()) {
            ActionElement element = (ActionElement)iplugins.next();
            addToolButton(element);
        }
    }
    
    public void addToolButton(ActionElement element) {
        String buttonname = element.getName();
        if (buttonname.equals("-")) {  
            addSeparator();
            return;
        }
        // The text only goes into the action's Text value; the button itself shows just the icon
        // and the tooltip.
        String buttontext = element.getText();
        
        JButton button = new JButton();
        button.setName(buttonname);
        button.setToolTipText(element.getToolTip());
        
        String iconstr = element.getIcon();
        // Icon strings are file paths; null or empty leaves the button without an icon.
        if (iconstr != null && !iconstr.equals("")) {
            ImageIcon icon = new ImageIcon(iconstr);
            button.setIcon(icon);
        }
        
        String acString = element.getCommand();
        String acClass = element.getClassName();
        String acType = element.getType();
        
        PluginClassLoader loader =   MWorkspace.getMWorkspace().getPluginClassLoader();      
        PluginAction action = (PluginAction)loader.loadObject(acClass);
        
        action.putValue("Name", buttonname);
        action.putValue("Text", buttontext);
		action.putValue("Type", acType);
		action.putValue("Command", acString);
		action.putValue("Class", acClass);
        button.addActionListener(action);
        
        add(button);
    }
}
