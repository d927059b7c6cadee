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
		Object oba = ( (MObject) o1).get(name);
		Object obb = ( (MObject) o2).get(name);
		// An object without the property sorts before any with it, and two without it are equal.
		if (oba == null||obb==null)
		{
			return ((oba == null ? 0 : 1) - (obb == null ? 0 : 1)) * flag;
		}
		String stra=oba.toString();
		String strb=obb.toString();
		return stra.toString().compareTo(strb.toString())*flag;
	}


}
