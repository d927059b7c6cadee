/*
 * Starts the client either as an applet or from main. init applies the Pgs theme and overrides the
 * font defaults, then records the proxy client class name in MGlobal and shows a login dialog. It
 * then loads four object-type tables from the Configuration service into MGlobal, reads the plugin
 * registry and opens a maximized MWorkspace. A refused login, a failed configuration load or an
 * unreadable registry ends the process with System.exit(0).
 */
package galmeren.client;

import com.pagosoft.plaf.PgsLookAndFeel;
import com.pagosoft.plaf.PgsTheme;

import galmeren.client.login.LoginDialog;
import galmeren.client.ui.MWorkspace;
import galmeren.client.ui.PluginRegistry;
import galmeren.common.MGlobal;
import galmeren.connector.MComProxy;
import galmeren.connector.MComProxyConnector;
import galmeren.connector.MComProxyException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class MClient extends JApplet {
  private boolean isStandalone = false;
  /**
   * Theme handed to PgsLookAndFeel.setCurrentTheme in jbInit; its custom entries come from
   * getWinCustomEntries, called while the class is initialized.
   */
  public static final PgsTheme WIN = new PgsTheme(
			"Win",
			new Color(0x6080ac),
			new Color(197, 213, 252),
			new Color(193, 211, 251),
			new Color(0x666554), new Color(0xdcdbcb),
			new Color(0xf1f0e3), Color.black, Color.white,
			getWinCustomEntries());

	private static Object[] getWinCustomEntries() {
		Color orange = new Color(0xdcdbcb);
		Color blue = new Color(0xf1f0e3);
		Color blue2 = new Color(0xf9e089);
		Color yellow = new Color(0xffcf31);
		Color factor = new Color(0xffffff);

		// Pairs alternate key then value: each UI key string is followed by the Color it maps to.
		return new Object[]{
			// Rollover-Effekt
			"Button.rolloverGradientStart", factor,
			"Button.rolloverGradientEnd", orange,

			"ToggleButton.rolloverGradientStart", factor,
			"ToggleButton.rolloverGradientEnd", orange,

			// Toolbar
			"ToolBar.gradientStart", blue,
			"ToolBar.gradientEnd", orange,

			// Toolbar Rollover-Effekt
			"ToolBarButton.rolloverGradientStart", yellow,
			"ToolBarButton.rolloverGradientEnd", blue2,
		};
	}
  /**Get a parameter value*/
  public String getParameter(String key, String def) {
    // When isStandalone is set, the key is read from the system properties; otherwise the applet
    // parameter is used, and def is returned only when that parameter is null.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  //Construct the applet
  public MClient() {
  	// Keeps the most recently constructed instance for getMClient, which returns null before any
  	// construction.
  	mclient = this;
  }
  
  private static MClient mclient = null;
  
  public static MClient getMClient() {
  	return mclient;
  }
  
  //Initialize the applet
  public void init() {
    try {
      jbInit();
      // Recorded before intSystemConfig looks up a proxy through MComProxyConnector.
      MGlobal.set("MComProxyClient","galmeren.connector.RmiMComProxyClient");
	    if (!login()) System.exit(0);
      if (!intSystemConfig()) {
      	System.out.println("System config initialized error!");
      	System.exit(0);
      }
    }
    catch(Exception e) {
      // An exception from the theme setup, the login or the configuration load is only printed,
      // and startup continues with the plugin registry.
      e.printStackTrace();
    }
		PluginRegistry registry= new PluginRegistry();
		try {
	    	// An IOException while reading the registry ends the process before the workspace
	    	// opens.
	    	registry.initPluginRegistry();
	     }catch (IOException e1) {
	    	e1.printStackTrace();
	    	System.exit(0);
	      }
	 	     
    MWorkspace frame=new MWorkspace();
    // Clicking the close button takes no default action, so Swing neither hides nor disposes the
    // frame.
    frame.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    frame.setVisible(true);
    frame.setExtendedState(MWorkspace.MAXIMIZED_BOTH);
  }
  //Component initialization
  private void jbInit() throws Exception  {
    try{         
      Toolkit.getDefaultToolkit().setDynamicLayout(true);
      PgsLookAndFeel.setCurrentTheme(WIN);
            
      // The theme is chosen first; the look and feel is then installed, and its defaults are read
      // below.
      UIManager.setLookAndFeel("com.pagosoft.plaf.PgsLookAndFeel");    
	  // Names the table UI delegate class for JTables created afterwards.
	  UIManager.put("TableUI", "galmeren.client.ui.GalmerenTableUI");
      UIDefaults defs = UIManager.getDefaults();
            
            
      // Schriftart in den Look&Feels setzen
      for (Enumeration e = defs.keys(); e.hasMoreElements();) {
        Object element = e.nextElement();
        if (element instanceof String) {
          String aKey =(String) element;
          if ((aKey.endsWith(".font") || aKey.endsWith(".titleFont") || aKey.endsWith(".acceleratorFont") || aKey.endsWith(".selectedTabFont"))
            && defs.get(aKey) instanceof FontUIResource)
          {
            UIManager.put(aKey, Font.decode(""));	
          }
        }
      }
    }catch (Exception e){
    	e.printStackTrace();
    	System.exit(0);
    }
  }
  //Start the applet
  public void start() {
  }
  //Stop the applet
  public void stop() {
  }
  //Destroy the applet
  public void destroy() {
  }
  //Get Applet information
  public String getAppletInfo() {
    return "Applet Information";
  }
  //Get parameter info
  public String[][] getParameterInfo() {
    return null;
  }
  //Main method
  public static void main(String[] args) {
	// Runs without an applet container: init is called directly and start is never invoked.
	MClient client = new MClient();
    client.init();  
  }
  private boolean login() {
	 LoginDialog dialog = new LoginDialog();
	 dialog.setVisible(true);
	 return dialog.getReturnValue();
  }
  
  private boolean intSystemConfig() {
  	try {
  		// Fetches four type tables with the same one-argument Configuration.getMObjectType call
  		// and stores each in MGlobal under the key that was requested.
  		MComProxy proxy = MComProxyConnector.lookupMComProxy("Local");
  		String[] names = new String[] {"java.lang.String"};
  		Object[] values = new Object[] {"typedefine"};
  		// A result that is not a Hashtable throws ClassCastException, which is not caught here and
  		// reaches the catch in init.
  		Hashtable definetypes = (Hashtable)proxy.invoke("Configuration","getMObjectType",values,names);
  		MGlobal.set("typedefine",definetypes);
  		
  		values = new Object[] {"devicetype"}; 
  		Hashtable devtypes = (Hashtable)proxy.invoke("Configuration","getMObjectType",values,names);
  		MGlobal.set("devicetype",devtypes);
  		
  		values = new Object[] {"submaptype"};
  		Hashtable subtypes = (Hashtable)proxy.invoke("Configuration","getMObjectType",values,names);
  		MGlobal.set("submaptype",subtypes);
  		
  		values = new Object[] {"linktype"};
  		Hashtable linktypes = (Hashtable)proxy.invoke("Configuration","getMObjectType",values,names);
  		MGlobal.set("linktype",linktypes);

  		proxy.close();
  		
  		return true;
  	} catch (MComProxyException e) {
  		e.printStackTrace();
  		return false;
  	} catch (IOException e) {
  		e.printStackTrace();	
  		return false;
  	}
  }
}
