/*
 * Shows the result of a monthly-card purchase and lets the user finish setting up the card.
 * initData reads the "code" extra. With 1, which is also the default, it loads the order named by
 * "order_id" together with the card info; with any other value it loads only the card info.
 * Background tasks write the shared fields orderInfo, cardInfo and qrCodeSign, and one listener
 * reads them to switch between the payment panel and the success panel. Taps on the card view can
 * open the photo picker, fetch a QR sign and draw a QR code with a logo, or save the notice
 * remark, and a picked photo is uploaded by a multipart POST. Leaving before an avatar counts as
 * uploaded goes through a confirmation dialog.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CardInfoResponse;
import com.talrolio.data.GetQrCodeSignResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.UploadImageResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.talrolio.util.QrCodeUtil;
import com.talrolio.widget.MonthlyCardView;
import http.HttpException;
import http.ResponseInfo;
import http.RequestCallBack;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;
import common.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The avatarUploaded flag can be set in three ways: loading card info, order state6 with
 * head-image state "10", or an upload answered with code 200. The finish action and back both use
 * only this flag to choose between returning result 10031 at once and showing the exit dialog.
 */
public class MonthlyPayFinishActivity extends BaseActivity implements OnClickListener{
	
	/** 标题 */
	private Titlebar titlebar;
	/** 滑动布局（支付成功） */
	private ReboundScrollView successScrollView;
	/** 电话 */
	private Button phoneButton;
	/** 刷新状态按钮布局（支付失败） */
	ReboundScrollView payScrollView;
    /** 刷新状态按钮 */
	private Button reflashButton;
	
	/** 修改背景 */
	MonthlyCardView monthlyCardView;
	Button uploadButton;
	
	/** 订单编号 */
	private String orderId = "";
	/**
	 * Set to the tapped card item's index when that item's state is stepTwo, and -1 until then.
	 */
	int selectedIndex = -1;
	
	/** 是否上传过头像 */
	boolean avatarUploaded = false;
	
	/**
	 * These step values are compared with the state fields of cardInfo and orderInfo. stepTwo
	 * enables a card item and the success panel, and stepOne only shows a wait message.
	 */
	int stepOne = 1;
	int stepTwo = 2;
	int stepThree = 3;
	int stepFour = 4;
	
	/** 状态没有确定 */
	int noState = -1;
	
	/**
	 * Built over successScrollView in initViews, and positioned relative to the title bar; it
	 * shows the empty or error text when a load fails.
	 */
	EmptyLayout emptyLayout;
	
	/**
	 * Copied from the "code" extra with 1 as the default. Value 1 loads the order and the card,
	 * and any other value loads only the card.
	 */
	int payMode = 0;
	
	/** 缺省引导页 */
	LinearLayout noticeLayout;
	TextView noticeText;
	
	/**
	 * Collects every path the picker returns across picks. Its size is sent to the picker as
	 * "size", and uploadAvatar sends only the last entry.
	 */
	private ArrayList<String> pickedPhotoPaths = new ArrayList<String>();
	
	LayoutInflater layoutInflater;
	
	/**
	 * Written by LoadCardInfoTask or LoadOrderInfoTask on their task thread and read by the
	 * listener and by card-item taps. A null value after a load means the API returned nothing.
	 */
	CardInfoResponse cardInfo;
	
	/**
	 * Written only by LoadOrderInfoTask, so it stays null in card mode, and the order checks in
	 * the item-tap guard are then skipped.
	 */
	OrderInfoResponse orderInfo;
	
	/** 获取二维码 */
	LoadQrSignTask qrSignTask;
	/**
	 * Filled by LoadQrSignTask. The listener accepts it only when the status equals "0000" and the
	 * data is non-null.
	 */
	GetQrCodeSignResponse qrCodeSign;
	/**
	 * Holds the sign text from the last accepted QR response. showQrDialog URL-encodes it in
	 * place, so once the dialog is shown the field holds the encoded form until the next response
	 * overwrites it.
	 */
	String qrContent = "";
	
