/*
 * Forwards action events from the next button to nButton_actionPerformed on the SyslogDesc given
 * to the constructor.
 */
package galmeren.client.syslog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JButton Adapter
 */
class SyslogDesc_nButton_actionAdapter implements ActionListener
{
	SyslogDesc adaptee;

	SyslogDesc_nButton_actionAdapter(SyslogDesc adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.nButton_actionPerformed(e);
	}
}
