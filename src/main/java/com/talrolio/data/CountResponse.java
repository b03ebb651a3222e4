/*
 * Keeps unread private, public, review and forum counts, the pending-order count, the coupon flag
 * and the update flag together in one object reached through getInstance. Callers that go through
 * getInstance share that object, so a count set in one place is read back unchanged everywhere
 * else that asks. Every counter starts at 0, and nothing bounds or validates the values. A further
 * old_msg_count string can be set alongside them.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CountResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created lazily by getInstance; objects made with new or read back by deserialization are
	 * separate and do not share these counts.
	 */
	private static CountResponse mCountResponse;
	
	private int unReadMessageCountPrivate = 0;				//私信未读数量
	
	private int unReadMessageCountPublic = 0;				//公信未读数量
	
	private int unReadMessageCountReview = 0;				//点评信息未读数量
	
	private int orderCount = 0;								//待支付订单数量
	
	private int unReadCouponCount = 0;							//最新优惠券活动是否有更新
	
	private int canUpdate = 0;									//是否有新的版本更新
	
	private int unReadForumCount = 0;							//圈子消息未读条数

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CountResponse getInstance() {
		if (mCountResponse == null) {
			mCountResponse = new CountResponse();
		}
		return mCountResponse;
	}
	
	public int getUnReadForumCount() {
		return unReadForumCount;
	}

	public void setUnReadForumCount(int unReadForumCount) {
		this.unReadForumCount = unReadForumCount;
	}
	
	public int getUnReadMessageCountPrivate() {
		return unReadMessageCountPrivate;
	}

	public void setUnReadMessageCountPrivate(int unReadMessageCountPrivate) {
		this.unReadMessageCountPrivate = unReadMessageCountPrivate;
	}

	public int getUnReadMessageCountPublic() {
		return unReadMessageCountPublic;
	}

	public void setUnReadMessageCountPublic(int unReadMessageCountPublic) {
		this.unReadMessageCountPublic = unReadMessageCountPublic;
	}

	public int getUnReadMessageCountReview() {
		return unReadMessageCountReview;
	}

	public void setUnReadMessageCountReview(int unReadMessageCountReview) {
		this.unReadMessageCountReview = unReadMessageCountReview;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public int getUnReadCouponCount() {
		return unReadCouponCount;
	}

	public void setUnReadCouponCount(int unReadCouponCount) {
		this.unReadCouponCount = unReadCouponCount;
	}

	public int getCanUpdate() {
		return canUpdate;
	}

	public void setCanUpdate(int canUpdate) {
		this.canUpdate = canUpdate;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	

	/**
	 * Held as a String, unlike the int counters above, and stored by its setter without any
	 * conversion.
	 */
	String old_msg_count;
	public void setOld_msg_count(String old_msg_count) { this.old_msg_count = old_msg_count; }
}
