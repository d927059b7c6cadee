/*
 * Forwards each button action event to the PortLampStruct passed in, by calling its
 * portButton_actionPerformed handler.
 */
package galmeren.client.device;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class portButton_actionAdapter
	implements ActionListener {
	PortLampStruct adaptee;

	portButton_actionAdapter(PortLampStruct adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.portButton_actionPerformed(e);
	}
}
