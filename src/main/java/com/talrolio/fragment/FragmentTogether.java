/*
 * Shows a paged grid of coaches that can be narrowed by project category, gender and sort order,
 * or a recruiting web page when the stored city is not among the open-city ids. Each time the
 * fragment becomes visible, onHiddenChanged checks the open-city config and may call
 * refreshContent, which picks the grid or the WebView. The grid path sends the category and list
 * requests, and the three request callbacks route each reply by the tag its request returned. The
 * three filter headers share one ListView, and selectedFilterId records which header owns it;
 * picking an item stores that CoachCategory and reloads page 1. Broadcasts mark a city change for
 * the next show and refresh the unread-message badge, and a share URL found in the recruit page
 * address fills the fields the share dialog sends.
 */
package com.talrolio.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.CoachDetailActivity;
import com.talrolio.activity.CoachOrderListActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.adapter.CoachAdapter;
import com.talrolio.adapter.ListFileterAdapter;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetCoachCategoryResponse;
import com.talrolio.data.GetCoachCategoryResponse.CoachCategory;
import com.talrolio.data.GetCoachListResponse;
import com.talrolio.data.GetCoachListResponse.Coach;
import com.talrolio.data.LocationData;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.BitmapUtil;
import com.talrolio.util.EventTracker;
import com.talrolio.util.ShareApi;
import com.talrolio.util.ToastUtils;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.Titlebar;
import com.welsanor.widget.pullrefresh.OnLoadListener;
import com.welsanor.widget.pullrefresh.OnRefreshListener;
import com.welsanor.widget.pullrefresh.impl.RefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import base.BaseResponse;
import network.RequestParams;
import common.DialogUtil;
import common.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 约练列表
 */
public class FragmentTogether extends BaseFragment implements OnClickListener {

	/**
	 * The view under id back_50off; it fades in and out with the filter list, and a tap on it
	 * closes whichever list is open.
	 */
	private ImageView backButton;
	/**
	 * One list serves all three filter headers; onClick swaps its adapter contents to the tapped
	 * header's categories before showing it.
	 */
	ListView filterList;
	private GridView gridView;
	TextView distanceText;
	TextView sexText;
	TextView projectText;
	ImageView projectArrow;
	ImageView sexArrow;
	ImageView distanceArrow;
	/**
	 * Wraps gridView and supplies the pull-to-refresh and load-more callbacks that drive
	 * pageIndex.
	 */
	private RefreshGridView refreshGrid;
	CoachAdapter coachAdapter;
	EmptyLayout emptyLayout;
	/**
	 * Visible while a filter list is open, and set to GONE again when an item is picked or the
	 * back view is tapped.
	 */
	RelativeLayout screenLayout;
	private ListFileterAdapter filterAdapter;
	private Titlebar titlebar;
	private View popupView;
	private PopupWindow popupWindow;
	private TextView popCountText;
	/**
	 * Filled only by the category response, so it stays empty until that reply arrives, and the
	 * project list opens empty before then.
	 */
	List<CoachCategory> projectCategories = new ArrayList<CoachCategory>();
	/**
	 * The three current selections start with the presets from initFilterCategories, and
	 * requestCoachList sends each one's cat_id, so all three must be non-null before any list
	 * request.
	 */
	CoachCategory projectCategory;
	List<CoachCategory> sexCategories = new ArrayList<CoachCategory>();
	CoachCategory sexCategory;
	List<CoachCategory> distanceCategories = new ArrayList<CoachCategory>();
	CoachCategory distanceCategory;
	/** 网络请求 **/
	private String coachListTag;
	/**
	 * requestDate returns these tags, and the success, error and exception callbacks compare
	 * against the latest stored tag to tell the coach list from the category list.
	 */
	private String categoryTag;

	/** 网页 **/
	private WebView webView;
	ActivityHelper webHelper;

	/**
	 * 1-based page number. A reply is appended when this is above 1 and replaces the grid when it
	 * is 1.
	 */
	int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * True when a page-1 reload comes from pull-to-refresh or the retry button. It suppresses the
	 * progress bar and tells the callbacks to end the refresh animation.
	 */
	boolean isRefreshing;
	/**
	 * View id of the header whose filter list is open, or 0 when none is open; onClick compares it
	 * with the tapped header to toggle.
	 */
	int selectedFilterId = 0;
	/**
	 * Set by refreshContent; the pull-to-refresh and load-more listeners do nothing while it is
	 * false.
	 */
	private boolean inOpenCity = false;
	/**
	 * Becomes true once the open-city config with its id list is found, after which
	 * onHiddenChanged stops checking for it.
	 */
	boolean cityLoaded = false;

