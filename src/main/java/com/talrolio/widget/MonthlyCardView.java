/*
 * Draws a monthly card showing the holder's name, portrait and expiry, with an upload panel, a QR
 * code and overlays for buying or refreshing. initView inflates the layout, sizes the card and
 * avatars from the screen width, and wires each clickable part to the optional CardViewListener.
 * setType then chooses which overlay and labels appear for a card state. setFieldViewState and
 * setNoticeViewState store states that later clicks hand back to the listener, together with an
 * item index: 1 for the upload panel, 4 for the name and 5 for the QR code.
 */
package com.talrolio.widget;

import common.DateUtil;
import common.ImageOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MonthlyCardView extends RelativeLayout {
	RelativeLayout rootLayout = null;
	/**
	 * Set last in initView. setType checks it so that it never touches views before they have been
	 * found.
	 */
	boolean isInit = false;
	Context mContext;
	CircleImageView iv_upload, iv_title;
	ImageView qr_code;
	RelativeLayout rlt_back, rlt_top,rlt_upload;
	TextView tv_buy,tv_reflash,tv_outdate,tv_freezing,tv_name,tv_time;
	CardViewListener mOnCardViewListener;
	/**
	 * Both states start at 0 and are only read by the click handlers.
	 */
	int fieldState, noticeState;

	public MonthlyCardView(Context context) {
		super(context);
		initView(context, null);
	}

	public MonthlyCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_monthly_crad, this);
		ImageView iv_flag = (ImageView) findViewById(R.id.iv_flag);
		iv_title = (CircleImageView) findViewById(R.id.iv_title);
		iv_upload = (CircleImageView) findViewById(R.id.iv_upload);
		qr_code = (ImageView) findViewById(R.id.qr_code);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		rlt_back = (RelativeLayout) findViewById(R.id.rlt_back);
		rlt_top = (RelativeLayout) findViewById(R.id.rlt_top);
		rlt_upload = (RelativeLayout) findViewById(R.id.rlt_upload);

		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_reflash = (TextView) findViewById(R.id.tv_reflash);
		tv_outdate = (TextView) findViewById(R.id.tv_outdate);
		tv_freezing = (TextView) findViewById(R.id.tv_freezing);
		
		// The upload panel fires the plain upload callback and then an indexed item callback
		// (index 1) that carries fieldState.
		rlt_upload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnCardViewListener != null){
					mOnCardViewListener.onUploadClick();
					mOnCardViewListener.onItemOnClick(iv_upload, 1, fieldState);
				}
			}
		});
		rlt_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCardViewListener != null) {
					mOnCardViewListener.onUploadClick();
				}
			}
		});
		qr_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCardViewListener != null) {
					mOnCardViewListener.onQrCodeClick();
					// The QR code reports noticeState unless it is still 0, in which case it falls
					// back to fieldState. For example, noticeState 0 with fieldState 2 reports 2,
					// and noticeState 3 reports 3.
					mOnCardViewListener.onItemOnClick(qr_code, 5, noticeState == 0 ? fieldState : noticeState);
				}
			}
		});

		tv_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCardViewListener != null) {
					mOnCardViewListener.onBuyClick();
				}
			}
		});
		
		// Refresh first reports the click and then asks the listener to reload the card, in that
		// order.
		tv_reflash.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnCardViewListener != null) {
					mOnCardViewListener.onReflashClick();
					mOnCardViewListener.loadCard();
				}		
			}
		});
		// A tap on the name reports the portrait view with index 4, not the text view itself.
		tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnCardViewListener != null) {
					mOnCardViewListener.onItemOnClick(iv_title, 4, fieldState);
				}
			}
		});
		// The card is 596/640 of the screen width with a 596:332 aspect, using integer division at
		// each step. On a 1080-pixel screen that gives a width of 1005 and a height of
		// 1005*332/596 = 559.
		ViewGroup.LayoutParams params = rlt_back.getLayoutParams();
		params.width = 596 * AppUtils.getScreenWidth(context) / 640;
		params.height = 596 * AppUtils.getScreenWidth(context) / 640 * 332
				/ 596;
		
		rlt_back.setLayoutParams(params);
		
		// The top overlay gets the same size, so it covers the card background exactly.
		ViewGroup.LayoutParams params4 = rlt_top.getLayoutParams();
		params4.width = 596 * AppUtils.getScreenWidth(context) / 640;
		params4.height = 596 * AppUtils.getScreenWidth(context) / 640 * 332
				/ 596;
		
		rlt_top.setLayoutParams(params4);

		// Both avatars are square at 23/80 of the screen width, which is 310 pixels on a
		// 1080-pixel screen.
		ViewGroup.LayoutParams params1 = iv_title.getLayoutParams();
		params1.width = AppUtils.getScreenWidth(context) * 23 / 80;
		params1.height = AppUtils.getScreenWidth(context) * 23 / 80;
		iv_title.setLayoutParams(params1);

		ViewGroup.LayoutParams params2 = iv_upload.getLayoutParams();
		params2.width = AppUtils.getScreenWidth(context) * 23 / 80;
		params2.height = AppUtils.getScreenWidth(context) * 23 / 80;
		iv_upload.setLayoutParams(params2);

		// The flag is as tall as the portrait, and its width is 73/58 of the screen width.
		ViewGroup.LayoutParams params3 = iv_flag.getLayoutParams();
		params3.width = AppUtils.getScreenWidth(context) * 73 / 58;
		params3.height = params1.width;
		iv_flag.setLayoutParams(params3);

		isInit = true;
	}

	public void setCardViewListener(CardViewListener listener) {
		mOnCardViewListener = listener;
	}

	public void setName(String name) {
		if (tv_name != null) {
			tv_name.setText(name);
		}
	}

	public void setTime(String time) {
		if (tv_time != null) {
			tv_time.setText(time);
		}

	}

	public void setPortrait(String url) {
		if (iv_title != null) {
			ImageLoader
					.getInstance()
					.displayImage(
							url,
							iv_title,
							ImageOptions
									.getOptions(R.drawable.monthly_avater));
		}
	}

	/** State of the fields (2: editable), which the upload panel and the name report with their clicks. */
	public void setFieldViewState(int state) {
		fieldState = state;
		// The upload panel shows only for state 2. setType and setUploading also change this
		// visibility, so whichever call runs last decides it.
		rlt_upload.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}

	/** State of the sign-in notice, which the QR code reports with its click once set. */
	public void setNoticeViewState(int state) {
		noticeState = state;
	}

	/** The uploaded photo shown in the upload panel. */
	public void setBackgroundUrl(String url) {
		ImageLoader.getInstance().displayImage(url, iv_upload, ImageOptions.getOptions(R.drawable.monthly_avater));
	}

	/** While an uploaded photo is being checked the upload panel is hidden; otherwise it is offered. */
	public void setUploading(boolean uploading) {
		rlt_upload.setVisibility(uploading ? View.GONE : View.VISIBLE);
	}

	public void setPortrait(Bitmap bitmap) {
		if (iv_title != null) {
			iv_title.setImageBitmap(bitmap);
		}
	}

	public void setPortrait(int resId) {
		if (iv_title != null) {
			iv_title.setImageResource(resId);
		}
	}

	/**
	 * 设置月票的状态
	 */
	public void setType(int type, String name, long expiredDate) {
		// Type 0 shows the buy overlay, and type 1 is a valid card with its expiry and no upload
		// panel. Type 2 is the same with the upload panel shown, 3 shows the freezing label, 4
		// shows expired with buy, and 5 shows refresh. Any other type changes nothing.
		if (isInit) {
			switch (type) {
			case 0:
				rlt_top.setVisibility(View.VISIBLE);
				
					tv_outdate.setVisibility(View.GONE);
					tv_freezing.setVisibility(View.GONE);
					tv_buy.setVisibility(View.VISIBLE);
					tv_reflash.setVisibility(View.GONE);
					rlt_upload.setVisibility(View.GONE);
				tv_name.setText(name);
				tv_time.setText("");
				break;
			// Cases 1 and 2 hide only the overlay container, so its four labels keep whatever
			// visibility they had before.
			case 1:
				rlt_top.setVisibility(View.GONE);
				rlt_upload.setVisibility(View.GONE);
				tv_name.setText(name);
				// The expiry is formatted as year/month/day after a fixed label prefix.
				String oldDate = "有效期至: " + DateUtil.formatDate(expiredDate,
						"yyyy/MM/dd");
				tv_time.setText(oldDate);
				break;
			case 2:
				rlt_top.setVisibility(View.GONE);
				rlt_upload.setVisibility(View.VISIBLE);
				tv_name.setText(name);
				String dateUpload = "有效期至: " + DateUtil.formatDate(expiredDate,
						"yyyy/MM/dd");
				tv_time.setText(dateUpload);
				break;
			case 3:
				rlt_top.setVisibility(View.VISIBLE);
				rlt_upload.setVisibility(View.GONE);
				
					tv_outdate.setVisibility(View.GONE);
					tv_freezing.setVisibility(View.VISIBLE);
					tv_reflash.setVisibility(View.GONE);
					tv_buy.setVisibility(View.GONE);
				tv_name.setText(name);
				tv_time.setText("");
				break;
			case 4:
				rlt_top.setVisibility(View.VISIBLE);
				rlt_upload.setVisibility(View.GONE);
				
					tv_outdate.setVisibility(View.VISIBLE);
					tv_freezing.setVisibility(View.GONE);
					tv_reflash.setVisibility(View.GONE);
					tv_buy.setVisibility(View.VISIBLE);
				tv_name.setText(name);
				tv_time.setText("");
				break;
			case 5:
				rlt_top.setVisibility(View.VISIBLE);
				rlt_upload.setVisibility(View.GONE);
				
					tv_reflash.setVisibility(View.VISIBLE);
					tv_outdate.setVisibility(View.GONE);
					tv_freezing.setVisibility(View.GONE);
					tv_buy.setVisibility(View.GONE);
				tv_name.setText(name);
				tv_time.setText("");
				break;
			default:
				break;
			}
		}
	}

	/** Screens implement the callbacks they use; the card setup screen takes each item with its state. */
	public interface CardViewListener {
		/**
		 * Every callback has an empty default body, so a listener overrides only what it needs.
		 * The view null-checks only the listener itself.
		 */
		default void onUploadClick() {
		}

		default void onQrCodeClick() {
		}

		default void onBuyClick() {
		}

		default void onReflashClick() {
		}

		default void loadCard() {
		}

		default void onItemOnClick(ImageView imageView, int index, int state) {
		}
	}

}
