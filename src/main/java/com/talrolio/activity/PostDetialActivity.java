/*
 * Shows one forum post and its comments in a single list. The post is drawn in a header view, and
 * the comments come from PostCommentAdapter, which reads the shared `list`. Four background tasks
 * fetch the post, the first comment page, later pages, and post a new comment. Each writes its
 * response into a field of the activity, and one shared listener reads that field in onPostExecute
 * and updates the views according to the task's type. Scrolling to the end loads the next page. A
 * successful new comment resets paging and reloads from page 1. The footer slot holds either the
 * loading view or a warning view with no-data and network-error panels.
 */
package com.talrolio.activity;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.adapter.PostCommentAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CommentListResponse;
import com.talrolio.data.CommentListResponseData;
import com.talrolio.data.GetPostListData;
import com.talrolio.data.GetPostListDataAttachList;
import com.talrolio.data.PostDetailResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.RoundedImageView;
import com.welsanor.widget.TimeLineListView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import common.DateUtil;
import common.ImageOptions;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PostDetialActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	PostDetailTask mPostDetailTask;
	PostDetailResponse mPostDetailResponse;
	BaseResponse mBaseResponse;
	TimeLineListView lv_comment;
	EmptyLayout mEmptyLayout;
	View footView;
	Button btn_sumit;
	EditText et_content;
	PostCommentAdapter adapter;
	View warning_footView;
	private TextView tv_name;
	private TextView tv_content;
	private TextView tv_time;
	private ImageView iv_pic;
	private TextView tv_forum_name;
	RoundedImageView iv_circle;
	private CircleImageView iv_portrait;
	LinearLayout llt_circle;
	Titlebar titlebar;
	String post_id = "";
	CommentListTask mCommentListTask;
	/**
	 * The comment page number starts at 1. loadCommentMore raises it before the request, and the
	 * listener lowers it again when that request fails.
	 */
	int page = 1;
	/**
	 * Page size sent to the server, and also the size a returned page must reach for more pages to
	 * be assumed.
	 */
	int count = 20;
	private LinearLayout llt_img;

	private GridLayout gl_pic;

	CommentListResponse mCommentListResponse;

	CommentListMoreTask mCommentListMoreTask;

	/**
	 * Set by the listener after each comment page. It is true only when the last page came back
	 * full.
	 */
	boolean isCanLoadMore = false;
	List<CommentListResponseData> list = new ArrayList<CommentListResponseData>();

	ImageView reflash_btn;
	RelativeLayout rlt_foot_nodata;
	RelativeLayout rlt_foot_net;
	String coterie_id = "";
	String coterie_name = "";
	String content = "";
	boolean canSumit = false;
	AddCommentTask mAddCommentTask;
	InputMethodManager inputMethodManager = null;
	/**
	 * Blocks scroll-triggered loading while a comment request is pending. onScroll sets it,
	 * AddComment success sets it, and every comment-list result clears it.
	 */
	boolean isWaitData;
	List<CommentListResponseData> update = new ArrayList<CommentListResponseData>();
	List<CommentListResponseData> lastPageList = new ArrayList<CommentListResponseData>();
	/**
	 * Intent extra. A value of 1 hides the entrance to the post's circle.
	 */
	int code = 0;
	List<CommentListResponseData> ca_list = new ArrayList<CommentListResponseData>();

	@Override
	protected int setLayout() {
		return R.layout.activity_post_detial;
	}

	@Override
	protected void findView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		lv_comment = (TimeLineListView) getViewById(R.id.lv_comment);
		// The header is inflated without a parent and added before setAdapter, an order that older
		// ListView versions require.
		View header = getLayoutInflater().inflate(R.layout.post_detial_header,
				null);
		iv_portrait = (CircleImageView) header
				.findViewById(R.id.iv_portrait);
		// setPortrait makes the avatar a square one eighth of the screen width.
		iv_portrait.setLayoutParams(setPortrait(iv_portrait));
		tv_name = (TextView) header.findViewById(R.id.tv_name);
		tv_time = (TextView) header.findViewById(R.id.tv_time);
		tv_content = (TextView) header.findViewById(R.id.tv_content);
		iv_pic = (ImageView) header.findViewById(R.id.iv_pic);
		llt_img = (LinearLayout) header.findViewById(R.id.llt_img);
		gl_pic = (GridLayout) header.findViewById(R.id.gl_pic);
		llt_circle = (LinearLayout) header.findViewById(R.id.llt_circle);
		iv_circle = (RoundedImageView) header.findViewById(R.id.iv_circle);
		iv_circle.setLayoutParams(setPortrait(iv_circle));
		tv_forum_name = (TextView) header.findViewById(R.id.tv_forum_name);
		lv_comment.addHeaderView(header);
		adapter = new PostCommentAdapter(this, list);
		lv_comment.setAdapter(adapter);
		lv_comment.setOnScrollListener(this);
		footView = LayoutInflater.from(this).inflate(R.layout.loading_view,
				null);
		warning_footView = getLayoutInflater().inflate(
				R.layout.post_detial_footer, null);
		rlt_foot_nodata = ((RelativeLayout) warning_footView
				.findViewById(R.id.rlt_foot_nodata));
		rlt_foot_net = ((RelativeLayout) warning_footView
				.findViewById(R.id.rlt_foot_net));
		reflash_btn = ((ImageView) warning_footView
				.findViewById(R.id.reflash_btn));
		reflash_btn.setOnClickListener(this);
		// EmptyLayout switches the list between loading, error and content states. Its refresh
		// button reloads both the post and the comments.
		mEmptyLayout = new EmptyLayout(this, lv_comment);
		mEmptyLayout.setGravity(titlebar, Gravity.LEFT);
		mEmptyLayout.setRefreshButtonListener(new EmptyRefreshListener(this));
		tv_name.setOnClickListener(this);
		iv_portrait.setOnClickListener(this);
		llt_circle.setOnClickListener(this);
		titlebar.setLeftClickListener(this);
		btn_sumit = ((Button) getViewById(R.id.btn_sumit));
		btn_sumit.setOnClickListener(this);
		et_content = ((EditText) getViewById(R.id.et_content));
		et_content.addTextChangedListener(new CommentTextWatcher(this));
		et_content.setOnTouchListener(new CommentTouchListener(this));
	}

	@Override
	protected void initData(Bundle bundle) {
		post_id = getIntent().getStringExtra("post_id");
		code = getIntent().getIntExtra("code", 0);
		// The post and the first comment page are requested together. They can finish in either
		// order, and the listener handles each on its own.
		if (code == 1) {
			llt_circle.setVisibility(View.GONE);
		}
		loadPostData();
		loadComment();
	}

	void loadPostData() {
		mEmptyLayout.showLoading();
		mPostDetailTask = new PostDetailTask();
		mPostDetailTask.setListener(listener);
		mPostDetailTask.execute();
	}

	void loadComment() {
		mCommentListTask = new CommentListTask();
		mCommentListTask.setListener(listener);
		mCommentListTask.execute();
	}

	void loadCommentMore() {
		// The page is raised before the task starts because its background work reads the `page`
		// field directly.
		page++;
		mCommentListMoreTask = new CommentListMoreTask();
		mCommentListMoreTask.setListener(listener);
		mCommentListMoreTask.execute();
	}

	/**
	 * Shared by all four task types. onPostExecute tells them apart with instanceof.
	 */
	private TaskListener listener = new PostDetailTaskListener(this);
	ArrayList<String> pList = new ArrayList<String>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pic:
			EventTracker.trackEvent(PostDetialActivity.this, "forum_post_list_click_image");
			pList.clear();
			// A single picture opens the album with just attachment 0, using its full URL rather
			// than the thumbnail shown in the header.
			pList.add(mPostDetailResponse.getData().getAttach_list()
					.get(0).getUrl());
			Intent intent = new Intent(PostDetialActivity.this,
					AlbumViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("index", 0);
			bundle.putStringArrayList("photo_list", pList);
			intent.putExtras(bundle);
			// On API 16 and above the album scales up from the clicked picture's bounds. Older
			// versions start it without options.
			if (Build.VERSION.SDK_INT >= 16) {
				startActivity(
						intent,
						ActivityOptions.makeScaleUpAnimation(v, 0, 0,
								v.getWidth(), v.getHeight()).toBundle());
			} else {
				startActivity(intent);
			}
			break;
		case R.id.iv_portrait:
		case R.id.tv_name:
			EventTracker.trackEvent(PostDetialActivity.this, "forum_post_list_click_user");
			Bundle b = new Bundle();
			// The poster's own id opens InfoActivity, and anyone else opens UserInfoActivity. Both
			// receive the same user_id extra.
			if(mPostDetailResponse.getData().getUser_id().equals(AppUtils.getUserId(this))){
				b.putString("user_id", mPostDetailResponse.getData().getUser_id());
				startActivity(this, InfoActivity.class, b, 0);
			}else{
				b.putString("user_id", mPostDetailResponse.getData().getUser_id());
				startActivity(this, UserInfoActivity.class, b, 0);
			}
			break;
		case R.id.llt_circle:
			EventTracker.trackEvent(PostDetialActivity.this, "forum_post_detail_click_top_forum_entrance");
			Bundle circleBundle = new Bundle();
			circleBundle.putString("coterie_id", coterie_id);
			circleBundle.putString("coterie_name", coterie_name);
			circleBundle.putInt("code",0);
			startActivity(this, MyPostListActivity.class, circleBundle, 0);
			break;
		case R.id.btn_sumit:
			// canSumit follows the text watcher. The trimmed text is checked again here because
			// the field may have changed after the last watcher call.
			if (canSumit) {
				EventTracker.trackEvent(PostDetialActivity.this, "forum_post_detail_click_send");
				content = et_content.getText().toString().trim();
				if (content.equals("")) {
					Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					// A tap while a previous AddCommentTask is still RUNNING does nothing, which
					// prevents the same comment being sent twice.
					if (mAddCommentTask != null
							&& mAddCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
					} else {
						mAddCommentTask = new AddCommentTask();
						mAddCommentTask.setListener(listener);
						mAddCommentTask.execute();
					}
				}
			}
			break;
		case R.id.reflash_btn:
			loadComment();
			break;
		case R.id.tv_main_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last row is visible when the first visible index plus the visible count equals the
		// total. For example, 15 + 6 = 21 rows, counting header and footer, triggers a load.
		// isWaitData stops repeated loads while the scroll continues.
		if (visibleItemCount + firstVisibleItem == totalItemCount) {
			if (isCanLoadMore && !isWaitData) {
				isWaitData = true;
				loadCommentMore();
			}
		}
		// Passes the first visible index to the timeline list on every scroll event, whether or
		// not a load starts.
		lv_comment.setFirstItemIndex(firstVisibleItem);
	}

	class PostDetailTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(PostDetialActivity.this);
			// Writes the response into a field instead of the task result. The result is always
			// OK, so the listener has to check the response for null and status.
			mPostDetailResponse = mSportsApi.getPostDetail(post_id);
			return TaskResult.OK;
		}
	}

	class CommentListTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// Has the same body as CommentListMoreTask. Only the class differs, and the listener
			// uses it to decide between replacing the list and appending to it.
			MyssxfApi mSportsApi = new MyssxfApi(PostDetialActivity.this);
			mCommentListResponse = mSportsApi.getCommentList(post_id, page,
					count);
			return TaskResult.OK;
		}

	}

	class CommentListMoreTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(PostDetialActivity.this);
			mCommentListResponse = mSportsApi.getCommentList(post_id, page,
					count);
			return TaskResult.OK;
		}
	}

	final void initHeader(GetPostListData data) {

		iv_pic.setLayoutParams(getParams(iv_pic));
		iv_pic.setOnClickListener(this);
		tv_name.setText(data.getUser_name());
		tv_time.setText(DateUtil.formatTime(this, data.getAdd_time()));
		// An empty content string hides the text view, leaving only the author, time and pictures.
		if (data.getContent().equals("")) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(data.getContent());
		}
		ImageLoader.getInstance().displayImage(data.getUser_avatar(),
				iv_portrait, ImageOptions.avatarOptions());
		tv_forum_name.setText(data.getCoterie_name());
		ImageLoader.getInstance().displayImage(data.getCoterie_cover_img(),
				iv_circle, ImageOptions.defaultOptions());
		// The attachment count picks the layout: 0 hides the picture area, 1 uses the single large
		// image, exactly 4 uses the 2 + 2 grid, and any other count uses the regular grid.
		if (data.getAttach_list().size() == 0) {
			llt_img.setVisibility(View.GONE);
		} else if (data.getAttach_list().size() == 1) {
			llt_img.setVisibility(View.VISIBLE);
			iv_pic.setVisibility(View.VISIBLE);
			gl_pic.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					data.getAttach_list().get(0).getThumb_url(), iv_pic,
					ImageOptions.defaultOptions());
		} else if (data.getAttach_list().size() == 4) {
			llt_img.setVisibility(View.VISIBLE);
			iv_pic.setVisibility(View.GONE);
			buildMultiPicFor4(data.getAttach_list(), gl_pic);
		} else {
			llt_img.setVisibility(View.VISIBLE);
			iv_pic.setVisibility(View.GONE);
			buildMultiPic(data.getAttach_list(), gl_pic);
		}
	}

	private LayoutParams getParams(ImageView image) {

		LayoutParams params = image.getLayoutParams();

		// The width is 29/64 of the screen, and the height keeps a 145:93 ratio. On a 1080 px
		// screen: 1080*29/64 = 489 and 489*93/145 = 313, with integer division truncating both.
		params.width = AppUtils.getScreenWidth(this) * 29 / 64;
		params.height = params.width * 93 / 145;
		return params;
	}

	private LayoutParams setPortrait(ImageView image) {

		LayoutParams params = image.getLayoutParams();

		// On a 1080 px screen this gives a 135 px square.
		params.width = AppUtils.getScreenWidth(this) / 8;
		params.height = params.width;
		return params;
	}

	private LayoutParams setImage(ImageView image) {

		LayoutParams params = image.getLayoutParams();

		// Square grid cells 15/64 of the screen wide. On a 1080 px screen, 1080*15/64 truncates to
		// 253 px.
		params.width = AppUtils.getScreenWidth(this) * 15 / 64;
		params.height = params.width;
		return params;
	}

	protected void buildMultiPic(final List<GetPostListDataAttachList> lists,
			GridLayout gridLayout) {
		if (lists.size() > 0) {
			gridLayout.setVisibility(View.VISIBLE);
			int size = lists.size();
			for (int index = 0; index < size; index++) {
				// Fills the first `size` children. getChildAt returns null beyond the child count,
				// and the null check skips those cells, so counts above the grid's size show only
				// the cells that exist.
				ImageView image = (ImageView) gridLayout.getChildAt(index);
				if (image != null) {
					image.setVisibility(View.VISIBLE);
					image.setLayoutParams(setImage(image));
					ImageLoader.getInstance().displayImage(
							lists.get(index).getThumb_url(), image,
							ImageOptions.defaultOptions());
					image.setOnClickListener(new MultiPicClickListener(this, lists,
							index));
				}
			}
			// The indices used here assume nine ImageView children, 0 to 8. Cells after the
			// pictures are hidden: INVISIBLE keeps the cell's space so the row stays aligned,
			// while GONE drops it. For 2 pictures, cells 3 to 8 are GONE and cell 2 is INVISIBLE.
			// For 9 pictures nothing is hidden.
			if (size < 9) {
				switch (size) {
				case 2:
					for (int index = 8; index > 2; index--) {
						ImageView image = (ImageView) gridLayout
								.getChildAt(index);
						image.setVisibility(View.GONE);
					}
					((ImageView) gridLayout.getChildAt(2))
							.setVisibility(View.INVISIBLE);
					break;
				case 3:
					for (int index = 8; index > 2; index--) {
						ImageView image = (ImageView) gridLayout
								.getChildAt(index);
						image.setVisibility(View.GONE);
					}
					break;
				case 4:
					for (int index = 8; index > 5; index--) {
						ImageView image = (ImageView) gridLayout
								.getChildAt(index);
						image.setVisibility(View.GONE);
					}
					((ImageView) gridLayout.getChildAt(5))
							.setVisibility(View.INVISIBLE);
					((ImageView) gridLayout.getChildAt(4))
							.setVisibility(View.INVISIBLE);
					break;
				case 5:
					for (int index = 8; index > 5; index--) {
						ImageView image = (ImageView) gridLayout
								.getChildAt(index);
						image.setVisibility(View.GONE);
					}
					((ImageView) gridLayout.getChildAt(5))
							.setVisibility(View.INVISIBLE);
					break;
				case 6:
					for (int index = 8; index > 5; index--) {
						ImageView image = (ImageView) gridLayout
								.getChildAt(index);
						image.setVisibility(View.GONE);
					}
					break;
				case 7:
					// For 7 pictures, cells 7 and 8 stay in place but are blank, and no cell is
					// removed.
					for (int index = 8; index > 6; index--) {
						((ImageView) gridLayout.getChildAt(index))
								.setVisibility(View.INVISIBLE);
					}
					break;
				case 8:
					((ImageView) gridLayout.getChildAt(8))
							.setVisibility(View.INVISIBLE);
					break;
				}
			}
		} else {
			gridLayout.setVisibility(View.GONE);
		}
	}

	// Four pictures are laid out 2 + 2: the third grid cell stays empty.
	protected void buildMultiPicFor4(final List<GetPostListDataAttachList> lists,
			GridLayout gridLayout) {
		if (lists.size() > 0) {
			gridLayout.setVisibility(View.VISIBLE);
			// Five cells are used for four pictures. Cells 0 and 1 show attachments 0 and 1, cell
			// 2 is blank, and cells 3 and 4 show attachments 2 and 3 (index - 1). For example,
			// cell 4 opens the album at attachment 3.
			int size = lists.size() + 1;
			for (int index = 0; index < size; index++) {
				String ImageUrl = "";
				int index1 = index;
				if (index1 < 2) {
					ImageUrl = lists.get(index).getThumb_url();
					index1 = index;
				} else {
					if (index1 == 2) {
						index1 = 0;
						ImageUrl = "";
					} else {
						ImageUrl = lists.get(index - 1).getThumb_url();
						index1 = index - 1;
					}
				}
				ImageView image = (ImageView) gridLayout.getChildAt(index);
				if (image != null) {
					image.setVisibility(View.VISIBLE);
					image.setLayoutParams(setImage(image));
					ImageLoader.getInstance().displayImage(ImageUrl, image,
							ImageOptions.defaultOptions());
					image.setOnClickListener(new MultiPicFourClickListener(this,
							lists, index1));
				}
			}
			// Cell 2 is made INVISIBLE so the second pair starts on a new row. Cells 5 to 8 are
			// GONE, and cells 3 and 4 stay as set in the loop above.
			for (int i = 0; i < 9; i++) {
				if (i == 2) {
					((ImageView) gridLayout.getChildAt(i))
							.setVisibility(View.INVISIBLE);
				} else if (i == 5 || i == 6 || i == 7 || i == 8) {
					((ImageView) gridLayout.getChildAt(i))
							.setVisibility(View.GONE);
				}

			}
		} else {
			gridLayout.setVisibility(View.GONE);
		}
	}

	class AddCommentTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi mSportsApi = new MyssxfApi(PostDetialActivity.this);
			// Sends the trimmed text saved in onClick, together with coterie_id. coterie_id is
			// only filled once the post detail has loaded successfully.
			mBaseResponse = mSportsApi.addComment(coterie_id, post_id,
					AppUtils.getUserId(PostDetialActivity.this), content);
			return TaskResult.OK;
		}

	}

	static class PostDetailTaskListener implements TaskListener {
		private final PostDetialActivity activity;

		PostDetailTaskListener(PostDetialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			PostDetialActivity a = activity;
			if (task instanceof PostDetailTask) {
				// Success needs a non-null response, status "0000" and data. The circle id and
				// name are stored before the header is drawn, because later circle taps and
				// comments use them.
				if (a.mPostDetailResponse != null && "0000".equals(a.mPostDetailResponse.getStatus())
						&& a.mPostDetailResponse.getData() != null) {
					GetPostListData data = a.mPostDetailResponse.getData();
					a.coterie_id = data.getCoterie_id();
					a.coterie_name = data.getCoterie_name();
					a.initHeader(data);
					a.mEmptyLayout.showView();
				} else {
					a.mEmptyLayout.showError();
				}
			} else if (task instanceof AddCommentTask) {
				if (a.mBaseResponse != null && "0000".equals(a.mBaseResponse.getStatus())) {
					Toast.makeText(a, "评论成功", Toast.LENGTH_SHORT).show();
					a.et_content.setText("");
					// After a posted comment: clear the input, hide the keyboard, return to page 1
					// and cancel any in-flight next-page request. isWaitData is then set so
					// scrolling cannot start another load before the fresh first page replaces the
					// list.
					a.inputMethodManager.hideSoftInputFromWindow(a.et_content.getWindowToken(), 0);
					a.page = 1;
					if (a.mCommentListMoreTask != null) {
						a.mCommentListMoreTask.cancel(true);
					}
					a.isWaitData = true;
					a.loadComment();
				} else {
					// Shows the server's message when a response exists, otherwise a fixed failure
					// text.
					Toast.makeText(a, a.mBaseResponse == null ? "评论失败" : a.mBaseResponse.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} else {
				a.isWaitData = false;
				CommentListResponse response = a.mCommentListResponse;
				boolean first = task instanceof CommentListTask;
				// Both footers are removed first, so each result leaves at most one footer
				// attached.
				a.lv_comment.removeFooterView(a.footView);
				a.lv_comment.removeFooterView(a.warning_footView);
				if (response == null || !"0000".equals(response.getStatus()) || response.getData() == null) {
					// A failed first page shows the network panel with its refresh button. A
					// failed later page restores `page` and shows the loading footer again, so the
					// next scroll to the end retries the same page.
					if (first) {
						a.rlt_foot_net.setVisibility(View.VISIBLE);
						a.rlt_foot_nodata.setVisibility(View.GONE);
						a.lv_comment.addFooterView(a.warning_footView);
					} else {
						a.page--;
						a.lv_comment.addFooterView(a.footView);
					}
					return;
				}
				if (first) {
					a.list.clear();
				}
				a.list.addAll(response.getData());
				// A full page means more may exist. With count 20, a reply of 20 comments keeps
				// loading on, while a reply of 7 stops. When no more are expected and the list is
				// empty, the no-data panel is shown. A non-empty final list gets no footer.
				a.isCanLoadMore = response.getData().size() >= a.count;
				if (a.isCanLoadMore) {
					a.lv_comment.addFooterView(a.footView);
				} else if (a.list.isEmpty()) {
					a.rlt_foot_nodata.setVisibility(View.VISIBLE);
					a.rlt_foot_net.setVisibility(View.GONE);
					a.lv_comment.addFooterView(a.warning_footView);
				}
				a.adapter.notifyDataSetChanged();
			}
		}
	}

	static class CommentTextWatcher implements TextWatcher {
		private final PostDetialActivity activity;

		CommentTextWatcher(PostDetialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Enables sending only when the text is not blank after trimming.
			activity.canSumit = s.toString().trim().length() > 0;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	static class CommentTouchListener implements View.OnTouchListener {
		private final PostDetialActivity activity;

		CommentTouchListener(PostDetialActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			activity.et_content.requestFocus();
			activity.inputMethodManager.showSoftInput(activity.et_content, 0);
			// Returns false so the EditText still handles the touch itself, for example to place
			// the cursor.
			return false;
		}
	}

	static class EmptyRefreshListener implements View.OnClickListener {
		private final PostDetialActivity activity;

		EmptyRefreshListener(PostDetialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadPostData();
			activity.loadComment();
		}
	}

	static class MultiPicClickListener implements View.OnClickListener {
		private final PostDetialActivity activity;
		private final List<GetPostListDataAttachList> lists;
		private final int index;

		MultiPicClickListener(PostDetialActivity activity, List<GetPostListDataAttachList> lists, int index) {
			this.activity = activity;
			this.lists = lists;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Builds the full-size URLs of every attachment when clicked, and opens the album at
			// this picture's position.
			ArrayList<String> urls = new ArrayList<String>();
			for (GetPostListDataAttachList attach : lists) {
				urls.add(attach.getUrl());
			}
			Intent intent = new Intent(activity, AlbumViewActivity.class);
			intent.putExtra("index", index);
			intent.putStringArrayListExtra("photo_list", urls);
			activity.startActivity(intent);
		}
	}

	/**
	 * Behaves exactly like its parent. It is the type buildMultiPicFor4 attaches, with the index
	 * already mapped back to the attachment list.
	 */
	static class MultiPicFourClickListener extends MultiPicClickListener {
		MultiPicFourClickListener(PostDetialActivity activity, List<GetPostListDataAttachList> lists, int index) {
			super(activity, lists, index);
		}
	}
}
