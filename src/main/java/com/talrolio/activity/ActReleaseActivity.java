/*
 * Lets the user build and submit a new activity: a project and a head count from a list dialog, a
 * day, hour and minute from a three-level picker, one of four theme tabs, one of three target
 * tabs, a place that is typed or returned from the map screen, and an optional remark. findView
 * binds the views and sends every click to onClick, and initData loads the projects and builds the
 * picker's nested option lists. The choices live in activity fields, which the static listener
 * classes write through their activity reference. The title bar's right button checks those fields
 * in order and runs ReleaseTask, which passes them to MyssxfApi.addActivity and stores the reply
 * in response; ReleaseTaskListener then reads that reply and closes the screen when the status is
 * "0000".
 */
package com.talrolio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import common.DateUtil;
import common.DialogUtil;

import com.bigkoo.pickerview.OptionsPickerView;
import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.AddActivityResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.ProjectBean;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class ActReleaseActivity extends BaseActivity implements View.OnClickListener {
	
	private Titlebar titlebar;
	
	private EditText amountEdit;
	private EditText placeEdit;
	private Button mapButton;
	TextView chooseProjectView;
	TextView chooseNumView;
	private TextView theme1View;
	private TextView theme2View;
	private TextView theme3View;
	private TextView theme4View;
	private TextView aaView;
	private TextView meView;
	private TextView youView;
	TextView chooseTimeView;

	/**
	 * Theme tab index 0 to 3, matching theme1View to theme4View; it starts at 1 and is sent as is
	 * to addActivity.
	 */
	private int themeIndex;
	/**
	 * Target tab index 0 to 2 for aaView, meView and youView; it starts at 0.
	 */
	private int targetType;
	/**
	 * Taken from amountEdit just before sending; it is null when that field is empty.
	 */
	private String remark;
	/**
	 * Stays 0 until a row is picked in the count dialog, and 0 blocks sending.
	 */
	int peopleCount;
	private int selectedColor;
	private int normalColor;
	
	AddActivityResponse response;
	
	/**
	 * Stays null until a project row is picked, and null blocks sending.
	 */
	String projectId;
	/**
	 * Always the most recently built select dialog; the item and cancel listeners dismiss whatever
	 * this field holds when they fire.
	 */
	Dialog dialog;
	/**
	 * Filled once from the static data, and in the same order as the project dialog's rows, so a
	 * row position indexes straight into it.
	 */
	List<ProjectBean> projects = new ArrayList<ProjectBean>();
	
	OptionsPickerView timePicker;

	/**
	 * Parallel picker levels: hourOptions.get(d) belongs to dayOptions.get(d), and
	 * minuteOptions.get(d).get(h) belongs to that day and hour.
	 */
	ArrayList<String> dayOptions = new ArrayList<String>();
	ArrayList<ArrayList<String>> hourOptions = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<ArrayList<String>>> minuteOptions = new ArrayList<ArrayList<ArrayList<String>>>();
	
	private GetStaticData staticData;
	
	/**
	 * The one backing list for both dialog kinds; each showSelectDialog clears and refills it, and
	 * the listeners read the label back by position.
	 */
	List<String> dialogItems = new ArrayList<String>();
	
	/**
	 * Text built by TimeSelectListener and later parsed with the pattern "yyyy-MM-dd HH:mm", so
	 * the day labels must have the form yyyy-MM-dd.
	 */
	String chosenTime;

	@Override
	protected int setLayout() {
		return R.layout.activity_act_release;
	}

	@Override
	protected void findView() {
		chooseProjectView = (TextView) getViewById(R.id.tv_release_chooseprojuct);
		chooseNumView = (TextView) getViewById(R.id.tv_release_choosenum);
		theme1View = (TextView) getViewById(R.id.tv_release_theme1);
		theme2View = (TextView) getViewById(R.id.tv_release_theme2);
		theme3View = (TextView) getViewById(R.id.tv_release_theme3);
		theme4View = (TextView) getViewById(R.id.tv_release_theme4);
		aaView = (TextView) getViewById(R.id.tv_release_aa);
		meView = (TextView) getViewById(R.id.tv_release_me);
		youView = (TextView) getViewById(R.id.tv_release_you);
		chooseTimeView = (TextView) getViewById(R.id.tv_release_choosetime);
		amountEdit = (EditText) getViewById(R.id.edt_amount);
		mapButton = (Button) getViewById(R.id.btn_map);
		placeEdit = (EditText) getViewById(R.id.edt_place);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		
		chooseProjectView.setOnClickListener(this);
		chooseNumView.setOnClickListener(this);
		chooseTimeView.setOnClickListener(this);
		aaView.setOnClickListener(this);
		meView.setOnClickListener(this);
		youView.setOnClickListener(this);
		theme1View.setOnClickListener(this);
		theme2View.setOnClickListener(this);
		theme3View.setOnClickListener(this);
		theme4View.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		// Both title bar buttons also go to onClick: the left one finishes the screen and the
		// right one submits.
		titlebar.tv_main_title_left.setOnClickListener(this);
		titlebar.tv_main_title_right.setOnClickListener(this);
		
		// Created here because initData fills this picker and attaches its listener.
		timePicker = new OptionsPickerView(this);
		
		
	}
	
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		targetType = 0;
		themeIndex = 1;
		peopleCount = 0;
		
		selectedColor = Color.WHITE;
		normalColor = getResources().getColor(R.color.title_color);
		// The static data and the project list are loaded only while staticData is still null; if
		// none is returned, projects stays empty and the project dialog shows no rows.
		if (staticData == null) {
			staticData = AppUtils.getStaticData(this);
			projects.clear();
			if (staticData != null) {
				projects.addAll(staticData.getProject());
			}
			for(int i = 0;i < projects.size();i++){
				SimpleItem simpleItem = new SimpleItem();
				simpleItem.setName(projects.get(i).getPro_name());
				simpleItem.setId(projects.get(i).getPro_id());
				simpleItem.setSelect(false);
				
			}
		}
		
		String[] min_arr = getResources().getStringArray(R.array.min_arry);
		dayOptions.clear();
		hourOptions.clear();
		minuteOptions.clear();
		// Each day label gets 24 hours, and each hour gets its own full copy of the minute
		// strings, so every day and hour offers the same minutes.
		String[] day_array = PriceFormatter.getDayArray(this);
		for(int i = 0;i < day_array.length;i++){
			dayOptions.add(day_array[i]);
			ArrayList<String> options2Items_01 = new ArrayList<String>();
	        ArrayList<ArrayList<String>> options3Items_01 = new ArrayList<ArrayList<String>>();
	        for(int j = 0;j < 24;j++){
	        	// Hours are padded to two digits by prefixing "0" and dropping the first character
	        	// when that gives three: 5 becomes "05" and 13 becomes "013", then "13".
	        	String hour = "0"+String.valueOf(j);
	        	if(hour.length() > 2){
	        		hour = hour.substring(1, hour.length());
	        	}
	        	options2Items_01.add(hour);
	        	ArrayList<String> options3Items_01_01 = new ArrayList<String>();
	        	for(int k = 0;k < min_arr.length;k++){
	        		options3Items_01_01.add(min_arr[k]);
	        	}
	        	options3Items_01.add(options3Items_01_01);
	        }
	        hourOptions.add(options2Items_01);
	        minuteOptions.add(options3Items_01);
		}
		
        //三级联动效果
        timePicker.setPicker(dayOptions, hourOptions, minuteOptions, false);
        // The third setPicker argument (false) is passed as is; picks arrive as three indexes in
        // TimeSelectListener.
        timePicker.setOnoptionsSelectListener(new TimeSelectListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_release_chooseprojuct:
			showSelectDialog(1);
			break;
		case R.id.tv_release_choosenum:
			showSelectDialog(0);
			break;
		case R.id.tv_release_choosetime:
			timePicker.show();
			break;
		case R.id.tv_release_theme1:
			themeIndex = 0;
			updateThemeTabs(themeIndex);
			break;
		case R.id.tv_release_theme2:
			themeIndex = 1;
			updateThemeTabs(themeIndex);
			break;
		case R.id.tv_release_theme3:
			themeIndex = 2;
			updateThemeTabs(themeIndex);
			break;
		case R.id.tv_release_theme4:
			themeIndex = 3;
			updateThemeTabs(themeIndex);
			break;
		case R.id.tv_release_aa:
			targetType = 0;
			updateTargetTabs(targetType);
			break;
		case R.id.tv_release_me:
			targetType = 1;
			updateTargetTabs(targetType);
			break;
		case R.id.tv_release_you:
			targetType = 2;
			updateTargetTabs(targetType);
			break;
		case R.id.btn_map:
			// A place from the map screen comes back through onActivityResult.
			startActivity(this, ActMapActivity.class, null, 10);
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right:
			// The checks run in this order, and each failure shows a toast and stops the send, so
			// the first missing choice is the one reported.
			if(projectId == null){
				Toast.makeText(this, "请选择运动项目", Toast.LENGTH_LONG).show();
				break;
			}else if(peopleCount == 0){
				Toast.makeText(this, "请选择人数", Toast.LENGTH_LONG).show();
				break;
			}else if(chosenTime == null){
				Toast.makeText(this, "请选择时间", Toast.LENGTH_LONG).show();
				break;
			}else if(DateUtil.toMillis(chosenTime, "yyyy-MM-dd HH:mm") <= AppUtils.getCurrentTime(this) * 1000){
				Toast.makeText(this, "所选时间已经过去了~", Toast.LENGTH_LONG).show();
				break;
			}else if(placeEdit.getText().toString().equals("")){
				Toast.makeText(this, "请选择地点", Toast.LENGTH_LONG).show();
				break;
			}
			// An empty remark field sends remark as null.
			if(amountEdit.length() > 0){
				remark = amountEdit.getText().toString();
			}else{
				remark = null;
			}
			// The listener must be set before execute so that it sees the result.
			ReleaseTask releaseTask = new ReleaseTask();
			releaseTask.setListener(taskCallback);
			releaseTask.execute();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch depends on resultCode alone; for 0x000b the "place" extra is copied into
		// placeEdit.
		switch(resultCode){
		case 0x000b:
			String place = data.getStringExtra("place");
			placeEdit.setText(place);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	//显示选择对话框
	@SuppressLint("InflateParams") 
	private void showSelectDialog(int type){
		// Builds a fresh dialog on each call and stores it in the dialog field, so a second call
		// replaces the reference the listeners dismiss.
		dialog = new Dialog(this);
		View selectView = getLayoutInflater().inflate(R.layout.dialog_sportrelease_select, null);
		dialog = DialogUtil.setupDialog(this, selectView, dialog, true);
		ListView listView = (ListView) selectView.findViewById(R.id.listview);
		Button cancle = (Button) selectView.findViewById(R.id.btn_cancle);
		dialogItems.clear();
		if(type == 0){
			// The count dialog always has eight rows, labelled 2 to 9, so position p means p + 2
			// people.
			for(int i = 2;i <= 9;i++){
				dialogItems.add(String.valueOf(i)+"人");
			}
		}else if(type == 1){
			for(int i = 0;i < projects.size();i++){
				dialogItems.add(projects.get(i).getPro_name());
			}
		}
		listView.setAdapter(new MyAdapter(dialogItems));
		// The type given here tells the listener which field a tap fills, so it must match the
		// list just built.
		listView.setOnItemClickListener(new SelectItemClickListener(this, type));
		cancle.setOnClickListener(new CancelClickListener(this));
	}
	
	
	

	// 更新主题选项卡
	private void updateThemeTabs(int index) {
		// Exactly one tab gets a select drawable and selectedColor, and the others get
		// normalColor; an index outside 0 to 3 leaves the tabs unchanged.
		switch (index) {
		case 0:
			theme1View.setBackgroundResource(R.drawable.radio_btn_left_select);
			theme1View.setTextColor(selectedColor);
			theme2View.setBackgroundResource(R.drawable.radio_btn_middle_left);
			theme2View.setTextColor(normalColor);
			theme3View.setBackgroundResource(R.drawable.radio_btn_middle);
			theme3View.setTextColor(normalColor);
			theme4View.setBackgroundResource(R.drawable.radio_btn_right);
			theme4View.setTextColor(normalColor);
			break;
		case 1:
			theme1View.setBackgroundResource(R.drawable.radio_btn_left);
			theme1View.setTextColor(normalColor);
			theme2View.setBackgroundResource(R.drawable.radio_btn_middle_left_select);
			theme2View.setTextColor(selectedColor);
			theme3View.setBackgroundResource(R.drawable.radio_btn_middle);
			theme3View.setTextColor(normalColor);
			theme4View.setBackgroundResource(R.drawable.radio_btn_right);
			theme4View.setTextColor(normalColor);
			break;
		case 2:
			theme1View.setBackgroundResource(R.drawable.radio_btn_left);
			theme1View.setTextColor(normalColor);
			theme2View.setBackgroundResource(R.drawable.radio_btn_middle_left);
			theme2View.setTextColor(normalColor);
			theme3View.setBackgroundResource(R.drawable.radio_btn_middle_select);
			theme3View.setTextColor(selectedColor);
			theme4View.setBackgroundResource(R.drawable.radio_btn_right);
			theme4View.setTextColor(normalColor);
			break;
		case 3:
			theme1View.setBackgroundResource(R.drawable.radio_btn_left);
			theme1View.setTextColor(normalColor);
			theme2View.setBackgroundResource(R.drawable.radio_btn_middle_left);
			theme2View.setTextColor(normalColor);
			theme3View.setBackgroundResource(R.drawable.radio_btn_middle);
			theme3View.setTextColor(normalColor);
			theme4View.setBackgroundResource(R.drawable.radio_btn_right_select);
			theme4View.setTextColor(selectedColor);
			break;
		default:
			break;
		}
	}
	
	// 更新目标选项卡
	private void updateTargetTabs(int index) {
		// Same scheme as updateThemeTabs for the three target tabs; an index outside 0 to 2 does
		// nothing.
		switch (index) {
		case 0:
			aaView.setBackgroundResource(R.drawable.radio_btn_left_select);
			aaView.setTextColor(selectedColor);
			meView.setBackgroundResource(R.drawable.radio_btn_middle);
			meView.setTextColor(normalColor);
			youView.setBackgroundResource(R.drawable.radio_btn_right);
			youView.setTextColor(normalColor);
			break;
		case 1:
			aaView.setBackgroundResource(R.drawable.radio_btn_left);
			aaView.setTextColor(normalColor);
			meView.setBackgroundResource(R.drawable.radio_btn_middle_select);
			meView.setTextColor(selectedColor);
			youView.setBackgroundResource(R.drawable.radio_btn_right);
			youView.setTextColor(normalColor);
			break;
		case 2:
			aaView.setBackgroundResource(R.drawable.radio_btn_left);
			aaView.setTextColor(normalColor);
			meView.setBackgroundResource(R.drawable.radio_btn_middle);
			meView.setTextColor(normalColor);
			youView.setBackgroundResource(R.drawable.radio_btn_right_select);
			youView.setTextColor(selectedColor);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows a list of strings by position; it keeps the caller's list itself, so later changes to
	 * dialogItems show up in it.
	 */
	public class MyAdapter extends BaseAdapter{
		
		List<String> list;

		public MyAdapter(List<String> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.simple_list_item, null);
			((TextView)view.findViewById(R.id.simple_list_item_tv)).setText(list.get(position));
			return view;
		}
	}

	/**
	 * Sends the collected fields in the background and stores the reply in the activity's response
	 * field, where ReleaseTaskListener reads it.
	 */
	class ReleaseTask extends BaseTask{

		private ReleaseTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(ActReleaseActivity.this);
			response = api.addActivity(projectId, AppUtils.getUserId(ActReleaseActivity.this), themeIndex, 
					targetType, chosenTime, peopleCount, placeEdit.getText().toString(), remark);
			// OK is returned whatever the call gives back, so success is judged from response
			// alone.
			return TaskResult.OK;
		}
	}
	
	private TaskListener taskCallback = new ReleaseTaskListener(this);

	static class ReleaseTaskListener implements TaskListener {
		private final ActReleaseActivity activity;

		ReleaseTaskListener(ActReleaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			AddActivityResponse response = activity.response;
			// Only status "0000" counts as success; a null reply shows a fixed failure toast, and
			// any other status shows the reply's own message.
			if (response != null && "0000".equals(response.getStatus())) {
				Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity, response == null ? "发布失败" : response.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The picked day, hour and minute as "yyyy-MM-dd HH:mm". */
	static class TimeSelectListener implements OptionsPickerView.OnOptionsSelectListener {
		private final ActReleaseActivity activity;

		TimeSelectListener(ActReleaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onOptionsSelect(int day, int hour, int minute) {
			ActReleaseActivity a = activity;
			// For example, indexes (0, 9, 2) join the first day label, "09" and the third minute
			// string into one text.
			a.chosenTime = a.dayOptions.get(day) + " " + a.hourOptions.get(day).get(hour) + ":"
					+ a.minuteOptions.get(day).get(hour).get(minute);
			a.chooseTimeView.setText(a.chosenTime);
		}
	}

	/** Type 0 picks the people count (rows 2 to 9), type 1 the project. */
	static class SelectItemClickListener implements AdapterView.OnItemClickListener {
		private final ActReleaseActivity activity;
		private final int type;

		SelectItemClickListener(ActReleaseActivity activity, int type) {
			this.activity = activity;
			this.type = type;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ActReleaseActivity a = activity;
			if (type == 0) {
				// Position 0 is the row labelled "2人", so peopleCount becomes 2; the row text is
				// copied into chooseNumView.
				a.peopleCount = position + 2;
				a.chooseNumView.setText(a.dialogItems.get(position));
			} else if (type == 1) {
				// The project id is found by position in projects, which lines up with the dialog
				// rows because both come from the same loop order.
				a.projectId = a.projects.get(position).getPro_id();
				a.chooseProjectView.setText(a.dialogItems.get(position));
			}
			// The shared dialog field is closed after either kind of pick.
			a.dialog.dismiss();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		private final ActReleaseActivity activity;

		CancelClickListener(ActReleaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes the dialog in the activity's field without changing any choice.
			activity.dialog.dismiss();
		}
	}
}
