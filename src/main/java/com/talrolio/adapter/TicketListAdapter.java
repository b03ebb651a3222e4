/*
 * Lists coupons and sport tickets as cards sized from the screen width and styled by ticket_type.
 * When the adapter is built with from equal to 1, a tap picks a ticket for an order. The caller
 * sets the order total through setAmount before taps are checked. A coupon must meet its minimum
 * amount, be unexpired and not exceed the order total, while a type "2" ticket must be enabled. A
 * valid pick goes back to the hosting Activity as result code 10011 with the ticket id, type,
 * amount and minimum amount, and that Activity is finished.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetTicketListData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;

import common.DialogUtil;

import java.util.List;

public class TicketListAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	private Activity mContext;
	List<GetTicketListData> datas;
	/**
	 * Copied from the constructor's from argument; only the value 1 makes taps act.
	 */
	int sort = 0;
	/**
	 * Order total set through setAmount and compared with each coupon's minimum and face amount on
	 * a tap.
	 */
	float order_amount = 0;

	public TicketListAdapter(Activity context,
			List<GetTicketListData> datas, int from) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.sort = from;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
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
	public View getView(int position, View view, ViewGroup parent) {
		TicketViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_ticket_list_item,parent,false);
			holder = new TicketViewHolder();
			holder.amountText = (TextView) view.findViewById(R.id.ammount);
			holder.dayLeftText = (TextView) view.findViewById(R.id.dayleft);
			holder.keyText = (TextView) view.findViewById(R.id.key);
			holder.descText = (TextView) view.findViewById(R.id.text);
			holder.changeIcon = (ImageView) view.findViewById(R.id.iv_change);
			holder.logoImage = (ImageView) view.findViewById(R.id.iv_logo);
			holder.topLayout = (RelativeLayout) view.findViewById(R.id.rlt_top);
			holder.contentLayout = (LinearLayout) view.findViewById(R.id.llt_content);
			view.setTag(holder);
		} else {
			holder = (TicketViewHolder) view.getTag();
		}
		
		// Each card is 20/22 of the screen width and 1/3 of the width high, shifted right by 1/22
		// of the width to leave equal side gaps; a 1080 px screen gives width 981, height 360 and
		// x 49 after integer division.
		holder.contentLayout.setLayoutParams(getParams(holder.contentLayout));
		
		view.setLayoutParams(getParams(view));
		view.setX(AppUtils.getScreenWidth(mContext)/22);
		
		// Both type branches set the visibility of the change icon and of the amount text, so a
		// recycled card never keeps the other type's state.
		if (datas.get(position).getTicket_type().equals("1")) {//优惠券
			holder.changeIcon.setVisibility(View.GONE);
			holder.amountText.setVisibility(View.VISIBLE);
			holder.logoImage.setImageResource(R.drawable.coupon);
			setCoupon(view, holder, datas.get(position));
		} else if (datas.get(position).getTicket_type().equals("2")) {
			holder.changeIcon.setVisibility(View.VISIBLE);
			holder.amountText.setVisibility(View.INVISIBLE);
			holder.logoImage.setImageResource(R.drawable.coupon_sport);
			setTicket(view, holder, datas.get(position));
		}
		
		view.setOnClickListener(new TicketClickListener(position));
		
		return view;
	}
	
	private void setCoupon(View view,TicketViewHolder holder,GetTicketListData data){
		holder.topLayout.setVisibility(View.GONE);
		view.setBackgroundResource(R.drawable.shape_pink_normal);
		holder.dayLeftText.setText(data.getEnd_date()+"");
		holder.keyText.setText(data.getSn()+"");
		holder.descText.setText(data.getDescription());
		holder.amountText.setText(PriceFormatter.formatPrice(data.getAmount())+"");
	}
	
	private void setTicket(View view, TicketViewHolder holder, GetTicketListData data) {
		view.setBackgroundResource(R.drawable.shape_light_orange_normal);
		holder.dayLeftText.setText(data.getEnd_date()+"");
		holder.descText.setText(data.getDescription());
		holder.keyText.setText(data.getSn()+"");
		holder.amountText.setText( " ");
		// topLayout shows only when is_enable is "0" and hides when it is "1"; setCoupon always
		// hides it, so a card recycled across types is reset.
		if (data.getIs_enable().equals("0")) {
			holder.topLayout.setVisibility(View.VISIBLE);
		} else if (data.getIs_enable().equals("1")) {
			holder.topLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Edits and returns the view's existing LayoutParams, so the view must already have params;
	 * inflating with the parent supplies them for the card root.
	 */
	public ViewGroup.LayoutParams getParams(View contentView){
		ViewGroup.LayoutParams params = null;
		params = contentView.getLayoutParams();
		params.width=(AppUtils.getScreenWidth(mContext)*20/22);
		params.height=AppUtils.getScreenWidth(mContext)/3;
		return params;
	}

	private static class TicketViewHolder {
		public TextView amountText;
		public TextView dayLeftText;
		public TextView keyText;
		public TextView descText;
		public ImageView changeIcon;
		public ImageView logoImage;
		public RelativeLayout topLayout;
		public LinearLayout contentLayout;
	}
	
	class TicketClickListener implements View.OnClickListener {
		int position;

		TicketClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (sort == 1) {
				if (datas.get(position).getTicket_type().equals("1")) {
					int min = 0;
					try {
						// A missing or non-numeric minimum leaves min at 0, so any order total
						// passes this check.
						min = Integer.valueOf(datas.get(position).getMin_amount());
					} catch (Exception e) {
						
					}
					// Example: a minimum of "50" with order_amount 30 shows the minimum dialog;
					// order_amount 80 with an unexpired coupon of amount 20 returns the selection.
					if (order_amount < min) {
						EventTracker.trackEvent(mContext,"use_coupon","");
						String msg = "此代金券只适用于支付金额大于" + datas.get(position).getMin_amount() + "";
						DialogUtil.showDialog(mContext, msg, null);
					} else {
						long use_end_date = datas.get(position).getUse_end_date();
						// A coupon is usable only strictly before its use_end_date, as measured by
						// AppUtils.getCurrentTime.
						if (AppUtils.getCurrentTime(mContext) < use_end_date) {
							if (order_amount >= datas.get(position).getAmount()) {
								Intent data = new Intent();
								data.putExtra("couponId", datas.get(position).getId());
								data.putExtra("ticket_type", datas.get(position).getTicket_type());
								data.putExtra("amount", datas.get(position).getAmount());
								data.putExtra("coupon_limit_amount", datas.get(position).getMin_amount());
								// The result is set before finish so the calling Activity receives
								// it in onActivityResult.
								mContext.setResult(10011, data);
								mContext.finish();
								EventTracker.trackEvent(mContext,"use_coupon","");
							} else {
								EventTracker.trackEvent(mContext,"use_coupon","");
								String msg = "此代金券只适用于支付金额大于" + PriceFormatter.formatPrice(datas.get(position).getAmount()) + "";
								DialogUtil.showDialog(mContext, msg, null);
							}
						} else {
							EventTracker.trackEvent(mContext,"use_coupon","");
							DialogUtil.showDialog(mContext, "此优惠券已过期！", null);
						}
					}
				} else if (datas.get(position).getTicket_type().equals("2")) {
					// A ticket whose is_enable is "0" shows its disable_msg instead of being
					// selected.
					if (datas.get(position).getIs_enable().equals("0")) {
						DialogUtil.showDialog(mContext, datas.get(position).getDisable_msg(), null);
						EventTracker.trackEvent(mContext,"use_sport_stamps","");
					} else {
						EventTracker.trackEvent(mContext,"use_sport_stamps","");
						Intent data = new Intent();
						data.putExtra("couponId", datas.get(position).getId());
						data.putExtra("ticket_type", datas.get(position).getTicket_type());
						data.putExtra("amount", datas.get(position).getAmount());
						data.putExtra("coupon_limit_amount", datas.get(position).getMin_amount());
						mContext.setResult(10011, data);
						mContext.finish();
					}
				}
			}
		}
		
	}
	
	public void setAmount(float amount) {
		order_amount = amount;
	}
}
