/*
 * Lists activities the user can pick, styles each row by its status, and shows either a radio mark
 * or an invite-code field. Typed codes are kept in editorValue by row position, because the
 * EditText views are recycled across rows: CodeTextWatcher writes them and getView restores them.
 * Pressing submit copies the row's id, code and user id into a JoinTask, which checks the code on
 * the server. On status "0000", ActivitiesListener clears the invite requirement for that row,
 * refreshes the list and broadcasts the choice. The row whose code field was last touched, held in
 * index, gets focus back after each rebind.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ActivityBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseResponse;
import common.ToastUtil;

public class ActivitiesListAdapter extends BaseAdapter{
	List<ActivityBean> datas;
	protected LayoutInflater mInflater;
	Context mContext;
	/**
	 * All rows share this one holder field, which each getView call reassigns; the listeners keep
	 * their own holder reference instead of reading it.
	 */
	ViewHolder viewHoder = null;
	List<Map<String, String>> mData = new ArrayList<Map<String,String>>();
	/**
	 * Maps a row position written as text, such as "2", to the code typed in that row.
	 */
	public Map<String, String> editorValue = new HashMap<String, String>();
	InputMethodManager imm;
	/**
	 * Position of the code field last touched, or -1 for none; getView asks focus for that row,
	 * and a successful check resets it.
	 */
	Integer index = -1;
	int pi=0;
	TaskListener listener = new ActivitiesListener(this);
	/**
	 * These last-submitted values are static, so every instance of the adapter shares them.
	 */
	public static String act_id = "";
	public static String invite_code  = "";
	public static String user_id  = "";
	private int from;

	public ActivitiesListAdapter(Context ctxt, List<ActivityBean> datas,int from) {
		mInflater = LayoutInflater.from(ctxt);
		this.mContext = ctxt;
		this.datas = datas;
		this.from = from;
		init();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	private void init() {
		for(int i=0;i<datas.size();i++){
			mData.add(editorValue);
		}
		editorValue.clear();
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityBean bean = datas.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_activities_list_item, parent, false);
			viewHoder = new ViewHolder();
			viewHoder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHoder.radioImage = (ImageView) convertView.findViewById(R.id.btn_radio);
			viewHoder.submitButton = (Button)convertView.findViewById(R.id.btn_submit);
			viewHoder.codeEdit = (EditText)convertView.findViewById(R.id.et_code);
			viewHoder.codeLayout = (LinearLayout)convertView.findViewById(R.id.llt_act_code);
			// The tag carries the row position for the watcher and the touch listener, which are
			// attached once per inflated view.
			viewHoder.codeEdit.setTag(position);
			viewHoder.codeEdit.setOnTouchListener(new CodeTouchListener(this));
			viewHoder.codeEdit.addTextChangedListener(new CodeTextWatcher(this, viewHoder));
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
			// The tag is updated before setText because setText fires the watcher, which stores
			// the text under the tag's position; with the old tag, the restored code would be
			// saved under the previous row.
			viewHoder.codeEdit.setTag(position);
			String saved = editorValue.get(String.valueOf(position));
			// A row with no saved code gets an empty field instead of the text left from the row
			// this view showed before.
			viewHoder.codeEdit.setText(saved == null ? "" : saved);
		}
		viewHoder.titleView.setText(bean.getAct_name());
	
		// Status 0 greys the title and hides both the radio mark and the code field.
		if(bean.getStatus() == 0){
			viewHoder.titleView.setBackgroundResource(R.drawable.btn_col_cd_side_defult);
			viewHoder.titleView.setTextColor(mContext.getResources().getColor(R.color.color_cd));
			viewHoder.radioImage.setImageResource(R.drawable.img_radiobtn_normal);
			viewHoder.codeLayout.setVisibility(View.GONE);
			viewHoder.radioImage.setVisibility(View.GONE);
		}else if(bean.getStatus() == 1){
			viewHoder.titleView.setBackgroundResource(R.drawable.btn_orange_side_defult);
			viewHoder.titleView.setTextColor(mContext.getResources().getColor(R.color.orange_btn));
			if(bean.isSelected()){
				viewHoder.radioImage.setImageResource(R.drawable.img_radionbtn_selecct);
			}else{
				viewHoder.radioImage.setImageResource(R.drawable.img_radiobtn_normal);
			}
			if(bean.getInvite() == 0){
				viewHoder.codeLayout.setVisibility(View.GONE);
				viewHoder.radioImage.setVisibility(View.VISIBLE);
			}else if(bean.getInvite() == 1){
				viewHoder.codeLayout.setVisibility(View.VISIBLE);
				viewHoder.radioImage.setVisibility(View.GONE);
			}
		}
		viewHoder.submitButton.setOnClickListener(new SubmitClickListener(this, position));
		// Focus is cleared on every bind and restored only in the row matching index, so recycled
		// rows do not keep focus from the row they showed before.
		viewHoder.codeEdit.clearFocus();
		if(!index.equals(-1)){
			if(index.equals(position)){
				viewHoder.codeEdit.requestFocus();
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView titleView;
		public ImageView radioImage;
		public Button submitButton;
		public EditText codeEdit;
		public LinearLayout codeLayout;
	}
	
	/**
	 * Checks the invite code using the values copied in at submit and stores the reply in
	 * response. It returns OK whatever the reply says.
	 */
	class JoinTask extends BaseTask{
		/**
		 * pi is the row this check belongs to; ActivitiesListener reads it back to update that
		 * row.
		 */
		int pi;
		String actId, code, userId;
		BaseResponse response;

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi mSportsApi = new MyssxfApi(mContext);

			response = mSportsApi.checkActivityInviteCode(actId, code, userId);

			return TaskResult.OK;
		}
		
	}

	/** A checked invite code picks the row with its code: the order screen's "SelectAct" receiver takes it. */
	static class ActivitiesListener implements TaskListener {
		private final ActivitiesListAdapter adapter;

		ActivitiesListener(ActivitiesListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			JoinTask t = (JoinTask) task;
			BaseResponse response = t.response;
			// Only status "0000" counts as a valid code, and the failure message comes from
			// getMsg.
			if (response != null && "0000".equals(response.getStatus())) {
				ActivityBean bean = adapter.datas.get(t.pi);
				// Storing the code and setting invite to 0 makes the next bind show the radio mark
				// instead of the code field.
				bean.setInviteCode(t.code);
				bean.setInvite(0);
				// Focus is dropped so the rebind does not reopen the now-hidden field.
				adapter.index = -1;
				adapter.notifyDataSetChanged();
				// The "SelectAct" broadcast carries the row position under "pi" and the checked
				// code under "invite_code".
				adapter.mContext.sendBroadcast(new Intent("SelectAct").putExtra("pi", t.pi).putExtra("invite_code", t.code));
			} else {
				ToastUtil.show(adapter.mContext, response == null ? "邀请码验证失败" : response.getMsg());
			}
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		private final ActivitiesListAdapter adapter;
		private final int position;

		SubmitClickListener(ActivitiesListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			adapter.pi = position;
			act_id = adapter.datas.get(position).getAct_id();
			// A row never typed in sends an empty code.
			invite_code = adapter.editorValue.containsKey(String.valueOf(position)) ? adapter.editorValue.get(String.valueOf(position)) : "";
			user_id = AppUtils.getUserId(adapter.mContext);
			// Hides the keyboard before the network check starts.
			adapter.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			JoinTask task = adapter.new JoinTask();
			// The values are copied into the task, so a later submit from another row, which
			// overwrites the static fields, cannot change this request.
			task.pi = position;
			task.actId = act_id;
			task.code = invite_code;
			task.userId = user_id;
			task.setListener(adapter.listener);
			task.execute(TaskParams.create(adapter.mContext));
		}
	}

	/** Keeps the typed code under the row position held in the field's tag. */
	static class CodeTextWatcher implements TextWatcher {
		private final ActivitiesListAdapter adapter;
		private final ViewHolder holder;

		CodeTextWatcher(ActivitiesListAdapter adapter, ViewHolder holder) {
			this.adapter = adapter;
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The key comes from the field's current tag, so the text is stored under the row the
			// field shows now.
			adapter.editorValue.put(String.valueOf(holder.codeEdit.getTag()), s.toString());
		}
	}

	/** The touched code field keeps focus when the rows are bound again. */
	static class CodeTouchListener implements View.OnTouchListener {
		private final ActivitiesListAdapter adapter;

		CodeTouchListener(ActivitiesListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP records the row; returning false lets the EditText handle the touch
			// as usual, including taking focus.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				adapter.index = (Integer) v.getTag();
			}
			return false;
		}
	}
}
