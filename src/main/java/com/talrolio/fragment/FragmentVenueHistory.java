/*
 * Shows the user's venue browsing history in a list. It starts from the list passed in under
 * "venue_history_list" and reloads it from AppUtils.getBusinessHistory each time the fragment
 * becomes visible. initView finds the list view, and initData binds the adapter, footer and click
 * listener, so it depends on initView having run first. setUserVisibleHint later rewrites that
 * same list in place. The footer shows only while the list is empty, and tapping a row opens
 * BusinessDetailActivity for that entry.
 */
package com.talrolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import widget.ListViewHelper;

import com.talrolio.R;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.adapter.VenueHistoryAdapter;
import com.talrolio.data.BusinessBean;
import com.talrolio.util.AppUtils;

import java.util.ArrayList;

public class FragmentVenueHistory extends BaseFragment implements AdapterView.OnItemClickListener{
	private ListView mVenueHistoryListView = null;
	private ArrayList<BusinessBean> mVenueHistoryList = null;
	private VenueHistoryAdapter mAdapter = null;
	private View mFootView = null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The null checks skip the reload when visibility is reported before initData has built
		// the adapter. They also skip it whenever the arguments held no list, since there is then
		// no list object to refill.
		if(isVisibleToUser && mAdapter != null && mVenueHistoryList != null){
			// Clearing and refilling the list object the adapter already holds, rather than
			// assigning a new one, is what lets notifyDataSetChanged display the reloaded history.
			mVenueHistoryList.clear();
			mVenueHistoryList.addAll(AppUtils.getBusinessHistory(getActivity()));
			mAdapter.notifyDataSetChanged();
			setViewVisibility(mFootView, mVenueHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
			
			saveListViewHeight(mVenueHistoryListView);
		}
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		
		mFootView = getViewById(R.id.foot_layout);
		mVenueHistoryList = getArguments().getParcelableArrayList("venue_history_list");
		
		mAdapter = new VenueHistoryAdapter(getActivity(), mVenueHistoryList);
		mVenueHistoryListView.setAdapter(mAdapter);
		ListViewHelper.setup(mVenueHistoryListView);
		mVenueHistoryListView.setOnItemClickListener(this);
		
		// Footer visibility is set here from the initial list, and again after each reload in
		// setUserVisibleHint.
		if(mVenueHistoryList != null && !mVenueHistoryList.isEmpty()){
			setViewVisibility(mFootView, View.GONE);
		}else{
			setViewVisibility(mFootView, View.VISIBLE);
		}
		
		saveListViewHeight(mVenueHistoryListView);
	}

	@Override
	protected void initView() {
		mVenueHistoryListView = (ListView) getViewById(R.id.listview_venue_history);
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_venue_history;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				BusinessDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(
				"category_id",
				mVenueHistoryList.get(position).getCategory_id());
		bundle.putString(
				"business_id",
				mVenueHistoryList.get(position).getBusiness_id());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
}
