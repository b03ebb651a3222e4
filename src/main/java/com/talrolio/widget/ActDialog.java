/*
 * Shows a list of activities as a full-width sheet at the bottom of the screen and reports the row
 * the user picks. UpdateData refills the shared list that the adapter draws from. A tap on a row
 * with status 1 marks only that row as selected, passes it to the ItemSelectListener and closes
 * the dialog; any other status only shows a toast.
 */
package com.talrolio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import common.ScreenUtil;
import common.ToastUtil;

import com.talrolio.R;
import com.talrolio.adapter.ActivitiesListAdapter;
import com.talrolio.data.ActivityBean;

import java.util.ArrayList;
import java.util.List;

public class ActDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Context mContext;
	ActivitiesListAdapter adapter;
	private View rootView;
	ListView activity_list;
	/**
	 * The adapter gets this list once, in init. UpdateData only clears and refills it and never
	 * replaces it, so the adapter keeps reading the same object.
	 */
	List<ActivityBean> list = new ArrayList<ActivityBean>();
	ItemSelectListener mOnItemListener;

	public interface ItemSelectListener {
		public void onItemSelected(ActivityBean activity);
	}

	public ActDialog(Context context) {
		super(context);
		this.mContext = context;
		init(context);
	}

	private void init(Context context) {
		// 设置对话框的主题样式
		getContext().setTheme(R.style.myDialogIsScale);
		// 设置对话框是可取消的
		this.setCanceledOnTouchOutside(true);
		// BOTTOM gravity with zero offsets, plus MATCH_PARENT width and WRAP_CONTENT height, pins
		// the dialog to the bottom edge at full width.
		Window window = ActDialog.super.getWindow();
		// 去掉dialog默认的padding
		window.getDecorView().setPadding(0, 0, 0, 0);
		// 设置dialog的位置和大小
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		int[] sa = ScreenUtil.getScreenSize(context);
		lp.gravity = Gravity.BOTTOM;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.dialog_activity_list, null);
		activity_list = (ListView) rootView.findViewById(R.id.activity_list);
		adapter = new ActivitiesListAdapter(context, list, 1);
		activity_list.setAdapter(adapter);
		activity_list.setOnItemClickListener(this);
		this.setContentView(rootView);
	}

	public void UpdateData(List<ActivityBean> list) {
		this.list.clear();
		this.list.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Only status 1 can be picked. The loop clears every row first so that exactly one row is
		// selected before the listener receives it.
		if (list.get(position).getStatus() == 1) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
			list.get(position).setSelected(true);
			adapter.notifyDataSetChanged();
			if (mOnItemListener != null) {
				mOnItemListener.onItemSelected(list.get(position));
			}
			dismiss();
		} else {
			ToastUtil.show(mContext, "您不能参加此活动");
		}
	}

	public void setOnItemListener(ItemSelectListener listener) {
		this.mOnItemListener = listener;
	}
}
