/*
 * Turns numeric syslog facility and priority codes into short names, with the number as text for
 * codes outside the tables.
 */
package galmeren.common;

/**
 * Names of the syslog facility and priority (severity) codes of RFC 3164.
 */
public class MSyslogConstants {
	public static final String[] FACILITY_NAMES = { "kern", "user", "mail", "daemon", "auth",
			"syslog", "lpr", "news", "uucp", "cron", "authpriv", "ftp", "ntp", "audit", "alert",
			"clock", "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7" };

	public static final String[] PRIORITY_NAMES = { "emerg", "alert", "crit", "err", "warning",
			"notice", "info", "debug" };

	public static String getFacilityName(int facility) {
		// Facility 16 gives "local0" and 23 gives "local7"; 24 or -1 give "24" and "-1", so no
		// code throws.
		return facility >= 0 && facility < FACILITY_NAMES.length ? FACILITY_NAMES[facility] : String.valueOf(facility);
	}

	public static String getPriorityName(int priority) {
		return priority >= 0 && priority < PRIORITY_NAMES.length ? PRIORITY_NAMES[priority] : String.valueOf(priority);
	}
}
