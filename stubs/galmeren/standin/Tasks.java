/*
 * Stand-in for the management server, not the server itself: the collection tasks of
 * CollectionEngin or PerformanceEngin, and the values LogAnalysisEngin and the engines give,
 * computed from the pretended network's MIBs at the asked times.
 */
package galmeren.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tasks {
	private final StandIn standin;
	private final Map tasks = new LinkedHashMap();

	Tasks(StandIn standin) {
		this.standin = standin;
	}

	public synchronized HashMap getCollectTasks() {
		return new HashMap(tasks);
	}

	public synchronized void addCollectTask(Map task) {
		tasks.put(task.get("ID"), task);
	}

	public synchronized void updateCollectTask(Map task) {
		tasks.put(task.get("ID"), task);
	}

	public synchronized void deleteCollectTask(String id) {
		tasks.remove(id);
	}

	synchronized Map task(String id) {
		return (Map) tasks.get(id);
	}

	/** {now, one value per series}, or {now} when the task is not enabled. */
	public double[] getCollectCurrentValue(String id) {
		Map task = task(id);
		long now = System.currentTimeMillis();
		if (task == null || !"true".equals(task.get("Enable")))
			return new double[] { now };
		return sample(task, now);
	}

	/**
	 * LogAnalysisEngin: a task's samples every interval ms from "from" to "to", none later than
	 * now; count is the number of series the caller expects.
	 */
	public ArrayList getLogValue(String id, long from, long to, int interval, int count) {
		Map task = standin.collection.task(id);
		if (task == null)
			task = standin.performance.task(id);
		ArrayList list = new ArrayList();
		for (long t = from - from % interval + interval; task != null && t <= Math.min(to, System.currentTimeMillis()); t += interval) {
			double[] sample = sample(task, t);
			if (sample.length == count + 1)
				list.add(sample);
		}
		return list;
	}

	/**
	 * The task's values at this time: for each interface (IfIndex) and OID, the MIB value read
	 * as ValueType says (1 as it is, 2 the change over the collection interval, 3 that change a
	 * second), divided by ValueBase. A service task gives the response time of its device.
	 */
	private double[] sample(Map task, long time) {
		Device d = standin.data.device((String) task.get("IP"));
		if (task.get("ServiceType") != null) {
			double s = time / 1000.0;
			return new double[] { time, d == null ? 0 : Math.round(20 + 15 * Math.sin(s / 700) + d.ip.hashCode() % 7) };
		}
		String[] oids = ((String) task.get("Oid")).split(";");
		String[] indexes = task.get("IfIndex") == null ? new String[] { null } : ((String) task.get("IfIndex")).split(";");
		int type = Integer.parseInt((String) task.get("ValueType"));
		double base = Double.parseDouble((String) task.get("ValueBase"));
		long interval = 60000L * Long.parseLong((String) task.get("CollectInterval"));
		boolean reads = d != null && d.community.equals(task.get("CommunityGet"));
		double[] sample = new double[indexes.length * oids.length + 1];
		sample[0] = time;
		for (int i = 0; i < indexes.length; i++) {
			for (int j = 0; j < oids.length; j++) {
				String oid = indexes[i] == null ? oids[j] : oids[j] + "." + indexes[i];
				double value = reads ? d.number(oid, time) : 0;
				if (reads && type > 1)
					value -= d.number(oid, time - interval);
				if (type == 3)
					value /= interval / 1000.0;
				sample[i * oids.length + j + 1] = value / base;
			}
		}
		return sample;
	}
}
