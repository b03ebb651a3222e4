/*
 * One hot topic: title, content and url, plus the coterie_id and coterie_name, all strings that
 * stay null when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class HotTopicData implements Serializable {
	private static final long serialVersionUID = 1L;
	String content;
	String coterie_id;
	String coterie_name;
	String title;
	String url;
	public String getContent() { return content; }
	public String getCoterie_id() { return coterie_id; }
	public String getCoterie_name() { return coterie_name; }
	public String getTitle() { return title; }
	public String getUrl() { return url; }
}
