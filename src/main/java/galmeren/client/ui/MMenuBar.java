/*
 * Builds the menu bar from the plugin registry's Menu elements when init is called after
 * construction. Each top-level element becomes a menu, merged with any existing menu of the same
 * name. Its children are walked recursively: "-" makes a separator, type Group makes a submenu,
 * and anything else makes an item whose action object is loaded by class name through the
 * workspace's plugin class loader.
 */
package galmeren.client.ui;

import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MMenuBar extends JMenuBar {
    
    public MMenuBar() {
        ;
    }

    public void init() {
        Iterator iplugins = PluginRegistry.getPluginRegistry().getPluginActionElement("Menu").iterator();
        while (iplugins.hasNext()) {
            ActionElement element = (ActionElement)iplugins.next();
            addMenu(element);
        }
    }
    
    public void addMenu(ActionElement element) {
        String menuname = element.getName();
        JMenu menu = findMenu(menuname);
        // Menus with the same name are merged into one
        if (menu == null) {
            menu = new JMenu();
        }
        
        // These are re-applied for a merged menu, so the last element with a given name decides
        // its text, tooltip and mnemonic.
        menu.setName(menuname);
        menu.setText(element.getText());
        menu.setToolTipText(element.getToolTip());
        menu.setMnemonic(element.getMnemonic());
        // For a merged menu this adds a component already in the bar, which Swing handles by
        // moving it to the end.
        add(menu);
        
        createMenuItem(element, menu);
    }
    
    private JMenu findMenu(String name) {
        for (int i=0; i<getMenuCount(); i++) {
            JMenu menu = getMenu(i);
            // Matches on the component name set in addMenu, not on the displayed text.
            if (menu.getName().equals(name)) {
                return menu;
            }
        }
        return null;
    }
    
    private void createMenuItem(ActionElement element, JMenuItem menu) {
        Iterator iitems = element.getChildren().iterator();
        while (iitems.hasNext()) {
            ActionElement child = (ActionElement)iitems.next();
            
            String menuname = child.getName();
            // Checked before the type, so a child named "-" is always a separator whatever its
            // type.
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
                submenu.setToolTipText(child.getToolTip());
                submenu.setMnemonic(child.getMnemonic());
                String iconstr = child.getIcon();
                // Icon strings are file paths read by ImageIcon; null or empty means no icon.
                if ((iconstr != null) && (!iconstr.equals(""))) {
                    ImageIcon icon = new ImageIcon(iconstr);
                    submenu.setIcon(icon);
                }
                menu.add(submenu);
                // Recursion lets groups nest to any depth.
                createMenuItem(child, submenu);
            } else {
                JMenuItem menuitem = new JMenuItem();
                menuitem.setName(menuname);
                menuitem.setText(menuText);
                menuitem.setToolTipText(child.getToolTip());
                menuitem.setMnemonic(child.getMnemonic());
                
                String iconstr = child.getIcon();
                if ((iconstr != null) && (!iconstr.equals(""))) {
                    ImageIcon icon = new ImageIcon(iconstr);
                    menuitem.setIcon(icon);
                }
                
                String acString = child.getCommand();
                String acClass = child.getClassName();
                PluginClassLoader loader =   MWorkspace.getMWorkspace().getPluginClassLoader();      
                
                // The loaded object must be a PluginAction; the values put on it below are what
                // actions such as ExitPluginAction and LafPluginAction read back through getValue.
                PluginAction action = (PluginAction)loader.loadObject(acClass);
                action.putValue("Name", menuname);
		        action.putValue("Type", menutype);
                action.putValue("Text", menuText);
		        action.putValue("Command", acString);
		        action.putValue("Class", acClass);
                menuitem.addActionListener(action);
                
                menu.add(menuitem);
            }
        }
    }
}
