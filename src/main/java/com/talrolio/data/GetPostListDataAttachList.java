/*
 * One post attachment as thumb_url and url strings, each null when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetPostListDataAttachList implements Serializable {
	private static final long serialVersionUID = 1L;
	String thumb_url;
	String url;
	public String getThumb_url() { return thumb_url; }
	public String getUrl() { return url; }
}