	/**
	 * Dispatches on the finished task: card info, order info or the QR sign.
	 */
	TaskListener taskListener = new TaskListener() {
		public void onRefresh(String method, boolean isStart) {
		}

		@Override
		public void onPostExecute(BaseTask method, TaskResult taskResult) {
			// Every load task returns OK whatever the API gave back, so OK here only means the
			// task ran; each branch below checks its own response for null.
			if (taskResult == TaskResult.OK) {
				if (method instanceof LoadCardInfoTask) {
					// The field states come first: if any of states 1 to 4 is stepTwo, the field
					// view is enabled, and otherwise state5 at stepTwo enables the notice view. In
					// both cases a loaded card counts as having an avatar, so leaving will not ask
					// for confirmation.
					if (cardInfo != null) {
						//显示信息
						if (cardInfo.getState1() == stepTwo||cardInfo.getState2() == stepTwo||cardInfo.getState3() == stepTwo||cardInfo.getState4() == stepTwo) {
							monthlyCardView.setFieldViewState(2);
						}else if (cardInfo.getState5() == stepTwo) {
							monthlyCardView.setNoticeViewState(2);
						}
						noticeLayout.setVisibility(View.GONE);
						
						avatarUploaded = true;
						
					}else {
						// A null card keeps the panels as they are and shows the data-exception
						// text in the notice area.
						noticeLayout.setVisibility(View.VISIBLE);
						emptyLayout.showEmpty(getString(R.string.data_exception));
					}
				}else if (method instanceof LoadOrderInfoTask) {
					// The checks run in order and stop at the first match: states 1 to 4, then 5,
					// then 6, then state7. For example, state1 = 1 and state5 = 2 reach the notice
					// branch and show the success panel. The payment panel stays visible only for
					// state7 = stepTwo with payState 1. When no branch matches, the panels keep
					// their current visibility.
					if (orderInfo != null) {
						//显示信息
						if (orderInfo.getState1() == stepTwo||orderInfo.getState2() == stepTwo||orderInfo.getState3() == stepTwo||orderInfo.getState4() == stepTwo) {
							monthlyCardView.setFieldViewState(stepTwo);
							payScrollView.setVisibility(View.GONE);
							successScrollView.setVisibility(View.VISIBLE);
						}else if (orderInfo.getState5() == stepTwo) {
							monthlyCardView.setNoticeViewState(stepTwo);
							payScrollView.setVisibility(View.GONE);
							successScrollView.setVisibility(View.VISIBLE);
						}else if (orderInfo.getState6() == stepTwo) {
							// The state6 branch depends on the head-image state string. "10" marks
							// the avatar as uploaded and shows the card as uploading. "" or "20"
							// loads the small head image as the background and clears the
							// uploading look. Any other value changes nothing.
							if(orderInfo.getUser_head_image_state().equals("10")) {
								avatarUploaded = true;
								monthlyCardView.setUploading(true);
								payScrollView.setVisibility(View.GONE);
								successScrollView.setVisibility(View.VISIBLE);
							}else if(orderInfo.getUser_head_image_state().equals("")
									||orderInfo.getUser_head_image_state().equals("20")) {
								monthlyCardView.setBackgroundUrl(AppUtils.getUrl(orderInfo.getUser_head_image_url_small()));
								monthlyCardView.setUploading(false);
								payScrollView.setVisibility(View.GONE);
								successScrollView.setVisibility(View.VISIBLE);
							}
						}else if (orderInfo.getState7() == stepOne) {
							payScrollView.setVisibility(View.GONE);
							successScrollView.setVisibility(View.VISIBLE);
						}else if (orderInfo.getState7() == stepTwo) {
							if (orderInfo.getPayState() == 1) {
								payScrollView.setVisibility(View.VISIBLE);
								successScrollView.setVisibility(View.GONE);
							}
							else {
								payScrollView.setVisibility(View.GONE);
								successScrollView.setVisibility(View.VISIBLE);
							}
						}
					}
				}else if (method instanceof LoadQrSignTask) {
					//成功获取二维码
					if (qrCodeSign != null && "0000".equals(qrCodeSign.getStatus()) && qrCodeSign.getData() != null) {
						qrContent = qrCodeSign.getData().getSign();
						showQrDialog(qrCodeSign.getQr_avatar_image());
					}else {
						showErrorDialog(qrCodeSign == null ? getString(R.string.invite_qr_error_str) : qrCodeSign.getMsg());
					}
				}
			} else {
				// A failed card or order load hides both panels and shows the load-failure text in
				// the notice area. A failed QR fetch only shows a toast.
				if (method instanceof LoadCardInfoTask) {
					successScrollView.setVisibility(View.GONE);
					payScrollView.setVisibility(View.GONE);
					noticeLayout.setVisibility(View.VISIBLE);
					emptyLayout.showError(getString(R.string.load_fail_tipinfo));
				}else if (method instanceof LoadOrderInfoTask) {
					successScrollView.setVisibility(View.GONE);
					payScrollView.setVisibility(View.GONE);
					noticeLayout.setVisibility(View.VISIBLE);
					emptyLayout.showError(getString(R.string.load_fail_tipinfo));
				}else if (method instanceof LoadQrSignTask) {
					ToastUtil.show(MonthlyPayFinishActivity.this, getString(R.string.invite_qr_error_str));
				}
			}
		}

		@Override
		public void onCancelled(BaseTask method) {
			// A cancelled task gets the same handling as a failed one. For a QR task, qrSignTask
			// is also cleared.
			if (method instanceof LoadCardInfoTask) {
				successScrollView.setVisibility(View.GONE);
				payScrollView.setVisibility(View.GONE);
				noticeLayout.setVisibility(View.VISIBLE);
				emptyLayout.showError(getString(R.string.load_fail_tipinfo));
			}else if (method instanceof LoadOrderInfoTask) {
				successScrollView.setVisibility(View.GONE);
				payScrollView.setVisibility(View.GONE);
				noticeLayout.setVisibility(View.VISIBLE);
				emptyLayout.showError(getString(R.string.load_fail_tipinfo));
			}else if (method instanceof LoadQrSignTask) {
				if (qrSignTask != null) {
					qrSignTask = null;
				}
				ToastUtil.show(MonthlyPayFinishActivity.this, getString(R.string.invite_qr_error_str));
			}
		}

		@Override
		public void onPreExecute(BaseTask task) {}

		@Override
		public void onProgressUpdate(BaseTask task, Object... values) {}
	};
	
