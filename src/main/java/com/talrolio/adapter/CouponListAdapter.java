/*
 * Lists coupons as fixed-size cards and, when sort is 1, lets a tap choose a coupon and return it
 * to the calling Activity. getView sizes each card from the screen width, shifts it right, then
 * picks one of three styling methods from status and end_date. The click listener checks the
 * coupon against order_amount, which setAmount must set before any tap, and against the current
 * time. On success it sends the coupon's id, amount and minimum back through setResult with code
 * 10011 and finishes the Activity. Every other outcome shows a dialog.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.DialogUtil;
import com.talrolio.R;
import com.talrolio.data.GetCouponListData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports 0 rows, so getView is never asked for a position.
	 */
	List<GetCouponListData> datas;

	protected LayoutInflater mInflater;
	private Activity mContext;
	// 为1时点击条目可选择优惠券并返回
	int sort = 0;
	/**
	 * Total of the order being paid, set by setAmount. While it is 0, the first check fails for
	 * any positive min_amount, and the second fails for any non-negative coupon_amount, so every
	 * tap ends in a dialog.
	 */
	float order_amount  = 0;

	public CouponListAdapter(Activity context, List<GetCouponListData> datas,int sort) {
		super();
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.sort = sort;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is fetched before the recycling check because every styling method below needs
		// it.
		GetCouponListData data = datas.get(position);

		CouponViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the root real layout params,
			// which getParams needs because it edits them without a null check.
			convertView = mInflater.inflate(R.layout.adapter_coupon_list_item,
					parent, false);
			viewHolder = new CouponViewHolder();
			viewHolder.amountView = (TextView) convertView.findViewById(R.id.ammount);
			viewHolder.dayLeftView = (TextView) convertView.findViewById(R.id.dayleft);
			viewHolder.couponSnView = (TextView) convertView.findViewById(R.id.key);
			viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) convertView.getTag();
		}
		// Recomputed on every bind from the current screen width; for a 1080 pixel screen the card
		// is 1080 * 20 / 22 = 981 wide, 1080 / 3 = 360 tall, and the shift below is 1080 / 22 =
		// 49.
		convertView.setLayoutParams(getParams(convertView));
		convertView.setX(AppUtils.screenWidth(mContext) / 22);//将此view向右移动屏幕宽度的1/22
		// Status 1 or 4 means usable unless end_date is 0, which gets the expired style; status 2
		// gets the used style and 3 the expired style.
		if (data.getStatus() == 1 || data.getStatus() == 4) {
			if (data.getEnd_date() == 0) {
				// 已经过期
				setCouponOutOfDate(convertView,viewHolder,data);

			} else {
				// 正常
				setCouponNormal(convertView,viewHolder,data);

			}
		} else if (data.getStatus() == 2) {
			// 已使用
			setCouponUsed(convertView,viewHolder,data);

		} else if (data.getStatus() == 3) {
			// 已过期
			setCouponOutOfDate(convertView,viewHolder,data);
		}
		// A listener is attached to every row, but its onClick does nothing unless sort is 1.
		convertView.setOnClickListener(new CouponItemClickListener(position));

		return convertView;
	}
	/**
	 * 已过期
	 */
	private void setCouponOutOfDate(View view, CouponViewHolder holder, GetCouponListData data) {
		view.setBackgroundResource(R.drawable.shape_gray_coupon_normal);
		// The day count is cleared and the texts are turned grey to mark a coupon that can no
		// longer be chosen.
		holder.dayLeftView.setText("");
		holder.dayLeftView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
		holder.couponSnView.setText("" + data.getCoupon_sn() );
		holder.couponSnView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
		holder.descriptionView.setText(data.getDescription());
		holder.descriptionView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
		holder.amountView.setText("" + PriceFormatter.formatPrice(data.getCoupon_amount()));

	}
	/**
	 * 已使用
	 */
	private void setCouponUsed(View view, CouponViewHolder holder, GetCouponListData data) {
		view.setBackgroundResource(R.drawable.shape_gray_coupon_normal);
		// Gives the same grey card and cleared day count as the expired style.
		holder.dayLeftView.setText("");
		holder.dayLeftView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
		holder.couponSnView.setText("" + data.getCoupon_sn() );
		holder.couponSnView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
		holder.descriptionView.setText(data.getDescription());
		holder.descriptionView.setTextColor(mContext.getResources().getColor(R.color.font_gray));
		holder.amountView.setText("" + PriceFormatter.formatPrice(data.getCoupon_amount()));

	}

	/**
	 * 正常状态
	 */
	private void setCouponNormal(View view, CouponViewHolder holder, GetCouponListData data){
		view.setBackgroundResource(R.drawable.shape_pink_normal);
		// end_date is shown as a plain number in the day count field.
		holder.dayLeftView.setText(data.getEnd_date() + "");
		holder.descriptionView.setText(data.getDescription());
		holder.couponSnView.setText("" + data.getCoupon_sn());
		holder.amountView.setText("" + PriceFormatter.formatPrice(data.getCoupon_amount()));
	}

	/**
	 * Changes the view's existing params in place and returns that same object; the view must
	 * already have params, as rows inflated with a parent do.
	 */
	public ViewGroup.LayoutParams getParams(View v) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = AppUtils.screenWidth(mContext) * 20 / 22;
		params.height = AppUtils.screenWidth(mContext) / 3;
		return params;
	}

	private static class CouponViewHolder {


		public TextView amountView, dayLeftView, couponSnView, descriptionView;
	}
	/*
	选择优惠券时，校验后将所选优惠券返回给调用的页面
	 */
	class CouponItemClickListener implements View.OnClickListener {
		int position;

		CouponItemClickListener(int position) {
			this.position = position;
		}


		@Override
		public void onClick(View v) {
			// Only a selection screen, with sort equal to 1, reacts to taps; other sort values
			// ignore them.
			if(sort == 1 ){
				if(datas.get(position).getStatus()==1 || datas.get(position).getStatus()==4){

					// Three outcomes by amount: order below min_amount gives the minimum message;
					// order above coupon_amount goes on to the date check; anything else,
					// including an order equal to the coupon amount, gives the minimum message
					// too. Example: order 50, minimum 30, coupon 20 passes; order 20, coupon 20
					// does not.
					if(order_amount < datas.get(position).getMin_amount()){
						String content = "此代金券只适用于支付金额大于" + datas.get(position).getMin_amount() + "";
						DialogUtil.showDialog(mContext, content, null);
					}else if(order_amount > datas.get(position).getCoupon_amount()){
						//判断以下是否在时效范围内
						long begin_date = datas.get(position).getUse_end_date();
						// The coupon is accepted only if the current time is strictly earlier than
						// use_end_date.
						long cruuent_time = AppUtils.getCurrentTime(mContext);
						if(cruuent_time < begin_date){
							Intent intent = new Intent();
							intent.putExtra("couponId", datas.get(position).getCoupon_id());
							intent.putExtra("amount", datas.get(position).getCoupon_amount());
							intent.putExtra("coupon_limit_amount", datas.get(position).getMin_amount());
							// The caller receives result code 10011 with the coupon id, its amount
							// and its minimum, and this Activity closes.
							mContext.setResult(10011, intent);
							mContext.finish();
						}else{
							DialogUtil.showDialog(mContext, "此优惠券已过期！", null);
						}
					}else{
						String content = "此代金券只适用于支付金额大于" + datas.get(position).getMin_amount() + "";
						DialogUtil.showDialog(mContext, content, null);
					}
				}else{
					DialogUtil.showDialog(mContext, "此优惠券不能使用!", null);
				}
			}

		}
	}

	/**
	 * Must be called before the user taps a coupon, since the click checks compare against this
	 * value.
	 */
	public void setAmount(float amount){
		order_amount = amount;
	}
}
