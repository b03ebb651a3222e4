/*
 * Lists the businesses stored in the browse history and lets the user open one or wipe the whole
 * history. findView loads the saved history into bussinessList and chooses whether the no-data
 * layout shows. initData then wraps that list in a MainHotAdapter set to type 1. The title bar's
 * right button opens a confirm dialog, and tapping a row opens BusinessDetailActivity for that
 * entry.
 */
package com.talrolio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talrolio.R;
import com.talrolio.adapter.MainHotAdapter;
import com.talrolio.data.BusinessBean;
import com.talrolio.data.BusinessResultBean;
import com.talrolio.data.GetIndexDataVenueList;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史浏览
 * 
 */
public class HistoryBrowserActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	private ListView lv_changguan;
	List<BusinessBean> list = new ArrayList<BusinessBean>();
	 
	List<BusinessBean> bussinessList = new ArrayList<BusinessBean>();
	List<GetIndexDataVenueList> venue_list = new ArrayList<GetIndexDataVenueList>();
	MainHotAdapter mainHotAdapter; 
	BusinessResultBean bean; 
	RelativeLayout nodata_layout;
	Titlebar titlebar; 
  
	@Override
	protected int setLayout() {
		return R.layout.activity_history_browser;
	}

	@Override
	protected void findView() {
		lv_changguan = (ListView) getViewById(R.id.lv_changguan);
		nodata_layout = (RelativeLayout) getViewById(R.id.nodata_layout);
		titlebar = (Titlebar)getViewById(R.id.titlebar);
		bussinessList.clear();
		// Reloaded from storage each time the view is set up, after clearing so that entries are
		// not doubled.
		bussinessList.addAll(AppUtils.getBrowseHistory(this));
		if (bussinessList.size() > 0) {
			nodata_layout.setVisibility(View.GONE);
		} else {
			nodata_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) { 
		// venue_list is never filled here, so only the history list supplies rows.
		mainHotAdapter = new MainHotAdapter(this,venue_list,bussinessList,null);
		mainHotAdapter.setType(1);
		lv_changguan.setAdapter(mainHotAdapter);
		
		mainHotAdapter.notifyDataSetChanged();
		lv_changguan.setOnItemClickListener(this);	
		
		titlebar.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titlebar.setRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAll();
			}
		}); 
	} 
		
	/**
	 * 确认清理所有历史的对话框
	 */
	final void deleteAll() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("提示");
		b.setMessage("确定清理所有历史？");
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// Storing null clears the saved history; the in-memory list, the adapter and the
				// no-data layout are then updated to match without reloading.
				AppUtils.putBrowseHistory(HistoryBrowserActivity.this, null);
				bussinessList.clear();
				mainHotAdapter.notifyDataSetChanged();
				nodata_layout.setVisibility(View.VISIBLE);
			}
		});
		// Cancel does nothing beyond the dialog closing.
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface,int paramAnonymousInt) {

			}
		});

		b.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index = position;
		// Ignores any position outside bussinessList, e.g. position 5 when it holds only 5
		// entries.
		if (index < 0 || index >= bussinessList.size()) {
			return;
		}
		Bundle bundle = new Bundle(); 
		// The detail screen receives the tapped entry's category and business ids.
		bundle.putString("category_id", bussinessList.get(index).getCategory_id());
		bundle.putString("business_id", bussinessList.get(index).getBusiness_id()); 
		startActivity(this, BusinessDetailActivity.class, bundle, 0);
	}
}
