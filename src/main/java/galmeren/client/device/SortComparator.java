package galmeren.client.device;

import galmeren.common.MObject;

import java.util.Comparator;

class SortComparator
implements Comparator {

	public int flag=1;
	public String name=null;
	
	public SortComparator() {
	}

	/**
	 * Orders MObjects by the string form of property name. A flag of 1 sorts ascending and -1
	 * sorts descending.
	 */
	public int compare(Object o1, Object o2)
	{
		Object value1 = ( (MObject) o1).get(name);
		Object value2 = ( (MObject) o2).get(name);
		// An object without the property sorts before any with it, and two without it are equal.
		if (value1 == null||value2==null)
		{
			return ((value1 == null ? 0 : 1) - (value2 == null ? 0 : 1)) * flag;
		}
		return value1.toString().compareTo(value2.toString())*flag;
	}


}
