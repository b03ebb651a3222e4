/*
 * Response holding a CardInfoData payload. Directly on the response it also carries a card id,
 * fail and notice remarks, six numbered int state fields and a head-image state string.
 */
package com.talrolio.data;

import base.BaseResponse;

public class CardInfoResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
	CardInfoData data;

	public CardInfoData getData() {
		return data;
	}

	public void setData(CardInfoData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * These fields have getters but no setters, so they are filled only by direct field access,
	 * such as reflection or code in this package.
	 */
	int card_id;
	String fail_remark;
	String notice_remark;
	int state1;
	int state2;
	int state3;
	int state4;
	int state5;
	int state6;
	String user_head_image_state;
	public int getCard_id() { return card_id; }
	public String getFail_remark() { return fail_remark; }
	public String getNotice_remark() { return notice_remark; }
	public int getState1() { return state1; }
	public int getState2() { return state2; }
	public int getState3() { return state3; }
	public int getState4() { return state4; }
	public int getState5() { return state5; }
	public int getState6() { return state6; }
	public String getUser_head_image_state() { return user_head_image_state; }
}
