package galmeren.common;

import java.io.Serializable;

/**
 * One syslog message as the server stored it.
 */
public class MSyslog implements Serializable {
	private static final long serialVersionUID = 1L;

	public long timestamp;
	public String host;
	public int priority;
	public int facility;
	public String processName;
	public String message;
}
