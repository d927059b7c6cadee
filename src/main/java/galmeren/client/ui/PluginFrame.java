package galmeren.client.ui;

import javax.swing.JFrame;

/**
 * Window opened by a descriptor entry of Type "Frame".
 */
public class PluginFrame extends JFrame {
	private String command = null;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
