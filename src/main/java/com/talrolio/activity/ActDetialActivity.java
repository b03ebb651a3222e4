/*
 * Shows one event's details, fetched by the id passed in the "act_id" extra, with its host,
 * participant grid and join button. initData starts LoadActivityInfoTask, whose background step
 * stores the server reply in a field. The shared listener's onPostExecute then reads that field on
 * the UI thread. On failure it shows an error view with retry; on success it fills the views
 * through setData and initUser. Tapping the join button runs TakePartTask the same way, and its
 * reply is shown as a toast. Tapping a participant opens that user's profile.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.ActUserImageAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetActivityInfoActivity;
import com.talrolio.data.GetActivityInfoActivityUser;
import com.talrolio.data.GetActivityInfoPromise;
import com.talrolio.data.GetActivityInfoResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DensityUtil;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.RoundedImageView;
import com.welsanor.widget.ScrollerGridView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import common.DateUtil;
import common.ImageOptions;

public class ActDetialActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Titlebar titlebar;
	RoundedImageView iv_image;
	TextView tv_name, tv_age, tv_count, tv_persent, tv_cari, tv_address, tv_type, tv_date, tv_price, tv_des, tv_req_sex,
			tv_req_age, tv_req_level;
	LinearLayout llt_sex_age;
	ImageView  img_sex;
	ScrollerGridView sgv_people;
	ActUserImageAdapter adapter;
	TextView tv_take_part, tv_my_act;
	ReboundScrollView sv_re;
	LinearLayout llt_bottom;
	EmptyLayout mEmptyLayout;
	/**
	 * Set from the intent in initData and read by both background tasks, so it must be assigned
	 * before either task runs.
	 */
	String act_id = "";
	String promise_user_id = "";
	
	/**
	 * Written by TakePartTask off the UI thread and read in the listener; it stays null when no
	 * reply was obtained.
	 */
	base.BaseResponse mBaseResponse;
	/**
	 * Written by LoadActivityInfoTask in the background; the listener treats null or a status
	 * other than "0" as failure.
	 */
	GetActivityInfoResponse mGetActivityInfoResponse;
	GetActivityInfoActivity mGetActivityInfoActivity;
	GetActivityInfoActivityUser mGetActivityInfoActivityUser;
	/**
	 * Label arrays loaded in initData; setData indexes them with numeric codes from the server
	 * reply.
	 */
	String[] act_theme;
	String[] act_pay;
	String[] act_level;
	/**
	 * The same list instance is handed to the adapter, so appending here and calling
	 * notifyDataSetChanged refreshes the grid, and onItemClick can index it by grid position.
	 */
	List<GetActivityInfoPromise> user_list = new ArrayList<GetActivityInfoPromise>();
	/**
	 * Chosen in initData from the gender extra: the male default avatar for "m", otherwise the
	 * female one.
	 */
	int defult_id = 0;

	@Override
	protected int setLayout() {
		return R.layout.activity_act_detial;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		iv_image = (RoundedImageView) getViewById(R.id.iv_image);
		// Sizing is applied here, before any data arrives, so the avatar keeps its final size
		// while loading.
		iv_image.setLayoutParams(getImageParams());
		tv_name = (TextView) getViewById(R.id.tv_name);
		tv_age = (TextView) getViewById(R.id.tv_age);
		llt_sex_age=(LinearLayout) getViewById(R.id.llt_sex_age);
		img_sex=(ImageView) getViewById(R.id.img_sex);
		tv_persent = (TextView) getViewById(R.id.tv_persent);
		tv_count = (TextView) getViewById(R.id.tv_count);
		tv_cari = (TextView) getViewById(R.id.tv_cari);
		tv_address = (TextView) getViewById(R.id.tv_address);
		tv_type = (TextView) getViewById(R.id.tv_type);
		tv_date = (TextView) getViewById(R.id.tv_date);
		tv_price = (TextView) getViewById(R.id.tv_price);
		tv_des = (TextView) getViewById(R.id.tv_des);
		tv_req_sex = (TextView) getViewById(R.id.tv_req_sex);
		tv_req_age = (TextView) getViewById(R.id.tv_req_age);
		tv_req_level = (TextView) getViewById(R.id.tv_req_level);
		sgv_people = (ScrollerGridView) getViewById(R.id.sgv_people);
		adapter = new ActUserImageAdapter(ActDetialActivity.this, user_list);
		sgv_people.setAdapter(adapter);
		sgv_people.setOnItemClickListener(this);
		tv_take_part = (TextView) getViewById(R.id.tv_take_part);
		tv_take_part.setOnClickListener(this);
		tv_my_act = (TextView) getViewById(R.id.tv_my_act);
		tv_my_act.setOnClickListener(this);
		sv_re = (ReboundScrollView) getViewById(R.id.sv_re);
		llt_bottom = (LinearLayout) getViewById(R.id.llt_bottom);
		// The empty layout covers the scroll view and shows the loading state until the first load
		// result reaches the listener.
		mEmptyLayout = new EmptyLayout(this, sv_re);
		mEmptyLayout.setGravity(titlebar, Gravity.LEFT);
		mEmptyLayout.showLoading();
	}

	@Override
	protected void initData(Bundle bundle) {
		act_id = getIntent().getStringExtra("act_id");
		gender = getIntent().getStringExtra("gender");
		act_theme = getResources().getStringArray(R.array.act_theme);
		act_pay = getResources().getStringArray(R.array.act_pay);
		act_level = getResources().getStringArray(R.array.act_level);
		// A null or missing gender extra falls through to the female default.
		if (gender != null && gender.equals("m")) {
			defult_id=R.drawable.avatar_default_male;
		} else {
			defult_id=R.drawable.avatar_default_female;
		}
		// The result is handled in the listener's onPostExecute, not here, so setData never runs
		// before the reply is stored.
		LoadActivityInfoTask loadActivityInfoTask = new LoadActivityInfoTask();
		loadActivityInfoTask.setListener(listener);
		loadActivityInfoTask.execute();
	}

	/**
	 * Makes the avatar square at 15/64 of the screen width using integer math; for example, a 1080
	 * px screen gives 1080*15/64 = 253 px each side.
	 */
	public ViewGroup.LayoutParams getImageParams() {
		ViewGroup.LayoutParams params = iv_image.getLayoutParams();
		params.width = DensityUtil.getScreenWidth(this) * 15 / 64;
		params.height = params.width;
		return params;
	}

	/**
	 * Requires mGetActivityInfoActivity to be set from a successful reply; the listener assigns it
	 * just before calling here.
	 */
	void setData() {
		// The host header is filled only when the reply carries user info; otherwise those views
		// keep their layout defaults.
		mGetActivityInfoActivityUser = mGetActivityInfoActivity.getUser_info();
		if (mGetActivityInfoActivityUser != null) {
			initUser();
		}
		// Appends rather than replaces, so participants are added to whatever the list already
		// holds.
		user_list.addAll(mGetActivityInfoActivity.getPromise());
		adapter.notifyDataSetChanged();
		tv_cari.setText(mGetActivityInfoActivity.getPro_name());
		tv_address.setText(mGetActivityInfoActivity.getAct_address());
		// The theme code arrives as a numeric string in act_name; empty or missing gives index 0,
		// and values above 3 also fall back to 0, so "2" shows act_theme[2] while "7" shows
		// act_theme[0].
		int type_position=0;
		if (mGetActivityInfoActivity.getAct_name()!=null&&!mGetActivityInfoActivity.getAct_name().equals("")) {
			type_position=Integer.valueOf(mGetActivityInfoActivity.getAct_name());
			if (type_position>3) {
				type_position=0;
			}
		}
		tv_type.setText(act_theme[type_position]);
		tv_date.setText(DateUtil.format(mGetActivityInfoActivity.getAct_time(), "yyyy-MM-dd HH:mm"));
		// The cost-type code follows the same rule with an upper bound of 2; the chosen label is
		// formatted together with the total cost into one price string.
		int act_pay_position=0;
		if (mGetActivityInfoActivity.getAct_cost()!=null&&!mGetActivityInfoActivity.getAct_cost().equals("")) {
			act_pay_position=Integer.valueOf(mGetActivityInfoActivity.getAct_cost());
			if (act_pay_position>2) {
				act_pay_position=0;
			}
		}
		String act_pay_str=act_pay[act_pay_position];
		tv_price.setText(getString(R.string.act_detial_price, mGetActivityInfoActivity.getAct_cost_total(),act_pay_str));
		tv_des.setText(mGetActivityInfoActivity.getAct_desc());
		// The default is the no-limit text; only "m" and "f" replace it with a gender label.
		String sex="不限";
		if (mGetActivityInfoActivity.getGender().equals("m")) {
			sex="男";
		} else if (mGetActivityInfoActivity.getGender().equals("f")) {
			sex="女";
		}
		// An age range is shown only when max differs from min, max is non-empty and min is not
		// "0"; for example, min "18" and max "30" give "18-30", while min "0" keeps the no-limit
		// text.
		String age="不限";
		if (!mGetActivityInfoActivity.getMax_age().equals(mGetActivityInfoActivity.getMin_age())) {
			if (!mGetActivityInfoActivity.getMax_age().equals("")) {
				if (!mGetActivityInfoActivity.getMin_age().equals("0")) {
					age=mGetActivityInfoActivity.getMin_age()+"-"+mGetActivityInfoActivity.getMax_age();
				}
			}
		} 
		// Sport level uses the same parse-and-clamp rule, here allowing codes 0 to 4.
		int act_level_position=0;
		if (mGetActivityInfoActivity.getSport_level()!=null&&!mGetActivityInfoActivity.getSport_level().equals("")) {
			act_level_position=Integer.valueOf(mGetActivityInfoActivity.getSport_level());
			if (act_level_position>4) {
				act_level_position=0;
			}
		}
		String level=act_level[act_level_position];
		tv_req_sex.setText(getString(R.string.req_sex, sex));
		tv_req_age.setText(getString(R.string.req_age, age));
		tv_req_level.setText(getString(R.string.req_level, level));
	}

	/**
	 * Fills the host header; the avatar placeholder and badge style follow the host's own gender,
	 * not the gender extra.
	 */
	void initUser() {
		tv_name.setText(mGetActivityInfoActivityUser.getNick_name());
		int defult = R.drawable.avatar_default_male;
		// Single-character ages get a leading zero, so "7" is shown as "07".
		if (mGetActivityInfoActivityUser.getAge().length()<2) {
			tv_age.setText("0"+mGetActivityInfoActivityUser.getAge());
		} else {
			tv_age.setText(mGetActivityInfoActivityUser.getAge());
		}
		if (mGetActivityInfoActivityUser.getGender().equals("m")) {
			defult = R.drawable.avatar_default_male;
			img_sex.setImageResource(R.drawable.boy);
			llt_sex_age.setBackgroundResource(R.drawable.sex_boy_style);
		} else {
			defult = R.drawable.avatar_default_female;
			img_sex.setImageResource(R.drawable.girl);
			llt_sex_age.setBackgroundResource(R.drawable.sex_girl_style);
		}
		// The gender-matched default drawable is passed as the placeholder shown while the avatar
		// loads or if it fails.
		ImageLoader.getInstance().displayImage(mGetActivityInfoActivityUser.getAvatar(), iv_image,
				ImageOptions.getDisplayOptions(defult));
		tv_persent.setText("  赴约率  " + mGetActivityInfoActivityUser.getAppointment_rate());
		tv_count.setText("活动次数  " + mGetActivityInfoActivityUser.getAppointment_total());
	}

	/**
	 * Only stores the reply; it returns OK even when the reply is null, so the listener must
	 * inspect the field itself.
	 */
	class LoadActivityInfoTask extends BaseTask {

		private LoadActivityInfoTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(ActDetialActivity.this);
			mGetActivityInfoResponse = mApi.getActivityInfo(act_id);
			return TaskResult.OK;
		}

	}
	
	String gender = "";

	class TakePartTask extends BaseTask {

		private TakePartTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mApi = new MyssxfApi(ActDetialActivity.this);
			// The joining user's id is read at click time, and the request pairs it with the
			// current event id.
			promise_user_id = AppUtils.getUserId(ActDetialActivity.this);
			mBaseResponse = mApi.addPromise(act_id, promise_user_id);
			return TaskResult.OK;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_part:
			TakePartTask takpart = new TakePartTask();
			takpart.setListener(listener);
			takpart.execute();
			break;
		case R.id.tv_my_act:
			// Opens the user's own event management screen with no extras, so it starts on its
			// first tab.
			startActivity(this, ActManagerActivity.class, null, 0);
			break;
		// The title bar's left button closes this screen.
		case R.id.tv_main_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * One listener serves both task types and tells them apart by the task's class.
	 */
	private TaskListener listener = new TaskListener() {

		@Override
		public void onPreExecute(BaseTask task) {

		}

		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {

		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			if (task instanceof LoadActivityInfoTask) {
				if (mGetActivityInfoResponse == null || !mGetActivityInfoResponse.getStatus().equals("0")) {
					// The status, or null when nothing came back, decides which error state the
					// empty layout shows.
					mEmptyLayout.handlerByStatus(mGetActivityInfoResponse == null ? null : mGetActivityInfoResponse
							.getStatus(), ActDetialActivity.this, listener);
					// The retry starts a fresh load task, because each task object is executed
					// only once here.
					mEmptyLayout.getErrorView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoadActivityInfoTask loadActivityInfoTask = new LoadActivityInfoTask();
							loadActivityInfoTask.setListener(listener);
							loadActivityInfoTask.execute();

						}
					});
					return;
				}
				// Success hides the loading or error overlay before the views are filled.
				mEmptyLayout.showSuccess();
				mGetActivityInfoActivity = mGetActivityInfoResponse.getActivity_info();
				setData();
			} else if (task instanceof TakePartTask) {
				// With no response at all, a failure toast is shown.
				if (mBaseResponse == null) {
					showToast(R.string.net_err);
					return;
				}
				// Status "0" means joined; any other status shows the server's own message text.
				if (mBaseResponse.getStatus().equals("0")) {
					showToast(R.string.act_detial_success_toast);
				} else {
					showToast(mBaseResponse.getMessage());
				}
			}
		}

		public void onErrorViewClick() {

		}

		@Override
		public void onCancelled(BaseTask task) {

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position maps directly into user_list because the adapter was built on that same list.
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_list.get(position).getPromise_user_id());
		startActivity(this, UserInfoActivity.class, bundle, 0);
	}
}
