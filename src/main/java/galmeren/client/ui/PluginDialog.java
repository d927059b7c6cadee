package galmeren.client.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import javax.swing.JDialog;

/**
 * Dialog opened by a descriptor entry of Type "Dialog" or by the client's frames.
 */
public class PluginDialog extends JDialog {
	private String command = null;

	public PluginDialog() {
		super();
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Centres the dialog on the screen.
	 */
	public void centerPosition() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}
}
