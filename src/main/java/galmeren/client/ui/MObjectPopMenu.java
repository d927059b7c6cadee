/*
 * Holds one popup submenu per object type, built from the registry's MObjectPopMenu elements and
 * looked up by type. Elements that share a type are merged into one menu, titled by the first of
 * them. Their children are walked as in the menu bar: "-" gives a separator, Group gives a nested
 * menu, and any other entry gives an item wired to an action loaded through the plugin class
 * loader.
 */
package galmeren.client.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MObjectPopMenu extends JPopupMenu {
    /**
     * Maps each type name to its JMenu; only init fills it.
     */
    private Map mobmenu = new HashMap();
    
    public MObjectPopMenu() {
        ;
    }

    public JMenu getMObjectPopMenu(String type) {
        // Returns null for a type with no registered menu.
        return (JMenu)mobmenu.get(type);
    }
    
    public void init() {
        Iterator iplugins = PluginRegistry.getPluginRegistry().getPluginActionElement("MObjectPopMenu").iterator();
        while (iplugins.hasNext()) {
            ActionElement element = (ActionElement)iplugins.next();
            String type = element.getType();
            // The first element of a type creates the menu and fixes its title; later elements of
            // that type only add items to it.
            JMenu popmenu = (JMenu)mobmenu.get(type);
            if (popmenu == null) {
                popmenu = new JMenu(element.getText());
                mobmenu.put(type, popmenu);
            } 
            addMenu(popmenu, element);        
        }
    }
    
    public void addMenu(JMenuItem menu, ActionElement element) {
        Iterator imenus = element.getChildren().iterator();
        while (imenus.hasNext()) {
            ActionElement child = (ActionElement)imenus.next();
            
            String menuname = child.getName();
            if (menuname.equals("-")) {
                ((JMenu)menu).addSeparator();
                continue;
            }
            
            String menutype = child.getType();
            String menuText = child.getText();
            
            if (menutype.equals("Group")) {
                JMenu submenu = new JMenu();
                submenu.setName(menuname);
                submenu.setText(menuText);
                submenu.setMnemonic(child.getMnemonic());
                String iconstr = child.getIcon();
                if (iconstr != null) {
                    // Icons here are resources found through the system class loader, not file
                    // paths as in the menu bar; only null skips the icon.
                    ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource(iconstr));
                    submenu.setIcon(icon);
                }
                ((JMenu)menu).add(submenu);
                
                addMenu(submenu, child);
            } else {
                JMenuItem menuitem = new JMenuItem();
                menuitem.setName(menuname);
                menuitem.setText(menuText);
                menuitem.setMnemonic(child.getMnemonic());
                String iconstr = child.getIcon();
                if (iconstr != null) {
                    ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource(iconstr));
                    menuitem.setIcon(icon);
                }

                String acString = child.getCommand();
                String acClass = child.getClassName();

                PluginClassLoader loader =   MWorkspace.getMWorkspace().getPluginClassLoader();      

                // Only Type, Command and Class are put on the action; Name and Text are not, so an
                // action that reads them gets null.
                PluginAction action = (PluginAction)loader.loadObject(acClass);
		        action.putValue("Type", menutype);
		        action.putValue("Command", acString);
		        action.putValue("Class", acClass);
                menuitem.addActionListener(action);

                ((JMenu)menu).add(menuitem);
            }
        }
    }
}
