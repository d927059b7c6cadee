/*
 * Forwards action events from the close button to okButton_actionPerformed on the SyslogDesc given
 * to the constructor.
 */
package galmeren.client.syslog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JButton Adapter
 */
class SyslogDesc_okButton_actionAdapter implements ActionListener
{
	SyslogDesc adaptee;

	SyslogDesc_okButton_actionAdapter(SyslogDesc adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.okButton_actionPerformed(e);
	}
}
