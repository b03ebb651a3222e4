/*
 * A title bar that inflates a shared layout into itself, then exposes a left text, a centre title,
 * a right text and small tip badges through public fields and setters. Both constructors run
 * initView first, which fills the fields; every setter relies on that. The attribute constructor
 * then applies XML styling: texts, right-tip visibility, background, colours and icons. The
 * context-only constructor leaves the layout's own defaults in place.
 */
package com.welsanor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanor.R;

public class Titlebar extends LinearLayout {
	/**
	 * Public so callers can reach the inner views directly; all of them are null until initView
	 * has run in a constructor.
	 */
	public TextView tv_main_title_left,tv_main_title_txt,tv_main_title_right,tv_main_title_right_tip,tv_main_title_left_tip;
	public ImageView iv_main_title_right_tip;
	public LinearLayout lay_main_title;

	/**
	 * Without attributes only the inflated layout is used; the background, colours and icons from
	 * init(Context, AttributeSet) are not applied.
	 */
	public Titlebar(Context context) {
		super(context);
		init(context);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setTitle(String text){
		tv_main_title_txt.setText(text);
	}
	public void setLeftText(String text){
		tv_main_title_left.setText(text);
	}
	public void setLeftClickListener(OnClickListener l){
		tv_main_title_left.setOnClickListener(l);
	}
	public void setRightText(String text){
		tv_main_title_right.setText(text);
	}
	public void setRightColor(int color){ tv_main_title_right.setTextColor(color);}
	public void setRightIcon(int img){
		tv_main_title_right.setCompoundDrawablesWithIntrinsicBounds(0,0,img,0);
	}
	public void setRightClickListener(OnClickListener l){
		tv_main_title_right.setOnClickListener(l);
	}
	/**
	 * Toggles only the text tip and always hides the image dot, so the two right-side indicators
	 * never show together; false hides both.
	 */
	public void setRightTip(Boolean bo){
		if (bo) {
			tv_main_title_right_tip.setVisibility(View.VISIBLE);
		}else {
			tv_main_title_right_tip.setVisibility(View.GONE);
		}
		iv_main_title_right_tip.setVisibility(View.GONE);
	}
	/**
	 * Shows the count as text, e.g. 3 becomes "3"; zero and negative counts are shown as they are,
	 * not hidden.
	 */
	public void setRightTip(int count){
		tv_main_title_right_tip.setVisibility(View.VISIBLE);
		iv_main_title_right_tip.setVisibility(View.GONE);
		tv_main_title_right_tip.setText(count+"");
	}
    //显示小红点
	public void setRightTipVisibility(Boolean bo){
		if (bo) {
			iv_main_title_right_tip.setVisibility(View.VISIBLE);
		}else {
			iv_main_title_right_tip.setVisibility(View.GONE);
		}
		tv_main_title_right_tip.setVisibility(View.GONE);
	}
	/**
	 * A disabled TextView still holds its click listener but does not deliver clicks to it.
	 */
	public void setRightTextEnable(boolean enable){
		tv_main_title_right.setEnabled(enable);
	}
	public void setLeftTextEnable(boolean enable){
		tv_main_title_left.setEnabled(enable);
	}
	/**
	 * Zero hides the left tip; any other value, including a negative one, is shown, e.g. 5 shows
	 * "5".
	 */
	public void setLeftTip(int i){
		if (i==0){
			tv_main_title_left_tip.setVisibility(View.GONE);
		}else {
			tv_main_title_left_tip.setVisibility(VISIBLE);
			tv_main_title_left_tip.setText(String.valueOf(i));
		}

	}

	// 初始化View
	private void initView(Context context) {
		// With this as the root, the layout's children are attached to this LinearLayout and view
		// is this view, so the lookups below search those children.
		View view = LayoutInflater.from(context).inflate(R.layout.title,
				this);
		lay_main_title = (LinearLayout) view.findViewById(R.id.lay_main_title);
		tv_main_title_left = (TextView) view
				.findViewById(R.id.tv_main_title_left);
		tv_main_title_txt = (TextView) view
				.findViewById(R.id.tv_main_title_txt);
		tv_main_title_right = (TextView) view
				.findViewById(R.id.tv_main_title_right);
		tv_main_title_right_tip = (TextView) view.findViewById(R.id.tv_main_title_right_tip);
		tv_main_title_left_tip = (TextView) view.findViewById(R.id.tv_main_title_left_tip);
		iv_main_title_right_tip = (ImageView) view.findViewById(R.id.iv_main_title_right_tip);
	}

	private void init(Context context) {
		initView(context);
	}

	private void init(Context context, AttributeSet attrs) {
		// 关联View
		initView(context);

		// The TypedArray must be recycled once all values are read, which is done at the end of
		// this method.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.widget_title_atts);
		// An attribute missing from the XML yields null here, and that is passed straight to
		// setText.
		String dto = array
				.getString(R.styleable.widget_title_atts_left_text);
		tv_main_title_left.setText(dto);
		dto = array.getString(R.styleable.widget_title_atts_main_text);
		tv_main_title_txt.setText(dto);
		dto = array.getString(R.styleable.widget_title_atts_right_text);
		tv_main_title_right.setText(dto);
		dto = array.getString(R.styleable.widget_title_atts_left_tip_text);
		tv_main_title_left_tip.setText(dto);

		// The right text tip is hidden unless right_tip_show is true.
		Boolean tip = array.getBoolean(R.styleable.widget_title_atts_right_tip_show, false);
		if(tip){
			tv_main_title_right_tip.setVisibility(View.VISIBLE);
		}else{
			tv_main_title_right_tip.setVisibility(View.GONE);
		}
		// 背景
		int bg = array.getColor(R.styleable.widget_title_atts_title_bg, 0);
		// A colour of 0 counts as unset, so a fully transparent background can't be chosen here;
		// the default drawable is used instead.
		if (bg != 0) {
			lay_main_title.setBackgroundColor(bg);
		} else {
			lay_main_title.setBackgroundResource(R.drawable.title_backgournd);
		}
		// 左侧颜色
		int colorl = array
				.getColor(R.styleable.widget_title_atts_left_color, 0);
		// As with the background, 0 leaves the layout's own text colour untouched.
		if (colorl != 0) {
			tv_main_title_left.setTextColor(colorl);
		}
		// 左侧ICONN
		int iconl = array.getResourceId(R.styleable.widget_title_atts_left_img,0);
		// A resource id of 0 means no icon, so the left drawable is only set when one is given.
		if (iconl != 0) {
			tv_main_title_left.setCompoundDrawablesWithIntrinsicBounds(iconl,0,0,0);
		}
		// 右侧颜色
		int colorr = array.getColor(R.styleable.widget_title_atts_right_color, 0);
		if (colorr != 0) {
			tv_main_title_right.setTextColor(colorr);
		}
		// 右侧ICONN
		int iconr = array.getResourceId(R.styleable.widget_title_atts_right_img,0);
		if (iconr != 0) {
			// The icon goes in the right-hand compound drawable slot, after the text.
			tv_main_title_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconr, 0);
		}

		array.recycle();
	}

}
