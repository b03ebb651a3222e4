/*
 * Shows another user's profile, whose id comes from the "user_id" intent extra. initData shows a
 * loading state and starts LoadUserInfoTask, which fetches the profile in the background into the
 * shared userInfoResponse field. UserInfoTaskCallback then reads that field: on success it stores
 * userInfo, fills the views through bindUserInfo and reveals the content, and otherwise shows an
 * error page whose refresh button runs loadUserInfo again. Clicks on the avatar, the post block or
 * a coterie row open other screens using the bound userInfo, so they only make sense after a
 * successful load.
 */
package com.talrolio.activity;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.BusinessGoneAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetUserInfoData;
import com.talrolio.data.GetUserInfoDataCoterie;
import com.talrolio.data.GetUserInfoResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.LinearLayoutForListView;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.RoundedImageView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,LinearLayoutForListView.ItemClickListener{
	Titlebar titlebar;
	CircleImageView avatarView;
	RoundedImageView postImage;//发帖图面
	TextView nameView, cityView, signatureView, businessCountView,
			postCountView, contentView;
	private ReboundScrollView scrollView;
	private LinearLayout postLayout, forumLayout, cityLayout;
	LinearLayoutForListView coterieList;
	ImageView genderIcon; 
	EmptyLayout emptyLayout;
	String userId = "";
	/**
	 * Written by LoadUserInfoTask on its background thread and read by UserInfoTaskCallback once
	 * the task finishes, so it carries the result between the two.
	 */
	GetUserInfoResponse userInfoResponse;
	/**
	 * Backing list for businessAdapter. It is copied in order from getBeen_coterie, so a row
	 * position in onItemClick indexes the same entry in either list.
	 */
	private List<GetUserInfoDataCoterie> coteries = new ArrayList<GetUserInfoDataCoterie>();
	GetUserInfoData userInfo;
	BusinessGoneAdapter businessAdapter ;
	/**
	 * Reused on each avatar click; it is cleared first so the viewer always gets exactly one
	 * photo.
	 */
	ArrayList<String> photoList = new ArrayList<String>();
	private TaskListener taskCallback = new UserInfoTaskCallback(this);
	@Override
	protected int setLayout() {
		return R.layout.activity_user_info;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		avatarView = (CircleImageView) getViewById(R.id.iv_title);
		avatarView.setOnClickListener(this);
		nameView = (TextView) getViewById(R.id.tv_name);
		genderIcon= (ImageView) getViewById(R.id.iv_gender);
		cityView = (TextView) getViewById(R.id.tv_city);
		signatureView = (TextView) getViewById(R.id.tv_signtrue);
		businessCountView = (TextView) getViewById(R.id.tv_bussiness_count);
		postCountView = (TextView) getViewById(R.id.tv_post_count);
		contentView = (TextView) getViewById(R.id.tv_content);
		postImage = (RoundedImageView) getViewById(R.id.iv_image);
		postLayout = (LinearLayout) getViewById(R.id.llt_post);
		forumLayout = (LinearLayout) getViewById(R.id.llt_forum);
		cityLayout = (LinearLayout) getViewById(R.id.llt_city);
		coterieList = (LinearLayoutForListView) getViewById(R.id.lv_changguan);
		coterieList.setOnItemClickListener(this);
		postLayout.setOnClickListener(this);
		emptyLayout = new EmptyLayout(this, scrollView);
		emptyLayout.setGravity(titlebar, Gravity.LEFT);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		userId = getIntent().getStringExtra("user_id");
		// Loading stays visible until UserInfoTaskCallback calls showView or showError.
		emptyLayout.showLoading();
		// The refresh button just reruns loadUserInfo; the callback decides again between content
		// and error.
		emptyLayout.setRefreshButtonListener(new RefreshClickListener(UserInfoActivity.this));
		loadUserInfo();
		titlebar.setLeftClickListener(this);
	}
	/**
	 * Builds a new task on every call, so both the first load and each refresh run their own task,
	 * and each reports to the same shared taskCallback.
	 */
	final void loadUserInfo(){

		LoadUserInfoTask task = new LoadUserInfoTask();
				
		task.setListener(taskCallback);
		
	    task.execute();

	}
	class LoadUserInfoTask extends BaseTask {

		private LoadUserInfoTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi getInfoApi = new MyssxfApi(UserInfoActivity.this);
			// Any failure here is not handled in this method: a null response or a non-zero code
			// is detected later in UserInfoTaskCallback.
			userInfoResponse = getInfoApi.getUserInfo(userId);
		
			// The result is always OK; success is judged only from userInfoResponse in the
			// callback.
			return TaskResult.OK;
		}

	}
	final void bindUserInfo(){
		// Stays 0 when gender is null, and 0 is then passed as the avatar's default image option.
		int defaultHead = 0;
		nameView.setText(userInfo.getNick_name());
		titlebar.setTitle(userInfo.getNick_name());
		if(userInfo.getGender()!=null){
			if(userInfo.getGender().equals("m")){
				genderIcon.setImageResource(R.drawable.icon_man);
				defaultHead = R.drawable.avatar_default_male;
			}else if(userInfo.getGender().equals("f")){
				genderIcon.setImageResource(R.drawable.icon_lady);
				defaultHead = R.drawable.avatar_default_female;
			}else{
				genderIcon.setImageResource(R.drawable.icon_man);
				defaultHead = R.drawable.avatar_default_male;
			}
		}
		
		if (userInfo.getAvatar() != null) {
			ImageLoader.getInstance().displayImage(
					userInfo.getAvatar(), avatarView,ImageOptions.getDisplayOptions(defaultHead));
			
		
		}
		// A null or empty city hides the whole city row instead of showing blank text.
		if(userInfo.getCity_name() != null && !userInfo.getCity_name().equals("")){
			cityView.setText(userInfo.getCity_name());
		}else{
			cityLayout.setVisibility(View.GONE);
		}
		signatureView.setText(userInfo.getSignature());
		// Clearing before addAll keeps a second bind after a refresh from doubling the list.
		coteries.clear();
		if(userInfo.getBeen_coterie() != null){
			coteries.addAll(userInfo.getBeen_coterie());
		}
		businessAdapter = new BusinessGoneAdapter(this, coteries);
		coterieList.setAdapter(businessAdapter);
		// With no coteries the forum section is hidden, but the count still reads "0".
		if(coteries.size() == 0){
			forumLayout.setVisibility(View.GONE);
		}
		businessCountView.setText(coteries.size()+"");
		if(userInfo.getPost() != null){
			// The post block is hidden only when all three are missing: count 0, no content and no
			// thumbnail.
			if(userInfo.getPost().getUser_post_count() == 0 && userInfo.getPost().getContent() == null && userInfo.getPost().getThumb_url() == null){
				postLayout.setVisibility(View.GONE);
			}else{
				postCountView.setText(userInfo.getPost().getUser_post_count()+"");
				contentView.setText(userInfo.getPost().getContent());
				// Resizes the thumbnail square before loading so it has its final size at display
				// time.
				postImage.setLayoutParams(buildPostImageParams());
				// Only "1" loads the thumbnail; any other value hides the image and keeps the
				// text.
				if(userInfo.getPost().getHas_attach().equals("1")){
					ImageLoader.getInstance().displayImage(userInfo.getPost().getThumb_url(), postImage, ImageOptions.getDisplayOptions());
			
				}else{
					postImage.setVisibility(View.GONE);
				}
			}
		}else{
			postLayout.setVisibility(View.GONE);
		}
		
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		// Opens the album viewer at index 0 with a single-item list holding the original-size
		// avatar.
		case R.id.iv_title:
			EventTracker.trackEvent(this, "user_detail_click_avatar");
			photoList.clear();
			photoList.add(userInfo.getAvatar_original());
			Intent it = new Intent(this, TestAlbumViewActivity.class);
			Bundle b = new Bundle();
			b.putInt("index", 0);
			b.putStringArrayList("photo_list", photoList);
			it.putExtras(b);
			// On API 16 and later the viewer scales up from the avatar's own bounds; older devices
			// get a plain start.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// 获取开启动画参数
				ActivityOptions options = ActivityOptions
						.makeScaleUpAnimation(v, 0, 0, v.getWidth(),
								v.getHeight());
				// 通过ActivityOptions，调用startActivity的方法，其中的Bundle参数使用了
				// ActivityOption的toBundle方法进行
				startActivity(it, options.toBundle());
			} else {
				startActivity(it);
			}
			break;
		case R.id.llt_post:
			Bundle bundle = new Bundle();
			// Code 1 asks MyPostListActivity for this user's posts; onItemClick uses code 0 with a
			// coterie id instead.
			bundle.putInt("code", 1);
			bundle.putString("user_id", userId);
			startActivity(this, MyPostListActivity.class, bundle, 0);
			EventTracker.trackEvent(this, "user_detail_click_post");
			break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// userInfo is saved as a Serializable under "data" along with the user id.
		outState.putSerializable("data", userInfo);
		outState.putString("user_id", userId);
	}
	
	private ViewGroup.LayoutParams buildPostImageParams() {
		ViewGroup.LayoutParams params = postImage.getLayoutParams();
		// Takes 11/64 of the screen width with integer division; for a 1080 px screen, 1080*11 =
		// 11880 and 11880/64 = 185 px.
		params.width = (AppUtils.getScreenWidth(UserInfoActivity.this)) * 11
				/ 64;
		// The height equals the width, giving a square thumbnail; the view's existing params
		// object is changed and returned.
		params.height = params.width;
		return params;
	}

	

	@Override
	public void onItemClick(View view, Object obj, int position) {
		Bundle b = new Bundle();
		// Reads from userInfo rather than the adapter; the positions match because coteries is an
		// in-order copy of this list.
		b.putString("coterie_id", userInfo.getBeen_coterie().get(position).getCoterie_id());
		b.putString("coterie_name", userInfo.getBeen_coterie().get(position).getCoterie_name());
		b.putInt("code", 0);
		startActivity(this, MyPostListActivity.class, b, 0);
		EventTracker.trackEvent(this, "user_detail_click_often_business");
		
	}

	

	/** 资料加载结果：成功则展示，否则显示出错页 */
	static class UserInfoTaskCallback implements TaskListener {
		final UserInfoActivity activity;

		UserInfoTaskCallback(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// Reads the field the background task filled; it is null if the request returned
			// nothing.
			GetUserInfoResponse response = activity.userInfoResponse;
			// Success needs all three: a response, code 0 and non-null data. Anything else shows
			// the error page.
			if (response != null && response.getCode() == 0 && response.getData() != null) {
				activity.userInfo = response.getData();
				activity.bindUserInfo();
				activity.emptyLayout.showView();
			} else {
				activity.emptyLayout.showError();
			}
		}
	}

	static class RefreshClickListener implements EmptyLayout.OnRefreshButtonListener {
		final UserInfoActivity activity;

		RefreshClickListener(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefreshButton() {
			activity.loadUserInfo();
		}
	}
}
