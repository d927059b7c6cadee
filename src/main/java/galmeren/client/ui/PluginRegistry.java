/*
 * Scans the plugin directory for subdirectories and reads each one's XML descriptor into a Plugin
 * holding ActionElement trees per UI area, setting any system properties the descriptor declares.
 * Each subdirectory and its jar files are collected as class-loader URLs. The instance registers
 * itself in a static field when constructed. initPluginRegistry must finish before
 * PluginClassLoader is created and before UI components ask for action elements, which
 * getPluginActionElement merges across plugins.
 */
package galmeren.client.ui;

import galmeren.util.xml.XmlTool;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.jdom.Element;
import org.jdom.JDOMException;

public class PluginRegistry {
	private static PluginRegistry pluginRegistry = null;

	/**
	 * A relative path, resolved against the working directory.
	 */
	private String MCLIENT_DIR = "mclient/";
	private String MCLIENT_PROPERTIES = "mclient";
	private static URL[] pluginurls = null;

	private ArrayList plugins = new ArrayList();

	public PluginRegistry() {
		pluginRegistry = this;
	}

	public static PluginRegistry getPluginRegistry() {
		return pluginRegistry;
	}

	public static URL[] getPluginURLs() {
		return pluginurls;
	}

	public void initPluginRegistry() throws IOException {

		File mclientdir = new File(MCLIENT_DIR);
		if (!mclientdir.exists()) {
			throw new IOException("MClient dir has not been found!");
		}

		// The descriptor name is built from the base plus locale and OS suffixes. Simplified
		// Chinese on a non-Windows system gives "mclient_zh_CN_linux.xml", while other locales on
		// Windows give "mclient.xml".
		if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
			MCLIENT_PROPERTIES = MCLIENT_PROPERTIES + "_zh_CN";
		
		String osname = System.getProperty("os.name");
		if(osname.indexOf("Window") == -1)
			MCLIENT_PROPERTIES = MCLIENT_PROPERTIES+"_linux";

		// File.listFiles guarantees no order, so plugin order (apart from the network plugin)
		// follows the file system.
		File[] mclients = mclientdir.listFiles();
		ArrayList pluginurllist = new ArrayList();

		for (int i = 0; i < mclients.length; i++) {
			if (mclients[i].isDirectory()) {
				readPluginDescription(MCLIENT_DIR + mclients[i].getName() + "/"
						+ MCLIENT_PROPERTIES + ".xml");

				// Each directory URL is added before its jars, and URLClassLoader searches URLs in
				// order.
				pluginurllist.add(mclients[i].toURL());
				File[] jars = mclients[i].listFiles();
				for (int j = 0; j < jars.length; j++) {
					if (jars[j].isFile()
							&& jars[j].getName().toLowerCase().endsWith(".jar")) {
						pluginurllist.add(jars[j].toURL());
					}
				}
			}
		}

		int k = 0;
		pluginurls = new URL[pluginurllist.size()];
		Iterator urlIterator = pluginurllist.iterator();
		while (urlIterator.hasNext()) {
			pluginurls[k] = (URL) urlIterator.next();
			k++;
		}
	}

