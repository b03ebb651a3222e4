/*
 * Extends BaseResponse with one order's full detail: ids and names, venue address and coordinates,
 * booking times, money figures, goods lines, payment and refund state, a UserCardInfo and share
 * and review flags. Four values have setters: is_comment, order_status, refund_status and
 * showReviewBtn. These can change after the object is built, while outside this package every
 * other field is fixed.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.util.List;

public class OrderInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * add_time, book_date, end_time, start_time and last_refund_time are longs. Each reads 0 when
	 * absent, which cannot be told apart from a real zero.
	 */
	long add_time;
	String address;
	long book_date;
	String business_id;
	String category_id;
	String category_name;
	String circle_id;
	String circle_name;
	String coach_name;
	/**
	 * Money values are floats: credit, order_amount, order_promote, total_amount, user_balance and
	 * user_money. They hold about seven significant digits, so 123456.78 is stored as
	 * 123456.78125. Round before showing or comparing amounts.
	 */
	float credit;
	String detail_url;
	String duration;
	long end_time;
	String format_pay_name;
	/**
	 * Null when absent and returned by reference, so callers check it before iterating and any
	 * change they make affects this order.
	 */
	List<GoodsBean> goods_list;
	/**
	 * is_comment, is_pay, is_share and use_club_pay are strings and is_refund is an int. Each is
	 * tested by comparing against a specific value, not used as a boolean.
	 */
	String is_comment;
	String is_pay;
	int is_refund;
	String is_share;
	long last_refund_time;
	/**
	 * Doubles that read 0.0 when unset.
	 */
	double latitude;
	double longitude;
	String name;
	float order_amount;
	int order_id;
	String order_name;
	String order_no;
	float order_promote;
	int order_status;
	String order_type;
	int payState;
	int refund_status;
	String share_msg;
	long start_time;
	/**
	 * state1 through state7 are separate ints with getters only. Each reads 0 when unset.
	 */
	int state1;
	int state2;
	int state3;
	int state4;
	int state5;
	int state6;
	int state7;
	float total_amount;
	String use_club_pay;
	float user_balance;
	/**
	 * Nested card details, null when absent.
	 */
	UserCardInfo user_card_info;
	String user_head_image_state;
	String user_head_image_url_small;
	float user_money;
	String verification_code;
	boolean showReviewBtn;
	public long getAdd_time() { return add_time; }
	public String getAddress() { return address; }
	public long getBook_date() { return book_date; }
	public String getBusiness_id() { return business_id; }
	public String getCategory_id() { return category_id; }
	public String getCategory_name() { return category_name; }
	public String getCircle_id() { return circle_id; }
	public String getCircle_name() { return circle_name; }
	public String getCoach_name() { return coach_name; }
	public float getCredit() { return credit; }
	public String getDetail_url() { return detail_url; }
	public String getDuration() { return duration; }
	public long getEnd_time() { return end_time; }
	public String getFormat_pay_name() { return format_pay_name; }
	public List<GoodsBean> getGoods_list() { return goods_list; }
	public String getIs_comment() { return is_comment; }
	public void setIs_comment(String is_comment) { this.is_comment = is_comment; }
	public String getIs_pay() { return is_pay; }
	public int getIs_refund() { return is_refund; }
	public String getIs_share() { return is_share; }
	public long getLast_refund_time() { return last_refund_time; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getName() { return name; }
	public float getOrder_amount() { return order_amount; }
	public int getOrder_id() { return order_id; }
	public String getOrder_name() { return order_name; }
	public String getOrder_no() { return order_no; }
	public float getOrder_promote() { return order_promote; }
	public int getOrder_status() { return order_status; }
	/**
	 * Overwrites the stored code in place, so every holder of this same object sees the new
	 * status.
	 */
	public void setOrder_status(int order_status) { this.order_status = order_status; }
	public String getOrder_type() { return order_type; }
	public int getPayState() { return payState; }
	public int getRefund_status() { return refund_status; }
	/**
	 * Like setOrder_status, this changes the shared instance rather than a copy.
	 */
	public void setRefund_status(int refund_status) { this.refund_status = refund_status; }
	public String getShare_msg() { return share_msg; }
	public long getStart_time() { return start_time; }
	public int getState1() { return state1; }
	public int getState2() { return state2; }
	public int getState3() { return state3; }
	public int getState4() { return state4; }
	public int getState5() { return state5; }
	public int getState6() { return state6; }
	public int getState7() { return state7; }
	public float getTotal_amount() { return total_amount; }
	public String getUse_club_pay() { return use_club_pay; }
	public float getUser_balance() { return user_balance; }
	public UserCardInfo getUser_card_info() { return user_card_info; }
	public String getUser_head_image_state() { return user_head_image_state; }
	public String getUser_head_image_url_small() { return user_head_image_url_small; }
	public float getUser_money() { return user_money; }
	public String getVerification_code() { return verification_code; }
	public boolean isShowReviewBtn() { return showReviewBtn; }
	public void setShowReviewBtn(boolean showReviewBtn) { this.showReviewBtn = showReviewBtn; }
}
