package galmeren.common;

public class MConstants {
	/** Port of the management server's connector. */
	public static final int MPORT = 9669;

	/** Events in one page of a query, and rows kept by the alarm tables. */
	public static final int EVENTSIZE = 100;

	/** Labels of the object status codes, indexed by "Status". */
	public static final String[] STATUS_TEXT = { "不响应", "正常", "停止", "未知", "不活动", "未知", "异常" };

	/** Labels of the event severities 1 to 4, indexed by severity - 1. */
	public static final String[] EVENT_PRIORITY_TEXT = { "致命", "严重", "警告", "通知" };

	/** Event types, as MEvent.getType() gives them. */
	public static final String[] EVENT_TYPE_LABELS = { "状态", "Trap", "Syslog", "性能" };

	/** Message shown when the management server cannot be reached. */
	public static final String SERVER_UNREACHABLE = "无法正常访问管理服务器，请确认网络连接正常!";

	/** Answer of a device call that could not be carried out. */
	public static final int UNAVAILABLE = -1;
}