	private void readPluginDescription(String xmlname) {
		XmlTool xmlmanage = new XmlTool();
		try {
			// A descriptor that read reports as missing, or one that does not parse, adds no
			// actions or properties.
			if (!xmlmanage.read(xmlname))
				return;
		} catch (JDOMException e) {
			e.printStackTrace();
			return;
		}

		Element root = xmlmanage.getRootElement();
		Plugin plugin = new Plugin();
		plugin.setName(root.getAttributeValue("Name"));
		plugin.setDescription(root.getAttributeValue("Description"));
		plugin.setVersion(root.getAttributeValue("Version"));

		// The plugin with this name is put first, so its actions lead every merged list returned
		// by getPluginActionElement.
		if(plugin.getName().equals("galmeren.client.network"))
			plugins.add(0,plugin);
		else
			plugins.add(plugin);

		Element properties = root.getChild("properties");
		if (properties != null) {
			Iterator propertyIterator = properties.getChildren().iterator();
			while (propertyIterator.hasNext()) {
				Element property = (Element) propertyIterator.next();
				// Properties are set as they are read, so a later plugin setting the same name
				// overwrites an earlier value.
				System.setProperty(property.getAttributeValue("Name"), property
						.getAttributeValue("Value"));
			}
		}

		Element menus = root.getChild("menubar");
		if(menus!=null)
			plugin.setActionElements("Menu", createPlugin(menus));
		Element toolbars = root.getChild("toolbar");
		if(toolbars!=null)
			plugin.setActionElements("ToolBar", createPlugin(toolbars));
		Element mtrees = root.getChild("mtree");
		if(mtrees!=null)
			plugin.setActionElements("MTree", createPlugin(mtrees));
		Element msgs = root.getChild("messagepane");
		if(msgs!=null)
			plugin.setActionElements("MessagePane", createPlugin(msgs));
		Element mobmenus = root.getChild("mobjectpopmenu");
		if(mobmenus!=null)
			plugin.setActionElements("MObjectPopMenu",
					createPlugin(mobmenus));
	}

	/**
	 * Builds one ActionElement per child element. Name "-" gives a separator that carries only its
	 * name, "Group" elements read their children recursively and carry no class or command, and
	 * all others carry class and command. A missing Name, or a missing Type on a non-separator,
	 * throws NullPointerException.
	 */
	private ArrayList createPlugin(Element parent) {
		ArrayList actions = new ArrayList();
		if (parent != null) {
			Iterator elementIterator = parent.getChildren().iterator();
			while (elementIterator.hasNext()) {
				Element element = (Element) elementIterator.next();
				String subname = element.getAttributeValue("Name");
				ActionElement actionElement = new ActionElement();

				if (subname.equals("-")) {
					actionElement.setName(subname);
					actions.add(actionElement);
					continue;
				}
				String type = element.getAttributeValue("Type");
				if(type.equals("Group")){
					actionElement.setName(subname);
					actionElement.setType(element.getAttributeValue("Type"));
					actionElement.setText(element.getAttributeValue("Text"));
					actionElement.setToolTip(element
							.getAttributeValue("ToolTip"));
					String mnemonic = element.getAttributeValue("Mnemonic");
					// The value is trimmed before taking its first character, so "  F" gives 'F',
					// and an all-blank value throws.
					if (mnemonic != null)
						actionElement.setMnemonic(mnemonic.trim().charAt(0));
					actionElement.setIcon(element.getAttributeValue("Icon"));
					actionElement.setChildren(createPlugin(element));

				}else{
					actionElement.setName(subname);
					actionElement.setType(element.getAttributeValue("Type"));
					actionElement.setText(element.getAttributeValue("Text"));
					actionElement.setToolTip(element
							.getAttributeValue("ToolTip"));
					String mnemonic = element.getAttributeValue("Mnemonic");
					if (mnemonic != null)
						actionElement.setMnemonic(mnemonic.trim().charAt(0));
					actionElement.setIcon(element.getAttributeValue("Icon"));
					actionElement.setClassName(element.getAttributeValue("Class"));
					actionElement.setCommand(element.getAttributeValue("Command"));
				}
				actions.add(actionElement);
			}

			return actions;
		} else
			return actions;
	}

	/**
	 * Returns a new list holding every plugin's elements for the given area, in plugin order.
	 */
	public ArrayList getPluginActionElement(String type) {
		ArrayList actions = new ArrayList();
		Iterator pluginIterator = plugins.iterator();
		while (pluginIterator.hasNext()) {
			Plugin plugin = (Plugin) pluginIterator.next();
			actions.addAll(plugin.getActionElements(type));
		}
		return actions;
	}
}
