package galmeren.connector;

import galmeren.common.MGlobal;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class MComProxyConnector {
	/**
	 * Creates the proxy class that MGlobal "MComProxyClient" names, through its constructor that
	 * takes the server address of MGlobal property "MComProxyURL" ("host:port").
	 */
	public static MComProxy lookupMComProxy(String name) throws MComProxyException {
		String classname = (String) MGlobal.get("MComProxyClient");
		String url = MGlobal.getProperty("MComProxyURL");
		try {
			return (MComProxy) Class.forName(classname).getConstructor(String.class).newInstance(url);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof MComProxyException)
				throw (MComProxyException) e.getCause();
			throw new MComProxyException("Cannot connect " + name + " to " + url, e.getCause());
		} catch (Exception e) {
			throw new MComProxyException("Cannot create proxy " + classname, e);
		}
	}

	/**
	 * Closes the proxy, if one was looked up, after calls that may have failed. Closing a proxy
	 * twice does nothing.
	 */
	public static void close(MComProxy proxy) {
		try {
			if (proxy != null)
				proxy.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
}
