/*
 * Shows the monthly card home screen: a card header whose state comes from card info, and a paged
 * list of recommended courses for the current city and device location. Broadcasts drive it. The
 * first init action with an OK status, "reflash" and "ChangeCity" each call init, which shows the
 * loading state and fetches page 1 after 1.5 seconds; scrolling to the end fetches the next page.
 * Three background tasks write their results into fields, and one shared TaskCallbackImpl applies
 * them to the list, the card view or a QR dialog. onActivityCreated registers the receivers and
 * builds the views their handlers use, and onDestroy unregisters them.
 */
package com.talrolio.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MonthSportsAssistantActivity;
import com.talrolio.activity.MonthlyClassExerciseActvity;
import com.talrolio.activity.MonthlyPayCommitActivity;
import com.talrolio.activity.MonthlyPayFinishActivity;
import com.talrolio.adapter.RecommendCourseAdapter;
import com.talrolio.api.ApiConstants;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CardInfoResponse;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.GetQrCodeSignResponse;
import com.talrolio.data.RecommendCourseData;
import com.talrolio.data.RecommendCourseResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.QrCodeUtil;
import com.talrolio.widget.MonthlyCardView;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 月度运动默认主页
 * 
 * @ClassName FragmentMonthly
 */
public class FragmentMonthly extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	/** 月卡场馆页最近一次加载的结果：出错或已到末页时为 true */
	static boolean isError;
	Context mContext;
	/**
	 * One-based page number sent with each course request. It is reset to 1 for a fresh load,
	 * raised by loadMore and lowered again when a later page fails.
	 */
	int page = 1;
	/**
	 * True only when the last page came back full (10 or more items), the signal that another page
	 * may exist.
	 */
	boolean isCanLoadMore = false;
	/**
	 * Set while a load-more request is in flight, so repeated scroll events at the list end start
	 * only one request; the callback clears it.
	 */
	boolean isWaitData;
	TimeLineListView lv_discount;
	// 项目列表
	RecommendCourseAdapter adapter;
	RecommendCourseTask mRecommendCourseTask;
	CardInfoResponse mCardInfoResponse;
	QrCodeSignTask mGetQrCodeSignTask;
	GetQrCodeSignResponse mGerQrCodeSignResponse;
	// 提示控件
	EmptyLayout mEmptyLayout;
	View footView;
	View emptyView;
	View errorView;
	Titlebar titlebar;
	ImageView reflash_btn;
	LinearLayout llt_stick;
	LinearLayout llt_class, llt_exercise;
	MonthlyCardView monview;
	/**
	 * Course rows shown by the adapter. The callback clears them for page 1 and appends for later
	 * pages, then notifies the adapter.
	 */
	List<RecommendCourseData> list = new ArrayList<RecommendCourseData>();
	String url = "";
	String city_id = "";
	LayoutInflater mInflater = null;
	/**
	 * Side of the QR bitmap in pixels, three quarters of the screen width; portrait_width is 11/60
	 * of it for the avatar.
	 */
	int qr_width = 0;
	int portrait_width = 0;
	Bitmap portrait;
	String longitude = "";
	String latitude = "";
	/**
	 * Sign from the latest QR response, which QRDialog replaces with its URL-encoded form.
	 */
	String sign = "";
	/**
	 * One callback object shared by all three task types, which it tells apart by class.
	 */
	TaskListener listener = new TaskCallbackImpl(this);
	ShowTipsReceiver mShowTips = null;
	ReflashReceiver mReflash = null;
	CityChangeReceiver mChangeCity = null;
	UpdateCardReceiver mUpdateCard = null;
	LoginSuccessReceiver mInitFragment = null;
	/**
	 * Guards LoginSuccessReceiver so that init and setUI run on the first OK broadcast only.
	 */
	boolean initSuc = false;
	/**
	 * Dialogs are kept in fields so the static click listeners can dismiss them.
	 */
	Dialog dialog5 = null;
	Dialog dialog1 = null;
	String web_url = "";
	Dialog dialog2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_monthly, container, false);
		// The inflater is kept because initView and the dialog builders inflate header and dialog
		// layouts after this method returns.
		mInflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receivers are registered on the activity context, and onDestroy unregisters them from
		// that same context.
		mContext = getActivity();
		mReflash = new ReflashReceiver();
		mChangeCity = new CityChangeReceiver();
		mShowTips = new ShowTipsReceiver();
		mUpdateCard = new UpdateCardReceiver();
		mInitFragment = new LoginSuccessReceiver();
		IntentFilter it8 = new IntentFilter(ApiConstants.ACTION_INIT);
		mContext.registerReceiver(mInitFragment, it8);
		IntentFilter it = new IntentFilter("reflash");
		mContext.registerReceiver(mReflash, it);
		IntentFilter it2 = new IntentFilter("ChangeCity");
		mContext.registerReceiver(mChangeCity, it2);
		IntentFilter it5 = new IntentFilter("showTips");
		mContext.registerReceiver(mShowTips, it5);
		IntentFilter it7 = new IntentFilter("UpdateCard");
		mContext.registerReceiver(mUpdateCard, it7);
		// Example: a 1080 px wide screen gives qr_width 810 and portrait_width 810*11/60 = 148,
		// since integer division drops the .5.
		qr_width = AppUtils.getScreenWidth(mContext) * 3 / 4;
		portrait_width = qr_width * 11 / 60;
		// initView calls getView(), which returns the layout only after onCreateView has run.
		initView();
	}

	private void init() {
		// Without a stored current city, the request uses the fixed id "76".
		CitiesBean mCurrentCity = AppUtils.getCurrentCity(mContext);
		if (null != mCurrentCity) {
			city_id = mCurrentCity.getCity_id();
		} else {
			city_id = "76";
		}
		// 显示LoadingView
		mEmptyLayout.showLoading();
		// InitRunnable resets page to 1 and calls loadData, so the request starts 1.5 seconds
		// after the loading view appears.
		new Handler().postDelayed(new InitRunnable(this), 1500);
	}

	private void initView() {

		llt_stick = (LinearLayout) getView().findViewById(R.id.llt_stick);

		// These rows are looked up in the whole fragment view and handled by onClick, which sends
		// them to goExercise and goCourse.
		llt_exercise = (LinearLayout) getView().findViewById(R.id.rlt_exercise);
		llt_class = (LinearLayout) getView().findViewById(R.id.rlt_class);

		llt_class.setOnClickListener(this);
		llt_exercise.setOnClickListener(this);

		adapter = new RecommendCourseAdapter(mContext, list, 0);

		lv_discount = (TimeLineListView) getView().findViewById(R.id.lv_discount);

		titlebar = (Titlebar) getView().findViewById(R.id.titlebar);

		// Two header views sit above the course rows. The first holds the assistant entry and the
		// card view, the second the exercise and class entries.
		View header = mInflater.inflate(R.layout.monthly_card_header, null);
		View header1 = mInflater.inflate(R.layout.monthly_card_stick, null);

		setHeaderListener(header, header1);
		lv_discount.addHeaderView(header);
		lv_discount.addHeaderView(header1);
		lv_discount.setOnScrollListener(this);
		lv_discount.setAdapter(adapter);
		lv_discount.setonRefreshListener(new RefreshListener(this));

		// The footer is added and removed by the callback, depending on whether more pages may
		// follow. The error view's refresh button reloads page 1 through onClick.
		footView = LayoutInflater.from(mContext).inflate(R.layout.loading_view, null);
		emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty, null);
		errorView = LayoutInflater.from(mContext).inflate(R.layout.view_error, null);
		reflash_btn = (ImageView) errorView.findViewById(R.id.reflash_btn);
		reflash_btn.setOnClickListener(this);
		// EmptyLayout switches the list area between loading, error and content states; its
		// refresh button reloads page 1 through RetryListener.
		mEmptyLayout = new EmptyLayout(mContext, lv_discount);
		mEmptyLayout.setGravity(titlebar, Gravity.LEFT);
		mEmptyLayout.setRefreshButtonListener(new RetryListener(this));

	}

	/**
	 * Wires the header rows to listener objects that call the same goExercise, goCourse and
	 * assistant actions as the other entry points.
	 */
	void setHeaderListener(View header, View header1) {

		LinearLayout exercise = (LinearLayout) header1.findViewById(R.id.rlt_exercise);
		LinearLayout course = (LinearLayout) header1.findViewById(R.id.rlt_class);
		exercise.setOnClickListener(new ExerciseClickListener(this));
		course.setOnClickListener(new CourseClickListener(this));

		LinearLayout assistant = (LinearLayout) header.findViewById(R.id.llt_assistant);
		assistant.setOnClickListener(new AssistantClickListener(this));
		// Card view callbacks for upload, QR, buy and reload go to CardViewListener.
		monview = (MonthlyCardView) header.findViewById(R.id.monview);

		monview.setCardViewListener(new CardViewListener(this));

	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The pinned llt_stick row appears once the list has scrolled two positions down and hides
		// again above that.
		if (null != llt_stick) {
			if (firstVisibleItem >= 2) {
				llt_stick.setVisibility(View.VISIBLE);
			} else {
				llt_stick.setVisibility(View.GONE);
			}
		}
		// The end is reached when the visible range covers the last position; for example, first 5
		// plus 6 visible equals 11 total. A new page is requested only if the previous one was
		// full and no request is pending.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (isCanLoadMore && !isWaitData) {
				// 加载更多
				isWaitData = true;
				loadMore();
			}
		}
		lv_discount.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Location is refreshed only when one is available. Otherwise the last known values are sent,
	 * which start as empty strings.
	 */
	void loadData() {
		if (AppUtils.getLocation(mContext) != null) {
			longitude = (AppUtils.getLocation(mContext).getLongitude())+"";
			latitude = (AppUtils.getLocation(mContext).getLatitude())+"";
		}
		// Replacing mRecommendCourseTask makes the callback ignore any earlier request that
		// finishes later, so only the newest request updates the list.
		mRecommendCourseTask = new RecommendCourseTask();
		mRecommendCourseTask.setListener(listener);
		mRecommendCourseTask.execute();
	}

	void loadMore() {
		// The page is raised before the request. The callback lowers it again if that page fails,
		// so the next scroll to the end asks for the same page.
		page++;
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the five registrations made in onActivityCreated.
		mContext.unregisterReceiver(mReflash);
		mContext.unregisterReceiver(mChangeCity);
		mContext.unregisterReceiver(mShowTips);
		mContext.unregisterReceiver(mUpdateCard);
		mContext.unregisterReceiver(mInitFragment);
	}

	/**
	 * Stores its result in response. It reads city_id, page and the location
	 * fields when it runs, not when it is created.
	 */
	class RecommendCourseTask extends BaseTask {
		RecommendCourseResponse response;

		private RecommendCourseTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(mContext);
			response = mSportsApi.recommendCourse(city_id, page, 10, longitude, latitude);
			return TaskResult.OK;
		}

	}

	/**
	 * Stores its result in mGerQrCodeSignResponse, which the callback reads to show either the QR
	 * dialog or an error tip.
	 */
	class QrCodeSignTask extends BaseTask {
		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(mContext);
			mGerQrCodeSignResponse = mSportsApi.getQrCodeSign(AppUtils.getUserToken(mContext));
			return TaskResult.OK;
		}
	}

	/**
	 * Stores its result in mCardInfoResponse. The callback saves valid data and then lets
	 * updateCard read it back from AppUtils.
	 */
	class CardInfoTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(mContext);
			mCardInfoResponse = mSportsApi.getCardInfo(AppUtils.getUserToken(mContext));
			return TaskResult.OK;
		}
	}

	/**
	 * Builds the QR dialog from the current sign and the given avatar. It is called from the
	 * callback right after sign and portrait are set.
	 */
	final void QRDialog(Bitmap portrait) {
		dialog5 = new Dialog(mContext);
		View v = mInflater.inflate(R.layout.dialog_show_monthly_qr_code, null);
		dialog5 = DialogUtil.createDialog(mContext, v, dialog5, true);
		ImageView iv_qr_code = (ImageView) v.findViewById(R.id.iv_qr_code);

		Bitmap portraitB = QrCodeUtil.scaleBitmap(portrait, portrait_width);
		// 进行url编码
		try {
			// Each QR response sets sign afresh before this runs, so the value is encoded once per
			// response. If encoding threw, the raw sign would be used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The QR content is "m=" followed by the encoded sign, created with qr_width as its size.
		Bitmap bt = QrCodeUtil.createQrCode("m=" + sign, qr_width);
		// 以二维码在中心画头像
		QrCodeUtil.drawPortrait(bt, portraitB, qr_width);
		iv_qr_code.setImageBitmap(bt);
		// A tap anywhere on the dialog content closes it.
		v.setOnClickListener(new QrDialogClickListener(this));
	}

	/**
	 * Shows the one-time monthly tips dialog with a web page from the app config and buy and
	 * cancel buttons.
	 */
	private void MonthlyTips() {
		if (null != AppUtils.getAppConfig(mContext)) {
			web_url = AppUtils.getAppConfig(mContext).getMoncard_index_url();
		}
		// A missing URL becomes an empty string before it reaches loadUrl.
		if (web_url == null) {
			web_url = "";
		}
		// The tips are marked as shown before the dialog opens, so ShowTipsReceiver will not open
		// them again even if the user leaves without choosing.
		AppUtils.markMonthlyTipsShown(mContext);
		dialog1 = new Dialog(mContext);
		View v = mInflater.inflate(R.layout.dialog_show_monthly_tips, null);
		dialog1 = DialogUtil.createDialog(mContext, v, dialog1, true);
		LinearLayout llt_dialog = (LinearLayout) v.findViewById(R.id.llt_dialog);
		ViewGroup.LayoutParams params = getParamsIV1(llt_dialog);
		llt_dialog.setLayoutParams(params);
		WebView mWebView = (WebView) v.findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The page may use JavaScript, DOM storage and a 1 MB app cache in the app's cache
		// directory.
		webSettings.setAppCacheMaxSize(1024 * 1024);
		String appCachePath = mContext.getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.loadUrl(web_url);

		Button cancle = (Button) v.findViewById(R.id.cancle_bth);
		Button sure = (Button) v.findViewById(R.id.sure_bth);
		// Confirming closes the dialog and runs the same buy flow as the card's buy button.
		sure.setOnClickListener(new TipsSureListener(this));
		cancle.setOnClickListener(new TipsCancelListener(this));

	}

	/**
	 * Sizes the tips dialog from the screen width. A 1080 px screen gives width 1080*49/64 = 826
	 * and height 826*59/49 = 994, keeping a 49:59 shape.
	 */
	private ViewGroup.LayoutParams getParamsIV1(LinearLayout llt) {
		ViewGroup.LayoutParams params = llt.getLayoutParams();
		params.width = AppUtils.getScreenWidth(mContext) * 49 / 64;
		params.height = params.width * 59 / 49;
		return params;
	}

	/**
	 * Logged-in users get fresh card info from the server, which the callback applies. Without a
	 * token, the card shows the default avatar and the not-logged-in text as type 0.
	 */
	final void setUI() {
		if (!TextUtils.isEmpty(AppUtils.getUserToken(mContext))) {
			CardInfoTask mCardInfoTask = new CardInfoTask();
			mCardInfoTask.setListener(listener);
			mCardInfoTask.execute();
		} else {
			monview.setPortrait(R.drawable.monthly_avater);
			monview.setType(0, mContext.getString(R.string.no_login), 0);
		}

	}

	/**
	 * Maps the saved card_status to a card view type. "1" and "5" show type 1 with the end time,
	 * "2" shows type 2 with it, "3" and "4" show types 3 and 4 without it, "6" shows type 3 with
	 * the end time, and any other status shows type 0. For example, "6" renders like "3" but
	 * passes the end time.
	 */
	final void updateCard() {
		if (null != AppUtils.getMonthlyCardInfo(mContext)) {
			if (AppUtils.getMonthlyCardInfo(mContext).getCard_status().equals("1")) {
				monview.setType(1, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), AppUtils.getMonthlyCardInfo(mContext).getEnd_time());
			} else if (AppUtils.getMonthlyCardInfo(mContext).getCard_status().equals("2")) {
				monview.setType(2, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), AppUtils.getMonthlyCardInfo(mContext).getEnd_time());
			} else if (AppUtils.getMonthlyCardInfo(mContext).getCard_status().equals("3")) {
				monview.setType(3, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), 0);
			} else if (AppUtils.getMonthlyCardInfo(mContext).getCard_status().equals("4")) {
				monview.setType(4, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), 0);
			} else if (AppUtils.getMonthlyCardInfo(mContext).getCard_status().equals("5")) {
				monview.setType(1, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), AppUtils.getMonthlyCardInfo(mContext).getEnd_time());
			} else if (AppUtils.getMonthlyCardInfo(mContext).getCard_status().equals("6")) {
				monview.setType(3, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), AppUtils.getMonthlyCardInfo(mContext).getEnd_time());
			} else {
				monview.setType(0, AppUtils.getMonthlyCardInfo(mContext).getNick_name(), 0);
			}
		} else {
			// Without saved card info, the nick name is taken from mCardInfoResponse instead.
			monview.setType(0, mCardInfoResponse.getData().getNick_name(), 0);
		}
	}

	/**
	 * Shows a closable message dialog, which the callback uses when a QR request fails.
	 */
	final void TipsDialog(String str) {
		dialog2 = new Dialog(mContext);
		View v = mInflater.inflate(R.layout.dialog_show_monthly_error_tips, null);
		dialog2 = DialogUtil.createDialog(mContext, v, dialog2, true);
		ImageView img_x = (ImageView) v.findViewById(R.id.img_x);
		TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
		tv_info.setText(str);
		img_x.setOnClickListener(new TipsCloseListener(this));
	}

	/**
	 * "reflash" and "ChangeCity" both rerun init, so a city change reloads page 1 with the new
	 * city id.
	 */
	class ReflashReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			init();
		}
	}

	class CityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			init();
		}
	}

	/**
	 * "UpdateCard" refetches card info through setUI.
	 */
	class UpdateCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setUI();
		}
	}

	/**
	 * "showTips" opens the tips dialog only until it has been marked shown.
	 */
	class ShowTipsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!AppUtils.isMonthlyTipsShown(mContext)) {
				MonthlyTips();
			}
		}
	}

	class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				// Only an EXTRA_STATUS equal to STATUS_OK starts the first load of the list and
				// the card.
				if (intent.getStringExtra(ApiConstants.EXTRA_STATUS).equals(ApiConstants.STATUS_OK)) {
					if (!initSuc) {
						initSuc = true;
						init();
						setUI();
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a login started from the buy button (request 10001) returns result 10000, the
		// purchase screen opens. After one started from the assistant entry (10002), the assistant
		// opens.
		if (requestCode == 10001 && resultCode == 10000) {
			Intent it7 = new Intent(mContext, MonthlyPayCommitActivity.class);
			startActivityForResult(it7, 10011);
		} else if (requestCode == 10002 && resultCode == 10000) {
			Intent it8 = new Intent(getActivity(), MonthSportsAssistantActivity.class);
			startActivityForResult(it8, 10003);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlt_exercise:
			goExercise();
			break;
		case R.id.rlt_class:
			goCourse();
			break;
		// reflash_btn lives in errorView and restarts from page 1.
		case R.id.reflash_btn:
			page = 1;
			loadData();
			break;
		}
	}

	/**
	 * Both entries open the same activity, with a "code" extra of 0 for exercise and 1 for course;
	 * each click is tracked first.
	 */
	final void goExercise() {
		EventTracker.trackEvent(mContext, "month_click_exercise");
		Intent i = new Intent(mContext, MonthlyClassExerciseActvity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("code", 0);
		i.putExtras(bundle);
		mContext.startActivity(i);
	}

	final void goCourse() {
		EventTracker.trackEvent(mContext, "month_click_course");
		Intent i = new Intent(mContext, MonthlyClassExerciseActvity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("code", 1);
		i.putExtras(bundle);
		mContext.startActivity(i);
	}


	/** 推荐课程、月卡信息和签到二维码的结果 */
	static class TaskCallbackImpl implements TaskListener {
		final FragmentMonthly f;

		TaskCallbackImpl(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			if (task instanceof RecommendCourseTask) {
				// A result from a course request that has since been replaced is dropped, so an
				// older page cannot overwrite a newer load.
				if (task != f.mRecommendCourseTask) {
					return;
				}
				f.isWaitData = false;
				f.lv_discount.onRefreshComplete();
				RecommendCourseResponse response = ((RecommendCourseTask) task).response;
				// Only status "0000" with non-null data counts as success. A failed first page
				// shows the error state, while a failed later page just rolls page back so it can
				// be requested again.
				if (response == null || !"0000".equals(response.getStatus()) || response.getData() == null) {
					if (f.page == 1) {
						f.mEmptyLayout.showError();
					} else {
						f.page--;
					}
					return;
				}
				f.mEmptyLayout.showView();
				// Page 1 replaces the rows, and later pages append to them.
				if (f.page == 1) {
					f.list.clear();
				}
				f.list.addAll(response.getData());
				// A page with at least the requested 10 items means more may follow, so the footer
				// is added once; a short page removes it. Example: 10 items keep loading on, while
				// 7 items end it.
				f.isCanLoadMore = response.getData().size() >= 10;
				if (f.isCanLoadMore && f.lv_discount.getFooterViewsCount() == 0) {
					f.lv_discount.addFooterView(f.footView);
				} else if (!f.isCanLoadMore) {
					f.lv_discount.removeFooterView(f.footView);
				}
				f.adapter.notifyDataSetChanged();
			} else if (task instanceof CardInfoTask) {
				// Valid card info is saved before updateCard runs, because updateCard reads it
				// back from AppUtils rather than from the response.
				if (f.mCardInfoResponse != null && "0000".equals(f.mCardInfoResponse.getStatus())
						&& f.mCardInfoResponse.getData() != null) {
					AppUtils.saveCardInfo(f.mCardInfoResponse.getData(), f.mContext);
					f.updateCard();
				} else {
					// Any failed card request shows type 5 on the card view.
					f.monview.setType(5, "", 0);
				}
			} else if (task instanceof QrCodeSignTask) {
				GetQrCodeSignResponse response = f.mGerQrCodeSignResponse;
				if (response != null && "0000".equals(response.getStatus()) && response.getData() != null) {
					// sign and portrait are set before QRDialog, which encodes the sign and draws
					// the avatar.
					f.sign = response.getData().getSign();
					f.portrait = response.getQr_avatar_image();
					f.QRDialog(f.portrait);
				} else {
					// With no response, a local error string is shown; otherwise the server's
					// message is shown.
					f.TipsDialog(response == null ? f.getString(R.string.invite_qr_error_str) : response.getMsg());
				}
			}
		}
	}

	/**
	 * Posted by init with a delay, it starts a fresh load from page 1.
	 */
	static class InitRunnable implements Runnable {
		final FragmentMonthly f;

		InitRunnable(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void run() {
			f.page = 1;
			f.loadData();
		}
	}

	/**
	 * Pull-to-refresh restarts from page 1, and the callback then replaces the list.
	 */
	static class RefreshListener implements TimeLineListView.OnRefreshListener {
		final FragmentMonthly f;

		RefreshListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onRefresh() {
			f.page = 1;
			f.loadData();
		}
	}

	/**
	 * EmptyLayout's refresh button, shown after an error, restarts from page 1.
	 */
	static class RetryListener implements EmptyLayout.OnRefreshButtonListener {
		final FragmentMonthly f;

		RetryListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onRefreshButton() {
			f.page = 1;
			f.loadData();
		}
	}

	static class ExerciseClickListener implements View.OnClickListener {
		final FragmentMonthly f;

		ExerciseClickListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.goExercise();
		}
	}

	static class CourseClickListener implements View.OnClickListener {
		final FragmentMonthly f;

		CourseClickListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.goCourse();
		}
	}

	/**
	 * Without a token, the user logs in first with request 10002, which onActivityResult turns
	 * into opening the assistant; otherwise the assistant opens directly.
	 */
	static class AssistantClickListener implements View.OnClickListener {
		final FragmentMonthly f;

		AssistantClickListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(AppUtils.getUserToken(f.mContext))) {
				f.startActivityForResult(new Intent(f.mContext, LoginActivity.class), 10002);
			} else {
				f.startActivityForResult(new Intent(f.mContext, MonthSportsAssistantActivity.class), 10003);
			}
		}
	}

	/** 月卡：上传头像、签到二维码、购买、重新加载 */
	static class CardViewListener implements MonthlyCardView.CardViewListener {
		final FragmentMonthly f;

		CardViewListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onUploadClick() {
			Intent intent = new Intent(f.mContext, MonthlyPayFinishActivity.class);
			intent.putExtra("code", 0);
			f.startActivity(intent);
		}

		@Override
		public void onQrCodeClick() {
			// Each QR click starts a new sign request. When it finishes, the callback opens the QR
			// dialog or an error tip.
			f.mGetQrCodeSignTask = f.new QrCodeSignTask();
			f.mGetQrCodeSignTask.setListener(f.listener);
			f.mGetQrCodeSignTask.execute();
		}

		@Override
		public void onBuyClick() {
			// The same login-first pattern: request 10001 leads to the purchase screen through
			// onActivityResult.
			if (TextUtils.isEmpty(AppUtils.getUserToken(f.mContext))) {
				f.startActivityForResult(new Intent(f.mContext, LoginActivity.class), 10001);
			} else {
				f.startActivityForResult(new Intent(f.mContext, MonthlyPayCommitActivity.class), 10011);
			}
		}

		@Override
		public void onReflashClick() {
			// Reload refetches card info, or shows the logged-out state when there is no token.
			f.setUI();
		}
	}

	static class QrDialogClickListener implements View.OnClickListener {
		final FragmentMonthly f;

		QrDialogClickListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.dialog5.dismiss();
		}
	}

	static class TipsSureListener implements View.OnClickListener {
		final FragmentMonthly f;

		TipsSureListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.dialog1.dismiss();
			// A new CardViewListener is built only to reuse its buy flow, which checks login
			// first.
			new CardViewListener(f).onBuyClick();
		}
	}

	static class TipsCancelListener implements View.OnClickListener {
		final FragmentMonthly f;

		TipsCancelListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.dialog1.dismiss();
		}
	}

	static class TipsCloseListener implements View.OnClickListener {
		final FragmentMonthly f;

		TipsCloseListener(FragmentMonthly f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.dialog2.dismiss();
		}
	}
}
