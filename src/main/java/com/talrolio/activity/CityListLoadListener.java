/*
 * Handles the end of the city-list load by reading and writing CitySelectActivity's fields
 * directly, so the task must have filled mCityListResultBean before this runs.
 */
package com.talrolio.activity;

import android.view.View;

import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;

/**
 * 城市列表加载完成：保存并填充列表，标出当前城市；失败时显示刷新布局
 */
class CityListLoadListener implements TaskListener {
	private final CitySelectActivity activity;

	CityListLoadListener(CitySelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPostExecute(BaseTask task, TaskResult result) {
		activity.pb_load.setVisibility(View.GONE);
		activity.reflash_btn.clearAnimation();
		// A missing result and a null city list both count as failure, and the list already shown
		// is left as it was.
		if (activity.mCityListResultBean == null || activity.mCityListResultBean.getCities() == null) {
			activity.reflash_layout.setVisibility(View.VISIBLE);
			return;
		}
		activity.reflash_layout.setVisibility(View.GONE);
		AppUtils.saveCityList(activity, activity.mCityListResultBean);
		activity.list.clear();
		activity.list.addAll(activity.mCityListResultBean.getCities());
		// Only cities whose name equals the current bean's name are marked; with no current bean
		// every city is unmarked.
		for (int i = 0; i < activity.list.size(); i++) {
			activity.list.get(i).setSelect(activity.bean != null
					&& activity.bean.getCity_name().equals(activity.list.get(i).getCity_name()));
		}
		// A new adapter is built on every successful load rather than refreshing the old one.
		activity.adapter = activity.new CityListAdapter(activity, activity.list);
		activity.lv_citylist.setAdapter(activity.adapter);
	}
}
