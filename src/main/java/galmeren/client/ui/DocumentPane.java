/*
 * Keeps a set of named document frames as tabs in one tabbed pane, with a right-click popup to
 * close the selected tab, all other tabs, or every tab. The names map and the tabs are kept in
 * step: openDocument adds to both, closeDocument removes from both and disposes the frame, and the
 * other methods only read the map. Names are unique keys, so opening a name that is already open
 * just selects its tab.
 */
package galmeren.client.ui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class DocumentPane {
    private JTabbedPane tabbedpane = new JTabbedPane();
    /**
     * Maps each open document's name to its frame; every entry has a matching tab, since tabs are
     * only added through openDocument.
     */
    private HashMap names = new HashMap();    
    /**
     * Shared popup holding the three close items; the mouse handler shows it at the click point.
     */
    private JPopupMenu menu = new JPopupMenu();
    
    private class TabCloseMouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Only right clicks on the tab pane itself open the menu; the menu items then act on
            // whichever tab is selected.
            if (SwingUtilities.isRightMouseButton(e) &&
                e.getSource() instanceof JTabbedPane) {
                JTabbedPane tabPane = (JTabbedPane)e.getSource();
                menu.show(tabPane, e.getX(), e.getY());
            }
        }
    }
    
    public DocumentPane() {
        JMenuItem closeItem = new JMenuItem("关闭当前窗口(C)");
        closeItem.setMnemonic('C');
        closeItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The frame's title is used as its map key, so this only closes it when the title
                // equals the name it was opened under.
                PluginInternalFrame frame = (PluginInternalFrame)tabbedpane.getSelectedComponent();
                if (frame == null) return;
                closeDocument(frame.getTitle());
            }
        });
        
        JMenuItem closeOtherItem = new JMenuItem("关闭其它窗口(E)");
        closeOtherItem.setMnemonic('E');
        closeOtherItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                PluginInternalFrame frame = (PluginInternalFrame)tabbedpane.getSelectedComponent();
                if (frame == null) return;
                // Iterates over a copy because closeDocument removes entries from names; removing
                // while walking the live key set would throw ConcurrentModificationException.
                Iterator nameIterator = ((Map)names.clone()).keySet().iterator();
                while (nameIterator.hasNext()) {
                    String name = (String)nameIterator.next();
                    // Skips the selected frame by title, so with "a", "b" and "c" open and "b"
                    // selected, "a" and "c" are closed.
                    if (name.equals(frame.getTitle())) continue;
                    closeDocument(name);
                }   
            }
        });
        
        JMenuItem closeAllItem = new JMenuItem("关闭全部窗口(A)");
        closeAllItem.setMnemonic('A');
        closeAllItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Same copy for the same reason; every registered name is closed.
                Iterator nameIterator = ((Map)names.clone()).keySet().iterator();
                while (nameIterator.hasNext()) {
                    String name = (String)nameIterator.next();
                    closeDocument(name);
                }   
            }
        });
        
        menu.add(closeItem);
        menu.addSeparator();
        menu.add(closeOtherItem);
        menu.add(closeAllItem);
        tabbedpane.addMouseListener(new TabCloseMouseHandler());
    }

    public Container getContainer() {
        return tabbedpane;
    }

    public void openDocument(String name, PluginInternalFrame panel) {
        // A name that is already open is not added twice; its existing tab is selected and the
        // passed panel is ignored.
        if (names.containsKey(name)) {
            activeDocument(name);
            return;
        }
        tabbedpane.addTab(name, panel);
        names.put(name, panel);
        activeDocument(name);
    }

    public void activeDocument(String name) {
        // Unknown names do nothing.
        PluginInternalFrame frame = (PluginInternalFrame)names.get(name);
        if (frame != null) {
            tabbedpane.setSelectedComponent(frame);
        } 
    }

    public void closeDocument(String name) {
        PluginInternalFrame frame = (PluginInternalFrame)names.get(name);
        if (frame != null) {
            // Removes the tab, drops the key and disposes the frame; unknown names do nothing.
            tabbedpane.remove(frame);
            names.remove(name);
            frame.dispose();
        } 
    }

    public JPanel getDocument(String name) {
        // Returns null when the name is not open.
        return (JPanel)names.get(name);
    }

    public boolean isDocumentOpened(String name) {
        if (names.containsKey(name)) {
            return true;
        }
        return false;
    }
}
