/*
 * Connects to the server's JMX agent over RMI when constructed. Each service call becomes an MBean
 * operation or listener call on that connection, and every failure is wrapped in
 * MComProxyException. The connector stays open until close() is called.
 */
package galmeren.connector;

import java.io.IOException;
import javax.management.JMException;
import javax.management.JMRuntimeException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A proxy over a JMX connector on RMI. Each service of the server is the MBean named
 * "galmeren:service=<service>".
 */
public class RmiMComProxyClient implements MComProxy {
	private JMXConnector connector;
	private MBeanServerConnection connection;

	public RmiMComProxyClient(String url) throws MComProxyException {
		try {
			connector = JMXConnectorFactory.connect(new JMXServiceURL(
					"service:jmx:rmi:///jndi/rmi://" + url + "/jmxrmi"));
			connection = connector.getMBeanServerConnection();
		} catch (IOException e) {
			throw new MComProxyException("Cannot connect to " + url, e);
		}
	}

	public static ObjectName getObjectName(String service) throws JMException {
		// Service "SnmpTableManager" maps to galmeren:service=SnmpTableManager. A name that
		// ObjectName rejects throws MalformedObjectNameException, a JMException, which the callers
		// catch and wrap.
		return new ObjectName("galmeren:service=" + service);
	}

	public Object invoke(String service, String method, Object[] values, String[] types)
			throws MComProxyException {
		try {
			return connection.invoke(getObjectName(service), method, values, types);
		} catch (Exception e) {
			throw failure(service + "." + method, e);
		}
	}

	public void addNotificationListener(String service, NotificationListener listener,
			NotificationFilter filter, Object handback) throws MComProxyException {
		try {
			connection.addNotificationListener(getObjectName(service), listener, filter, handback);
		} catch (Exception e) {
			throw failure(service, e);
		}
	}

	public void removeNotificationListener(String service, NotificationListener listener)
			throws MComProxyException {
		try {
			connection.removeNotificationListener(getObjectName(service), listener);
		} catch (Exception e) {
			throw failure(service, e);
		}
	}

	public void close() throws IOException {
		connector.close();
	}

	/**
	 * The exception with the server's own error as its cause, out of the JMX wrappers.
	 */
	private static MComProxyException failure(String what, Throwable e) {
		// Peels off MBeanException, RuntimeMBeanException and other JMX wrappers until a non-JMX
		// cause or one with no cause remains. For example, an MBeanException around an IOException
		// yields the IOException in both the message and the cause.
		while ((e instanceof JMException || e instanceof JMRuntimeException) && e.getCause() != null)
			e = e.getCause();
		return new MComProxyException(what + ": " + e, e);
	}
}
