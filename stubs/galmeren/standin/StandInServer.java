/*
 * Stand-in for the management server, not the server itself: it serves the client's calls over
 * JMX on RMI from an in-memory model started from standin-data.xml, so that every client job can
 * run on this machine. The real server polls and configures devices by SNMP and ICMP.
 */
package galmeren.standin;

import galmeren.common.MConstants;
import galmeren.connector.RmiMComProxyClient;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.HashMap;
import java.util.Map;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class StandInServer {
	private final StandIn standin;

	public StandInServer(StandIn standin) {
		this.standin = standin;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("standin.port", MConstants.MPORT);
		int syslogPort = Integer.getInteger("standin.syslogPort", 5140);
		StandIn standin = new StandIn(StandInData.load("stubs/standin-data.xml"));
		new StandInServer(standin).start(port);
		standin.syslog.listen(syslogPort);
		standin.monitor.startPolling();
		System.out.println("Stand-in server on 127.0.0.1:" + port + ", syslog on UDP " + syslogPort);
	}

	/**
	 * Registers one MBean per service and serves them on 127.0.0.1:port.
	 */
	public void start(int port) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		for (Object entry : standin.services().entrySet()) {
			Map.Entry service = (Map.Entry) entry;
			ObjectName name = RmiMComProxyClient.getObjectName((String) service.getKey());
			ServiceBean bean = new ServiceBean(service.getValue());
			if (service.getKey().equals("NotifyManager"))
				standin.notifier = bean;
			if (mbs.isRegistered(name))
				mbs.unregisterMBean(name);
			mbs.registerMBean(bean, name);
		}
		RMIServerSocketFactory loopback = new LoopbackSockets();
		LocateRegistry.createRegistry(port, null, loopback);
		Map env = new HashMap();
		env.put("jmx.remote.rmi.server.socket.factory", loopback);
		JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
				"service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), env, mbs);
		connector.start();
	}

	static class LoopbackSockets implements RMIServerSocketFactory {
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}

		public boolean equals(Object o) {
			return o instanceof LoopbackSockets;
		}

		public int hashCode() {
			return 1;
		}
	}

	/**
	 * Serves a plain object as an MBean: an operation calls the object's public method of that
	 * name whose parameters take the signature's types. It also sends notifications.
	 */
	public static class ServiceBean extends NotificationBroadcasterSupport implements DynamicMBean {
		private final Object target;
		private long sequence = 0;

		ServiceBean(Object target) {
			this.target = target;
		}

		public synchronized void notify(String type, String message, Object userData) {
			Notification n = new Notification(type, "NotifyManager", ++sequence, System.currentTimeMillis(), message);
			n.setUserData(userData);
			sendNotification(n);
		}

		public Object invoke(String operation, Object[] params, String[] signature)
				throws MBeanException, ReflectionException {
			Class[] types = new Class[signature == null ? 0 : signature.length];
			try {
				for (int i = 0; i < types.length; i++)
					types[i] = boxed(signature[i]);
			} catch (ClassNotFoundException e) {
				throw new ReflectionException(e);
			}
			Method method = find(operation, types);
			if (method == null)
				throw new ReflectionException(new NoSuchMethodException(operation));
			try {
				return method.invoke(target, params == null ? new Object[0] : params);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				throw new MBeanException(cause instanceof Exception ? (Exception) cause : new Exception(cause));
			} catch (IllegalAccessException e) {
				throw new ReflectionException(e);
			}
		}

		private Method find(String operation, Class[] types) {
			Method[] methods = target.getClass().getMethods();
			search: for (int m = 0; m < methods.length; m++) {
				Class[] params = methods[m].getParameterTypes();
				if (!methods[m].getName().equals(operation) || params.length != types.length)
					continue;
				for (int i = 0; i < params.length; i++) {
					if (!boxed(params[i]).isAssignableFrom(types[i]))
						continue search;
				}
				return methods[m];
			}
			return null;
		}

		private static Class boxed(String name) throws ClassNotFoundException {
			if (name.equals("int"))
				return Integer.class;
			if (name.equals("long"))
				return Long.class;
			if (name.equals("boolean"))
				return Boolean.class;
			if (name.equals("double"))
				return Double.class;
			return Class.forName(name);
		}

		private static Class boxed(Class c) {
			if (!c.isPrimitive())
				return c;
			try {
				return boxed(c.getName());
			} catch (ClassNotFoundException e) {
				return c;
			}
		}

		/**
		 * This MBeanInfo lists no attributes, operations or constructors, so a generic JMX console
		 * shows no operations. invoke still reaches any public method of the target through
		 * reflection.
		 */
		public MBeanInfo getMBeanInfo() {
			return new MBeanInfo(target.getClass().getName(), "stand-in service", null, null, null,
					getNotificationInfo());
		}

		public MBeanNotificationInfo[] getNotificationInfo() {
			return new MBeanNotificationInfo[] { new MBeanNotificationInfo(new String[] {
					"Service.Monitor.Event", "Service.Discovery.Control", "Service.Discovery.Message" },
					Notification.class.getName(), "server events") };
		}

		/**
		 * Every attribute is reported as missing, and the bulk getter and setter return empty
		 * lists, so these services offer operations only.
		 */
		public Object getAttribute(String attribute) throws AttributeNotFoundException {
			throw new AttributeNotFoundException(attribute);
		}

		public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
			throw new AttributeNotFoundException(attribute.getName());
		}

		public AttributeList getAttributes(String[] attributes) {
			return new AttributeList();
		}

		public AttributeList setAttributes(AttributeList attributes) {
			return new AttributeList();
		}
	}
}
