/*
 * Abstract base for plugin panels, each of which supplies an initialization step and an update
 * step.
 */
package galmeren.client.ui;

import javax.swing.JPanel;

public abstract class PluginPanel extends JPanel {
	public PluginPanel() {
		super();

	}

	public abstract void initPanel();

	public abstract void updatePanel();
}
