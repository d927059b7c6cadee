package galmeren.connector;

import java.io.IOException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * A connection to the management server: calls a service's method and listens to its
 * notifications.
 */
public interface MComProxy {
	public Object invoke(String service, String method, Object[] values, String[] types)
			throws MComProxyException;

	public void addNotificationListener(String service, NotificationListener listener,
			NotificationFilter filter, Object handback) throws MComProxyException;

	public void removeNotificationListener(String service, NotificationListener listener)
			throws MComProxyException;

	public void close() throws IOException;
}
