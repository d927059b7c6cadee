/*
 * Swing action whose behaviour is chosen by its stored "Type" value. Dialogs, frames and internal
 * frames are opened through the workspace using the "Command" value, while "CLI" and "Web" run
 * that command as an external process. Its label comes from "Text", falling back to the default
 * string form.
 */
package galmeren.client.ui;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class PluginAction extends AbstractAction {

	public PluginAction() {
		super();
	}
	
	public void actionPerformed(ActionEvent e) {

		String acType = (String) this.getValue("Type");
		String acText = (String) this.getValue("Name");
		String acString = (String) this.getValue("Command");
		
		defaultActionPerformed(e, acType, acText, acString);

	}

	private void defaultActionPerformed(ActionEvent e, String acType,
			String acText, String acString) {

		// An unrecognised type does nothing; a missing "Type" value throws NullPointerException.
		if (acType.equals("Dialog")) {
			MWorkspace.getMWorkspace().showDialog(acString);
		} else if (acType.equals("Frame")) {
			MWorkspace.getMWorkspace().showFrame(acString);
		} else if (acType.equals("InternalFrame")) {
			// "Name" becomes the document title, so activating the action again brings the open
			// document to the front.
			MWorkspace.getMWorkspace().addInternalFrame(acText, acString);
		} else if (acType.equals("CLI")) {
			try {
				Runtime.getRuntime().exec(acString);
			} catch (IOException ex) {
			}
		} else if (acType.equals("Web")) {
				try {
					Runtime.getRuntime().exec(acString);
				} catch (IOException ex) {
				}
		}
	}

	public String toString() {
		String str = (String) this.getValue("Text");
		if (str != null)
			return str;
		else
			return super.toString();
	}

}
