/*
 * Fills the panel with a view loaded by class name through the plugin class loader. The view is
 * kept in a static field so other code can reach it as an Observer, and getTopologyView returns
 * null until init has run.
 */
package galmeren.client.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MViewPane extends JPanel {
	private static JPanel viewpanel = null;

	public void init() {

		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createLineBorder(Color.gray));
		PluginClassLoader loader = MWorkspace.getMWorkspace()
				.getPluginClassLoader();
		viewpanel = (JPanel) loader
				.loadObject("galmeren.client.network.TopologyView");
		this.add(viewpanel, BorderLayout.CENTER);

	}

	public static Observer getTopologyView() {
		return (Observer)viewpanel;
	}

}
