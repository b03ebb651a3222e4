/*
 * Shows the user's past search terms, accepts a new term, and opens SearchListActivity with it
 * under the "keyString" extra. Terms persist in the "search" SharedPreferences file as one string
 * under key "search", newest first and separated by "|". setSearchRecord prepends a term,
 * getSearchRecord splits the string, and loadRecordList copies the result into the shared list
 * that RecordAdapter displays. initData relies on findView having run first, since it uses the
 * views and adapter that findView creates. A short background thread raises the soft keyboard
 * after the screen opens, and scrolling the list or leaving the screen hides it.
 */
package com.talrolio.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.ToastUtil;
import com.talrolio.R;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,TextView.OnEditorActionListener {
	
	Titlebar titlebar;
	EditText editText;
	Button btn_search;
	Button tv_clear;
	
	ListView lv_record;
	RecordAdapter adapter;
	
	/**
	 * Shared backing list: the adapter holds this same instance, so loadRecordList clears and
	 * refills it in place instead of replacing it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Obtained in findView and read by the click, scroll and editor handlers and by
	 * SearchStartThread.
	 */
	InputMethodManager inputMethodManager = null;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_search;
	}

	@Override
	protected void findView() {
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		editText = (EditText) getViewById(R.id.et_search);
		tv_clear = (Button) getViewById(R.id.tv_clear);
		btn_search = (Button) getViewById(R.id.btn_search);
		lv_record = (ListView) getViewById(R.id.lv_record);
		// The adapter receives the same list object that loadRecordList later refills.
		adapter = new RecordAdapter(this, list);
		lv_record.setAdapter(adapter);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		//显示搜索记录
		loadRecordList();
		
		// Started after loadRecordList; it touches editText only on the UI thread, after a 300 ms
		// sleep.
		new SearchStartThread(this).start();
		
		titlebar.setLeftClickListener(this);
		lv_record.setOnItemClickListener(this);
		lv_record.setOnScrollListener(this);
		btn_search.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		editText.setOnEditorActionListener(this);
	}

	
	//显示搜索记录
	void loadRecordList(){
		
		// Holds null when nothing is stored, otherwise the stored terms, newest first.
		String[] records = getSearchRecord();
		
		list.clear();
		if(records!=null)
		{
			for (int i = 0; i < records.length; i++) {				
				list.add(records[i]);
			}
		}
		
		if(list==null||list.size()==0){
			tv_clear.setVisibility(View.INVISIBLE);
		}
		
		adapter.setItems(list);
		adapter.notifyDataSetChanged();
		
		// The clear button is visible only when at least one record exists; INVISIBLE keeps its
		// layout space when the store is empty.
		if(list.size()>0){
			tv_clear.setVisibility(View.VISIBLE);
		}else{
			tv_clear.setVisibility(View.INVISIBLE);
		}
	}
	
	
	//保存搜索记录
	private synchronized void setSearchRecord(String s){
		// A term containing the separator would split into several records on read, so it is not
		// stored at all.
		if(s.contains("|")){
			return;
		}
		SharedPreferences sp = getSharedPreferences("search", MODE_PRIVATE);
		String originStr = sp.getString("search", "");
		boolean exist = false;
		// When the store is empty, s is written as it is; otherwise a duplicate leaves the store
		// unchanged and a new term goes in front. Example: with store "b|a", term "c" is written
		// as "c|b|a", while term "a" returns without writing.
		if(!originStr.equals(""))
		{
			String[] records = originStr.split("\\|");
			for (int i = 0; i < records.length; i++) {
				if(s.equals(records[i])){
					exist = true;
					break;
				}
			}
			if(!exist){
				s = s + "|" + originStr;
			}else {
				return;
			}
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("search", s);
		// commit writes synchronously before returning, so a following getSearchRecord sees the
		// new value.
		editor.commit();
	}
	
	private synchronized void clearSearchRecord(){
		SharedPreferences sp = getSharedPreferences("search", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// getSearchRecord treats this value as an empty store, so loadRecordList then shows no
		// records and hides the clear button.
		editor.putString("search", "");
		editor.commit();
	}
	
	
	//读取最近搜索记录
	private String[] getSearchRecord(){
		SharedPreferences sp = getSharedPreferences("search", MODE_PRIVATE);
		
		String originstr= sp.getString("search", "");
		if(originstr.equals("")){
			return null;
		}else{
			// The pipe is escaped because split takes a regex and a bare "|" means alternation;
			// String.split also drops trailing empty strings.
			String[] records = originstr.split("\\|");
			return records;
		}
	}
	
	
	/**
	 * Binds each term string into the tv_name TextView of a record_item row; item ids are simply
	 * positions.
	 */
	class RecordAdapter extends BaseAdapter {
		private Context context;
		private List<String> items;

		public RecordAdapter(Context ctx, List<String> items) {
			this.context = ctx;
			this.items = items;
		}
		public void setItems(List<String> items) {
			this.items = items;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered; a recycled row just
				// gets new text.
				convertView = LayoutInflater.from(context).inflate(R.layout.record_item, null);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(items.get(position));	
			return convertView;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back arrow: the keyboard is hidden if the input method is active, then the screen
		// closes.
		case R.id.tv_main_title_left:
			if(inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
			}
			finish();
			break;
		case R.id.btn_search:
				// The empty check, the record and the next screen all use the trimmed text.
				if(editText.getText().toString().trim().equals("")){
					ToastUtil.show(this, "请输入场馆名字");
				}else{
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
					}
					setSearchRecord(editText.getText().toString().trim());
					EventTracker.track(this, "search_business");
					Bundle bundle = new Bundle();
					bundle.putString("keyString", editText.getText().toString().trim());
					startActivity(this, SearchListActivity.class, bundle, 0);
				}
			break;
		// The clear button and the title bar's right view both wipe the store and reload, which
		// empties the list and hides tv_clear.
		case R.id.tv_clear:
			clearSearchRecord();
			loadRecordList();
			break;
		case R.id.tv_main_title_right:
			clearSearchRecord();
			loadRecordList();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(inputMethodManager.isActive()){
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
		}
		Bundle bundle = new Bundle();
		// The tapped record is passed to the results screen unchanged and is not moved to the
		// front of the store.
		bundle.putString("keyString", list.get(position));
		startActivity(this, SearchListActivity.class, bundle, 0);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change hides the keyboard so it does not cover the records.
		if(inputMethodManager.isActive()){
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// For a hardware key, only ACTION_DOWN searches and the matching ACTION_UP is consumed, so
		// one Enter press searches once. When event is null, as for an IME action button, the
		// search runs directly.
		if(event!=null&&event.getAction()!=KeyEvent.ACTION_DOWN){
			return true;
		}
		if(editText.getText().toString().trim().equals("")){
			ToastUtil.show(this, "请输入场馆名字");
		}else{
			if(inputMethodManager.isActive()){
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
			}
			setSearchRecord(editText.getText().toString().trim());
			EventTracker.track(this, "search_business");
			Bundle bundle = new Bundle();
			bundle.putString("keyString", editText.getText().toString().trim());
			startActivity(this, SearchListActivity.class, bundle, 0);
		}
		// Returning true consumes every editor action, so the IME's default handling does not also
		// run.
		return true;
	}


	/** 稍候弹出软键盘，便于直接输入 */
	static class SearchStartThread extends Thread {
		/**
		 * A static nested class holds this explicit reference instead of an implicit outer
		 * instance.
		 */
		final SearchActivity activity;

		SearchStartThread(SearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				// An interruption is only logged and then falls through, so the focus and keyboard
				// request still runs.
				sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// View calls must run on the UI thread, so requestFocus and showSoftInput are posted
			// there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.editText.requestFocus();
					activity.inputMethodManager.showSoftInput(activity.editText, 0);
				}
			});
		}
	}

}
