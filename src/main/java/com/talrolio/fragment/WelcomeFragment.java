/*
 * Shows one full-screen welcome page. onCreateView decodes the raw resource whose id the
 * constructor stored in the arguments Bundle, draws it stretched to fill the view, and attaches
 * the click listener when one was given.
 */
package com.talrolio.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页的一屏：显示一张raw图片，可带点击事件
 */
public class WelcomeFragment extends Fragment {
	private View.OnClickListener clickListener;

	public WelcomeFragment() {
	}

	public WelcomeFragment(int rawRes) {
		this(rawRes, null);
	}

	public WelcomeFragment(int rawRes, View.OnClickListener clickListener) {
		Bundle args = new Bundle();
		// Read back in onCreateView through getArguments().
		args.putInt("rawRes", rawRes);
		setArguments(args);
		this.clickListener = clickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		// FIT_XY stretches the image to the view's size in both directions without keeping its
		// aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(getArguments().getInt("rawRes"))));
		if (clickListener != null) {
			imageView.setOnClickListener(clickListener);
		}
		return imageView;
	}
}
