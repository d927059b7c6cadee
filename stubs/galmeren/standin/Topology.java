/*
 * Stand-in for the management server, not the server itself: the stored topology behind
 * MObjectManagerProxy, and the discovery of DiscoveryService over the pretended network.
 */
package galmeren.standin;

import galmeren.common.MObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Topology {
	/** The submap that auto-discovery puts new devices in. */
	public static final Long DISCOVERED = Long.valueOf(10001);
	private static final String[] LONGS = { "ID", "ParentID", "StartMObjectID", "EndMObjectID" };
	private static final String[] INTEGERS = { "XPos", "YPos", "Status", "Modified", "StartPort", "EndPort" };

	private final StandIn standin;
	private final Map objects = new LinkedHashMap();
	private long lastID = 10001;
	private final ArrayList discovered = new ArrayList();
	private volatile boolean discovering = false;

	Topology(StandIn standin) {
		this.standin = standin;
		for (Iterator i = standin.settings.list("topology").iterator(); i.hasNext();) {
			MObject mob = new MObject();
			mob.putAll((Map) i.next());
			for (int k = 0; k < LONGS.length; k++)
				if (mob.get(LONGS[k]) != null)
					mob.set(LONGS[k], Long.valueOf((String) mob.get(LONGS[k])));
			for (int k = 0; k < INTEGERS.length; k++)
				mob.set(INTEGERS[k], Integer.valueOf(mob.get(INTEGERS[k]) == null ? "1" : (String) mob.get(INTEGERS[k])));
			mob.set("Modified", Integer.valueOf(102));
			if (mob.get("Interfaces") != null)
				mob.set("Interfaces", interfaces(((String) mob.get("Interfaces")).split(";")));
			objects.put(mob.get("ID"), mob);
		}
	}

	private static Vector interfaces(String[] addresses) {
		Vector list = new Vector();
		for (int i = 0; i < addresses.length; i++) {
			String[] address = addresses[i].split("/");
			MObject inter = new MObject();
			inter.set("Category", "Interface");
			inter.set("Name", "interface" + i);
			inter.set("IP", address[0]);
			inter.set("Mask", address[1]);
			inter.set("Type", "Interface.Ethernet");
			list.add(inter);
		}
		return list;
	}

	synchronized List devices() {
		List list = new ArrayList();
		for (Iterator i = objects.values().iterator(); i.hasNext();) {
			MObject mob = (MObject) i.next();
			if ("Device".equals(mob.get("Category")))
				list.add(mob);
		}
		return list;
	}

	private List inside(Long submap) {
		List list = new ArrayList();
		for (Iterator i = objects.values().iterator(); i.hasNext();) {
			MObject mob = (MObject) i.next();
			if (submap.equals(mob.get("ParentID")))
				list.add(mob);
		}
		return list;
	}

	// MObjectManagerProxy

	public synchronized Vector getMObjects(Long submap) {
		return new Vector(inside(submap));
	}

	public synchronized MObject getSubmap(Long id) {
		MObject submap = (MObject) objects.get(id);
		if (submap == null) {
			submap = new MObject();
			submap.set("ID", Long.valueOf(100));
			submap.set("ParentID", Long.valueOf(-1));
			submap.set("Name", "网络拓扑");
		}
		return submap;
	}

	/** The child submaps, each with its own as "Children". */
	public synchronized Vector getSubmaps(Long parent) {
		Vector list = new Vector();
		for (Iterator i = inside(parent).iterator(); i.hasNext();) {
			MObject mob = (MObject) i.next();
			if ("Submap".equals(mob.get("Category"))) {
				MObject submap = (MObject) mob.clone();
				submap.set("Children", getSubmaps((Long) mob.get("ID")));
				list.add(submap);
			}
		}
		return list;
	}

	/**
	 * Replaces the contents of a submap: new objects, and objects of another submap placed here,
	 * get IDs; links take their ends' IDs; what is missing is deleted, with what it holds.
	 */
	public void setMObjects(Long submap, Vector list) {
		synchronized (this) {
			List kept = new ArrayList();
			for (Iterator i = list.iterator(); i.hasNext();) {
				MObject mob = (MObject) i.next();
				MObject stored = (MObject) objects.get(mob.get("ID"));
				if (mob.get("ID") == null || (stored != null && !submap.equals(stored.get("ParentID"))))
					mob.set("ID", Long.valueOf(++lastID));
				kept.add(mob.get("ID"));
			}
			for (Iterator i = inside(submap).iterator(); i.hasNext();) {
				MObject mob = (MObject) i.next();
				if (!kept.contains(mob.get("ID")))
					delete(mob);
			}
			for (Iterator i = list.iterator(); i.hasNext();) {
				MObject mob = (MObject) ((MObject) i.next()).clone();
				mob.set("ParentID", submap);
				if ("Link".equals(mob.get("Category"))) {
					end(mob, "StartMObject");
					end(mob, "EndMObject");
				}
				objects.put(mob.get("ID"), mob);
			}
		}
		standin.monitor.check();
	}

	/** Sets a link end's ID from the object the client sent for it. */
	private static void end(MObject link, String end) {
		MObject mob = (MObject) link.remove(end);
		if (mob != null)
			link.set(end + "ID", mob.get("ID"));
	}

	private void delete(MObject mob) {
		objects.remove(mob.get("ID"));
		for (Iterator i = inside((Long) mob.get("ID")).iterator(); i.hasNext();)
			delete((MObject) i.next());
	}

	/** The device or submap of this name or IP; ID -1 when there is none. */
	public synchronized MObject getMObject(String text) {
		for (Iterator i = objects.values().iterator(); i.hasNext();) {
			MObject mob = (MObject) i.next();
			if (!"Link".equals(mob.get("Category")) && (text.equals(mob.get("Name")) || text.equals(mob.get("IP"))))
				return mob;
		}
		MObject none = new MObject();
		none.set("ID", Long.valueOf(-1));
		return none;
	}

	public Vector getAllDeviceMObjects() {
		return new Vector(devices());
	}

	// DiscoveryService

	/**
	 * Starts the search of "submapID;startIP;endIP;community;services" in the background: 1, or
	 * 0 while a search runs.
	 */
	public synchronized Integer discoverySubnet(String condition) {
		if (discovering)
			return Integer.valueOf(0);
		final String[] c = condition.split(";");
		discovering = true;
		discovered.clear();
		new Thread() {
			public void run() {
				// Discovery sends no packets. It picks, from the data file's devices, those inside
				// the address range. An ICMP search finds every such device, and an SNMP search
				// finds only those whose community equals the one given.
				long start = address(c[1]), end = address(c[2]);
				for (Iterator i = standin.data.devices.iterator(); i.hasNext() && discovering;) {
					Device d = (Device) i.next();
					long ip = address(d.ip);
					boolean snmp = c[4].contains("Service.Snmp") && d.community.equals(c[3]);
					if (ip >= start && ip <= end && (snmp || c[4].contains("Service.Icmp"))) {
						// A fixed 300 ms pause for each found device stands in for the time a
						// probe would take.
						pause(300);
						synchronized (Topology.this) {
							discovered.add(found(d, snmp ? c[3] : null, discovered.size()));
						}
					}
				}
				discovering = false;
				standin.notify("Service.Discovery.Control", "Discovery finished", "Finished");
			}
		}.start();
		return Integer.valueOf(1);
	}

	public void stopDiscoverySubnet() {
		discovering = false;
	}

	public synchronized ArrayList lookupDiscoveryNodes() {
		return new ArrayList(discovered);
	}

	/**
	 * From the stored discovery settings, follows the ARP and route tables from the start device
	 * to every device that answers to the community, and puts those not yet in the topology in
	 * the submap of discovered devices.
	 */
	public void startDiscovery() {
		final Hashtable conf = standin.settings.getDiscoveryConf();
		new Thread() {
			public void run() {
				// The walk reads only the in-memory MIBs of the data file: ARP entries and route
				// next hops queue further addresses. A device is followed only when it is in the
				// data file and its community equals the configured one.
				String community = (String) conf.get("SnmpCommunityGet");
				LinkedList queue = new LinkedList();
				List seen = new ArrayList();
				queue.add(conf.get("StartIP"));
				int added = 0;
				while (!queue.isEmpty()) {
					String ip = (String) queue.removeFirst();
					Device d = standin.data.device(ip);
					if (seen.contains(ip) || d == null || !d.community.equals(community))
						continue;
					seen.add(ip);
					String[] oids = d.children("1.3.6.1.2.1.4.22.1.3");
					for (int k = 0; k < oids.length; k++)
						queue.add(d.get(oids[k], 0));
					oids = d.children("1.3.6.1.2.1.4.21.1.7");
					for (int k = 0; k < oids.length; k++)
						queue.add(d.get(oids[k], 0));
					synchronized (Topology.this) {
						if (getMObject(ip).get("ID").equals(Long.valueOf(-1))) {
							MObject mob = found(d, community, added++);
							mob.set("ID", Long.valueOf(++lastID));
							mob.set("ParentID", DISCOVERED);
							objects.put(mob.get("ID"), mob);
						}
					}
				}
				standin.monitor.check();
				standin.notify("Service.Discovery.Message", "自动发现完成，新发现设备" + added + "台", null);
			}
		}.start();
	}

	/** A device found by discovery; without the community only its address is known. */
	private MObject found(Device d, String community, int position) {
		MObject mob = new MObject();
		mob.set("Category", "Device");
		mob.set("Type", community == null ? "Device.Host.General" : d.type + ".General");
		mob.set("Name", community == null ? d.ip : d.get("1.3.6.1.2.1.1.5.0", 0));
		mob.set("IP", d.ip);
		mob.set("Description", community == null ? "" : d.get("1.3.6.1.2.1.1.1.0", 0));
		mob.set("SnmpCommunityGet", community == null ? "" : community);
		mob.set("SnmpCommunitySet", "");
		// Positions fill a grid six wide with 120-pixel spacing: position 7 gives XPos 180 and
		// YPos 180.
		mob.set("XPos", Integer.valueOf(60 + 120 * (position % 6)));
		mob.set("YPos", Integer.valueOf(60 + 120 * (position / 6)));
		mob.set("Status", Integer.valueOf(1));
		mob.set("Modified", Integer.valueOf(102));
		List addresses = new ArrayList();
		String[] oids = d.children("1.3.6.1.2.1.4.20.1.1");
		for (int k = 0; community != null && k < oids.length; k++) {
			String ip = d.get(oids[k], 0);
			addresses.add(ip + "/" + d.get("1.3.6.1.2.1.4.20.1.3." + ip, 0));
			if (ip.equals(d.ip))
				mob.set("Mask", d.get("1.3.6.1.2.1.4.20.1.3." + ip, 0));
		}
		if (addresses.isEmpty())
			addresses.add(d.ip + "/255.0.0.0");
		mob.set("Interfaces", interfaces((String[]) addresses.toArray(new String[0])));
		return mob;
	}

	static long address(String ip) {
		String[] p = ip.trim().split("\\.");
		long a = 0;
		for (int i = 0; i < 4; i++)
			a = a * 256 + Long.parseLong(p[i]);
		return a;
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
