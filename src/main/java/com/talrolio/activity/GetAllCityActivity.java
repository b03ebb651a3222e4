/*
 * Shows a sectioned list of cities fetched by a background task and hands the picked city back to
 * the calling screen. loadDate starts a CityListTask, which stores the API response in the static
 * mGetCityListResponse. The listener then copies that response's data into the static proData and
 * builds the adapter through initializeAdapter. The refresh button reruns the same load. Tapping a
 * row that is not a section header finishes the activity with that city's name and id as result
 * extras.
 */
package com.talrolio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCityListData;
import com.talrolio.data.GetCityListResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AnimationHelper;
import com.talrolio.widget.pinnedSectionListView.PinnedSectionFastScrollAdapter;
import com.talrolio.widget.pinnedSectionListView.PinnedSectionListView;
import com.talrolio.widget.pinnedSectionListView.PinnedSectionSimpleAdapter;
import com.talrolio.widget.pinnedSectionListView.RegionListItem;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市列表
 * 
 */
public class GetAllCityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {     
	
	int what;
	Titlebar titlebar;
	PinnedSectionListView listview;
	/**
	 * Static, so the last response outlives this activity instance; the task writes it, and the
	 * listener and the simple adapter read it.
	 */
	static GetCityListResponse mGetCityListResponse; 
 
	LoadingView pb_loading;
	RelativeLayout reflash_layout, nodata_layout; 
 
	/**
	 * Cached size of proData, updated together with it on each successful load and passed to the
	 * simple adapter.
	 */
	static int pro_size = 0;
	static List<GetCityListData> proData = new ArrayList<GetCityListData>();

	Animation animation;
	ImageView reflash_btn;

	/**
	 * Set only from a restored state bundle, so on a first launch it stays false and the simple
	 * adapter is used.
	 */
	private boolean isFastScroll;

	@Override
	protected int setLayout() {
		return R.layout.activity_get_all_city;
	}

	@Override
	protected void findView() {
		// Defaults to 14 when the caller sends no "what" extra.
		what = getIntent().getIntExtra("what", 14);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		 
		listview = (PinnedSectionListView) getViewById(R.id.list);
		
		pb_loading = (LoadingView) getViewById(R.id.pb_loading);
		reflash_layout = (RelativeLayout) getViewById(R.id.reflash_layout);

		nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
		 
		reflash_btn = (ImageView) getViewById(R.id.reflash_btn);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			isFastScroll = savedInstanceState.getBoolean("isFastScroll");
		}

		loadDate();

		reflash_btn.setOnClickListener(this);
		 
		listview.setOnItemClickListener(this); 

		titlebar.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
 

	/**
	 * 获取所有城市
	 */
	private void loadDate() {
		CityListTask task = new CityListTask();
		task.setListener(listener);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reflash_btn:
			// The refresh animation is created on the first tap and reused on later ones.
			if (animation == null) {
				animation = AnimationHelper.getRefreshAnimation();
			}
			reflash_btn.startAnimation(animation);
			loadDate();
			break;

		 
		}
	} 

 

	private TaskListener listener = new TaskListener() {
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// CityListTask always returns OK, so a failed load shows up here only as a null
			// response or one without a hot-city list; that case hides the spinner and shows the
			// no-data layout.
			if (result == TaskResult.OK) {
				if (mGetCityListResponse != null
						&& mGetCityListResponse.getCityHot() != null) {

					// Clearing first stops repeated refreshes from appending duplicates to the
					// shared static list.
					proData.clear();
					proData.addAll(mGetCityListResponse.getData());
					pro_size = proData.size();

					initializeAdapter();
					listview.setVisibility(View.VISIBLE);
					pb_loading.setVisibility(View.GONE);
					reflash_layout.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.GONE);

				} else {
					pb_loading.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
				}
			} 
		}
	};

	 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		
		RegionListItem  categorys = (RegionListItem) listview.getAdapter().getItem(position); 
 
		// type 1 marks a section header row
		if (categorys != null && categorys.type != 1) {
 				
			String name = categorys.name;
			String poiid = categorys.id;
			
			Bundle bundle = new Bundle();

			bundle.putString("city_name", name);
			bundle.putString("city_id", poiid);

			Intent i = new Intent();
			i.putExtras(bundle);
			// The caller receives result code 10011 with the city_name and city_id extras.
			setResult(10011, i);
			finish();
			
			
		}

			  

	}

	/**
	 * 获取数据
	 * 
	 */
	class CityListTask extends BaseTask {
		private CityListTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// The response is handed over only through the static field, which the listener reads
			// once the task has finished.
			mGetCityListResponse = new MyssxfApi(GetAllCityActivity.this)
					.getCityList();
			return TaskResult.OK;
		}
	}

	@SuppressLint("NewApi")
	final void initializeAdapter() {

		listview.setFastScrollEnabled(isFastScroll);
		if (isFastScroll) {
			// setFastScrollAlwaysVisible exists only from Honeycomb (API 11), hence the version
			// check and the NewApi lint suppression.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listview.setFastScrollAlwaysVisible(true);
			}
			// The fast-scroll adapter is built without the loaded data, unlike the simple adapter,
			// which gets proData, its size and the full response.
			listview.setAdapter(new PinnedSectionFastScrollAdapter(this,
					R.layout.adapter_all_city_item, R.id.text));
		} else {
			listview.setAdapter(new PinnedSectionSimpleAdapter(this,
					R.layout.adapter_all_city_item, R.id.text,pro_size,proData,mGetCityListResponse));
		}
	}
 

}
