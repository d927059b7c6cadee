/*
 * Main application window. It lays out the menu bar, toolbar, status bar and nested split panes
 * holding the tree, view pane, desktop and message pane, and gives plugin code one shared access
 * point. The constructor stores itself in a static field before creating the plugin class loader
 * and building the UI, because component init methods call back through getMWorkspace. The show
 * and add methods load plugin windows by the class named at the start of a semicolon-separated
 * command. Internal frames go to the desktop pane, which tracks open documents by title.
 */
package galmeren.client.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class MWorkspace extends JFrame {
	private static MWorkspace mainFrame = null;

	private PluginClassLoader loader = null;
	private MMenuBar menuBar = new MMenuBar();
	private MToolBar basicToolBar = new MToolBar();

	private JSplitPane naviSplitPane = new JSplitPane();
	private JSplitPane mainSplitPane = new JSplitPane();
	private JSplitPane deskSplitPane = new JSplitPane();

	private JScrollPane treeScrollPane = new JScrollPane();

	private MMessagePane msgTabbedPane = new MMessagePane();
	private MViewPane viewPane = new MViewPane();
	private MStatusBar statusBar = new MStatusBar();

	private MTree mTree = new MTree();
	private MDesktopPane desktopPane = new MDesktopPane();
	private MObjectPopMenu popMenu = new MObjectPopMenu();

	/**
	 * mainFrame is set first because jbInit calls init methods that call getMWorkspace. Any
	 * exception is printed, which leaves the frame partly built.
	 */
	public MWorkspace() {
		try {
			mainFrame = this;
			ClassLoader parent = Thread.currentThread()
					.getContextClassLoader();
			loader = PluginClassLoader.createPluginClassLoad(parent);
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static MWorkspace getMWorkspace() {
		return mainFrame;
	}

	public PluginClassLoader getPluginClassLoader() {
		return loader;
	}

	public MToolBar getMToolBar() {
		return this.basicToolBar;
	}

	public MMessagePane getMMessagePane() {
		return this.msgTabbedPane;
	}

	public MStatusBar getMStatusBar() {
		return statusBar;
	}

	public MTree getMTree() {
		return mTree;
	}

	public MObjectPopMenu getMObjectPopMenu() {
		return popMenu;
	}

	/**
	 * The first ";"-separated field names the class to load, and the whole string is handed over
	 * through setCommand. For example, "pkg.View;arg" loads pkg.View and gives it "pkg.View;arg".
	 */
	public void showFrame(String framename) {
		String []names = framename.split(";");
		PluginFrame frame = (PluginFrame)loader.loadObject(names[0]);
		frame.setCommand(framename);
		frame.setVisible(true);
	}

	public void showDialog(String framename) {
		String []names = framename.split(";");
		PluginDialog frame = (PluginDialog)loader.loadObject(names[0]);
		frame.setCommand(framename);
		frame.setVisible(true);
	}

	public void addInternalFrame(String framename) {
		String []names = framename.split(";");
		PluginInternalFrame frame = (PluginInternalFrame)loader.loadObject(names[0]);
		frame.setCommand(framename);
		addInternalFrame(frame);
	}

	/**
	 * If a document with this name is already open, it is only brought to the front and no new
	 * instance is loaded. Otherwise a frame is loaded, titled with name, opened and activated.
	 */
	public void addInternalFrame(String name, String framename) {
		if(desktopPane.isDocumentOpened(name)){
			desktopPane.activeDocument(name);
			return;
		}
		
		String []names = framename.split(";");
		PluginInternalFrame frame = (PluginInternalFrame)loader.loadObject(names[0]);
		frame.setTitle(name);
		frame.setCommand(framename);
		desktopPane.openDocument(name, frame);
		desktopPane.activeDocument(name);
	}

	/**
	 * Documents are keyed by the frame's title, so a second frame with an open title only
	 * activates the existing one.
	 */
	public void addInternalFrame(PluginInternalFrame interFrame) {
		if(desktopPane.isDocumentOpened(interFrame.getTitle())){
			desktopPane.activeDocument(interFrame.getTitle());
			return;
		}
		desktopPane.openDocument(interFrame.getTitle(), interFrame);
		desktopPane.activeDocument(interFrame.getTitle());
	}

	/**
	 * With isRefresh true, an open document of the same title is closed and replaced by this
	 * frame. With false, this behaves like the single-argument form.
	 */
	public void addInternalFrame(PluginInternalFrame interFrame, boolean isRefresh) {
		if(desktopPane.isDocumentOpened(interFrame.getTitle())){
			if(!isRefresh){
				desktopPane.activeDocument(interFrame.getTitle());
				return;
			}
			desktopPane.closeDocument(interFrame.getTitle());
		}
		desktopPane.openDocument(interFrame.getTitle(), interFrame);
		desktopPane.activeDocument(interFrame.getTitle());
	}

	public PluginInternalFrame getPluginInternalFrame(String name){
		return (PluginInternalFrame)desktopPane.getDocument(name);
	}

	public void activeInterFrame(String name){
		desktopPane.activeDocument(name);
	}

	public void closeInterFrame(String name){
		desktopPane.closeDocument(name);
	}


	//Component initialization
	private void jbInit() throws Exception  {
		// The frame fills the screen, and the divider positions below are fractions of its size.
		// On a 1000×800 screen, the navigation divider sits at 320, the desk divider at 200 and
		// the main divider at 560.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		this.setSize(dim.width, dim.height);
		this.setTitle("Galmeren");
		this.setJMenuBar(menuBar);

		this.getContentPane().setLayout(new BorderLayout());
		Image imageTitle = Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("galmeren.gif"));
		this.setIconImage(imageTitle);
		mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		naviSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

		statusBar.setPreferredSize(new Dimension(800,30));
		this.getContentPane().add(basicToolBar, BorderLayout.NORTH);
		this.getContentPane().add(mainSplitPane, BorderLayout.CENTER);
		this.getContentPane().add(statusBar, BorderLayout.SOUTH);

		// Main split is top/bottom (desk over messages), desk split is left/right (navigation
		// beside desktop), and navigation split is top/bottom (tree over view).
		mainSplitPane.add(deskSplitPane, JSplitPane.TOP);
		mainSplitPane.add(msgTabbedPane, JSplitPane.BOTTOM);

		deskSplitPane.add(naviSplitPane, JSplitPane.LEFT);
		deskSplitPane.add(desktopPane.getContainer(), JSplitPane.RIGHT);

		naviSplitPane.add(treeScrollPane, JSplitPane.TOP);
		naviSplitPane.add(viewPane, JSplitPane.BOTTOM);

		treeScrollPane.getViewport().add(mTree, null);

		mainSplitPane.setOneTouchExpandable(true);
		deskSplitPane.setOneTouchExpandable(true);
		naviSplitPane.setOneTouchExpandable(true);

		mainSplitPane.setDividerSize(5);
		deskSplitPane.setDividerSize(5);
		naviSplitPane.setDividerSize(5);

		naviSplitPane.setDividerLocation(dim.height*2/5);
		deskSplitPane.setDividerLocation(dim.width/5);
		mainSplitPane.setDividerLocation(dim.height*7/10);

		statusBar.setBorder(BorderFactory.createLineBorder(Color.gray));

		// mTree.init must run before initNetworkNode, which runs the action that init attached to
		// the network node. viewPane.init loads the view that getTopologyView returns.
		menuBar.init();
		basicToolBar.init();
		msgTabbedPane.init();
		mTree.init();
		viewPane.init();
		popMenu.init();
		mTree.initNetworkNode();

	}

}
