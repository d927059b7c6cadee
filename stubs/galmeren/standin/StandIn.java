/*
 * Stand-in for the management server, not the server itself: its state in memory and the
 * objects that serve each service name the client calls.
 */
package galmeren.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class StandIn {
	public final StandInData data;
	public final Settings settings;
	public final Events events;
	public final Topology topology;
	public final StatusMonitor monitor;
	public final Snmp snmp;
	public final Tasks collection;
	public final Tasks performance;
	public final Syslog syslog;
	/** The NotifyManager MBean, which sends the notifications; set when the server starts. */
	StandInServer.ServiceBean notifier;

	public StandIn(StandInData data) {
		this.data = data;
		settings = new Settings(data);
		events = new Events(this);
		topology = new Topology(this);
		monitor = new StatusMonitor(this);
		snmp = new Snmp(data);
		collection = new Tasks(this);
		performance = new Tasks(this);
		syslog = new Syslog(this);
	}

	/** Service name to the object that serves it. */
	public Map services() {
		Map services = new LinkedHashMap();
		services.put("NotifyManager", new Object());
		services.put("UserManager", settings);
		services.put("Configuration", settings);
		services.put("AlertNotifyEngin", settings);
		services.put("SnmpTrapConfig", settings);
		services.put("MonitorTypeConfig", settings);
		services.put("EventManager", events);
		services.put("MObjectManagerProxy", topology);
		services.put("DiscoveryService", topology);
		services.put("InterfaceMonitor", snmp);
		services.put("SnmpTableManager", snmp);
		services.put("SnmpSystemInfo", snmp);
		services.put("SnmpInterface", snmp);
		services.put("CollectionEngin", collection);
		services.put("PerformanceEngin", performance);
		services.put("LogAnalysisEngin", collection);
		services.put("SyslogHandleConfig", syslog);
		services.put("SyslogSearch", syslog);
		services.put("SyslogAudit", syslog);
		return services;
	}

	void notify(String type, String message, Object userData) {
		if (notifier != null)
			notifier.notify(type, message, userData);
	}
}
