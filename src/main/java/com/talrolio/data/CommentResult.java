/*
 * Exposes its comment list as a public field with no getter, on top of BaseResponse.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.util.List;

public class CommentResult extends BaseResponse {
	private static final long serialVersionUID = 1L;
	public List<CommentBean> result;
}
