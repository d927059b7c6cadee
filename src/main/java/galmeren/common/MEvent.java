/*
 * Event value that passes between server and client. The constructor sets every field and only
 * getters follow, so an event does not change after it is made.
 */
package galmeren.common;

import java.io.Serializable;

/**
 * An event of the management server: a status change, a trap, a syslog alert or a threshold
 * alarm.
 */
public class MEvent implements Serializable {
	/**
	 * Kept fixed so a serialized event reads on both ends as long as the fields match.
	 */
	private static final long serialVersionUID = 1L;

	private long time;
	/**
	 * A severity of 1 to 4 indexes MConstants.EVENT_PRIORITY_TEXT after subtracting one.
	 */
	private int severity;
	private String type;
	private String message;
	private String description;
	private String sourceName;
	private String sourceIP;

	public MEvent(long time, int severity, String type, String message, String description,
			String sourceName, String sourceIP) {
		this.time = time;
		this.severity = severity;
		this.type = type;
		this.message = message;
		this.description = description;
		this.sourceName = sourceName;
		this.sourceIP = sourceIP;
	}

	public long getTime() {
		return time;
	}

	public int getSeverity() {
		return severity;
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getDescription() {
		return description;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getSourceIP() {
		return sourceIP;
	}
}
