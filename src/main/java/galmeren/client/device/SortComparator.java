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
		// A null on either side returns flag, so the pair never counts as equal.
		if (oba == null||obb==null)
		{
			return flag;
		}
		String stra=oba.toString();
		String strb=obb.toString();
		return stra.toString().compareTo(strb.toString())*flag;
	}


}
