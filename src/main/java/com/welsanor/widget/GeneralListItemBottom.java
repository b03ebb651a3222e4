/*
 * A variant of the settings row that uses its own layout, adds a third text tv_listitem_hide and
 * can set a background from an attribute. Only the two-argument constructor inflates the layout
 * and assigns the public fields. The other fills come from the same widget_listitem_atts
 * attributes.
 */
package com.welsanor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanor.R;

public class GeneralListItemBottom extends LinearLayout {
	public RelativeLayout widget_listitem_main2;
	public ImageView iv_listitem_iv;
	public TextView tv_listitem_tv, tv_listitem_tv2, tv_listitem_hide;
	public ImageView iv_circle;
	public ImageView iv_listitem_direction;

	public GeneralListItemBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context, attrs);
	}

	public GeneralListItemBottom(Context context) {
		super(context);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.general_listitem_bottom, this);
		
		widget_listitem_main2 = (RelativeLayout) findViewById(R.id.widget_listitem_main2);

		iv_listitem_iv = (ImageView) findViewById(R.id.iv_listitem_iv);
		tv_listitem_tv = (TextView) findViewById(R.id.tv_listitem_tv);
		tv_listitem_tv2 = (TextView) findViewById(R.id.tv_listitem_tv2);
		tv_listitem_hide = (TextView) findViewById(R.id.tv_listitem_hide);
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_listitem_direction = (ImageView) findViewById(R.id.iv_listitem_direction);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.widget_listitem_atts);
		
		// The back attribute is read as an integer resource id; the default 0 means no background
		// is set, and any other value is applied as a background resource.
		int back_id = typedArray
				.getInteger(R.styleable.widget_listitem_atts_back, 0);
		if (back_id != 0) {
			setBackgroundResource(back_id);
		}
		
		iv_listitem_iv
				.setImageDrawable(typedArray
						.getDrawable(R.styleable.widget_listitem_atts_img_nomal));

		tv_listitem_tv.setText(typedArray
				.getString(R.styleable.widget_listitem_atts_text));
		tv_listitem_tv.setTextColor(typedArray.getColor(
				R.styleable.widget_listitem_atts_text_color, context.getResources()
						.getColor(R.color.color_63)));

		tv_listitem_tv2.setText(typedArray
				.getString(R.styleable.widget_listitem_atts_text2));
		
		// Fills the third text from the hide attribute, which shows empty when the attribute is
		// absent.
		tv_listitem_hide.setText(typedArray.getString(R.styleable.widget_listitem_atts_hide));
		
		// The icon stays visible unless img_have is set to false.
		boolean iv_have = typedArray
				.getBoolean(R.styleable.widget_listitem_atts_img_have, true);
		if (iv_have) {
			iv_listitem_iv.setVisibility(View.VISIBLE);
		} else {
			iv_listitem_iv.setVisibility(View.GONE);
		}
		// Recycled only after the last read, because the TypedArray cannot be read after recycle.
		typedArray.recycle();

	}
	
	/**
	 * Toggles only the circle indicator; it needs the fields that the two-argument constructor
	 * assigns.
	 */
	public void setVisiblity(boolean isVisible){
		if (isVisible) {
			iv_circle.setVisibility(View.VISIBLE);
		}else {
			iv_circle.setVisibility(View.GONE);
		}
	}

}
