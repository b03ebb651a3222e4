/*
 * A bottom popup reminds the user how many days of membership remain and offers renewal through
 * its icon and text. It inflates popwindow_remind, fills in the day count and attaches the
 * same-file click listener classes to both views.
 */
package com.talrolio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.MonthSportsAssistantActivity;

public class SelectPicPopupWindow extends PopupWindow {

	MonthSportsAssistantActivity mcontext;

	private View mMenuView;
	private ImageButton image;
	private TextView textView;

	public SelectPicPopupWindow(Activity context, final int days) {
		super(context);
		// The cast requires the caller to be a MonthSportsAssistantActivity; any other Activity
		// throws ClassCastException here.
		this.mcontext = (MonthSportsAssistantActivity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_remind, null);
		image = (ImageButton) mMenuView.findViewById(R.id.pop_ib);
		textView = (TextView) mMenuView.findViewById(R.id.pop_tv);
		textView.setText("     亲您的会员还有"+days+"天到期了\n想继续愉快的玩耍？点击续费吧~");
		image.setOnClickListener(new ImageClickListener(this));
		textView.setOnClickListener(new TextClickListener(this));

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimBottom);
		
		// A background drawable is set so the window has a visible tint behind its content.
		this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_10)));
	}

}
