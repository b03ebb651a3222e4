/*
 * Collects a review for an order: a star rating, text of at least 15 trimmed characters, and
 * photos uploaded one at a time. A photo comes from the camera (request 10005) or a picker
 * (request 10006). onActivityResult writes it as a JPEG at picPath, and startUpload hands it to
 * the shared UploadManager. The upload callbacks post messages to messageHandler, so all view
 * changes happen on the thread that created the handler. The "uploading" message adds a
 * placeholder item, and the "success" message shows the remote image and appends an OPInfoPicBean
 * to photoList. submitComment later joins the ids in photoList for SubmitCommentTask. picPath and
 * photoList are saved in onSaveInstanceState, and initData rebuilds the photo row from them.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetCreditResponse2;
import com.talrolio.data.OPInfoPicBean;
import com.talrolio.data.PicBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.JsonUtils;
import com.talrolio.util.NetworkUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.RoundedImageView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DialogUtil;
import common.ImageOptions;
import common.ToastUtil;
import media.ImageUtils;
import media.UploadManager;
import media.UploadManager.UploadListener;
import base.BaseResponse;

import java.io.File;
import java.util.ArrayList;

public class AddCommentActivity extends BaseActivity implements OnClickListener, UploadListener{
	private Button submitButton;
	private RatingBar ratingBar;
	TextView leftTextView;
	LinearLayout photoLayout;
	ImageButton addPhotoButton;
	EditText contentEdit;
	ReboundScrollView scrollView;
	
	String userId;
	private String businessId;
	private String orderId;
	private String content;
	private String rating;
	private String photoIds;
	
	/**
	 * Indices as strings. createPhotoItem appends one, each upload success drops the oldest, and a
	 * confirmed delete adds the removed index back while fewer than four are held.
	 */
	ArrayList<String> photoTags = new ArrayList<String>();
	ArrayList<OPInfoPicBean> photoList = new ArrayList<OPInfoPicBean>();
	/**
	 * Photo item containers in creation order. messageHandler looks up an item by the index the
	 * upload callback reports, so that index must match the position at which the "uploading"
	 * message added the item.
	 */
	ArrayList<RelativeLayout> photoViews = new ArrayList<RelativeLayout>();
	String pageToken = "";
	int uploadCount = 0;
	/**
	 * Sent as the "type" value in the signed upload query and to deleteUserGallery. initData sets
	 * it to 2 again on every creation.
	 */
	int uploadType = 2;
	
	Titlebar titlebar;

	String tempText = "";
	
	MyssxfApi api;
	SubmitCommentTask submitTask;
	BaseResponse commentResult;
	GetCreditResponse2 creditResponse;
	
	int position = 0;
	ProgressDialog progressDialog;
	
	LayoutInflater inflater;
	
	/**
	 * Blocks a second submit from onClick. It is set at the start of submitComment and cleared
	 * when the text is too short or when the task posts any result, so an error allows a retry.
	 */
	boolean submitting = false;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_add_comment;
	}
	

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		photoLayout = (LinearLayout) getViewById(R.id.llt_photo);
		addPhotoButton = (ImageButton) getViewById(R.id.btn_add_photo);
		contentEdit = (EditText) getViewById(R.id.et_content);
		ratingBar = (RatingBar) getViewById(R.id.app_ratingbar);
		submitButton = (Button) getViewById(R.id.btn_submit);
		leftTextView = (TextView) getViewById(R.id.tv_text_left);
		
		EventTracker.track(this, "enter_write_review");
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		inflater = this.getLayoutInflater();
		userId = AppUtils.getUserId(this);
		businessId = this.getIntent().getStringExtra("business_id");
		orderId = this.getIntent().getStringExtra("order_id");
		position = this.getIntent().getIntExtra("index", 0);
		
		uploadType = 2;
		
		// photoViews is cleared before rebuilding because createPhotoItem appends to it, and its
		// indices must line up with photoList for later lookups and removals.
		if(savedInstanceState != null) {
			picPath = savedInstanceState.getString("picPath");
			photoList.clear();
			photoList.addAll((ArrayList<OPInfoPicBean>)savedInstanceState.getSerializable("photoList"));
			
			photoLayout.removeAllViews();
			photoViews.clear();
			if(photoList.size() > 0) {
				for(int i = 0; i < photoList.size(); i++) {
					RelativeLayout imageView = createPhotoItem(i, photoList.get(i).getImage_url());
					photoLayout.addView(imageView);
					// i == 3 is the fourth photo, the same count at which messageHandler hides the
					// add button after an upload.
					if(i == 3) {
						addPhotoButton.setVisibility(View.GONE);
					}
				}
			}
		}
		
		titlebar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(this);
		addPhotoButton.setOnClickListener(this);
		// The add button uses the same square side as the photo items, so the row stays uniform.
		addPhotoButton.setLayoutParams(photoButtonParams(addPhotoButton));
		contentEdit.addTextChangedListener(contentWatcher);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_photo:		
			// The network is checked before the dialog opens, so no photo is taken or picked only
			// to fail at upload.
			if(NetworkUtils.isNetworkAvailable(AddCommentActivity.this)) {
				showPhotoDialog();
			} else {
				showNetErrorDialog("请检查网络");
			}
			break;
		case R.id.btn_submit:
			if(!submitting) {
				submitComment();
			}
			break;
		default:
			break;
		}
	}
	
	void submitComment() {
		submitting = true;
		// The text is trimmed before measuring, so "  abc  " counts as 3 characters. length()
		// counts UTF-16 units, so each Chinese character counts as 1.
		String text = contentEdit.getText().toString().trim();		
		
		if(text.length() < 15) {
			submitting = false;
			ToastUtil.show(AddCommentActivity.this, "请输入不少于15个字的评价");
		} else {
			content = contentEdit.getText().toString().trim();
			rating = ratingBar.getRating() + "";
			
			// Example: ids 12 and 15 build ",12,15", and substring(1) gives "12,15". An empty list
			// sends "".
			if(photoList.size() > 0) {
				photoIds = "";
				for(int i = 0; i < photoList.size(); i++) {
					photoIds += "," + photoList.get(i).getId();
				}
				photoIds = photoIds.substring(1, photoIds.length());
			} else {
				photoIds = "";
			}

			//提交任务未在执行时才启动新的任务
			if((submitTask == null)||(submitTask.getStatus() != Status.RUNNING)) {
				submitTask = new SubmitCommentTask();
				submitTask.setListener(taskCallback);
				submitTask.execute();
			}
		}
	}
	
	/**
	 * Copies the full field text into tempText on every change. The submit path reads contentEdit
	 * directly instead.
	 */
	TextWatcher contentWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			tempText = contentEdit.getText().toString();
		}
	};
	
	TaskListener taskCallback = new TaskListener() {
		@Override
		public void onPreExecute(BaseTask task) {
		}
		
		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			// The flag is cleared before the switch, so every result, including an error, unlocks
			// the submit button.
			submitting = false;
			switch(result){
			case OK:
				// On OK the server's credit response and the list position received as "index" go
				// on to CommentSuccessActivity, and this screen returns 10011 (commented).
				Bundle bundle = new Bundle();
				bundle.putSerializable("credit", creditResponse);
				bundle.putInt("position", position);
				
				startActivity(AddCommentActivity.this, CommentSuccessActivity.class, bundle, 0);
				setResult(10011);
				finish();
				break;
			case ERROR:
				// ERROR covers both a null response and a status other than "0000", so a rejection
				// by the server shows the same network dialog.
				showNetErrorDialog("请检查网络");
				break;
			case UNKNOWN_HOST:
				showNetErrorDialog("请检查网络");
				break;
			default:
				break;
			}
		}
	};
	
	class SubmitCommentTask extends BaseTask {

		private SubmitCommentTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(AddCommentActivity.this);
			// The response is kept in creditResponse for onPostExecute, and OK is returned only
			// when the server took the comment.
			creditResponse = api.submitComment(userId, businessId, orderId, content, rating, photoIds);
			return creditResponse != null && "0000".equals(creditResponse.getStatus()) ? TaskResult.OK : TaskResult.ERROR;
		}
		
	}
	
	/**
	 * Calls deleteUserGallery with pageToken and uploadType, keeps the reply in commentResult, and
	 * reports OK whatever the reply is.
	 */
	class FetchCommentTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(AddCommentActivity.this);
			commentResult = api.deleteUserGallery(userId, pageToken, uploadType);
			return TaskResult.OK;
		}
	}

	/**
	 * Sets the button to a square whose side is screen width × 117 / 640. Multiplying before
	 * dividing keeps precision, so on a 1080 px screen 1080*117 = 126360, and 126360/640 = 197
	 * after integer division.
	 */
	public LayoutParams photoButtonParams(ImageButton button) {
		LayoutParams params = button.getLayoutParams();
		// 按屏幕宽度的 117/640 计算边长
		int with = AppUtils.getScreenWidth(this)*117/640;
		params.width = with;
		params.height = with;
		return params;
	}

	/**
	 * Inflates an item, loads picUrl into it and tags it with its index. As a side effect it
	 * appends to both photoTags and photoViews, so each photo must be created exactly once or
	 * later indices shift.
	 */
	final RelativeLayout createPhotoItem(int tag, String picUrl) {
		int width;
		RelativeLayout aImageContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.image_item, null);
		RoundedImageView aImage = (RoundedImageView) aImageContainer.findViewById(R.id.iv_image);
		ImageLoader.getInstance().displayImage(picUrl, aImage, ImageOptions.photoOptions());
		
		aImageContainer.setOnClickListener(photoClickListener);
		
		width = AppUtils.getScreenWidth(this)*117/640;
		// The tag is the photo's index as a string. photoClickListener parses it back to open
		// AlbumViewActivity at that position.
		aImageContainer.setTag(tag + "");
		photoTags.add(tag+"");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.setMargins(0, 0, 20, 0);
		aImageContainer.setLayoutParams(params);
		photoViews.add(aImageContainer);
		
		return aImageContainer;
	}
	
	/**
	 * Opens the album viewer at the tapped item's index. The tag is parsed back to an int, and the
	 * URL list is rebuilt from photoList on every tap.
	 */
	OnClickListener photoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			int position = Integer.valueOf((String) v.getTag()).intValue();
			ArrayList<String> photoUrls = new ArrayList<String>();
			for (OPInfoPicBean photo : photoList) {
				photoUrls.add(photo.getImage_url());
			}
			bundle.putInt("index", position);
			bundle.putStringArrayList("photo_list", photoUrls);
			startActivity(AddCommentActivity.this, AlbumViewActivity.class, bundle, 0);
		}
	};
	
	Dialog exitDialog = null;
	Dialog photoDialog = null;
	
	/**
	 * Confirming removes the item at index tempTag from the layout and from photoList and
	 * photoViews, then shows the add button again. tempTag must hold a valid index before confirm
	 * is pressed.
	 */
	final void showDeleteDialog() {
		exitDialog = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_exit, null);
		exitDialog = DialogUtil.createDialog(this, dialogView, exitDialog);
		Button cancle = (Button) dialogView.findViewById(R.id.cancle_bth);
		Button sure = (Button) dialogView.findViewById(R.id.sure_bth);
		TextView text = (TextView) dialogView.findViewById(R.id.text);
		text.setText("确定要删除？");
		
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.cancel();
			}
		});
		
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.cancel();
				photoLayout.removeView(photoViews.get(Integer.valueOf(tempTag)));
				addPhotoButton.setVisibility(View.VISIBLE);
				if(photoTags.size() < 4) {
					photoTags.add(tempTag);
				}
				
				// Integer.parseInt yields a primitive int, so this calls the index overload
				// List.remove(int), not remove(Object).
				photoList.remove(Integer.parseInt(tempTag));
				photoViews.remove(Integer.parseInt(tempTag));
			}
		});
	}
	
	/**
	 * Shows a bottom dialog with three choices: take a photo, pick one, or cancel. Each choice
	 * dismisses the dialog first.
	 */
	private void showPhotoDialog() {
		photoDialog = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_up_photo, null);
		photoDialog = DialogUtil.createBottomDialog(this, dialogView, photoDialog, true);
		
		TextView takePhoto = (TextView) dialogView.findViewById(R.id.btn_take);
		TextView selectPhoto = (TextView) dialogView.findViewById(R.id.btn_select);
		TextView cancleTextView = (TextView) dialogView.findViewById(R.id.btn_cancle);
		
		takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// picPath is set before the camera starts, so onActivityResult can find the file.
				// It is also saved in onSaveInstanceState, so it survives if this activity is
				// recreated while the camera is in front.
				picPath = Environment.getExternalStorageDirectory().getPath() + "/talrolio/images/" + System.currentTimeMillis() + ".jpg";
				File f = new File(picPath); 
				// EXTRA_OUTPUT makes the camera app write the full image to this file, so no
				// bitmap in the result Intent is needed.
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)); 

				startActivityForResult(i, 10005);	
			}
		});
		
		selectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				Intent intent;  
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
				    intent = new Intent(Intent.ACTION_GET_CONTENT);   ;  
				} else {  
				    intent = new Intent(Intent.ACTION_PICK,  
				            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
				}  
				intent.setType("image/*"); 
				startActivityForResult(intent, 10006);
			}
		});
		
		cancleTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
			}
		});
	}

	/**
	 * This and the next two UploadManager callbacks only post messages. Their what values 21, 51
	 * and 41 must match the cases in messageHandler.
	 */
	@Override
	public void onUploadSuccess(int index, String path) {
		Message mess = Message.obtain();
		mess.what = 21; // 上传成功
		mess.arg1 = index;
		mess.obj = path;
		messageHandler.sendMessage(mess);
	}

	@Override
	public void onUploadFailed(int position) {
		Message mess = Message.obtain();
		mess.what = 51; // 上传失败
		mess.arg1 = position;
		messageHandler.sendMessage(mess);
	}

	@Override
	public void onUploading(int position) {
		Message mess = Message.obtain();
		mess.what = 41; // 上传中
		mess.arg1 = position;
		messageHandler.sendMessage(mess);
	}

	/**
	 * The activity registers itself as the listener on the shared UploadManager right before each
	 * upload, so callbacks reach this screen. The file is sent under the form field
	 * "uploadedfile".
	 */
	private void uploadPicture(String path, String url) {
		if (NetworkUtils.isNetworkAvailable(this)) { // 检查网络
			UploadManager manager = UploadManager.getInstance();
			manager.setListener(AddCommentActivity.this);
			manager.upload(path, "uploadedfile", url, null);
		} else {
			showNetErrorDialog("请检查网络");
		}
	}
	
	String picPath = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled camera or picker leaves everything unchanged.
		if (10005 == requestCode && resultCode == -1) {
			if (picPath != null) {// 如果没有压缩后的存储路径，则返回
				// The captured file is compressed in place at picPath before upload.
				ImageUtils.compressImage(picPath, 100,
						600);
				startUpload();
			}
		} else if (requestCode == 10006
				&& resultCode == -1) {
			// Each pick gets a fresh file named by the current millisecond, so earlier files are
			// not overwritten.
			picPath = Environment.getExternalStorageDirectory().getPath()
					+ "/talrolio/images/" + System.currentTimeMillis() + ".jpg";
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap b = ImageUtils.decodeUri(this, uri, 600);
					if (b != null) {
						Bitmap dstBmp = null;
						Matrix matrix = new Matrix();
						// Only content: URIs are queried for an EXIF orientation. Any other URI
						// keeps the identity matrix, so the copy below is unrotated.
						if (uri.toString().startsWith("content:")) {
							int exifOrientation = ImageUtils.getExifOrientation(
									this, uri);
							float rotationAngle = ImageUtils
									.getRotationAngle(exifOrientation);
							matrix.setRotate(rotationAngle);
						}
						// Creates a rotated copy with filtering. The copy is what gets saved, and
						// the decoded source b is recycled after saving.
						dstBmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
								b.getHeight(), matrix, true);
						ImageUtils.saveBitmap(picPath, dstBmp,
								100);
						b.recycle();
						startUpload();
					}
				} else {
					// When the result has no URI, a Bitmap in the "data" extra is saved to picPath
					// instead.
					Bundle extras = data.getExtras();

					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo != null) {
							Bitmap cbp = Bitmap.createBitmap(photo, 0, 0,
									photo.getWidth(), photo.getHeight());
							ImageUtils.saveBitmap(picPath, cbp,
									100);
							photo.recycle();
							startUpload();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the upload URL as UPLOAD_URL plus a signed query pairing action, ver, user_id and
	 * type with upload_user_gallery, 1.0, userId and uploadType, in that order. The api object is
	 * created once and reused.
	 */
	private void startUpload() {
		if (api == null) {
			api = new MyssxfApi(AddCommentActivity.this);
		}
		String url = ApiConfig.UPLOAD_URL + api.buildSignedQuery(PriceFormatter.toList(new String[]{"action", "ver", "user_id", "type"}), 
				PriceFormatter.joinParams(
				"upload_user_gallery", "1.0", userId, uploadType + ""));
		uploadPicture(picPath, url);
	}
	
	/**
	 * Shows a single-button tip dialog with the given text. Creation is passed false, and
	 * keyListener handles the back key.
	 */
	private void showTipDialog(String text) {
        tipDialog = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_tips, null);
		tipDialog = DialogUtil.createDialog(this, dialogView, tipDialog, false);
		tipDialog.setOnKeyListener(keyListener);
		
		Button sure = (Button) dialogView.findViewById(R.id.sure_bth);
		TextView textView = (TextView) dialogView.findViewById(R.id.text);
		textView.setText(text);
		
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tipDialog.cancel();
			}
		});
	}
	
	Dialog tipDialog = null;
	Dialog errorDialog = null;
	private void showNetErrorDialog(String text) {
        errorDialog = new Dialog(this);
		View dialogView = inflater.inflate(R.layout.dialog_tips, null);
		errorDialog = DialogUtil.createDialog(this, dialogView, errorDialog, false);
		errorDialog.setOnKeyListener(keyListener);
		
		Button sure = (Button) dialogView.findViewById(R.id.sure_bth);
		TextView textView = (TextView) dialogView.findViewById(R.id.text);
		textView.setText(text);
		
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.cancel();
			}
		});
	}
	
	/**
	 * Dismisses only on the first back event (repeat count 0), so holding the key does not fire
	 * again. It returns false, so the event is not consumed.
	 */
	OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK &&
					event.getRepeatCount() == 0) {
				dialog.dismiss();
			}
			return false;
		}
	};
	
	
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message mess) {
			switch (mess.what) {
			case 21: // 上传成功
				// picPath is cleared once the upload succeeds, so a later save stores "" instead
				// of a finished file.
				picPath = "";
				AppUtils.playNotice(AddCommentActivity.this);
				
				int num = mess.arg1;
				// arg1 selects the placeholder item. The image view is looked up inside its
				// loading layout, and the layout is hidden before the remote URL is shown.
				RelativeLayout loadingLayout = (RelativeLayout) photoViews.get(num).findViewById(R.id.rl_loading);
				RoundedImageView imageView = (RoundedImageView)loadingLayout.findViewById(R.id.iv_image);
				
				loadingLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage((String)mess.obj, imageView, ImageOptions.photoOptions());
				
				if(photoTags.size() > 0) {
					photoTags.remove(0);
				}
				
				OPInfoPicBean bean = new OPInfoPicBean();
				
				PicBean picBean = new PicBean();
				picBean.setS_image_url((String)mess.obj);
				bean.setPic(picBean);
				
				bean.setImage_url((String)mess.obj);
				
				// The id is read from the static JsonUtils.picId as it stands when this message is
				// handled.
				bean.setId(JsonUtils.picId);
				
				photoList.add(bean);
				// At four photos the add button is hidden.
				if(photoList.size() == 4) {
					addPhotoButton.setVisibility(View.GONE);
				}
				break;
			case 51: // 上传失败
				showTipDialog("上传失败");
				break;
			case 41: // 上传中
				photoLayout.addView(createPhotoItem(mess.arg1, "file://" + picPath));
				break;
			default:
				break;
			}
		}
	};

	String tempTag;
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("picPath", picPath);
		bundle.putSerializable("photoList", photoList);
	}
}