	Dialog errorDialog = null;
	Dialog qrDialog = null;
	Dialog exitDialog;
	
	int qrSize = 0;
	int logoSize = 0;
	
	Bitmap qrCodeBitmap;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_monthly_pay_finish;
	}

	@Override
	protected void findView() {
		// The inflater is stored first because showErrorDialog and showQrDialog inflate their
		// layouts through this field.
		layoutInflater = getLayoutInflater();
		
		initViews();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		payMode = getIntent().getIntExtra("code", 1);
		if (payMode == 1) {
			// If "order_id" is missing, orderId becomes null, and loadOrderInfo then skips the
			// request.
			orderId = getIntent().getStringExtra("order_id");
			loadOrderInfo();
		}else {
			//获取月卡信息
			loadCardInfo();
		}
		
		// 提示 更新月卡
		sendBroadcast(new Intent("UpdateCard"));

		// The QR side is three quarters of the screen width, and the logo is 11/60 of that. For
		// example, a screen 1080 pixels wide gives qrSize = 810 and logoSize = 8910 / 60 = 148
		// with integer division.
		qrSize = AppUtils.getScreenWidth(MonthlyPayFinishActivity.this)*3/4;
		logoSize = qrSize*11/60;
	}
	
	private void initViews() {
		titlebar = (Titlebar)getViewById(R.id.titlebar);
		// A tap on the right title arrives in onClick as R.id.tv_main_title_right, which is the
		// finish action.
		titlebar.setRightClickListener(this);
		successScrollView = (ReboundScrollView)getViewById(R.id.sc_v_suce);
		monthlyCardView = (MonthlyCardView)getViewById(R.id.monview);
		uploadButton = (Button)getViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(this);
		noticeLayout = (LinearLayout)getViewById(R.id.llt_notice);
		noticeText = (TextView)getViewById(R.id.tv_notice);
		
		// loadCard reloads only the card info, even in order mode.
		monthlyCardView.setCardViewListener(new MonthlyCardView.CardViewListener() {
			
			@Override
			public void loadCard() {
				loadCardInfo();
			}
			
			@Override
			public void onItemOnClick(ImageView imageView, int index, int state) {
				
				// Editing is blocked while either loaded object has state6 at stepTwo and a
				// head-image state other than "20". This check runs before the item's own state is
				// looked at.
				if((cardInfo != null && cardInfo.getState6() == stepTwo &&!cardInfo.getUser_head_image_state().equals("20"))
						||(orderInfo != null && orderInfo.getState6() == stepTwo&&!orderInfo.getUser_head_image_state().equals("20"))) {
					EventTracker.onEvent(MonthlyPayFinishActivity.this,"monthly_set_portrait_click");
						ToastUtil.show(MonthlyPayFinishActivity.this, "背景正在审核中，不可修改~");
						return;
				}
				
				// Item state stepTwo allows the action, stepOne only shows a wait message, and any
				// other state does nothing.
				if (state == stepTwo) {
					EventTracker.onEvent(MonthlyPayFinishActivity.this,"monthly_set_portrait_click");
					selectedIndex = index;
					
					// Index 6 shows the fail remark, 5 fetches the QR sign, 4 saves the notice
					// remark, and any other index opens the photo picker. Indexes 6 and 4 read
					// cardInfo, which both modes load.
					if (index == 6 ) {
						showErrorDialog(cardInfo.getFail_remark());
					}else {
						if (index == 5) {
							qrSignTask = new LoadQrSignTask();
							qrSignTask.setListener(taskListener);
							qrSignTask.execute();
						}else if(index == 4) {
							if (cardInfo.getNotice_remark() != null && cardInfo.getNotice_remark().length()>0) {
								AppUtils.saveNoticeRemark(MonthlyPayFinishActivity.this,cardInfo.getNotice_remark(), cardInfo.getCard_id()-1);
								ToastUtil.show(MonthlyPayFinishActivity.this, "姓名提交成功！");
							}
						}else {
							// Request code 55 brings the picked paths back to onActivityResult,
							// which starts the upload.
							Bundle bundle = new Bundle();
							bundle.putInt("size", pickedPhotoPaths.size());
							bundle.putInt("pic_count", 1);
							startActivity(MonthlyPayFinishActivity.this, ForumChoosePhotoActivity.class, bundle, 55);
						}
					}
				}else if (state == stepOne) {
					ToastUtil.show(MonthlyPayFinishActivity.this, "请等工作人员核实您的贴纸信息，审核通过后方可填写或修改背景~");
				}
			}
		});
		
		payScrollView = (ReboundScrollView)getViewById(R.id.sc_pay_ex);
		reflashButton = (Button)getViewById(R.id.btn_reflash_order);
		phoneButton = (Button)getViewById(R.id.btn_phone);
		reflashButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		
		//缺省页面处理
		emptyLayout = new EmptyLayout(this, successScrollView);
		emptyLayout.setGravity(titlebar, 3);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Reloading works only in order mode; with an empty orderId the call does nothing.
		case R.id.btn_reflash_order:
			loadOrderInfo();
			break;
		case R.id.btn_phone:
			// The bundled support number is used when no config is cached; otherwise the config's
			// customer phone replaces it.
			String phone = getString(R.string.kefu_phone_str);
			if (AppUtils.getConfig(this) != null) {
				phone = AppUtils.getConfig(this).getCustomer_phone();
			}
			// 拨打
			DialogUtil.showCallDialog(
					MonthlyPayFinishActivity.this,
					getString(R.string.kefu_time),
					phone);
			break;
		case R.id.btn_upload:
			EventTracker.onEvent(MonthlyPayFinishActivity.this,"month_set_portrait_click_upload");
			
			Bundle bundle = new Bundle();
			bundle.putInt("size", pickedPhotoPaths.size());
			bundle.putInt("pic_count", 1);
			startActivity(this, ForumChoosePhotoActivity.class, bundle, 55);
			break;
		case R.id.tv_main_title_right:
			EventTracker.onEvent(MonthlyPayFinishActivity.this,"month_set_portrait_click_finish");
			// This uses the same rule as back: without an uploaded avatar the exit dialog appears,
			// and otherwise result 10031 goes back to the caller.
			if (!avatarUploaded) {
				showExitConfirm();
			}else {
				setResult(10031);
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so every back press goes through this check.
		if (!avatarUploaded) {
			showExitConfirm();
		}else {
			setResult(10031);
			finish();
		}
	}

	/**
	 * Writes cardInfo from the task and always reports OK.
	 */
	class LoadCardInfoTask extends BaseTask {

		private LoadCardInfoTask() {}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MonthlyPayFinishActivity.this);
			cardInfo = api.getCardInfo(AppUtils.getUserId(MonthlyPayFinishActivity.this));
			return TaskResult.OK;
		}
	}
	
	/**
	 * Fetches the order and then the card info one after the other, so the order branch and the
	 * card-item taps at indexes 4 and 6 both have data.
	 */
	class LoadOrderInfoTask extends BaseTask {

		private LoadOrderInfoTask() {}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MonthlyPayFinishActivity.this);
			orderInfo = api.getOrderInfo(orderId+"");
			cardInfo = api.getCardInfo(AppUtils.getUserId(MonthlyPayFinishActivity.this));
			return TaskResult.OK;
		}
	}
	
	/**
	 * Stores its response in qrCodeSign for the listener; index 5 of the card view starts it.
	 */
	class LoadQrSignTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			MyssxfApi api = new MyssxfApi(MonthlyPayFinishActivity.this);
			qrCodeSign = api.getQrCodeSign(AppUtils.getUserId(MonthlyPayFinishActivity.this));
			return TaskResult.OK;
		}
	}
	
	/**
	 * Called at start in card mode and by the card view's loadCard callback.
	 */
	final void loadCardInfo() {
		LoadCardInfoTask loadCardTask = new LoadCardInfoTask();
		loadCardTask.setListener(taskListener);
		loadCardTask.execute();
	}
	
	/**
	 * Skips silently when orderId is null or empty. In card mode orderId stays "", so no order is
	 * ever loaded there.
	 */
	private void loadOrderInfo() {
		if (orderId!= null&&!orderId.equals("")) {
			LoadOrderInfoTask loadOrderTask = new LoadOrderInfoTask();
			loadOrderTask.setListener(taskListener);
			loadOrderTask.execute();
		}
	}
	
	/** 退出确认提示 */
	private void showExitConfirm() {
		// A new Dialog is created unless one is already showing. In both cases the layout is
		// inflated again and passed to createExitDialog, whose return value replaces exitDialog.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = new Dialog(this);
		}
		View view = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		
		exitDialog = DialogUtil.createExitDialog(this, view, exitDialog);
		
		TextView textView = (TextView)view.findViewById(R.id.text);
		textView.setText("您还没上传头像,这将影响您使用，确定退出?");
		
		final Button cancelButton = (Button)view.findViewById(R.id.cancle_bth);
		final Button sureButton = (Button)view.findViewById(R.id.sure_bth);
		sureButton.setTextColor(getResources().getColor(R.color.title_color));
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				
			}
		});
		sureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				exitDialog.dismiss();
				// Confirming finishes without calling setResult, unlike the uploaded path, which
				// returns 10031.
				finish();
			}
		});
	}
	
	/** 显示错误原因 */
	private void showErrorDialog(String errorInfo) {
		// Each call builds a new dialog and stores it in errorDialog, and the close icon dismisses
		// whatever dialog that field holds when tapped.
		errorDialog = new Dialog(this);
		View view = layoutInflater.inflate(R.layout.dialog_show_monthly_error_tips, null);
		errorDialog = DialogUtil.createDialog(this, view, errorDialog, true);
		
		ImageView imageView = (ImageView)view.findViewById(R.id.img_x);
		TextView textView = (TextView)view.findViewById(R.id.tv_info);
		textView.setText(errorInfo);
		
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				errorDialog.dismiss();
			}
		});
	}
	
	/** 显示二维码 */
	private void showQrDialog(final Bitmap logoBitmap) {
		qrDialog = new Dialog(this);
		View view = layoutInflater.inflate(R.layout.dialog_show_monthly_qr_code, null);
		qrDialog = DialogUtil.createDialog(this, view, qrDialog, true);
		ImageView qrCodeImageView = (ImageView)view.findViewById(R.id.iv_qr_code);
		
		Bitmap logo = QrCodeUtil.scaleBitmap(logoBitmap,logoSize);
	    try {
	    	// Encodes the sign as UTF-8 form text and writes it back to qrContent. The code
	    	// content is then "m=" followed by the encoded text, drawn at qrSize with the logo
	    	// scaled to logoSize.
	    	qrContent = URLEncoder.encode(qrContent,"UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    
	    Bitmap temp = QrCodeUtil.createQrCode("m="+qrContent, qrSize);
	    QrCodeUtil.addLogo(temp,logo,qrSize);
	    qrCodeImageView.setImageBitmap(temp);
		
		// A tap anywhere on the dialog's view closes it.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				qrDialog.dismiss();
			}
		});
	}
	
	/** 上传头像 */
	private void uploadAvatar() {
		network.RequestParams params = new network.RequestParams();
		// The latest picked path is sent, under the form field "uploadedfile".
		params.put("uploadedfile", new File(pickedPhotoPaths.get(pickedPhotoPaths.size() - 1)));
		
		http.HttpClientHelper http = new http.HttpClientHelper();
		MyssxfApi api = new MyssxfApi(this);
		// The URL is the upload endpoint followed by a signed query built from action
		// "upload_image", ver "1.0" and the user id, which are passed as parallel key and value
		// arrays.
		String url = ApiConfig.UPLOAD_URL+api.buildSignedQuery(PriceFormatter.asKeys(new String[]{"action","ver","user_id"}), PriceFormatter.asValues("upload_image", "1.0", AppUtils.getUserId(this)));
		
		http.request(httprequest.HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
			
			@Override    
			public void onSuccess(ResponseInfo<String> message) {
				if (message != null) {
					UploadImageResponse result = PriceFormatter.parseToResult(message.result, UploadImageResponse.class);
					// Only code 200 counts as success. It sets avatarUploaded, so leaving no
					// longer asks for confirmation, and shows the card as uploading.
					if(result != null&&result.getCode() == 200){
						avatarUploaded = true;
						monthlyCardView.setUploading(true);
					}else{
						ToastUtil.show(MonthlyPayFinishActivity.this, "上传失败,请更换图片或联系客服");
					}
				}else {
					ToastUtil.show(MonthlyPayFinishActivity.this, "上传失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show(MonthlyPayFinishActivity.this, "上传失败");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the upload button and the card items use request code 55; an empty path list does
		// nothing.
		if (resultCode == RESULT_OK && requestCode == 55) {
			List<String> tempPaths = data.getStringArrayListExtra("path");
			
			if (tempPaths.size() > 0) {
				// Paths are appended rather than replaced, so the size sent to the picker grows
				// with each pick.
				pickedPhotoPaths.addAll(tempPaths);
				uploadAvatar();
			}
		}
	}
}
