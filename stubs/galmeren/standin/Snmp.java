/*
 * Stand-in for the management server, not the server itself: the device calls of
 * InterfaceMonitor, SnmpTableManager, SnmpSystemInfo and SnmpInterface, answered from the MIBs
 * of the pretended network with the community checked as a device would; testMonitor talks to
 * the real service.
 */
package galmeren.standin;

import galmeren.common.MConstants;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Snmp {
	private static final String IF_ENTRY = "1.3.6.1.2.1.2.2.1.";
	private final StandInData data;

	Snmp(StandInData data) {
		this.data = data;
	}

	/** The device at ip if the environment's read community is its own, else null. */
	Device reading(String ip, Map environment) {
		Device d = data.device(ip);
		return d != null && d.reads(environment) ? d : null;
	}

	private static String[] ifIndexes(Device d) {
		String[] oids = d.children(IF_ENTRY + "1");
		for (int i = 0; i < oids.length; i++)
			oids[i] = oids[i].substring(oids[i].lastIndexOf('.') + 1);
		return oids;
	}

	// InterfaceMonitor

	public String getDeviceDescription(String ip, Map environment) {
		Device d = reading(ip, environment);
		return d == null ? null : d.get("1.3.6.1.2.1.1.1.0", 0);
	}

	/** Each interface's {ifIndex, ifType, ifAdminStatus, ifOperStatus}. */
	public ArrayList getOperaStatus(String ip, Map environment) {
		ArrayList list = new ArrayList();
		Device d = reading(ip, environment);
		String[] indexes = d == null ? new String[0] : ifIndexes(d);
		for (int i = 0; i < indexes.length; i++)
			list.add(new String[] { indexes[i], d.get(IF_ENTRY + "3." + indexes[i], 0),
					d.get(IF_ENTRY + "7." + indexes[i], 0), d.get(IF_ENTRY + "8." + indexes[i], 0) });
		return list;
	}

	/** The ifEntry columns of one interface, by column number. */
	public HashMap getInterfaceData(String ip, Map environment, Long ifIndex) {
		HashMap columns = new HashMap();
		Device d = reading(ip, environment);
		long now = System.currentTimeMillis();
		for (int col = 1; d != null && col <= 22; col++) {
			String value = d.get(IF_ENTRY + col + "." + ifIndex, now);
			if (value != null)
				columns.put(Integer.valueOf(col), value);
		}
		return columns;
	}

	/** Sets ifAdminStatus (1 up, 2 down) with the write community; the port follows it. */
	public Integer setAdminStatus(String ip, Map environment, Long ifIndex, Integer status) {
		Device d = data.device(ip);
		if (d == null || !d.writes(environment) || d.get(IF_ENTRY + "7." + ifIndex, 0) == null)
			return Integer.valueOf(MConstants.UNAVAILABLE);
		d.set(IF_ENTRY + "7." + ifIndex, String.valueOf(status));
		d.set(IF_ENTRY + "8." + ifIndex, status.intValue() == 1 ? "1" : "2");
		return status;
	}

	// SnmpTableManager

	/** GETNEXT of each OID: {next OID, its value}, or {"", ""} past the end of the MIB. */
	public ArrayList getSnmpTableData(String ip, HashMap environment, ArrayList oids) {
		ArrayList list = new ArrayList();
		Device d = reading(ip, environment);
		long now = System.currentTimeMillis();
		for (int i = 0; d != null && i < oids.size(); i++) {
			String next = d.next((String) oids.get(i));
			list.add(next == null ? new String[] { "", "" } : new String[] { next, d.get(next, now) });
		}
		return list;
	}

	// SnmpSystemInfo

	/** sysDescr, sysObjectID, sysUpTime, sysContact, sysName, sysLocation. */
	public ArrayList getSystemInfo(String ip, HashMap environment) {
		ArrayList list = new ArrayList();
		Device d = reading(ip, environment);
		for (int i = 1; d != null && i <= 6; i++)
			list.add(d.get("1.3.6.1.2.1.1." + i + ".0", System.currentTimeMillis()));
		return list;
	}

	// SnmpInterface

	/** {ifIndex, ifDescr} of each interface. */
	public ArrayList getSnmpInterfaces(String ip, HashMap environment) {
		ArrayList list = new ArrayList();
		Device d = reading(ip, environment);
		String[] indexes = d == null ? new String[0] : ifIndexes(d);
		for (int i = 0; i < indexes.length; i++)
			list.add(new String[] { indexes[i], d.get(IF_ENTRY + "2." + indexes[i], 0) });
		return list;
	}

	/**
	 * The OIDs under "SnmpOid": {OID, value, the value of "SnmpDescrOid" with the same index or
	 * null}.
	 */
	public ArrayList getSnmpIndex(String ip, HashMap environment) {
		ArrayList list = new ArrayList();
		Device d = reading(ip, environment);
		if (d == null)
			return list;
		String oid = (String) environment.get("SnmpOid");
		String descr = (String) environment.get("SnmpDescrOid");
		String[] children = d.children(oid);
		long now = System.currentTimeMillis();
		for (int i = 0; i < children.length; i++) {
			String index = children[i].substring(oid.length());
			list.add(new String[] { children[i], d.get(children[i], now),
					descr == null || descr.equals("") ? null : d.get(descr + index, 0) });
		}
		return list;
	}

	/**
	 * Sends "Send" to the service at ip:"ServicePort" over "Protocol" (TCP or UDP) and returns
	 * what comes back; fails with the connection's exception, or with the reply as the message
	 * when it lacks "Receive".
	 */
	public String testMonitor(String ip, HashMap environment) throws Exception {
		int port = Integer.parseInt((String) environment.get("ServicePort"));
		int timeout = Integer.parseInt((String) environment.get("ServiceTimeOut"));
		byte[] send = ((String) environment.get("Send")).replace("%r%n", "\r\n").getBytes(StandardCharsets.UTF_8);
		String reply;
		if ("UDP".equals(environment.get("Protocol"))) {
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.setSoTimeout(timeout);
				socket.send(new DatagramPacket(send, send.length, InetAddress.getByName(ip), port));
				DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
				socket.receive(packet);
				reply = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			}
		} else {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(ip, port), timeout);
				socket.setSoTimeout(timeout);
				socket.getOutputStream().write(send);
				socket.getOutputStream().flush();
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream got = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				try {
					for (int n; got.size() < 4096 && (n = in.read(buffer)) > 0;)
						got.write(buffer, 0, n);
				} catch (SocketTimeoutException e) {
					if (got.size() == 0)
						throw e;
				}
				reply = got.toString(StandardCharsets.UTF_8);
			}
		}
		String expected = (String) environment.get("Receive");
		if (expected != null && !reply.contains(expected))
			throw new Exception(reply);
		return reply;
	}
}
