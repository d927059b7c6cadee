/*
 * Stand-in for the management server, not the server itself: the event store behind
 * EventManager, and the grouped counts of its audits.
 */
package galmeren.standin;

import galmeren.common.MConstants;
import galmeren.common.MEvent;
import galmeren.common.StatObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Events {
	private final StandIn standin;
	private final List events = new ArrayList();
	/** Events get times in ms that differ, so that paging by time neither skips nor repeats. */
	private long lastTime = 0;

	Events(StandIn standin) {
		this.standin = standin;
	}

	/**
	 * Stores a new event and sends it to the listeners as an alarm ("Service.Monitor.Event").
	 */
	public MEvent raise(int severity, String type, String message, String description, String name, String ip) {
		MEvent event;
		synchronized (this) {
			lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
			event = new MEvent(lastTime, severity, type, message, description, name, ip);
			events.add(event);
		}
		standin.notify("Service.Monitor.Event", "MObjectAlarm", event);
		return event;
	}

	/**
	 * The events after StartTime up to EndTime, of the Severity (-1 all), SourceIP ("" or
	 * "0.0.0.0" all) and Type ("" all) given, oldest first. StartTime is exclusive, so that a page
	 * starting at the last one shown does not show it again.
	 */
	private synchronized List select(HashMap filter) {
		long start = ((Long) filter.get("StartTime")).longValue();
		long end = ((Long) filter.get("EndTime")).longValue();
		int severity = ((Integer) filter.get("Severity")).intValue();
		String ip = (String) filter.get("SourceIP");
		String type = (String) filter.get("Type");
		List found = new ArrayList();
		for (Iterator i = events.iterator(); i.hasNext();) {
			MEvent e = (MEvent) i.next();
			if (e.getTime() > start && e.getTime() <= end
					&& (severity == -1 || e.getSeverity() == severity)
					&& (ip == null || ip.equals("") || ip.equals("0.0.0.0") || ip.equals(e.getSourceIP()))
					&& (type == null || type.equals("") || type.equals(e.getType())))
				found.add(e);
		}
		return found;
	}

	public Long countEvent(HashMap filter) {
		return Long.valueOf(select(filter).size());
	}

	public ArrayList selectEvent(HashMap filter) {
		List found = select(filter);
		return new ArrayList(found.subList(0, Math.min(found.size(), MConstants.EVENTSIZE)));
	}

	/**
	 * The report of a filter: the events from starttime to endtime (or of the last "interval"
	 * ms) that its "format" (Type=text in the description) selects, counted by the stat fields.
	 */
	public ArrayList auditEvent(HashMap filter) {
		String[] format = filter.get("format") == null ? null : ((String) filter.get("format")).split("=", 2);
		List records = new ArrayList();
		synchronized (this) {
			for (Iterator i = events.iterator(); i.hasNext();) {
				MEvent e = (MEvent) i.next();
				if (format != null && !(format[0].equals(e.getType()) && String.valueOf(e.getDescription()).contains(format[1])))
					continue;
				Map r = new HashMap();
				r.put("time", Long.valueOf(e.getTime()));
				r.put("hostname", e.getSourceName());
				r.put("host", e.getSourceIP());
				r.put("priority", String.valueOf(e.getSeverity()));
				r.put("type", e.getType());
				records.add(r);
			}
		}
		return audit(records, filter);
	}

	/**
	 * Groups records (maps with "time" and the fields the stats name) by the stat fields other
	 * than count: names are a group's values, values its count; sorted by "sortindex" (count
	 * descending, or a field) and cut at "count".
	 */
	static ArrayList audit(List records, Map filter) {
		long end = filter.get("endtime") != null ? Long.parseLong((String) filter.get("endtime")) : System.currentTimeMillis();
		long start = filter.get("starttime") != null ? Long.parseLong((String) filter.get("starttime"))
				: end - Long.parseLong(filter.get("interval") == null ? "3600000" : (String) filter.get("interval"));
		List fields = new ArrayList();
		int statnum = Integer.parseInt((String) filter.get("statnum"));
		for (int i = 1; i <= statnum; i++) {
			String stat = (String) filter.get("stat" + i);
			String field = stat.substring(stat.indexOf(')') + 1, stat.lastIndexOf('%'));
			if (!field.equals("count"))
				fields.add(field);
		}
		Map groups = new LinkedHashMap();
		for (Iterator i = records.iterator(); i.hasNext();) {
			Map r = (Map) i.next();
			long time = ((Long) r.get("time")).longValue();
			if (time < start || time > end)
				continue;
			List key = new ArrayList();
			for (Iterator f = fields.iterator(); f.hasNext();)
				key.add(String.valueOf(r.get(f.next())));
			Long count = (Long) groups.get(key);
			groups.put(key, Long.valueOf(count == null ? 1 : count.longValue() + 1));
		}
		ArrayList stats = new ArrayList();
		for (Iterator i = groups.entrySet().iterator(); i.hasNext();) {
			Map.Entry g = (Map.Entry) i.next();
			StatObject stat = new StatObject();
			stat.names = (String[]) ((List) g.getKey()).toArray(new String[0]);
			stat.values = new Object[] { g.getValue() };
			stats.add(stat);
		}
		final int sortfield = fields.indexOf(filter.get("sortindex"));
		Collections.sort(stats, new Comparator() {
			public int compare(Object a, Object b) {
				StatObject x = (StatObject) a, y = (StatObject) b;
				if (sortfield >= 0)
					return x.names[sortfield].compareTo(y.names[sortfield]);
				return ((Long) y.values[0]).compareTo((Long) x.values[0]);
			}
		});
		int max = filter.get("count") == null ? stats.size() : Integer.parseInt((String) filter.get("count"));
		return new ArrayList(stats.subList(0, Math.min(max, stats.size())));
	}
}
