package galmeren.common;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Values the whole client shares: objects such as the type tables, string properties such as
 * the server address and the user, unique IDs, and the external programs of the descriptors.
 */
public class MGlobal {
	private static Hashtable objects = new Hashtable();
	private static Properties properties = new Properties();
	private static long lastID = 0;

	public static Object get(String key) {
		return objects.get(key);
	}

	public static void set(String key, Object value) {
		objects.put(key, value);
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	/**
	 * A new ID on each call, from the current time, and never the same twice.
	 */
	public static synchronized long getID() {
		lastID = Math.max(lastID + 1, System.currentTimeMillis());
		return lastID;
	}

	/**
	 * Runs the command that a descriptor's property of this kind ("Web", "CLI", or a device
	 * module's LoadType) names, with arg appended. A kind without a command does nothing.
	 */
	public static void loadExtension(String kind, String arg, MObject device) {
		String command = System.getProperty(kind);
		if (command == null)
			return;
		try {
			Runtime.getRuntime().exec(new String[] { "sh", "-c", command + " " + arg });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
