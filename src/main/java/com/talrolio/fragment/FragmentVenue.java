/*
 * Shows the list of venues passed in through the fragment arguments under "venue_list". initView
 * looks up the list view, and initData then binds the adapter, the footer and the click listener
 * to it, so initData relies on initView having run first. The footer is visible only when the list
 * is null or empty. Tapping a row opens BusinessDetailActivity for that venue.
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
import com.talrolio.adapter.VenueAdapter;
import com.talrolio.data.GetIndexDataVenueList;

import java.util.ArrayList;

public class FragmentVenue extends BaseFragment implements AdapterView.OnItemClickListener{
	
	private ListView mVenueListView = null;
	private ArrayList<GetIndexDataVenueList> mVenueList = null;
	private VenueAdapter mAdapter = null;
	private View mFootView = null;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			saveListViewHeight(mVenueListView);
		}
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		mFootView = getViewById(R.id.foot_layout);
		
		// getParcelableArrayList returns null when the arguments hold no such list; the adapter
		// then receives null, and the footer check below treats the list as empty.
		mVenueList = getArguments().getParcelableArrayList("venue_list");
		mAdapter = new VenueAdapter(getActivity(), mVenueList);
		mVenueListView.setAdapter(mAdapter);
		mVenueListView.setFocusable(false);
		ListViewHelper.setup(mVenueListView);
		mVenueListView.setOnItemClickListener(this);
		
		if(mVenueList != null && !mVenueList.isEmpty()){
			setViewVisibility(mFootView, View.GONE);
		}else{
			setViewVisibility(mFootView, View.VISIBLE);
		}
		
		saveListViewHeight(mVenueListView);
	}

	@Override
	protected void initView() {
		mVenueListView = (ListView) getViewById(R.id.listview_venue);
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_venue;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes straight into mVenueList, the same list the adapter shows, and
		// that venue's category and business ids go to the detail screen as string extras.
		Intent intent = new Intent(getActivity(),
				BusinessDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(
				"category_id",
				mVenueList.get(position).getCategory_id());
		bundle.putString(
				"business_id",
				mVenueList.get(position).getBusiness_id());
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
}
