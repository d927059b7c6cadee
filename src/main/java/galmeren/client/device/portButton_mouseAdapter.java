/*
 * Forwards mouse enter and exit events to the PortLampStruct passed in; other mouse events fall to
 * MouseAdapter's empty defaults.
 */
package galmeren.client.device;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class portButton_mouseAdapter
	extends MouseAdapter {
	PortLampStruct adaptee;

	portButton_mouseAdapter(PortLampStruct adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseEntered(MouseEvent e) {
		adaptee.portButton_mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		adaptee.portButton_mouseExited(e);
	}
}
