/*
 * Stand-in for the management server, not the server itself: polls the pretended network for
 * the devices of the topology, as the monitoring settings say, and reports status changes.
 */
package galmeren.standin;

import galmeren.common.MEvent;
import galmeren.common.MObject;
import java.util.Iterator;

public class StatusMonitor {
	private final StandIn standin;

	StatusMonitor(StandIn standin) {
		this.standin = standin;
	}

	/**
	 * A monitored device (Status 4 is not monitored) is up when the network has it and an enabled protocol reaches it: ICMP, or SNMP
	 * with the device's community. A change to down, or back up from down, is an alarm; every
	 * change goes to the map as "MObjectStatus" with "Code=<status>".
	 */
	public void check() {
		Settings settings = standin.settings;
		if (!"true".equals(settings.getMonitorConf().get("Enable")))
			return;
		for (Iterator i = standin.topology.devices().iterator(); i.hasNext();) {
			MObject mob = (MObject) i.next();
			Device d = standin.data.device((String) mob.get("IP"));
			boolean up = d != null && (settings.monitors("ICMP")
					|| (settings.monitors("SNMP") && d.community.equals(mob.get("SnmpCommunityGet"))));
			int status = up ? 1 : 0;
			int old = ((Integer) mob.get("Status")).intValue();
			if (old == status || old == 4)
				continue;
			mob.set("Status", Integer.valueOf(status));
			String message = "Code=" + status + ",IP=" + mob.get("IP");
			MEvent event;
			if (status == 0 || old == 0)
				event = standin.events.raise(up ? 4 : 1, "状态", message, up ? "设备恢复正常" : "设备不响应",
						(String) mob.get("Name"), (String) mob.get("IP"));
			else
				event = new MEvent(System.currentTimeMillis(), 4, "状态", message, "设备正常",
						(String) mob.get("Name"), (String) mob.get("IP"));
			standin.notify("Service.Monitor.Event", "MObjectStatus", event);
		}
	}

	/** Checks now and then every PollTime minutes. */
	public void startPolling() {
		Thread poller = new Thread() {
			public void run() {
				while (true) {
					check();
					Topology.pause(60000L * Long.parseLong((String) standin.settings.getMonitorConf().get("PollTime")));
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}
}
