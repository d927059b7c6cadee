package galmeren.common;

import java.util.HashMap;

/**
 * A managed object (device, submap, link or interface): its properties by name, such as "ID",
 * "Name", "Category", "Type", "IP". It travels between client and server, so it stays a plain
 * serializable Map.
 */
public class MObject extends HashMap {
	private static final long serialVersionUID = 1L;

	public MObject() {
		super();
	}

	public Object get(String key) {
		return super.get(key);
	}

	public Object set(String key, Object value) {
		return put(key, value);
	}

	/**
	 * Copies every property of mob into this object.
	 */
	public void setAll(MObject mob) {
		putAll(mob);
	}

	/**
	 * Trees and lists show the object's name.
	 */
	public String toString() {
		return String.valueOf(get("Name"));
	}
}
