/*
 * Shows a user's profile page. initData reads the user id from the intent, shows a loading state
 * and starts LoadUserInfoTask, which fetches the profile off the main thread into the shared
 * userInfoResponse field. taskCallback then copies the user into userBean and calls bindUserData
 * to fill the views, or shows an error whose refresh button runs the load again. Clicks open the
 * avatar viewer, a post list, a coterie's post list or the edit page. The edit page's result comes
 * back through onActivityResult and redraws the page from the stored current user.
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
import com.talrolio.data.GetUserInfoDataCoterie;
import com.talrolio.data.GetUserInfoResponse;
import com.talrolio.data.UserBean;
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

/**
 * 用户资料详情页面
 */
@SuppressLint("NewApi")
public class InfoActivity extends BaseActivity  implements View.OnClickListener,
		LinearLayoutForListView.ItemClickListener {
	/** 标题布局*/
	Titlebar titlebar;
	/** 姓名*/
	TextView nameText;
	/** 性别*/
	ImageView genderIcon;
	/** 个人头像*/
	CircleImageView avatarView;
	/** 用户所在城市*/
	TextView cityText;
	/** 签名*/
	TextView signatureText;
	/** 球馆列表*/
	LinearLayoutForListView coterieList;
	/** 商圈个数*/
	TextView businessCountText;
	/** 帖子个数*/
	TextView postCountText;
	/** 帖子第一条简介*/
	TextView contentText;
	/** 帖子第一条图片*/
	RoundedImageView postImage;
	/** 空布局*/
	EmptyLayout emptyLayout;
	
	/**
	 * Rebuilt on every bindUserData call over the coteries list.
	 */
	BusinessGoneAdapter businessAdapter;
	/** 滚动*/
	private ReboundScrollView scrollView;
	
	/**
	 * Replaced in initData by the intent's "user_id" extra, which getStringExtra returns as null
	 * when absent, and passed to getProfileInfo.
	 */
	String userId="";
	/** 我的发帖文字*/
	TextView myPostLabel;
	
	/**
	 * Written by LoadUserInfoTask in the background and read by taskCallback once the task
	 * finishes, so the two share it.
	 */
	GetUserInfoResponse userInfoResponse;
	
	/**
	 * Cleared and refilled on each bind, so a null coterie list from the response becomes an empty
	 * list for the adapter and the count.
	 */
	private List<GetUserInfoDataCoterie> coteries=new ArrayList<GetUserInfoDataCoterie>();
	
	private LinearLayout postLayout;
	
	private LinearLayout forumLayout;
	
	/**
	 * 当前用户的UserBean信息
	 */
	UserBean userBean;

	private TaskListener taskCallback = new TaskListener() {
		
		@Override
		public void onPreExecute(BaseTask task) {
			
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// The task reports OK even when the request yields nothing, so a null response, data
			// or user_info is handled here as a failure too.
			if (result == TaskResult.OK && userInfoResponse != null && userInfoResponse.getData() != null
					&& userInfoResponse.getData().getUser_info() != null) {
				// Only a LoadUserInfoTask result binds data; another task type finishing with OK
				// changes nothing and shows no error.
				if (task instanceof LoadUserInfoTask) {
					userBean=userInfoResponse.getData().getUser_info();
					bindUserData();
					emptyLayout.showView();
				} 
			}else
			{
				// The error view's refresh button calls loadUserInfo again.
				emptyLayout.showError();
			}
		}

		@Override
		public void onCancelled(BaseTask task) {
			
		}

		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {
			
		}
	};

	@Override
	protected int setLayout() {
		return R.layout.activity_user_info;
	}
	
	@Override
	protected void findView() {
		titlebar = (Titlebar)getViewById(R.id.titlebar);
		
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		
		avatarView = (CircleImageView) getViewById(R.id.iv_title);
		avatarView.setOnClickListener(this);
		
		nameText = (TextView) getViewById(R.id.tv_name);
		genderIcon = (ImageView) getViewById(R.id.iv_gender);
		
		cityText = (TextView) getViewById(R.id.tv_city);
		signatureText = (TextView) getViewById(R.id.tv_signtrue);
		businessCountText = (TextView) getViewById(R.id.tv_bussiness_count);
		postCountText = (TextView) getViewById(R.id.tv_post_count);
		contentText = (TextView) getViewById(R.id.tv_content);
		postImage = (RoundedImageView) getViewById(R.id.iv_image);
		
		myPostLabel=(TextView) getViewById(R.id.tv_text);
		myPostLabel.setText(getString(R.string.my_post));
		
		postLayout = (LinearLayout) getViewById(R.id.llt_post);
		forumLayout = (LinearLayout) getViewById(R.id.llt_forum);
		postLayout.setOnClickListener(this);
		
		coterieList = (LinearLayoutForListView) getViewById(R.id.lv_changguan);
		coterieList.setOnItemClickListener(this);
		// EmptyLayout wraps the scroll view to switch between loading, error and content states;
		// it is built here because initData uses it right away.
		emptyLayout = new EmptyLayout(InfoActivity.this, scrollView);
		emptyLayout.setGravity(titlebar,Gravity.LEFT);
	}
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		
		userId=getIntent().getStringExtra("user_id");
		
		/**每次进入界面显示刷新*/
		emptyLayout.showLoading();
		emptyLayout.setRefreshButtonListener(new EmptyLayout.OnRefreshButtonListener() {
			
			@Override
			public void onRefreshButton() {
				loadUserInfo();
			}
		});
		
		loadUserInfo();
		
		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
		titlebar.setRightText("编辑");
		
	}
	
	/**
	 * 获取用户信息
	 */
	final void loadUserInfo() {
		// Each call, including from the refresh button, creates a new task reporting to
		// taskCallback.
		LoadUserInfoTask task = new LoadUserInfoTask();
		task.setListener(taskCallback);
		task.execute();
	}
	
	/**
	 * 展示用户信息
	 */
	final void bindUserData()
	{
		nameText.setText(userBean.getNick_name());
		titlebar.setTitle(userBean.getNick_name());
		genderIcon.setVisibility(View.VISIBLE);
		
		// This is the placeholder for the avatar load. A gender of "m" or "f" picks the matching
		// icon and default avatar. A null or any other value hides the icon and keeps avatarbg.
		int defImg = R.drawable.avatarbg;
		if (userBean.getGender()!=null) {
			if(userBean.getGender().equals("m"))
			{
				genderIcon.setImageResource(R.drawable.icon_man);
				defImg = R.drawable.avatar_default_male;
			}else
				if(userBean.getGender().equals("f"))
				{
					genderIcon.setImageResource(R.drawable.icon_lady);
					defImg = R.drawable.avatar_default_female;
				}else
					genderIcon.setVisibility(View.GONE); 
		}else
		{
			genderIcon.setVisibility(View.GONE);
		}
		
		if(userBean.getAvatar()!=null)
		{	
			// defImg is passed into the image options so the gender-specific default avatar is
			// used as the placeholder.
			ImageLoader.getInstance().displayImage(userBean.getAvatar_original(), avatarView, ImageOptions.getAvatarOptions(defImg));
		}
		
		cityText.setText(userBean.getCity_name());
		signatureText.setText(userBean.getSignature());
		
		coteries.clear();
		if(userBean.getBeen_coterie()!=null)
			coteries.addAll(userBean.getBeen_coterie());
		
		businessAdapter=new BusinessGoneAdapter(InfoActivity.this,coteries);
		coterieList.setAdapter(businessAdapter);
		
		// Hides the coterie section when the user has none; the count below then shows "0".
		if(coteries.size()==0)
			forumLayout.setVisibility(View.GONE);
		else
			forumLayout.setVisibility(View.VISIBLE);
		
		businessCountText.setText(coteries.size()+"");
		
		if(userBean.getPost()!=null)
		{
			// The post row is hidden only when all three hold. For example, a count of 0 with
			// non-null content still shows the row.
			if(userBean.getPost().getUser_post_count()==0&&userBean.getPost().getContent()==null&&userBean.getPost().getThumb_url()==null)
			{
				/**如果接口返回为空，那么隐藏我的发帖这一栏*/
				postLayout.setVisibility(View.GONE);
			}else
			{
				postLayout.setVisibility(View.VISIBLE);
				postCountText.setText(userBean.getPost().getUser_post_count()+"");
				contentText.setText(userBean.getPost().getContent());
				// Sized square from the screen width before the thumbnail loads.
				postImage.setLayoutParams(createPostImageLayoutParams());
				// A has_attach value of "1" shows the thumbnail; anything else hides the image
				// view.
				if (userBean.getPost().getHas_attach().equals("1")) {
					postImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(userBean.getPost().getThumb_url(), postImage, ImageOptions.getPostImageOptions());
				} else {
					postImage.setVisibility(View.GONE);
				}
			}
		}else
		{
			/**如果接口返回为空，那么隐藏我的发帖这一栏*/
			postLayout.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloaded from the locally stored current user before either branch, so the page redraws
		// with the edited data rather than the fetched profile.
		userBean = AppUtils.getCurrentUser(this); 
		// 10001 is the request code used when opening InfoEditActivity. Result 10002 rebinds every
		// field, while 10003 refreshes only the avatar.
		if (requestCode == 10001 && resultCode == 10002) { 
			bindUserData();
		} else if(requestCode == 10001 && resultCode == 10003)
		{
			/**更新头像显示**/
			if(userBean.getAvatar()!=null)
			{
				ImageLoader.getInstance().displayImage(userBean.getAvatar(), avatarView, ImageOptions.getDefaultAvatarOptions());
			}
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the bean and the id under these keys; initData reads the id from the intent, not
		// from this bundle.
		outState.putSerializable("mUserBean", userBean);
		
		outState.putString("user_id", userId);
	}
	
	@Override
	public void onItemClick(View arg0, Object arg1, int arg2) {
		Bundle b = new Bundle();
		// arg2 is the clicked position. It indexes getBeen_coterie directly, which holds the same
		// items in the same order as the coteries list given to the adapter.
		b.putString("coterie_id", userBean.getBeen_coterie().get(arg2).getCoterie_id());
		b.putString("coterie_name", userBean.getBeen_coterie().get(arg2).getCoterie_name());
		// Passes code 0 with a coterie id and name, whereas the post row passes code 1 with a user
		// id.
		b.putInt("code", 0);
		startActivity(this, MyPostListActivity.class, b, 0);
		
		EventTracker.onEvent(this, "user_detail_click_often_business");
	}
	
	/**
	 * 创建一个帖子列表的图片适配宽度
	 * @return 图片布局参数
	 */
	private ViewGroup.LayoutParams createPostImageLayoutParams() {
		ViewGroup.LayoutParams lp = postImage.getLayoutParams();
		// Multiplying before dividing keeps precision: a 1080 px wide screen gives 1080 * 11 / 64
		// = 185 px, while dividing first would give 16 * 11 = 176 px.
		lp.width = AppUtils.getScreenWidth(this) * 11 / 64;
		lp.height = lp.width;
		return lp;
	}
	
	/**
	 * Reused for each avatar view. It is cleared before the add, so the viewer gets exactly one
	 * photo at index 0.
	 */
	ArrayList<String> photoList=new ArrayList<String>();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:/**返回键*/
			finish();
			break;
			
			case R.id.iv_title:
				/**查看个人头像**/
				EventTracker.onEvent(this, "user_detail_click_avatar");
				photoList.clear();
				photoList.add(userBean.getAvatar_original());
				
				Intent intent=new Intent(InfoActivity.this,TestAlbumViewActivity.class);
				Bundle bundle = new Bundle();//创建一个bundle;
			    bundle.putInt("index", 0);
			    bundle.putStringArrayList("photo_list", photoList);
			    intent.putExtras(bundle);
			    
			    // From API 16 the viewer scales up from the avatar's bounds; older versions start
			    // it without the animation.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    	ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0,    
			    						v.getWidth(), v.getHeight());  
			    	startActivity(intent, options.toBundle()); 
	    		}
			    else
			    	startActivity(intent);
		
				break;
				
		case R.id.llt_post: /**跳转到用户发帖列表页面**/
			Bundle b = new Bundle();
			b.putInt("code", 1);
			// The id comes from AppUtils.getUserId, not from the userId field loaded by this page.
			b.putString("user_id", AppUtils.getUserId(this));
			startActivity(this, MyPostListActivity.class, b, 0);
			
			EventTracker.onEvent(this, "user_detail_click_post");
			break;
		case R.id.tv_main_title_right:/**编辑按钮**/
			EventTracker.onEvent(this, "user_detail_click_edit");
			/**跳到资料编辑页面，把UserBean传进去*/
			if(userBean!=null)
			{
				Bundle b1 = new Bundle();
				b1.putSerializable("UserBean", userBean);
				// Request code 10001 is the one matched in onActivityResult.
				startActivity(InfoActivity.this, InfoEditActivity.class, b1, 10001);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs getProfileInfo in the background and leaves the response in the activity's
	 * userInfoResponse field for taskCallback to check.
	 */
	class LoadUserInfoTask extends BaseTask {
		private LoadUserInfoTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi userInfoApi = new MyssxfApi(InfoActivity.this);
			userInfoResponse = userInfoApi.getProfileInfo(userId);
			// Always OK; success or failure is judged in onPostExecute from whether the response
			// and its nested user_info are present.
			return TaskResult.OK;
		}
	}
	
}
