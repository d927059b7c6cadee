/*
 * A bottom-tabbed pane whose tabs are the plugin panels listed under MessagePane in the plugin
 * registry. Each panel is loaded by class name, named and initialised before it is added with the
 * element's text as its tab title. Once the panels are in place, switching tabs calls updatePanel
 * on the newly selected panel.
 */
package galmeren.client.ui;

import java.util.Iterator;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MMessagePane extends JTabbedPane {
    
    public MMessagePane()   {
        super();
        this.setTabPlacement(JTabbedPane.BOTTOM);
    }
    
    public void init() {
        Iterator iplugins = PluginRegistry.getPluginRegistry().getPluginActionElement("MessagePane").iterator();
        while (iplugins.hasNext()) {
            ActionElement element = (ActionElement)iplugins.next();
            addMessagePane(element);
        }
        
        // Registered after the tabs are added, so building the tabs does not trigger updatePanel;
        // every tab must be a PluginPanel for the cast to work.
        this.addChangeListener(new ChangeListener() {  
            public void stateChanged(ChangeEvent e) {  
                PluginPanel panel = (PluginPanel)getSelectedComponent();
                if (panel != null) {
                    panel.updatePanel();  
                }
            }  
        });  
    }
    
    public void addMessagePane(ActionElement element) {
        String name = element.getName();
        String text = element.getText();
        String classname = element.getClassName();

        PluginClassLoader loader =   MWorkspace.getMWorkspace().getPluginClassLoader();      
        PluginPanel panel = (PluginPanel)loader.loadObject(classname);
        panel.setName(name);
        panel.setToolTipText(element.getToolTip());
        panel.initPanel();
        
        add(text, panel);
    } 
}
