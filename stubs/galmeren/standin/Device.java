/*
 * Stand-in for the management server, not the server itself: one device of the pretended
 * network, answering SNMP-style reads and writes from its small MIB.
 */
package galmeren.standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import org.jdom.Element;

public class Device {
	public final String name;
	public final String ip;
	public final String type;
	public final String community;
	public final String writeCommunity;
	/** OID to value; "rate:R" is a counter growing R a second, "gauge:G" a level about G. */
	private final TreeMap mib = new TreeMap(Device::compareOids);

	Device(Element e) {
		name = e.getAttributeValue("Name");
		ip = e.getAttributeValue("IP");
		type = e.getAttributeValue("Type");
		community = e.getAttributeValue("Community");
		writeCommunity = e.getAttributeValue("WriteCommunity");
		String[] lines = e.getChildText("mib").split("\n");
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf(" = ");
			if (eq > 0)
				mib.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 3).trim());
		}
	}

	public static int compareOids(Object a, Object b) {
		String[] x = ((String) a).split("\\.");
		String[] y = ((String) b).split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
			if (c != 0)
				return c;
		}
		return x.length - y.length;
	}

	public boolean reads(Map environment) {
		return community.equals(environment.get("SnmpCommunityGet"));
	}

	public boolean writes(Map environment) {
		return writeCommunity.length() > 0 && writeCommunity.equals(environment.get("SnmpCommunitySet"));
	}

	/** The value of the OID at this time, or null. */
	public synchronized String get(String oid, long time) {
		return value((String) mib.get(oid), time);
	}

	public double number(String oid, long time) {
		String value = get(oid, time);
		return value == null ? 0 : Double.parseDouble(value);
	}

	/** GETNEXT: the first OID after this one, or null at the end of the MIB. */
	public synchronized String next(String oid) {
		return (String) mib.higherKey(oid);
	}

	public synchronized void set(String oid, String value) {
		mib.put(oid, value);
	}

	/** The OIDs just under this one, in order. */
	public synchronized String[] children(String oid) {
		ArrayList list = new ArrayList();
		for (Iterator i = mib.tailMap(oid, false).keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (!key.startsWith(oid + "."))
				break;
			list.add(key);
		}
		return (String[]) list.toArray(new String[0]);
	}

	private static String value(String raw, long time) {
		if (raw == null)
			return null;
		double s = time / 1000.0;
		if (raw.startsWith("rate:")) {
			double rate = Double.parseDouble(raw.substring(5));
			return String.valueOf((long) (rate * (s + 300 * Math.sin(s / 600))));
		}
		if (raw.startsWith("gauge:")) {
			double level = Double.parseDouble(raw.substring(6));
			return String.valueOf(Math.round(level * (1 + 0.5 * Math.sin(s / 900))));
		}
		return raw;
	}
}
