/*
 * Turns a province list and a city-list response into one flat list of RegionListItem rows for a
 * pinned-section list view: each province becomes a header row of type 1, followed by type-0 rows
 * for its cities. Both constructors build the rows at once through generateDataset, so the fields
 * must be set before that call. The first constructor leaves pro_size at 0 and adds no rows.
 * getView styles headers and cities differently, and only type-1 rows are reported as pinned.
 */
package com.talrolio.widget.pinnedSectionListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCityListCityData;
import com.talrolio.data.GetCityListData;
import com.talrolio.data.GetCityListResponse;

import java.util.ArrayList;
import java.util.List;

public class PinnedSectionSimpleAdapter extends ArrayAdapter<RegionListItem> implements PinnedSectionListView.PinnedSectionListAdapter {

	int pro_size = 0;
	List<GetCityListData> proData = new ArrayList<GetCityListData>();
	GetCityListResponse mGetCityListResponse;

	public PinnedSectionSimpleAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		generateDataset();
	}

	public PinnedSectionSimpleAdapter(Context context, int resource,
			int textViewResourceId, int pro_size,
			List<GetCityListData> proData,
			GetCityListResponse mGetCityListResponse) {
		super(context, resource, textViewResourceId);
		this.pro_size = pro_size;
		this.proData = proData;
		this.mGetCityListResponse = mGetCityListResponse;
		generateDataset();
	}

	public void generateDataset() {
		prepareSections(pro_size);
		int sectionCounter = 0;
		int listPosition = 0;
		// Index j pairs proData entry j (header name and id) with response data entry j (its
		// cities), so both need at least pro_size entries in the same order.
		for (char j = 0; j < pro_size; j++) {
			// Type 1 marks a province section header, type 0 a city row
			RegionListItem dummyItem = new RegionListItem(1, proData.get(j)
					.getProvince_name(), proData.get(j).getProvince_id());
			dummyItem.sectionIndex = sectionCounter;
			// listPosition counts rows across all sections. For example, provinces with 2 and 1
			// cities give positions 0 to 4, with sectionIndex 0,0,0,1,1.
			dummyItem.listPosition = listPosition++;
			onSectionAdded(dummyItem, sectionCounter);
			add(dummyItem);

			List<GetCityListCityData> city_list = new ArrayList<GetCityListCityData>();
			// The empty list made on the line above is replaced by the province's own city list.
			city_list = ((GetCityListData) mGetCityListResponse.getData().get(j)).getCity_list();
			for (int i = 0; i < city_list.size(); i++) {
				RegionListItem item = new RegionListItem(0, city_list.get(i)
						.getCity_name(), city_list.get(i).getCity_id());
				item.sectionIndex = sectionCounter;
				item.listPosition = listPosition++;
				add(item);
			}
			sectionCounter++;
		}
	}

	/**
	 * prepareSections and onSectionAdded are empty hooks; onSectionAdded is called only for header
	 * rows.
	 */
	protected void prepareSections(int sectionsNumber) {
	}

	protected void onSectionAdded(RegionListItem section, int sectionPosition) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTag(position + "");
		RegionListItem item = getItem(position);
		if (item.type == 1) {
			view.setTextColor(-12303292);
			view.setBackgroundColor(parent.getResources().getColor(
					R.color.backgroundcolor));
		} else {
			view.setTextColor(parent.getResources().getColor(R.color.color_63));
			view.setPadding(25, 25, 0, 25);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns type, which is 0 or 1 for every item.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The returned type must stay below getViewTypeCount.
		return getItem(position).type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}
}