	/** 动画 */
	private Animation scaleAnimation = null;
	private Animation alphaAnimation = null;

	/** 是否是第一次启动 **/
	private boolean firstShown = false;
	/** 城市是否改变 **/
	private boolean cityChanged = false;
	/** 城市改变的广播 **/
	private CityChangeReceiver cityChangeReceiver = null;
	/** 融云连接成功后，然后接收tip提醒 **/
	RongTipReceiver rongTipReceiver = null;

	/** 是否分享内容 **/
	private boolean isShare = false;
	/** 分享内容 **/
	private String shareInfo = "";
	/** 分享链接 **/
	String shareUrl = "";
	/** 分享图标url **/
	private String shareThumbUrl = "";
	/** 分享图标 **/
	String shareImageUrl = "";
	/** 分享标题 **/
	String shareTitle = "";
	/** 分享描述 **/
	String shareDescription = "";
	/** 分享图片路径 **/
	String shareImageData = "";
	/** 分享缩略图 **/
	Bitmap shareThumb = null;

	/**
	 * Rebuilt on every showShareDialog call; the copy button dismisses the current instance.
	 */
	Dialog shareDialog = null;

	@Override
	protected int setLayout() {
		return R.layout.fragment_together;
	}

	@Override
	protected void initView() {
		// emptyLayout wraps refreshGrid so the same area can switch between the grid, an empty
		// view and an error view.
		titlebar = getViewById(R.id.titlebar);
		titlebar.setRightClickListener(this);
		filterList = getViewById(R.id.pop_list);
		projectArrow = getViewById(R.id.jiantou1);
		sexArrow = getViewById(R.id.jiantou2);
		distanceArrow = getViewById(R.id.jiantou3);
		screenLayout = getViewById(R.id.screen_layout);
		backButton = getViewById(R.id.back_50off);
		projectText = getViewById(R.id.tv_together_project);
		sexText = getViewById(R.id.tv_together_sex);
		distanceText = getViewById(R.id.tv_together_distance);
		refreshGrid = getViewById(R.id.prv_refresh);
		gridView = refreshGrid.getContentView();
		emptyLayout = new EmptyLayout(parentActivity, refreshGrid, false);
		// Read through getView(), so initView needs the fragment's view to already exist.
		webView = (WebView) getView().findViewById(R.id.webview_fragment_togetor);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Both receivers go on the parent activity under the actions "ChangeCity" and
		// "RongImTips", and onDestroy unregisters the same two, so adding one here needs a
		// matching unregister there.
		rongTipReceiver = new RongTipReceiver();
		cityChangeReceiver = new CityChangeReceiver();
		parentActivity.registerReceiver(cityChangeReceiver, new IntentFilter("ChangeCity"));
		parentActivity.registerReceiver(rongTipReceiver, new IntentFilter("RongImTips"));
		filterAdapter = new ListFileterAdapter(parentActivity);
		filterList.setAdapter(filterAdapter);
		coachAdapter = new CoachAdapter(parentActivity);
		gridView.setAdapter(coachAdapter);

		initListeners();

		// Stores the tapped category for the header named by selectedFilterId, closes the list and
		// restores the header colours. The reset to 0 and the page-1 reload below run on every
		// tap, even when selectedFilterId matches no header.
		filterList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (selectedFilterId == R.id.ll_together_project) {
					CoachCategory coachCategory = filterAdapter
							.getItem(position);
					projectText.setText(coachCategory.getCat_name());
					projectCategory = coachCategory;
					resetFilterColors();
					hideFilter(filterList, projectArrow);
					screenLayout.setVisibility(View.GONE);
				} else if (selectedFilterId == R.id.ll_together_distance) {
					CoachCategory coachCategory = filterAdapter
							.getItem(position);
					distanceText.setText(coachCategory.getCat_name());
					distanceCategory = coachCategory;
					resetFilterColors();
					hideFilter(filterList, distanceArrow);
					screenLayout.setVisibility(View.GONE);
				} else if (selectedFilterId == R.id.ll_together_sex) {
					CoachCategory coachCategory = filterAdapter
							.getItem(position);
					sexText.setText(coachCategory.getCat_name());
					sexCategory = coachCategory;
					resetFilterColors();
					hideFilter(filterList, sexArrow);
					screenLayout.setVisibility(View.GONE);
				}
				selectedFilterId = 0;
				pageIndex = 1;
				requestCoachList();
			}
		});

		// Presets are set after the listeners so the selections exist before the first list
		// request reads them.
		initFilterCategories();

	}

	/**
	 * 假数据，预设筛选条件
	 * */
	private void initFilterCategories() {
		projectCategory = new CoachCategory();
		projectCategory.setCat_name("不限");
		projectCategory.setCat_id("0");
		sexCategory = new CoachCategory();
		sexCategory.setCat_id("");
		sexCategory.setCat_name("不限");
		CoachCategory boyCategory = new CoachCategory();
		boyCategory.setCat_id("m");
		boyCategory.setCat_name("男");
		CoachCategory girlCategory = new CoachCategory();
		girlCategory.setCat_id("f");
		girlCategory.setCat_name("女");
		sexCategories.add(sexCategory);
		sexCategories.add(boyCategory);
		sexCategories.add(girlCategory);

		distanceCategory = new CoachCategory();
		distanceCategory.setCat_id("1");
		distanceCategory.setCat_name("离我最近");
		CoachCategory ratingCategory = new CoachCategory();
		ratingCategory.setCat_id("2");
		ratingCategory.setCat_name("评价最高");
		distanceCategories.add(distanceCategory);
		distanceCategories.add(ratingCategory);
	}

	/**
	 * 发送约练列表的网络请求
	 */
	final void requestCoachList() {
		if (!isRefreshing && pageIndex == 1) {
			showProgressBar();
		}
		String cityId = getCityId();
		RequestParams parmas = new RequestParams();
		parmas.put("action", "get_coach_list");
		parmas.put("city_id", cityId);
		parmas.put("page", pageIndex + "");
		parmas.put("count", pageSize + "");
		parmas.put("category_id", projectCategory.getCat_id());
		parmas.put("gender", sexCategory.getCat_id());
		parmas.put("sort", distanceCategory.getCat_id());
		// Longitude and latitude are sent only when a stored location exists; without one the
		// request carries no coordinates.
		LocationData locationData = AppUtils.getLocation(parentActivity);
		if (locationData != null) {
			double longitude = locationData.getLongitude();
			double latitude = locationData.getLatitude();
			parmas.put("longitude", longitude + "");
			parmas.put("latitude", latitude + "");
		}
		parmas.setUrl(ApiConfig.COACH_URL);
		// Storing the new tag means the callbacks match replies against this latest list request.
		coachListTag = requestDate(parmas, GetCoachListResponse.class);
	}

	/**
	 * Returns "" when no city is stored; isCityOpen treats that as not open.
	 */
	private String getCityId() {
		CitiesBean bean = AppUtils.getCity(parentActivity);
		return bean != null ? bean.getCity_id() : "";
	}

	/**
	 * 发送项目分类的网络请求
	 */
	final void requestCoachCategory() {
		RequestParams parmas = new RequestParams();
		parmas.put("action", "get_coach_category");
		parmas.setUrl(ApiConfig.COACH_URL);
		categoryTag = requestDate(parmas, GetCoachCategoryResponse.class);
	}

	@Override
	public void requestSuccese(String tag, BaseResponse response) {
		super.requestSuccese(tag, response);

		if (tag.equals(coachListTag)) { // 约练列表
			// Switches emptyLayout back to the grid before the page-1 branch can switch it to the
			// empty view.
			emptyLayout.showView();
			GetCoachListResponse coachListResponse = (GetCoachListResponse) response;
			if (pageIndex > 1) {
				coachAdapter.addAll(coachListResponse.getData());
				refreshGrid.loadCompelte();
			} else {
				if (isRefreshing) {
					refreshGrid.refreshComplete();
				}
				if (coachListResponse.getData() == null || coachListResponse.getData().size()==0) {
					emptyLayout.showEmpty();
				}else{
					coachAdapter.setAll(coachListResponse.getData());
				}
			}
		} else if (tag.equals(categoryTag)) { // 项目分类
			// The category list is replaced wholesale, and the next tap on the project header
			// hands the new list to filterAdapter.
			GetCoachCategoryResponse categoryResponse = (GetCoachCategoryResponse) response;
			projectCategories.clear();
			projectCategories.addAll(categoryResponse.getData());
		}
	}

	@Override
	public void requestError(String tag, String errmsg, BaseResponse baseResponse) {
		super.requestError(tag, errmsg, baseResponse);
		if (tag.equals(coachListTag)) { 
			if (pageIndex > 1) {
				refreshGrid.loadCompelte();
			}
			if (isRefreshing) {
				refreshGrid.refreshComplete();
			}
			emptyLayout.showError();
		}
	}

	@Override
	public void requestException(String tag, String errmsg,
			BaseResponse baseResponse) {
		// Same handling as requestError, for requests that failed with an exception instead of an
		// error reply.
		super.requestException(tag, errmsg, baseResponse);
		if (tag.equals(coachListTag)) { // 约练列表
			if (pageIndex > 1) {
				refreshGrid.loadCompelte();
			}
			if (isRefreshing) {
				refreshGrid.refreshComplete();
			}
			emptyLayout.showError();
		}
	}

	/**
	 * 显示筛选菜单listview
	 */
	void showFilter(final ListView listView, final ImageView arrowView) {
		listView.setVisibility(View.VISIBLE);
		scaleAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale_anim_in);
		listView.startAnimation(scaleAnimation);

		scaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				arrowView.setImageResource(R.drawable.direction_up_red);
			}
		});

		alphaAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_in);
		backButton.startAnimation(alphaAnimation);

	}

	/**
	 * 隐藏筛选菜单listview
	 */
	void hideFilter(final ListView listView, final ImageView arrowView) {
		// The list stays visible while it scales out and is set to GONE only in onAnimationEnd, so
		// it remains on screen for the whole animation.
		scaleAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.scale_anim_out);
		listView.startAnimation(scaleAnimation);

		scaleAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.GONE);
				arrowView.setImageResource(R.drawable.direction_down_nor);
			}
		});

		alphaAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_out);
		backButton.startAnimation(alphaAnimation);
	}

	/**
	 * Wires the three filter headers and the back view to onClick, and pagination and the retry
	 * button to requestCoachList.
	 */
	private void initListeners() {
		getViewById(R.id.ll_together_distance).setOnClickListener(this);
		getViewById(R.id.ll_together_project).setOnClickListener(this);
		getViewById(R.id.ll_together_sex).setOnClickListener(this);
		backButton.setOnClickListener(this);
		refreshGrid.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(String label) {
				if (inOpenCity) {
					// A refresh also reloads the categories, and isRefreshing is set so the page-1
					// reply ends the refresh animation instead of showing the progress bar.
					isRefreshing = true;
					pageIndex = 1;
					requestCoachCategory();
					requestCoachList();
				}
			}
		});
		refreshGrid.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad() {
				if (inOpenCity) {
					isRefreshing = false;
					// pageIndex is raised before the request so the reply appends. For example,
					// after page 1 a pull-up makes it 2, and requestSuccese calls addAll and
					// loadCompelte.
					pageIndex++;
					requestCoachList();
				}
			}
		});
		emptyLayout.setRefreshButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button reloads page 1 as a refresh, so no progress bar is shown.
				isRefreshing = true;
				pageIndex = 1;
				requestCoachList();
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the coach's detail screen with its coach_id and grid position; a null item
				// does nothing.
				Coach coach = coachAdapter.getItem(position);
				if (coach != null) {
					Intent intent = new Intent(parentActivity,
							CoachDetailActivity.class);
					intent.putExtra(CoachDetailActivity.KEY_COACH_ID,
							coach.coach_id);
					intent.putExtra("Position", position);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_50off:
			// Hides the list of whichever header is open; any other value, including 0, runs the
			// distance arrow's hide animation.
			if (selectedFilterId == R.id.ll_together_project) {
				hideFilter(filterList, projectArrow);
			} else if (selectedFilterId == R.id.ll_together_sex) {
				hideFilter(filterList, sexArrow);
			} else {
				hideFilter(filterList, distanceArrow);
			}
			selectedFilterId = 0;
			resetFilterColors();
			screenLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_together_project:
			// Tapping the open header again closes its list; otherwise this header's list opens.
			// For example, with the sex list open, tapping project resets the colours, shows
			// project's categories and sets selectedFilterId to the project id.
			filterAdapter.setAll(projectCategories);
			screenLayout.setVisibility(View.VISIBLE);
			distanceText.setTextColor(getResources().getColor(R.color.color_63));
			sexText.setTextColor(getResources().getColor(R.color.color_63));
			projectText.setTextColor(getResources().getColor(R.color.title_color));
			// resetFilterColors also undoes the colours set just above, which is why the else
			// branch gives projectText the highlight colour again.
			if (selectedFilterId == R.id.ll_together_sex) {
				resetFilterColors();
			}
			if (selectedFilterId == R.id.ll_together_distance) {
				resetFilterColors();
			}
			if (selectedFilterId == v.getId()) {
				hideFilter(filterList, projectArrow);
				selectedFilterId = 0;
				resetFilterColors();
			} else {
				showFilter(filterList, projectArrow);
				selectedFilterId = v.getId();
				projectText.setTextColor(getResources().getColor(
						R.color.title_color));
			}
			break;
		case R.id.ll_together_sex:
			// Same toggle as the project case, filled with the three gender choices.
			filterAdapter.setAll(sexCategories);
			screenLayout.setVisibility(View.VISIBLE);
			distanceText.setTextColor(getResources().getColor(R.color.color_63));
			sexText.setTextColor(getResources().getColor(R.color.title_color));
			projectText.setTextColor(getResources().getColor(R.color.color_63));
			if (selectedFilterId == R.id.ll_together_project) {
				resetFilterColors();
			}
			if (selectedFilterId == R.id.ll_together_distance) {
				resetFilterColors();
			}
			if (selectedFilterId == v.getId()) {
				hideFilter(filterList, sexArrow);
				resetFilterColors();
				selectedFilterId = 0;
			} else {
				showFilter(filterList, sexArrow);
				selectedFilterId = v.getId();
				sexText.setTextColor(getResources()
						.getColor(R.color.title_color));
			}
			break;
		case R.id.ll_together_distance:
			// Same toggle as the project case, filled with the two sort choices.
			filterAdapter.setAll(distanceCategories);
			screenLayout.setVisibility(View.VISIBLE);
			distanceText.setTextColor(getResources().getColor(
					R.color.title_color));
			sexText.setTextColor(getResources().getColor(R.color.color_63));
			projectText.setTextColor(getResources().getColor(R.color.color_63));
			if (selectedFilterId == R.id.ll_together_sex) {
				resetFilterColors();
			}
			if (selectedFilterId == R.id.ll_together_project) {
				resetFilterColors();
			}
			if (selectedFilterId == v.getId()) {
				hideFilter(filterList, distanceArrow);
				selectedFilterId = 0;
				resetFilterColors();
			} else {
				distanceText.setTextColor(getResources().getColor(
						R.color.title_color));
				showFilter(filterList, distanceArrow);
				selectedFilterId = v.getId();
			}
			break;
		case R.id.tv_main_title_right:
			// An empty token sends the user to login, and the popup menu is not built or shown.
			String token = AppUtils.getToken(getActivity());
			if (token.equals("")) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			togglePopupMenu();
			break;
		case R.id.rlt_together_pop_message:
			// When RongIM has an instance, the conversation list opens at once; otherwise RongIM
			// is initialised and connected with the stored token, and the list opens from
			// onSuccess.
			popupWindow.dismiss();
			EventTracker.onEvent(getActivity(), "click_coach_list_more", "消息");
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startConversationList(getActivity());
			} else {
				RongIM.init(getActivity());
				String rongToken = AppUtils.getRongToken(getActivity());
				connectRongIM(rongToken);
			}
			break;
		case R.id.tv_together_pop_mycoach:
			popupWindow.dismiss();
			EventTracker.onEvent(getActivity(), "click_coach_list_more", "我的陪练");
			// Closes the popup, then logs the event and opens the coach order list.
			startActivity(new Intent(getActivity(), CoachOrderListActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * 连接融云服务器
	 * */
	void connectRongIM(String rongToken) {
		try {
			RongIM.connect(rongToken, new ConnectCallback() {
				@Override
				public void onTokenIncorrect() {

				}

				@Override
				public void onSuccess(String userId) {
					RongIM.getInstance().startConversationList(getActivity());
				}

				@Override
				public void onError(ErrorCode errorCode) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示popupwindow
	 */
	private void togglePopupMenu() {
		// The window is built on the first call; each call then shows or dismisses it.
		if (popupWindow == null) {
			popupView = parentActivity.getLayoutInflater().inflate(
					R.layout.fragment_together_popwindow, null);
			// Half the screen width after taking off 60 pixels; for example, a 1080-pixel-wide
			// screen gives (1080 - 60) / 2 = 510.
			int width = (AppUtils.getScreenWidth(parentActivity) - 60) / 2;
			popupWindow = new PopupWindow(popupView, width,
					LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			// Giving the window a background together with outside touch and focus lets a tap
			// outside or the back key dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.update();

			((RelativeLayout) popupView
					.findViewById(R.id.rlt_together_pop_message))
					.setOnClickListener(this);
			((TextView) popupView.findViewById(R.id.tv_together_pop_mycoach))
					.setOnClickListener(this);

			popCountText = (TextView) popupView.findViewById(R.id.tv_pop_count);
			// The badge count is read only when the window is first built; RongTipReceiver updates
			// it after that. Counts above 99 show as 99, so 150 unread shows "99".
			int count = 0;
			if (RongIM.getInstance() != null
					&& RongIM.getInstance().getRongIMClient() != null) {
				count = RongIM
						.getInstance()
						.getRongIMClient()
						.getUnreadCount(
								Conversation.ConversationType.PRIVATE);
			}
			if (count > 0) {
				popCountText.setVisibility(View.VISIBLE);
				int tip = count > 99 ? 99 : count;
				popCountText.setText(tip + "");
			} else {
				popCountText.setVisibility(View.GONE);
			}
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {

			// Anchored below the title bar's right view, the same view that opens this menu.
			popupWindow.showAsDropDown(titlebar.tv_main_title_right);
		}

	}

	/**
	 * 广播接收城市变化
	 * 
	 * @ClassName: CityChangeReceiver
	 * @Description: 判断城市是否发生变化
	 */
	class CityChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			cityChanged = true;
		}

	}

	/**
	 * 接收Tip的广播
	 * 
	 * @ClassName: RongTipReceiver
	 */
	class RongTipReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (RongIM.getInstance() != null
					&& RongIM.getInstance().getRongIMClient() != null) {
				int tip = 0;
				int left = intent.getIntExtra("left", tip);
				if (left == 0) {
					titlebar.setRightTip(false);
				} else {
					int count = RongIM
							.getInstance()
							.getRongIMClient()
							.getUnreadCount(
									Conversation.ConversationType.PRIVATE);
					if (count > 0) {
						count = count > 99 ? 99 : count;
						titlebar.setRightTip(count);
						if (popCountText != null) {
							popCountText.setVisibility(View.VISIBLE);
							popCountText.setText(count + "");
						}
					} else {
						titlebar.setRightTip(false);
						if (popCountText != null) {
							popCountText.setVisibility(View.GONE);
						}
					}
				}
			} else {
				titlebar.setRightTip(false);
			}
		}
	}

	/**
	 * 重置筛选项的颜色 return void
	 */
	final void resetFilterColors() {
		distanceText.setTextColor(getResources().getColor(R.color.color_63));
		sexText.setTextColor(getResources().getColor(R.color.color_63));
		projectText.setTextColor(getResources().getColor(R.color.color_63));
		projectArrow.setImageResource(R.drawable.direction_down_nor);
		sexArrow.setImageResource(R.drawable.direction_down_nor);
		distanceArrow.setImageResource(R.drawable.direction_down_nor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		parentActivity.unregisterReceiver(cityChangeReceiver);
		parentActivity.unregisterReceiver(rongTipReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (!cityLoaded) {

				if (AppUtils.getOpenCityConfig(parentActivity) == null
						|| AppUtils.getOpenCityConfig(parentActivity)
								.getCoach_open_city_ids() == null) {
					emptyLayout.showError();
					// Left false so the next show checks the config again.
					cityLoaded = false;
					return;
				} else {
					emptyLayout.showViewGone();
					cityLoaded = true;
				}
			}

			if (!firstShown) {
				refreshContent();
				firstShown = true;
			} else {
				if (cityChanged) {
					refreshContent();
					cityChanged = false;
				}
			}
		}
	}

	/**
	 * 判断是否开通城市，来刷新主页 return void
	 */
	final void refreshContent() {
		inOpenCity = isCityOpen();
		if (inOpenCity) {
			loadCoachData();
			getViewById(R.id.rl_fragment_together_content).setVisibility(
					View.VISIBLE);
			webView.setVisibility(View.GONE);
			titlebar.tv_main_title_txt.setText("约练");
		} else {
			setupWebView();
			getViewById(R.id.rl_fragment_together_content).setVisibility(
					View.GONE);
			webView.setVisibility(View.VISIBLE);
			titlebar.tv_main_title_txt.setText("约练招募");
			if (AppUtils.getRecruitConfig(parentActivity) != null) {
				webView.loadUrl(AppUtils.getRecruitConfig(parentActivity)
						.getCoach_recruit_url());
			}
		}
	}

	/**
	 * 加载webview
	 * */
	private void setupWebView() {
		webHelper = new ActivityHelper(parentActivity);
		String shareUrlParams = "";
		if (AppUtils.getRecruitConfig(parentActivity) != null) {
			shareUrlParams = AppUtils.getRecruitConfig(parentActivity)
					.getCoach_recruit_url();
			if (shareUrlParams != null && shareUrlParams.contains("is_share")
					&& shareUrlParams.contains("share_info")) {
				// 解析出分享的数据
				String[] split = shareUrlParams.replace("?", ",").split(",");
				// split[1] is the text after the first "?" up to the next comma, because "?" was
				// replaced with a comma before splitting.
				String[] split2 = split[1].split("&");
				for (int i = 0; i < split2.length; i++) {
					if (split2[i].contains("is_share")) {
						// isShare is only ever set to true here and is never cleared on a later
						// call.
						if (split2[i].split("=")[1].equals("1")) {
							isShare = true;
						}
					} else if (split2[i].contains("share_info")) {
						String encode = split2[i].split("=")[1];
						try {
							shareInfo = URLDecoder.decode(encode, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(shareInfo)  && shareInfo.contains("&")) {
							String[] split3 = shareInfo.split("&");
								// Inner parameters are read only when the decoded value holds at
								// least one "&"; a single key=value pair is skipped.
								parseShareParams(split3);
						}

					}
				}
			}
		}
		// Enables JavaScript, DOM storage, file access and zoom controls, plus an application
		// cache capped at 1 MB in the app's cache directory.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024);
		settings.setAppCachePath(parentActivity.getCacheDir().getAbsolutePath());
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// 支持缩放
		settings.setBuiltInZoomControls(true);

		// wap为在线页面，点击页面链接打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing share_callback opens the share dialog instead of loading.
				// Every other URL is loaded in this same WebView, and returning true stops any
				// default handling.
				if (url != null && url.contains("share_callback")) {
					showShareDialog();
					return true;
				}

				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 显示分享对话框
	 * */
	final void showShareDialog() {
		// A new dialog is built on each call, and all four buttons read the share fields at tap
		// time. The three share buttons need shareThumb loaded and do nothing while it is null.
		// The two WeChat buttons first check that WeChat is installed.
		shareDialog = new Dialog(parentActivity);
		View inflate = parentActivity.getLayoutInflater().inflate(
				R.layout.dialog_share_web, null);
		shareDialog = DialogUtil.createDialog(parentActivity, inflate, shareDialog, true);
		ImageButton wxCircle = (ImageButton) inflate
				.findViewById(R.id.ib_pengyouquan);
		ImageButton wxChat = (ImageButton) inflate.findViewById(R.id.ib_wx);
		ImageButton sina = (ImageButton) inflate.findViewById(R.id.ib_sina);
		ImageButton copy = (ImageButton) inflate.findViewById(R.id.ib_copy);

		TextView msg_text = (TextView) inflate.findViewById(R.id.tv_msg);
		msg_text.setText("复制链接");
		copy.setBackgroundResource(R.drawable.share_copy);
		wxChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送网页到微信聊天页面
				IWXAPI api = WXAPIFactory.createWXAPI(parentActivity, ShareApi.appid,false);
				if (!api.isWXAppInstalled()) {
					ToastUtils.showShort(parentActivity, "未安装微信");
				} else {
					if (shareThumb != null) {
						ShareApi.shareToWeChat(parentActivity, shareUrl, shareDescription,
								shareTitle, shareImageData, shareThumb,	false);
					}
				}
			}
		});
		wxCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接分享一条网页到微信朋友圈
				IWXAPI api = WXAPIFactory.createWXAPI(parentActivity, ShareApi.appid,false);
				if (!api.isWXAppInstalled()) {
					ToastUtils.showShort(parentActivity, "未安装微信");
				} else {
					if (shareThumb != null) {
						ShareApi.shareToMoments(parentActivity, shareUrl,
								shareDescription, shareTitle, shareImageData,
								shareThumb, true);
					}
				}

			}
		});
		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接分享一条网页到微博
				if (shareThumb != null) {
					ShareApi.shareToWeibo(parentActivity, shareUrl,
							shareDescription, shareTitle, shareImageData,
							shareThumb, true);
				}
			}
		});
		copy.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// 复制到剪贴板
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				// Below API 11 the legacy text clipboard is used; otherwise shareUrl is copied as
				// a plain-text ClipData labelled "key".
				if (currentapiVersion < 11) {
					android.text.ClipboardManager clip = (android.text.ClipboardManager) parentActivity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(shareUrl);
				} else {
					ClipboardManager clip = (ClipboardManager) parentActivity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("key", shareUrl);
					clip.setPrimaryClip(clipData);
				}
				ToastUtils.showShort(parentActivity, "复制成功");
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * 解析分享的参数
	 * 
	 * @param split3
	 *            return void
	 */
	private void parseShareParams(String[] split3) {
		// Entries without "=" are skipped. Values for url, thumb_url, img_url, title and
		// description are URL-decoded into the share fields, and other keys are ignored. The two
		// image URLs are fetched in the background, so those fields fill in later.
		for (int i = 0; i < split3.length; i++) {
			if (split3[i].contains("=")) {
				// Each inner value must itself be percent-encoded. A raw "=" in a value would cut
				// it short at split4[1], and a key with no value gives an empty value.
				String[] split4 = split3[i].split("=", -1);
				if (split4[0].equals("url")) {
					try {
						shareUrl = URLDecoder.decode(split4[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (split4[0].equals("thumb_url")) {
					try {
						shareThumbUrl = URLDecoder.decode(split4[1], "UTF-8");
						// The thumbnail loads in the background. Until it arrives, or if it
						// fails, shareThumb stays null, which turns every share button below
						// into a no-op.
						ImageLoader.getInstance().loadImage(shareThumbUrl, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								shareThumb = loadedImage;
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (split4[0].equals("img_url")) {
					try {
						shareImageUrl = URLDecoder.decode(split4[1], "UTF-8");

						ImageLoader.getInstance().loadImage(shareImageUrl, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								try {
									// An IOException from the conversion leaves shareImageData at
									// its previous value.
									shareImageData = BitmapUtil.bitmapToString(loadedImage);
								} catch (IOException e) {
								}
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (split4[0].equals("title")) {
					try {
						shareTitle = URLDecoder.decode(split4[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (split4[0].equals("description")) {
					try {
						shareDescription = URLDecoder
								.decode(split4[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 判断是否开通城市
	 * */
	private boolean isCityOpen() {
		// For example, with the id list "3,7,12" the city id "12" is open, but "1" is not, because
		// only whole ids match.
		String haveopencitys = "";
		if (AppUtils.getOpenCityConfig(parentActivity) != null
				&& AppUtils.getOpenCityConfig(parentActivity).getCoach_open_city_ids() != null) {
			haveopencitys = AppUtils.getOpenCityConfig(parentActivity)
					.getCoach_open_city_ids();
		}
		Logger.log(getClass().getSimpleName(), "haveopencitys ========= " + haveopencitys
				+ "||| getcity ====" + getCityId());
		// The city id must equal one whole id of the comma-separated list; no stored city (id "")
		// is never open. When the config or its id list is absent, haveopencitys stays as set above.
		if (!TextUtils.isEmpty(getCityId()) && Arrays.asList(haveopencitys.split(",")).contains(getCityId())) {
			return true;
		}
		return false;
	}

	/**
	 * 刷新陪练列表或显示空、无法连接控件 return void
	 */
	private void loadCoachData() {
		// The category request goes first, and isRefreshing is cleared so the list request shows
		// the progress bar when pageIndex is 1.
		requestCoachCategory();
		isRefreshing = false;
		requestCoachList();
	}
}
