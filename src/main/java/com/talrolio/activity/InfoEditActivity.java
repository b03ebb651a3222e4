/*
 * Lets the user edit their profile (nickname, gender, city, signature) and upload a new avatar,
 * either taken with the camera or picked from the gallery. Text fields and the city are edited in
 * child activities whose results come back through onActivityResult. The title bar's right button
 * validates and submits them through a background task, whose listener saves the reply locally.
 * Avatar images are written to a file under the external storage directory, then posted by HTTP.
 * The upload callback saves the new URL locally and reports to a Handler that drives the progress
 * dialog and the avatar view.
 */
package com.talrolio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCreditResponse;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.NetworkUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DialogUtil;
import common.ImageOptions;
import common.ToastUtil;
import media.ImageUtils;
import imaging.UploadCallbacks.UploadListener;
import http.HttpClientHelper;
import http.HttpException;
import http.RequestCallBack;
import http.ResponseInfo;
import network.RequestParams;
import httprequest.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoEditActivity extends BaseActivity implements
		android.view.View.OnClickListener, UploadListener {

	LayoutInflater inflater;
	Titlebar titlebar;
	private RelativeLayout avatarLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout nicknameLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout signatureLayout;
	CircleImageView avatarView;// 头像
	MyssxfApi api;
	TextView nameView, genderView, cityView, signatureView;// 昵称、性别、城市、签名

	/**
	 * These start as empty strings; an empty cityId means no new city was picked, so submitInfo
	 * leaves city_id out of the request.
	 */
	private String userId = "";
	private String nickName = "";
	String gender = "";
	private String signature = "";
	private String cityId = "";
	private String cityName = "";
	/**
	 * Keys and values are paired by index: setKeyParams and setValueParams must be called with the
	 * same number of arguments, in the same order.
	 */
	List<String> keyParams = new ArrayList<String>();
	List<String> valueParams = new ArrayList<String>();
	String pendingValue = "";
	/**
	 * Set after a successful avatar upload or profile submit; the title bar's back button and the
	 * back key return a result to the caller only when it is true.
	 */
	boolean infoChanged = false;// user的信息是否发生了改变
	private TaskListener submitListener = new SubmitTaskListener(this);
	UserBean user;
	int pendingCount = 0;
	/**
	 * Path of the avatar image file; the camera writes into it and the gallery branch saves the
	 * rotated bitmap to it, and it is saved across recreation so the camera result can still find
	 * it.
	 */
	String picPath = "";
	String tempPath = "";
	String tempCity = "";
	/**
	 * Written by SubmitInfoTask on its background thread and read by
	 * SubmitTaskListener.onPostExecute; null there means the request gave no response.
	 */
	GetCreditResponse creditResponse;// 供修改签名、昵称时使用
	/**
	 * Upload callbacks post Messages here so that dialog and view updates run in handleMessage
	 * rather than inside the HTTP callback.
	 */
	private Handler messageHandler = new InfoEditHandler(this);
	ProgressDialog progressDialog;

	@Override
	protected int setLayout() {
		return R.layout.activity_edit;
	}

	@Override
    protected void findView() {
		inflater = this.getLayoutInflater();
		titlebar = getViewById(R.id.titlebar);
		avatarLayout = getViewById(R.id.rlt_avatar);
		nicknameLayout = getViewById(R.id.rlt_nickname);
		genderLayout = getViewById(R.id.rlt_gender);
		cityLayout = getViewById(R.id.rlt_city);
		signatureLayout = getViewById(R.id.rlt_signtrue);

		avatarView = getViewById(R.id.iv_avatar);
		nameView = getViewById(R.id.tv_Name);
		genderView = getViewById(R.id.et_gender);
		cityView = getViewById(R.id.tv_city);
		signatureView = getViewById(R.id.tv_signtrue);
		EventTracker.onEvent(this,"enter_edit_user_info");
	}

	@Override
    protected void initData(Bundle savedInstanceState) {
		// After recreation the edited values come back inside the saved UserBean, which
		// fillUserInfo then shows; otherwise the bean comes from the launching intent.
		if (savedInstanceState != null) {
			picPath = savedInstanceState.getString("picPath");
			user = (UserBean) savedInstanceState.getSerializable("UserBean");
			nickName = savedInstanceState.getString("nick_name");
			gender = savedInstanceState.getString("gender");
			signature = savedInstanceState.getString("signature");
			cityId = savedInstanceState.getString("city_id");
		} else {
			user = (UserBean) getIntent().getSerializableExtra("UserBean");
		}
		fillUserInfo(user);
		// fillUserInfo clears cityId whenever the bean has a city name, so the saved id is read
		// again afterwards to keep a city picked before recreation.
		if (savedInstanceState != null) {
			cityId = savedInstanceState.getString("city_id");
		}
		titlebar.setRightClickListener(this);
		titlebar.setLeftClickListener(this);

		signatureLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);

	}

	/**
	 * Only non-null, non-empty bean values overwrite the fields and views, so blanks in the bean
	 * keep whatever is already shown.
	 */
	public void fillUserInfo(UserBean user) {
		if (user != null) {
			if (user.getUser_id() != null) {
				userId = user.getUser_id();
			}
			if (user.getNick_name() != null && !user.getNick_name().equals("")) {
				nickName = user.getNick_name();
				nameView.setText(nickName);
			}
			// Gender "f" switches the placeholder avatar to the female drawable; "m" and any other
			// value keep the male one, and only "m" or "f" set the gender text.
			int defaultDrawable = R.drawable.avatar_default_male;
			if (user.getGender() != null && !user.getGender().equals("")) {
				gender = user.getGender();
				if (user.getGender().equals("m")) {
					defaultDrawable = R.drawable.avatar_default_male;
					genderView.setText("男");
				} else if (user.getGender().equals("f")) {
					defaultDrawable = R.drawable.avatar_default_female;
					genderView.setText("女");
				}
			}
			if (user.getAvatar() != null) {
				ImageLoader.getInstance().displayImage(user.getAvatar(),
						avatarView, ImageOptions.withDefaultImage(defaultDrawable));
			}
			if (user.getSignature() != null
					&& !user.getSignature().equals("")) {
				signature = user.getSignature();
				signatureView.setText(signature);
			}
			if (user.getCity_name() != null
					&& !user.getCity_name().equals("")) {
				cityView.setText(user.getCity_name());
				// An existing city name means the shown city is already stored, so cityId is
				// emptied and a submit sends no city_id until a new city is picked in
				// GetAllCityActivity.
				cityId = "";
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			if (infoChanged) {
				setResult(Constant.ResultCode.Code_10003);
			}
			finish();
			break;
		case R.id.rlt_avatar:
			EventTracker.onEvent(this,"user_info_edit_click_avatar");
			if (NetworkUtils.isNetworkAvailable(this)) {
				showPhotoDialog();
			} else {
				showSecondaryTip("请检查网络");
			}
			break;
		case R.id.rlt_nickname:
			EventTracker.onEvent(this,"user_info_edit_click_nickname");
			Bundle nickBundle = new Bundle();
			nickBundle.putString("title", "修改昵称");
			nickBundle.putString("text", nameView.getText().toString());
			nickBundle.putInt("len", 10);
			this.startActivity(InfoEditActivity.this, EditTextActivity.class,
					nickBundle, Constant.RequestCode.Code_10002);
			break;
		case R.id.rlt_gender:
			EventTracker.onEvent(this,"user_info_edit_click_gender");
			// The dialog builder shows the dialog itself, so calling it directly opens the gender
			// chooser.
			onCreateDialog(1);
			break;
		case R.id.rlt_city:
			EventTracker.onEvent(this,"user_info_edit_click_city");
			this.startActivity(InfoEditActivity.this,
					GetAllCityActivity.class, null,
					Constant.RequestCode.Code_10001);
			break;
		case R.id.rlt_signtrue:
			EventTracker.onEvent(this,"user_info_edit_click_signture");
			Bundle signBundle = new Bundle();
			signBundle.putString("title", "修改个性签名");
			signBundle.putString("text", signatureView.getText().toString());
			signBundle.putInt("len", 30);
			this.startActivity(InfoEditActivity.this, EditTextActivity.class,
					signBundle, Constant.RequestCode.Code_10003);
			break;
		case R.id.tv_main_title_right:
			submitInfo();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (infoChanged) {
				setResult(Constant.ResultCode.Code_10003);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 修改用户信息，不包括头像的修改
	void submitInfo() {
		// Values are read back from the views rather than the fields, so whatever the child
		// activities and the gender dialog put on screen is what gets sent.
		userId = AppUtils.getUserId(this);
		gender = "";
		// The shown label is turned back into the server code: "男" gives "m", "女" gives "f"; any
		// other text leaves gender empty and stops the submit.
		if (genderView.getText().toString().equals("男")) {
			gender = "m";
		} else if (genderView.getText().toString().equals("女")) {
			gender = "f";
		}

		if (gender.equals("")) {
			ToastUtil.show(this, "性别不能为空!");
			return;
		}

		// Text is trimmed before the length checks, so a signature of 22 characters with 2
		// trailing spaces counts as 20 and passes.
		signature = signatureView.getText().toString().trim();
		if (signature.length() > 20) {
			ToastUtil.show(this, "个性签名不能超过20个字");
			return;
		}

		nickName = nameView.getText().toString().trim();
		if (nickName.length() < 1) {
			ToastUtil.show(this, "昵称不能为空");
			return;
		}
		if (nickName.length() > 20) {
			ToastUtil.show(this, "昵称不能超过20个字");
			return;
		}

		// With an empty cityId four key/value pairs are sent; with a picked city, city_id is added
		// as a fifth pair.
		if (cityId.equals("")) {
			setKeyParams("user_id", "nick_name", "gender", "signature");
			setValueParams(userId, nickName, gender, signature);
		} else {
			setKeyParams("user_id", "nick_name", "gender", "signature",
					"city_id");
			setValueParams(userId, nickName, gender, signature, cityId);
		}
		SubmitInfoTask task = new SubmitInfoTask();
		task.setListener(submitListener);
		task.execute();
	}

	/**
	 * Returns OK even when the request fails; success or failure is decided by the listener from
	 * creditResponse.
	 */
	class SubmitInfoTask extends BaseTask {

		private SubmitInfoTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(InfoEditActivity.this);
			creditResponse = api.updateUserInfo(keyParams, valueParams);
			return TaskResult.OK;
		}
	}

	/**
	 * Clears first so a second submit never carries pairs left over from the previous one.
	 */
	void setKeyParams(String... str) {
		keyParams.clear();
		for (int i = 0; i < str.length; i++) {
			keyParams.add(str[i]);
		}
	}

	void setValueParams(String... str) {
		valueParams.clear();
		for (int i = 0; i < str.length; i++) {
			valueParams.add(str[i]);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			final CharSequence[] items = { "男", "女" };
			// Preselects "男" (index 0) only when that is the shown text; "女" or an empty label
			// preselect index 1.
			int checkedItem = genderView.getText().toString().equals("男") ? 0
					: 1;
			AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);
			choiceBuilder.setTitle("性别").setSingleChoiceItems(items,
					checkedItem,
					new GenderChoiceListener(this, items));
			dialog = choiceBuilder.create();
			dialog.show();
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// City and text results arrive in the intent's extras, so they are read only when an
		// intent came back.
		if (data != null) {
			if (requestCode == Constant.RequestCode.Code_10001
					&& resultCode == Constant.ResultCode.Code_10011) {
				cityName = data.getStringExtra("city_name");
				cityId = data.getStringExtra("city_id");
				cityView.setText(cityName);
			} else if (requestCode == Constant.RequestCode.Code_10002
					&& resultCode == Constant.ResultCode.Code_10012) {
				this.nickName = data.getStringExtra("text");
				nameView.setText(nickName);
			} else if (requestCode == Constant.RequestCode.Code_10003
					&& resultCode == Constant.ResultCode.Code_10012) {
				this.signature = data.getStringExtra("text");
				signatureView.setText(signature);
			}
		}
		// Checked outside the data null test because the camera writes to picPath through
		// EXTRA_OUTPUT and its result intent may be null.
		if (Constant.RequestCode.Code_10005 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			if (picPath != null && !picPath.equals("")) {
				ImageUtils.compressImage(picPath, 100, 600);
				uploadAvatar();
			}
		} else if (requestCode == Constant.RequestCode.Code_10006
				&& resultCode == Activity.RESULT_OK) {
			// A fresh time-stamped path is made for each gallery pick, so the saved copy never
			// overwrites an earlier upload.
			picPath = Environment.getExternalStorageDirectory().getPath()
					+ "/talrolio/images/" + System.currentTimeMillis() + ".jpg";

			if (null != data) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					Bitmap bp = ImageUtils
							.decodeUri(InfoEditActivity.this,
									selectedImage, 600);
					if (bp != null) {
						Matrix mat = new Matrix();
						// Only content URIs are resolved to a file path to read the picture's
						// rotation; the bitmap is then redrawn through the matrix so it uploads
						// upright.
						if (selectedImage.toString().startsWith("content:")) {
							int angle = ImageUtils
									.readPictureDegree(ImageUtils
											.getImagePath(InfoEditActivity.this,
													selectedImage));
							mat.setRotate(angle);
						}
						Bitmap bitmap = Bitmap.createBitmap(bp, 0, 0,
								bp.getWidth(), bp.getHeight(), mat, true);
						ImageUtils.saveBitmap(picPath, bitmap,
								100);
						bp.recycle();
						uploadAvatar();
					}
				} else {
					// When the picker returns no URI, the picture is taken from the "data" bitmap
					// in the extras and saved the same way.
					Bundle extras = data.getExtras();
					if (null != extras) {
						Bitmap bp_tmp = extras
								.getParcelable("data");
						if (bp_tmp != null) {
							Bitmap bitmap = Bitmap.createBitmap(bp_tmp, 0, 0,
									bp_tmp.getWidth(), bp_tmp.getHeight());
							ImageUtils.saveBitmap(picPath, bitmap,
									100);
							bp_tmp.recycle();
							uploadAvatar();
						}
					}
				}
			}
		}
	}

	/**
	 * The signed query is built from action, ver and user_id and appended to the upload URL; the
	 * image file goes in the POST body under "uploadedfile".
	 */
	private void uploadAvatar() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.put("uploadedfile", new File(picPath));
			HttpClientHelper httpHelper = new HttpClientHelper();
			if (api == null) {
				api = new MyssxfApi(this);
			}
			String keysAndValues = api.buildSignedQuery(
					PriceFormatter.buildKeys("action", "ver",
							"user_id"),
					PriceFormatter.buildValues("upload_avatar",
							"1.0", userId));
			String url = ApiConfig.UPLOAD_URL + keysAndValues;
			// Showing the dialog is wrapped so that a failure there does not stop the upload
			// request that follows.
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("正在上传~~");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpHelper.request(HttpMethod.POST, url, params,
					new UploadResponseCallback(this));
		} else {
			showSecondaryTip("请检查网络");
		}
	}

	@Override
	public void onUploadError(int statusCode, String content) {
		// Each of the three upload methods wraps its status in a Message whose what code tells
		// InfoEditHandler which case to run; an error also carries its text in obj.
		Message msg = Message.obtain();
		msg.what = Constant.HandlerCode.Code_21;
		msg.arg1 = statusCode;
		msg.obj = content;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onUploadComplete(int statusCode) {
		Message msg = Message.obtain();
		msg.what = Constant.HandlerCode.Code_51;
		msg.arg1 = statusCode;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onUploadStart(int statusCode) {
		Message msg = Message.obtain();
		msg.what = Constant.HandlerCode.Code_41;
		msg.arg1 = statusCode;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Also makes sure the talrolio folder, then talrolio/images, exists before a picture is taken or
	 * picked. The parent is created first because mkdir does not create missing parents.
	 */
	private void showPhotoDialog() {
		// DialogUtil returns the dialog it shows, and the three button listeners dismiss
		// photoDialog, so the field has to hold that returned dialog.
		photoDialog = new Dialog(this);
		View view = inflater.inflate(R.layout.dialog_up_photo, null);
		photoDialog = DialogUtil.showBottomDialog(this, view, photoDialog, true);
		TextView btn_take = (TextView) view.findViewById(R.id.btn_take);
		TextView btn_select = (TextView) view.findViewById(R.id.btn_select);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancle);
		String storagePath = Environment.getExternalStorageDirectory().getPath()
				+ "/talrolio";// 保存到sd卡中
		File file = new File(storagePath);
		if (!file.exists()) {// 判断文件是否存在
			file.mkdir();// 创建文件夹
		}
		storagePath = Environment.getExternalStorageDirectory().getPath()
				+ "/talrolio/images";// 保存到sd卡中
		file = new File(storagePath);
		if (!file.exists()) {// 判断文件是否存在
			file.mkdir();// 创建文件夹
		}

		btn_take.setOnClickListener(new TakePhotoClickListener(this));
		btn_select.setOnClickListener(new SelectPhotoClickListener(this));
		btn_cancel.setOnClickListener(new CancelPhotoClickListener(this));
	}

	Dialog photoDialog = null;
	Dialog tipsDialog = null;
	Dialog secondTipsDialog = null;

	/**
	 * Tips go in tipsDialog and the network warning in secondTipsDialog, each with its own dismiss
	 * listener, so closing one never closes the other.
	 */
	private void showTip(String message) {
		tipsDialog = new Dialog(this);
		View view = inflater.inflate(R.layout.dialog_tips, null);
		tipsDialog = DialogUtil.showDialog(this, view, tipsDialog, false);
		Button btn_sure = (Button) view.findViewById(R.id.sure_bth);
		TextView tv_content = (TextView) view.findViewById(R.id.text);
		tv_content.setText(message);
		btn_sure.setOnClickListener(new SureClickListener(this));
	}

	private void showSecondaryTip(String message) {
		secondTipsDialog = new Dialog(this);
		View view = inflater.inflate(R.layout.dialog_tips, null);
		secondTipsDialog = DialogUtil.showDialog(this, view,
				secondTipsDialog, false);
		Button btn_sure = (Button) view.findViewById(R.id.sure_bth);
		TextView tv_content = (TextView) view.findViewById(R.id.text);
		tv_content.setText(message);
		btn_sure.setOnClickListener(new WarningSureListener(this));
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The edited values are copied into the UserBean because initData restores them through
		// fillUserInfo from that bean.
		outState.putString("picPath", picPath);
		outState.putString("city_id", cityId);
		if (user == null) {
			user = new UserBean();
		}
		user.setNick_name(nickName);
		user.setGender(gender);
		user.setSignature(signature);
		user.setCity_name(cityName);
		outState.putSerializable("UserBean", user);
	}

	/** 提交资料的结果：成功后更新本地用户并返回 */
	static class SubmitTaskListener implements TaskListener {
		final InfoEditActivity activity;

		SubmitTaskListener(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPreExecute(BaseTask task) {
			task.showProgressDialog(activity);
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			task.dismissProgressDialog();
			// A null response leads to the network tip; a non-zero code leads to the server's
			// message, and the page stays open.
			GetCreditResponse response = activity.creditResponse;
			if (response == null || response.getCode() != 0) {
				activity.showTip(response == null ? "请检查网络" : response.getMsg());
				return;
			}
			// The locally stored user is updated with the submitted values, and the city name is
			// taken from the city view since cityName is set only when a new city was picked.
			UserBean user = AppUtils.getUserBean(activity);
			user.setNick_name(activity.nickName);
			user.setGender(activity.gender);
			user.setSignature(activity.signature);
			user.setCity_name(activity.cityView.getText().toString());
			AppUtils.saveUserBean(user, activity);
			activity.infoChanged = true;
			ToastUtil.show(activity, "修改成功");
			activity.setResult(10002);
			activity.finish();
		}
	}

	/** 头像上传的开始、完成与失败 */
	static class InfoEditHandler extends Handler {
		final InfoEditActivity activity;

		InfoEditHandler(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Code_41 shows the upload spinner again if it was dismissed; Code_51 and Code_21
			// close it and report the outcome.
			switch (msg.what) {
			case Constant.HandlerCode.Code_41:
				if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
					activity.progressDialog.show();
				}
				break;
			case Constant.HandlerCode.Code_51:
				activity.progressDialog.dismiss();
				// The avatar URL is read from the stored user, which UploadResponseCallback saves
				// before it reports completion, so the new image is shown.
				ImageLoader.getInstance().displayImage(AppUtils.getUserBean(activity).getAvatar(),
						activity.avatarView, ImageOptions.getDefaultAvatarOptions());
				activity.infoChanged = true;
				ToastUtil.show(activity, "头像上传成功");
				break;
			case Constant.HandlerCode.Code_21:
				activity.progressDialog.dismiss();
				activity.showTip(msg.obj == null ? "头像上传失败" : msg.obj.toString());
				break;
			}
		}
	}

	/** 上传回复：成功时把新头像存入本地用户 */
	static class UploadResponseCallback extends RequestCallBack<String> {
		final InfoEditActivity activity;

		UploadResponseCallback(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			activity.onUploadStart(0);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				// A reply without a code counts as -1 and is treated as an error; a missing data
				// object or avatar string throws JSONException and reports the generic failure
				// text.
				JSONObject json = new JSONObject(responseInfo.result);
				if (json.optInt("code", -1) != 0) {
					activity.onUploadError(responseInfo.statusCode, json.optString("msg"));
					return;
				}
				JSONObject data = json.getJSONObject("data");
				UserBean user = AppUtils.getUserBean(activity);
				// The new URL is stored as both avatar and avatar_original before
				// onUploadComplete, so the handler finds it when it reloads the view.
				user.setAvatar(data.getString("avatar"));
				user.setAvatar_original(data.getString("avatar"));
				AppUtils.saveUserBean(user, activity);
				activity.onUploadComplete(responseInfo.statusCode);
			} catch (JSONException e) {
				activity.onUploadError(responseInfo.statusCode, "头像上传失败");
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			activity.onUploadError(error.getExceptionCode(), msg);
		}
	}

	/** 拍照：照片存到 picPath */
	static class TakePhotoClickListener implements View.OnClickListener {
		final InfoEditActivity activity;

		TakePhotoClickListener(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.photoDialog.dismiss();
			// picPath is set before the camera starts, because onActivityResult reads this path to
			// compress and upload the photo.
			activity.picPath = Environment.getExternalStorageDirectory().getPath() + "/talrolio/images/"
					+ System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.picPath)));
			activity.startActivityForResult(intent, Constant.RequestCode.Code_10005);
		}
	}

	/** 从相册选择 */
	static class SelectPhotoClickListener implements View.OnClickListener {
		final InfoEditActivity activity;

		SelectPhotoClickListener(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.photoDialog.dismiss();
			// The pick comes back in onActivityResult under Code_10006, which decodes, rotates and
			// saves it before uploading.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, Constant.RequestCode.Code_10006);
		}
	}

	static class CancelPhotoClickListener implements View.OnClickListener {
		final InfoEditActivity activity;

		CancelPhotoClickListener(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.photoDialog.dismiss();
		}
	}

	/** 选择性别 */
	static class GenderChoiceListener implements DialogInterface.OnClickListener {
		final InfoEditActivity activity;
		final CharSequence[] items;

		GenderChoiceListener(InfoEditActivity activity, CharSequence[] items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the shown gender label changes here; it becomes the "m" or "f" code when
			// submitInfo reads it.
			activity.genderView.setText(items[which]);
			dialog.dismiss();
		}
	}

	static class SureClickListener implements View.OnClickListener {
		final InfoEditActivity activity;

		SureClickListener(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.tipsDialog.dismiss();
		}
	}

	static class WarningSureListener implements View.OnClickListener {
		final InfoEditActivity activity;

		WarningSureListener(InfoEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.secondTipsDialog.dismiss();
		}
	}
}
