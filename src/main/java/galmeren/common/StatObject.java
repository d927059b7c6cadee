package galmeren.common;

import java.io.Serializable;

/**
 * One row of an audit report: the values of the grouping fields and the counts.
 */
public class StatObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String[] names;
	public Object[] values;
}
