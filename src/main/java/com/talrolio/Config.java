/*
 * Event name strings used for statistics on the week tab's course and sport clicks.
 */
package com.talrolio;

/**
 * 统计事件编号
 */
public class Config {
	public static final String WEEK_TAB_CLICKCOURSE = "week_tab_clickcourse";
	public static final String WEEK_TAB_CLICKSPORT = "week_tab_clicksport";
}
