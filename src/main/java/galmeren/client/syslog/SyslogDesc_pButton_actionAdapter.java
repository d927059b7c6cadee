/*
 * Forwards action events from the previous button to pButton_actionPerformed on the SyslogDesc
 * given to the constructor.
 */
package galmeren.client.syslog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JButton Adapter
 */
class SyslogDesc_pButton_actionAdapter implements ActionListener
{
	SyslogDesc adaptee;

	SyslogDesc_pButton_actionAdapter(SyslogDesc adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.pButton_actionPerformed(e);
	}
}
