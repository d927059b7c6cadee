/*
 * Stand-in for the management server, not the server itself: the stored settings behind the
 * services UserManager, Configuration, AlertNotifyEngin, SnmpTrapConfig and MonitorTypeConfig.
 */
package galmeren.standin;

import galmeren.common.MObjectType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Settings {
	private final StandInData data;
	/** User name to the Base64 of the UTF-8 password. */
	private final Properties users = new Properties();
	private Hashtable discoveryConf;
	private Hashtable monitorConf;
	private Map alertConf = new HashMap();

	public Settings(StandInData data) {
		this.data = data;
		for (Iterator i = list("users").iterator(); i.hasNext();) {
			Map user = (Map) i.next();
			users.setProperty((String) user.get("Name"), Base64.getEncoder().encodeToString(
					((String) user.get("Password")).getBytes(StandardCharsets.UTF_8)));
		}
		discoveryConf = new Hashtable((Map) data.values.get("discoveryconf"));
		monitorConf = new Hashtable((Map) data.values.get("monitorconf"));
		List grades = list("alertconf");
		for (int i = 0; i < grades.size(); i++)
			alertConf.put(Integer.valueOf(i + 1), grades.get(i));
	}

	List list(String name) {
		List list = (List) data.values.get(name);
		return list == null ? new ArrayList() : list;
	}

	// UserManager

	public synchronized Boolean login(String name, String password) {
		return Boolean.valueOf(password.equals(users.getProperty(name)));
	}

	public synchronized Properties getUsers() {
		return users;
	}

	public synchronized void setUser(String name, String password) {
		users.setProperty(name, password);
	}

	public synchronized void deleteUser(String name) {
		users.remove(name);
	}

	// Configuration

	/**
	 * The type table by Type; device types carry the "modules" of their popup menu.
	 */
	public Hashtable getMObjectType(String table) {
		Hashtable types = new Hashtable();
		for (Iterator i = list(table).iterator(); i.hasNext();) {
			MObjectType type = new MObjectType();
			type.putAll((Map) i.next());
			if (table.equals("devicetype"))
				type.put("modules", list("modules"));
			types.put(type.get("Type"), type);
		}
		return types;
	}

	public synchronized Hashtable getDiscoveryConf() {
		return discoveryConf;
	}

	public synchronized void setDiscoveryConf(Hashtable conf) {
		discoveryConf = conf;
	}

	public synchronized Hashtable getMonitorConf() {
		return monitorConf;
	}

	public synchronized void setMonitorConf(Hashtable conf) {
		monitorConf = conf;
	}

	/** Whether the monitor conf enables this protocol ("SNMP", "ICMP"). */
	synchronized boolean monitors(String protocol) {
		for (Iterator i = ((List) monitorConf.get("protocols")).iterator(); i.hasNext();) {
			Map p = (Map) i.next();
			if (protocol.equals(p.get("Name")))
				return "true".equals(p.get("Enable"));
		}
		return false;
	}

	// AlertNotifyEngin

	public synchronized Map getAlertConf() {
		return alertConf;
	}

	public synchronized void setAlertConf(Map conf) {
		alertConf = conf;
	}

	// SnmpTrapConfig

	public synchronized ArrayList getSnmpTrapConfig() {
		return (ArrayList) list("traptypes");
	}

	public synchronized void addSnmpTrap(HashMap trap) {
		list("traptypes").add(trap);
	}

	public synchronized void updateSnmpTrap(HashMap trap) {
		replace(list("traptypes"), trap);
	}

	public synchronized void deleteSnmpTrap(String name) {
		remove(list("traptypes"), name);
	}

	// MonitorTypeConfig: the category is "monitor"

	public synchronized ArrayList getMonitorConfig(String category) {
		return (ArrayList) list("monitortypes");
	}

	public synchronized void addMonitorType(String category, HashMap type) {
		list("monitortypes").add(type);
	}

	public synchronized void updateMonitorType(String category, HashMap type) {
		replace(list("monitortypes"), type);
	}

	/** The built-in types (ConfType "0") stay. */
	public synchronized void deleteMonitorType(String category, String name) {
		Map type = find(list("monitortypes"), name);
		if (type != null && !"0".equals(type.get("ConfType")))
			list("monitortypes").remove(type);
	}

	static Map find(List list, String name) {
		for (Iterator i = list.iterator(); i.hasNext();) {
			Map entry = (Map) i.next();
			if (name.equals(entry.get("Name")))
				return entry;
		}
		return null;
	}

	private static void replace(List list, Map entry) {
		int at = list.indexOf(find(list, (String) entry.get("Name")));
		if (at < 0)
			list.add(entry);
		else
			list.set(at, entry);
	}

	private static void remove(List list, String name) {
		list.remove(find(list, name));
	}
}
