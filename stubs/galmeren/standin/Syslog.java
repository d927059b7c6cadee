/*
 * Stand-in for the management server, not the server itself: receives syslog datagrams, applies
 * the handling rules, stores the messages, and serves SyslogHandleConfig, SyslogSearch and
 * SyslogAudit from them.
 */
package galmeren.standin;

import galmeren.common.MSyslog;
import galmeren.common.MSyslogConstants;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Syslog {
	private static final Pattern HEADER = Pattern.compile(
			"<(\\d+)>(?:1 \\S+ \\S+ (\\S+) \\S+ \\S+ (?:-|(?:\\[.*?\\])+) ?|\\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d \\S+ ([^:\\[ ]+)(?:\\[\\d+\\])?: ?)?(.*)",
			Pattern.DOTALL);
	private static final Pattern CLAUSE = Pattern.compile("(host|priority|facility|program|match)\\(([^)]*)\\)");

	private final StandIn standin;
	private final List messages = new ArrayList();
	private ArrayList handles;
	private long lastTime = 0;

	Syslog(StandIn standin) {
		this.standin = standin;
		handles = (ArrayList) standin.settings.list("sysloghandles");
	}

	/** Receives datagrams on 127.0.0.1:port in a thread of its own. */
	public DatagramSocket listen(int port) throws Exception {
		final DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread receiver = new Thread() {
			public void run() {
				DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
				while (!socket.isClosed()) {
					try {
						socket.receive(packet);
						receive(packet.getAddress().getHostAddress(),
								new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
					} catch (Exception e) {
						if (!socket.isClosed())
							e.printStackTrace();
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();
		return socket;
	}

	/**
	 * Parses a message of RFC 3164 or RFC 5424 form from host and handles it: the enabled rules
	 * in order, where an alert rule that matches raises its event, and the first include or
	 * exclude rule that matches keeps or drops it; with include rules, one must match.
	 */
	public synchronized MSyslog receive(String host, String text) {
		Matcher m = HEADER.matcher(text.trim());
		if (!m.matches())
			return null;
		MSyslog log = new MSyslog();
		int pri = Integer.parseInt(m.group(1));
		log.facility = pri / 8;
		log.priority = pri % 8;
		log.host = host;
		log.processName = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : "";
		log.message = m.group(4);
		log.timestamp = lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		Boolean keep = null;
		boolean included = false;
		for (int i = 0; i < handles.size() - 1; i++) {
			Map rule = (Map) handles.get(i);
			if (!"true".equals(rule.get("Effect")))
				continue;
			included |= "include".equals(rule.get("Type"));
			if (!matches((String) rule.get("Command"), log))
				continue;
			if ("alert".equals(rule.get("Type")))
				standin.events.raise(Integer.parseInt((String) rule.get("Severity")), "Syslog", log.message,
						String.valueOf(rule.get("Description")), host, host);
			else if (keep == null)
				keep = Boolean.valueOf("include".equals(rule.get("Type")));
		}
		if (keep == null ? included : !keep.booleanValue())
			return null;
		messages.add(log);
		long days = Long.parseLong((String) ((Map) handles.get(handles.size() - 1)).get("SaveTime"));
		while (((MSyslog) messages.get(0)).timestamp < log.timestamp - days * 86400000L)
			messages.remove(0);
		return log;
	}

	/** Whether the message meets every clause of a rule's Command. */
	static boolean matches(String command, MSyslog log) {
		Matcher m = CLAUSE.matcher(command);
		while (m.find()) {
			List values = Arrays.asList(m.group(2).split(","));
			String field = m.group(1);
			if (!(field.equals("match") ? contains(log.message, values)
					: values.contains(field.equals("host") ? log.host : field.equals("priority") ? String.valueOf(log.priority)
							: field.equals("facility") ? String.valueOf(log.facility) : log.processName)))
				return false;
		}
		return true;
	}

	private static boolean contains(String message, List patterns) {
		for (Iterator i = patterns.iterator(); i.hasNext();)
			if (message.contains((String) i.next()))
				return true;
		return false;
	}

	// SyslogHandleConfig

	private static ArrayList names(String[] texts) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < texts.length; i++) {
			HashMap type = new HashMap();
			type.put("Name", String.valueOf(i));
			type.put("Text", texts[i]);
			list.add(type);
		}
		return list;
	}

	public ArrayList getSyslogPriorityType() {
		return names(MSyslogConstants.PRIORITY_NAMES);
	}

	public ArrayList getSyslogFacilityType() {
		return names(MSyslogConstants.FACILITY_NAMES);
	}

	public ArrayList getSyslogProgramType() {
		return (ArrayList) standin.settings.list("syslogprograms");
	}

	/** The rules, then the storage settings last. */
	public synchronized ArrayList getSyslogHandles() {
		return handles;
	}

	public synchronized void setSyslogHandles(ArrayList handles) {
		this.handles = handles;
	}

	// SyslogSearch

	/**
	 * The messages after starttime up to endtime that have the host, one of the priorities,
	 * facilities and programs, and one of the msg texts asked, oldest first.
	 */
	private synchronized List select(HashMap filter) {
		List found = new ArrayList();
		long start = ((Long) filter.get("starttime")).longValue();
		long end = ((Long) filter.get("endtime")).longValue();
		for (Iterator i = messages.iterator(); i.hasNext();) {
			MSyslog log = (MSyslog) i.next();
			if (log.timestamp > start && log.timestamp <= end
					&& in(filter, "host", log.host) && in(filter, "priority", String.valueOf(log.priority))
					&& in(filter, "facility", String.valueOf(log.facility)) && in(filter, "program", log.processName)
					&& (filter.get("msg") == null || contains(log.message, Arrays.asList(((String) filter.get("msg")).split(",")))))
				found.add(log);
		}
		return found;
	}

	private static boolean in(Map filter, String key, String value) {
		String wanted = (String) filter.get(key);
		return wanted == null || wanted.equals("") || Arrays.asList(wanted.split(",")).contains(value);
	}

	public Long countSyslog(HashMap filter) {
		return Long.valueOf(select(filter).size());
	}

	public ArrayList selectSyslog(HashMap filter, int max) {
		List found = select(filter);
		return new ArrayList(found.subList(0, Math.min(max, found.size())));
	}

	// SyslogAudit

	/** The messages counted by the report's stat fields: host, priority, facility, program. */
	public ArrayList auditSyslog(HashMap filter) {
		List records = new ArrayList();
		synchronized (this) {
			for (Iterator i = messages.iterator(); i.hasNext();) {
				MSyslog log = (MSyslog) i.next();
				Map r = new HashMap();
				r.put("time", Long.valueOf(log.timestamp));
				r.put("host", log.host);
				r.put("priority", String.valueOf(log.priority));
				r.put("facility", String.valueOf(log.facility));
				r.put("program", log.processName);
				records.add(r);
			}
		}
		return Events.audit(records, filter);
	}
}
