package galmeren.common;

import java.util.HashMap;

/**
 * One entry of the type tables ("typedefine", "devicetype", "submaptype", "linktype"): "Type",
 * "Category", "Description", "IconName" and, for device types, "modules".
 */
public class MObjectType extends HashMap {
	private static final long serialVersionUID = 1L;

	public Object get(String key) {
		return super.get(key);
	}

	/**
	 * Type combos show the description.
	 */
	public String toString() {
		return String.valueOf(get("Description"));
	}
}
