/*
 * Account management screen that shows the phone number, password state and the Weibo, QQ and
 * WeChat accounts linked to the current user, and links new third-party accounts. A tap on a
 * provider row either shows an already-bound notice or starts that provider's SDK login. Each
 * login flow gathers an open id, access token and nickname, then bindSina, bindQq or bindWx stages
 * them in shared activity fields and runs BindAccountTask. That task stores the server reply in
 * bindResult, and BindTaskListener reads it with openType and nickName to update openInfos, the
 * saved user and the row label. WeChat login results arrive through a broadcast receiver
 * registered in initSdks and unregistered in onDestroy.
 */
package com.talrolio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.OPInfoBean;
import com.talrolio.data.UserBean;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.TokenKeeper;
import com.welsanor.widget.GeneralListItem;
import com.welsanor.widget.GeneralListItemBottom;
import com.welsanor.widget.Titlebar;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import net.HttpUtil;
import common.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理界面
 */
public class AccountManagerActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	Titlebar titlebar;
	private GeneralListItem phoneItem;
	private GeneralListItemBottom pwdItem;
	GeneralListItem weiboItem, qqItem;

	GeneralListItemBottom wxItem;

	/**
	 * Bind parameters for the account being linked. The bind methods and user-info tasks write
	 * them, BindAccountTask sends them, and BindTaskListener later reads openType and nickName, so
	 * they must keep this bind's values until the listener runs.
	 */
	private String openId = "";
	private String accessToken = "";
	String openType = "";
	private String unionId = "";
	String nickName = "";
	
	/**
	 * In-memory list of linked accounts that onClick scans to decide whether a provider is already
	 * bound; filled once from the saved user in initSdks and appended to by BindTaskListener on
	 * each successful bind.
	 */
	List<OPInfoBean> openInfos = new ArrayList<OPInfoBean>();
	String tempOpenId = "";
	String tempAccessToken = "";
	String tempNickName = "";
	/**
	 * Written on the background thread by BindAccountTask and read by BindTaskListener once the
	 * task has finished.
	 */
	BaseResponse bindResult;
	/**
	 * QQ user-info query object, kept in a field by QqAuthListener while the nickname request
	 * runs.
	 */
	UserInfo userInfo = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_account_manager;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		phoneItem = (GeneralListItem) getViewById(R.id.rlt_phone);
		pwdItem = (GeneralListItemBottom) getViewById(R.id.rlt_pwd);
		weiboItem = (GeneralListItem) getViewById(R.id.rlt_op);
		qqItem = (GeneralListItem) getViewById(R.id.rlt_op_qq);
		wxItem = (GeneralListItemBottom) getViewById(R.id.rlt_op_wx);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setTitle("");

		titlebar.setLeftClickListener(this);
		phoneItem.setOnClickListener(this);
		pwdItem.setOnClickListener(this);
		weiboItem.setOnClickListener(this);
		qqItem.setOnClickListener(this);
		wxItem.setOnClickListener(this);

		// The password row's right label shows the alter string when a password exists and
		// no_setting otherwise; onActivityResult switches it to alter after a password is set.
		pwdItem.tv_listitem_tv2.setVisibility(View.VISIBLE);
		pwdItem.tv_listitem_tv2.setTextColor(getResources().getColor(
				R.color.color_63));
		if (AppUtils.hasPassword(this)) {
			pwdItem.tv_listitem_tv2.setText(getString(R.string.alter));
		} else {
			pwdItem.tv_listitem_tv2.setText(getString(R.string.no_setting));
		}

		titlebar.tv_main_title_txt.setText("账户管理");

		// Creates the SDK clients and loads openInfos; the WeChat receiver registered there is
		// released in onDestroy.
		initSdks();
	}

	private AuthInfo weiboAuth;
	private SsoHandler ssoHandler;
	private IWXAPI wxApi;
	/**
	 * Public and static so the static QqAuthListener can read its QQ token; reassigned each time
	 * initSdks runs.
	 */
	public static QQAuth qqAuth;
	private Tencent tencent;
	UserBean user;

	/**
	 * The WXLogin receiver is registered before any WeChat request can be sent, then the WeChat,
	 * Weibo and QQ clients are built. If the user is null or has no bindings, openInfos stays
	 * empty and a tap on any of the three provider rows starts a login.
	 */
	private void initSdks() {
		loginReceiver = new LoginReceiver();
		IntentFilter intentFilter = new IntentFilter("WXLogin");
		this.registerReceiver(loginReceiver,
				intentFilter);
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");

		weiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this); // 第一个参数是申请的appid，第二个参数是context

		user = AppUtils.getCurrentUser(this);
		
		if (user!=null&&user.getOpen_info()!=null&&user.getOpen_info().size()>0) {
			openInfos.clear();
			openInfos.addAll(user.getOpen_info());
		}

	}

	final void loginQq() {
		// QQ login with scope "all"; qqLoginListener receives the openid and access token.
		tencent.loginWithOEM(this, "all", qqLoginListener, "10000144",
				"10000144", "xxxx");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the saved user on every resume and relabels each provider row with the nickname
		// of its matching open_info entry; entries with other open types are ignored. This also
		// refreshes the user field that onClick and BindAccountTask read.
		user = AppUtils.getCurrentUser(this);
		if (user != null) {
			if (user.getPhone() != null) {
				phoneItem.tv_listitem_tv2.setText(user.getPhone());
			}
			if (user.getOpen_info() != null && user.getOpen_info().size()>0) {
				for (int i=0;i<user.getOpen_info().size();i++) {
					if (user.getOpen_info().get(i).getOpen_type().equals("sina")) {
						weiboItem.tv_listitem_tv2
						.setText(user.getOpen_info().get(i).getOpen_nick_name());
					}else if (user.getOpen_info().get(i).getOpen_type().equals("qq")) {
						qqItem.tv_listitem_tv2.setText(user.getOpen_info().get(i).getOpen_nick_name());
					}else if (user.getOpen_info().get(i).getOpen_type().equals("wx")) {
						wxItem.tv_listitem_tv2.setVisibility(View.VISIBLE);
						wxItem.tv_listitem_tv2.setTextColor(getResources().getColor(
								R.color.color_63));
						wxItem.tv_listitem_tv2.setText(user.getOpen_info().get(i).getOpen_nick_name());
					}
					
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.rlt_phone:
			bindPhone();
			break;
		case R.id.rlt_pwd:
			// Password setup requires a bound phone. With one, an existing password leads to
			// AlterPwdActivity; otherwise SetPwdActivity opens with the phone number and request
			// code 10001, which onActivityResult checks.
			if (user.getPhone() != null && !user.getPhone().equals("")) {
					// 设置密码
					if (AppUtils.hasPassword(this)) {
						// 已设置密码
						startActivity(this, AlterPwdActivity.class, null, 0);
					} else {
						Bundle b = new Bundle();
						// Falls back to an empty phone string when no current user is saved.
						if (AppUtils.getCurrentUser(this) != null) {
							b.putString("phone", AppUtils.getCurrentUser(this)
									.getPhone());
						} else {
							b.putString("phone", "");
						}
						startActivity(this, SetPwdActivity.class, b, 10001);
					}
			}else {
				ToastUtil.show(this, getString(R.string.only_phone_bind));
			}
			
			
			break;

		case R.id.rlt_op:
			// A Weibo binding is found by scanning openInfos for open_type "sina". If one is
			// found, a notice dialog whose two buttons only dismiss it is shown; otherwise Weibo
			// authorization starts. The QQ and WeChat cases below follow the same pattern with
			// "qq" and "wx".
			if (openInfos.size()>0) {
				boolean weiboBound = false;
				for (int i=0;i<openInfos.size();i++) {
					if (openInfos.get(i).getOpen_type().equals("sina")) {
						weiboBound = true;
					}
				}
				if (weiboBound) {
					// 已绑定
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.bind));
					builder.setMessage(
							getString(R.string.has_bind_weibo));
					builder.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}

							});
					builder.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					startWeiboAuth();
				}
			}else {
				startWeiboAuth();
			}
			break;
		case R.id.rlt_op_qq:
			
			if (openInfos.size()>0) {
				boolean qqBound = false;
				for (int i=0;i<openInfos.size();i++) {
					if (openInfos.get(i).getOpen_type().equals("qq")) {
						qqBound = true;
					}
				}
				if (qqBound) {
						// 已绑定
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.bind));
					builder.setMessage(
							getString(R.string.has_bind_qq));
					builder.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}

							});
					builder.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					loginQq();
				}
			}else {
				loginQq();
			}
			
			break;
		case R.id.rlt_op_wx:
			if (openInfos.size()>0) {
				boolean wxBound = false;
				for (int i=0;i<openInfos.size();i++) {
					if (openInfos.get(i).getOpen_type().equals("wx")) {
						wxBound = true;
					}
				}
				if (wxBound) {
						// 已绑定
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.bind));
					builder.setMessage(
							getString(R.string.has_bind_wx));
					builder.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}

							});
					builder.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}else {
					startWxAuth();
				}
			}else {
				startWxAuth();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 绑定手机号
	 */
	void bindPhone() {
		// A user with a null or empty phone is sent to RegisterActivity in bind-phone mode. A user
		// who has a phone, or a null user, gets the already-bound notice instead.
		if (user != null && (user.getPhone() == null || user.getPhone().equals(""))) {
			// 绑定手机号
			Bundle b = new Bundle();
			b.putInt(RegisterActivity.TYPE_EXTRA,
					RegisterActivity.TYPE_BIND_PHONE);
			startActivity(this, RegisterActivity.class, b, 0);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.bind));
			builder.setMessage(getString(R.string.has_bind_phone));
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();

						}

					});
			builder.setNegativeButton(getString(R.string.cancle),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	/**
	 * 微博授权
	 */
	void startWeiboAuth() {
		// A new SsoHandler is made for each attempt and kept in the field so onActivityResult can
		// forward the SSO result to it; WeiboAuthListener receives the token.
		ssoHandler = new SsoHandler(this, weiboAuth);
		ssoHandler.authorize(new WeiboAuthListener());
	}

	/**
	 * 绑定微博
	 * 
	 * @param nickName
	 */
	private void bindSina(String openId, String accessToken, String nickName) {
		// Stages the Weibo parameters with an empty unionId, then runs a fresh BindAccountTask
		// whose completion goes to bindCallback. bindQq does the same with "qq".
		this.openType = "sina";
		this.openId = openId;
		this.accessToken = accessToken;
		this.unionId = "";
		this.nickName = nickName;
		bindTask = new BindAccountTask();
		bindTask.setListener(bindCallback);
		bindTask.execute();
	}

	/**
	 * 绑定QQ
	 * 
	 * @param nickName
	 */
	private void bindQq(String openId, String accessToken, String nickName) {
		this.openType = "qq";
		this.openId = openId;
		this.accessToken = accessToken;
		this.unionId = "";
		this.nickName = nickName;
		bindTask = new BindAccountTask();
		bindTask.setListener(bindCallback);
		bindTask.execute();
	}

	/**
	 * 绑定微信
	 * 
	 * @param unionId
	 * @param nickName
	 */
	private void bindWx(String openId, String accessToken, String unionId,
			String nickName) {
		// Only WeChat passes a real unionId, taken from the user-info reply.
		this.openType = "wx";
		this.openId = openId;
		this.accessToken = accessToken;
		this.unionId = unionId;
		this.nickName = nickName;
		bindTask = new BindAccountTask();
		bindTask.setListener(bindCallback);
		bindTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 使 SSO 授权 Activity 退出并进行授权回调
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
		
		// 10001 is the request code onClick uses to open SetPwdActivity; result code 10002 from it
		// switches the password label to alter.
		if (requestCode == 10001 && resultCode == 10002) {
			pwdItem.tv_listitem_tv2.setText(getString(R.string.alter));
		}

	}

	/**
	 * Field initializer binds the QQ login callback to this activity instance.
	 */
	IUiListener qqLoginListener = new QqAuthListener(this);

	/**
	 * Receives the QQ user-info reply for a login whose openid and token QqAuthListener captured,
	 * and binds them with the reply's nickname.
	 */
	public class QqLoginListener implements IUiListener {

		private String openId;
		private String accessToken;
		private Context context;

		public QqLoginListener(Context context, String openId, String accessToken) {
			this.context = context;
			this.openId = openId;
			this.accessToken = accessToken;
		}

		@Override
		public void onComplete(Object response) {

			JSONObject jsonObject = (JSONObject) response;
			String nickName = "";
			try {
				// If the reply lacks "nickname", the stack trace is printed and the bind still
				// runs with an empty nickname.
				nickName = jsonObject.getString("nickname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bindQq(openId, accessToken, nickName);
		}

		/**
		 * Failure or cancellation of the nickname query ends the flow without a message.
		 */
		@Override
		public void onError(UiError uiError) {

		}

		@Override
		public void onCancel() {

		}
	}

	class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The Weibo SDK bundle carries access_token, expires_in and uid. Only a token whose
			// session is valid is persisted through TokenKeeper and followed by the screen-name
			// lookup; otherwise the flow stops here.
			final String accessToken = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			final String uid = values.getString("uid");
			weiboToken = new Oauth2AccessToken(accessToken, expiresIn);
			if (weiboToken.isSessionValid()) {
				TokenKeeper.writeAccessToken(AccountManagerActivity.this,
						weiboToken);
				new SinaUserInfoTask(accessToken, uid).execute();
			}

		}

		/**
		 * Cancellation and SDK errors are dropped without feedback.
		 */
		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}

	private Oauth2AccessToken weiboToken;

	/**
	 * Shared completion listener for every BindAccountTask; it reads bindResult, openType and
	 * nickName from this activity.
	 */
	private TaskListener bindCallback = new BindTaskListener(this);
	BindAccountTask bindTask;

	class BindAccountTask extends BaseTask {

		@Override
		protected TaskResult doInBackground(TaskParams... params) {
			// Runs off the main thread and needs a saved current user, since user.getUser_id() is
			// read. It returns OK whenever bindOpen returns, so the listener judges the outcome
			// from bindResult.
			MyssxfApi api = new MyssxfApi(AccountManagerActivity.this);
			bindResult = api.bindOpen(user.getUser_id(), AccountManagerActivity.this.openId, accessToken, openType,unionId,nickName);
			return TaskResult.OK;
		}
	}

	
//****************************************************************************************************************************************************//
	//微信绑定
//****************************************************************************************************************************************************//
	private String authCode = "";
	/**
	 * Created and registered in initSdks; onDestroy unregisters it.
	 */
	private LoginReceiver loginReceiver = null;

	void startWxAuth() {
		 // Asks WeChat for an authorization code with user-info scope. The code comes back as a
		 // WXLogin broadcast handled by LoginReceiver, not as a return value.
		 final SendAuth.Req req = new SendAuth.Req();
		 req.scope = "snsapi_userinfo";
		 req.state = "talrolio";
		 wxApi.sendReq(req);
	}
	
	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A "data" extra of "1" carries the code in "code", which is stored in authCode for
			// WxAccessTokenTask to exchange; "0" means the user cancelled and shows a toast. The
			// "data" extra must be present, because equals is called on it.
			if (intent.getStringExtra("data").equals("1")) {
				authCode = intent.getStringExtra("code");
				new WxAccessTokenTask().execute();
			} else if (intent.getStringExtra("data").equals("0")) {
				
				Toast.makeText(AccountManagerActivity.this,
						getString(R.string.login_cancle), Toast.LENGTH_SHORT)
						.show();
				
			}

		}
	}
	
	/**
	 * 获取微信token线程
	 */
	private class WxAccessTokenTask extends
			AsyncTask<Void, Void, WxAccessTokenResult> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// If showing the dialog throws, the exception is swallowed and progressDialog stays
			// null, which the null check in handleWxToken tolerates.
			try {
				progressDialog = ProgressDialog.show(
						AccountManagerActivity.this,
						getString(R.string.app_tip),
						getString(R.string.wx_loading));
			} catch (Exception e) {
			}
		}

		@Override
		protected WxAccessTokenResult doInBackground(Void... aVoid) {

			return fetchWxToken(aVoid);

		}

		@Override
		protected void onPostExecute(WxAccessTokenResult result) {

			handleWxToken(result);
		}

		protected WxAccessTokenResult fetchWxToken(Void... vs) {
			// need to get openid and access_token
			String GET_OAUTH_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code&appid=%s&secret=%s&code=%s";
			// Fills the token URL with the app id, secret and stored authCode; for example, an
			// authCode of abc makes the URL end in &code=abc. A null or empty HTTP body gives
			// ERR_HTTP; otherwise the body is decoded with the default charset and parsed.
			String url = String.format(GET_OAUTH_URL,
					"YOUR_WX_APP_ID",
					"YOUR_WX_APP_SECRET",
					authCode);
			WxAccessTokenResult wxToken = new WxAccessTokenResult();
			byte[] buf = HttpUtil.get(url);
			if (buf == null || buf.length == 0) {
				wxToken.resultCode = LocalRetCode.ERR_HTTP;
				return wxToken;
			} else {
				String content = new String(buf);
				wxToken.parseWxToken(content);
				return wxToken;
			}
		}

		protected void handleWxToken(WxAccessTokenResult result) {

			// The dialog is closed before the result is checked, so it closes on failure too. Any
			// code other than ERR_OK ends the WeChat flow here with no message.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (result.resultCode == LocalRetCode.ERR_OK) {
				// 成功获得token后再去获取用户名、头像等信息
				new WxUserInfoTask(result.accessToken, result.openId).execute();

			}

		}
	}

	/**
	 * 获取用户信息线程
	 */
	private class WxUserInfoTask extends
			AsyncTask<Void, Void, WxUserInfoResult> {

		/**
		 * Token and open id from the token exchange; they serve as the query parameters and as the
		 * values bound on success.
		 */
		private String openId;
		private String accessToken;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(
						AccountManagerActivity.this,
						getString(R.string.app_tip),
						getString(R.string.wx_loading));
			} catch (Exception e) {
			}
		}

		public WxUserInfoTask(String accessToken, String openId) {
			this.accessToken = accessToken;
			this.openId = openId;
		}

		@Override
		protected WxUserInfoResult doInBackground(Void... aVoid) {

			return fetchWxUserInfo(aVoid);
		}

		@Override
		protected void onPostExecute(WxUserInfoResult result) {

			handleWxUserInfo(result);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected WxUserInfoResult fetchWxUserInfo(Void... vs) {
			String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
			String url = String.format(GET_USER_INFO_URL, accessToken, openId);

			WxUserInfoResult userInfo = new WxUserInfoResult();
			byte[] buf = HttpUtil.get(url);
			if (buf == null || buf.length == 0) {
				userInfo.resultCode = LocalRetCode.ERR_HTTP;
				return userInfo;
			} else {
				String content = new String(buf);
				userInfo.parseWxUserInfo(content);
				return userInfo;
			}
		}

		protected void handleWxUserInfo(WxUserInfoResult result) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On ERR_OK this task's token and open id are copied into the activity fields. Null or
			// blank values show a failure toast; otherwise bindWx sends them with the reply's
			// unionid and nickname. A non-OK result ends silently once the dialog closes.
			if (result.resultCode == LocalRetCode.ERR_OK) {
				// 存入成功token的accessToken，openId
				openType = "wx";
				AccountManagerActivity.this.openId = openId;
				AccountManagerActivity.this.accessToken = accessToken;
				// 传递到服务器进行绑定
				if (openId == null || accessToken == null || accessToken.equals("") || openId.equals("")) {
					ToastUtil.show(AccountManagerActivity.this, "微信绑定失败,请重试！");
				}else {
					bindWx(openId, accessToken, result.unionId,result.nickName);
				}
				
			}

		}
	}

	/**
	 * 获取微信token线程结果
	 */
	private static class WxAccessTokenResult {

		public int errCode;
		public String errMsg;

		// 成功
		public String accessToken;
		public int expiresIn;
		public String refreshToken;
		public String openId;
		public String scope;

		public LocalRetCode resultCode = LocalRetCode.ERR_OTHER;

		/**
		 * An access_token key marks success, and the other success fields must then exist or the
		 * exception turns the result into ERR_JSON_03. A body without access_token is read as an
		 * errcode/errmsg reply and gives ERR_JSON_02, and an empty body gives ERR_JSON_01.
		 */
		public void parseWxToken(String content) {

			if (content != null && content.length() > 0) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("access_token")) {
						// 解析oauth返回的json字符串
						accessToken = json.getString("access_token");
						refreshToken = json.getString("refresh_token");
						openId = json.getString("openid");
						scope = json.getString("scope");
						expiresIn = json.getInt("expires_in");

						resultCode = LocalRetCode.ERR_OK;
					} else {
						// 解析错误结果
						errCode = json.getInt("errcode");
						errMsg = json.getString("errmsg");

						resultCode = LocalRetCode.ERR_JSON_02;
					}
				} catch (Exception e) {
					resultCode = LocalRetCode.ERR_JSON_03;
				}
			} else {
				Log.e("GetAccessTokenResult", "parseFrom fail, content is null");
				resultCode = LocalRetCode.ERR_JSON_01;
			}

		}
	}

	/**
	 * 获取用户信息线程
	 */
	private class SinaUserInfoTask extends
			AsyncTask<Void, Void, SinaUserInfoResult> {

		private String accessToken;
		private String uid;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = ProgressDialog.show(
						AccountManagerActivity.this,
						getString(R.string.app_tip),
						getString(R.string.wx_loading));
			} catch (Exception e) {
			}
		}

		public SinaUserInfoTask(String token, String uid) {
			this.accessToken = token;
			this.uid = uid;
		}

		@Override
		protected SinaUserInfoResult doInBackground(Void... aVoid) {

			return fetchSinaUserInfo(aVoid);
		}

		@Override
		protected void onPostExecute(SinaUserInfoResult result) {

			handleSinaUserInfo(result);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected SinaUserInfoResult fetchSinaUserInfo(Void... vs) {
			String GET_USER_INFO_URL = "https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s";
			// Looks up the Weibo profile by token and uid; only screen_name is taken from the
			// reply.
			String url = String.format(GET_USER_INFO_URL, accessToken, uid);

			SinaUserInfoResult userInfo = new SinaUserInfoResult();
			byte[] buf = HttpUtil.get(url);
			if (buf == null || buf.length == 0) {
				userInfo.resultCode = LocalRetCode.ERR_HTTP;
				return userInfo;
			} else {
				String content = new String(buf);
				userInfo.parseSinaUserInfo(content);
				return userInfo;
			}
		}

		protected void handleSinaUserInfo(SinaUserInfoResult result) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// On success the activity's openType, openId (from uid) and accessToken are set before
			// the blank check. The failure toast appends the enum name; for example, an empty HTTP
			// body shows "Sina登录失败！ERR_HTTP".
			if (result.resultCode == LocalRetCode.ERR_OK) {
				// 存入成功token的accessToken，openId
				openType = "sina";
				openId = uid;
				AccountManagerActivity.this.accessToken = accessToken;
				// 传递到服务器进行绑定
				if (openId == null || accessToken == null || accessToken.equals("") || openId.equals("")) {
					ToastUtil.show(
							AccountManagerActivity.this, "Sina登录失败！" + result.resultCode);
				}else {
					bindSina(uid, accessToken, result.screenName);	
				} 
			} else {
				ToastUtil.show(AccountManagerActivity.this,
						"Sina登录失败！" + result.resultCode);
			}

		}
	}

	/**
	 * 获取用户信息线程结果
	 */
	private static class SinaUserInfoResult {

		public String screenName;
		public LocalRetCode resultCode = LocalRetCode.ERR_OTHER;

		public void parseSinaUserInfo(String content) {

			if (content != null && content.length() > 0) {
				try {
					JSONObject json = new JSONObject(content);
					// ERR_OK is set before screen_name is read, so valid JSON that lacks
					// screen_name is overwritten with ERR_JSON_06 by the catch. Valid JSON with
					// screen_name counts as success regardless of its other fields.
					resultCode = LocalRetCode.ERR_OK;
					screenName = json.getString("screen_name");
				} catch (Exception e) {
					resultCode = LocalRetCode.ERR_JSON_06;
				}
			} else {
				Log.e("GetWBUserInfoResult", "parseFrom fail, content is null");
				resultCode = LocalRetCode.ERR_JSON_04;
			}
		}
	}

	/**
	 * 获取用户信息线程结果
	 */
	private static class WxUserInfoResult {

		public int errCode;
		public String errMsg;

		// 成功
		public int sex;
		public String openId;
		public String nickName;
		public String unionId;

		public LocalRetCode resultCode = LocalRetCode.ERR_OTHER;

		public void parseWxUserInfo(String content) {

			// An openid key marks a profile reply, and nickname, sex and unionid must also be
			// present or the exception turns ERR_OK into ERR_JSON_06. Without openid the body is
			// read as an error reply (ERR_JSON_05); an empty body gives ERR_JSON_04.
			if (content != null && content.length() > 0) {
				try {
					JSONObject json = new JSONObject(content);
					// 正确返回
					if (json.has("openid")) {
						// 解析返回的用户信息json字符串
						resultCode = LocalRetCode.ERR_OK;

						openId = json.getString("openid");
						nickName = json.getString("nickname");
						sex = json.getInt("sex");
						unionId = json.getString("unionid");
					} else {

						resultCode = LocalRetCode.ERR_JSON_05;
						// 解析错误结果
						errCode = json.getInt("errcode");
						errMsg = json.getString("errmsg");
					}
				} catch (Exception e) {
					resultCode = LocalRetCode.ERR_JSON_06;
				}
			} else {
				Log.e("MicroMsg.SDKSample.PayActivity.GetPrepayIdResult",
						"parseFrom fail, content is null");
				resultCode = LocalRetCode.ERR_JSON_04;
			}
		}
	}

	/**
	 * 封装的错误结果码
	 */
	private enum LocalRetCode {

		/**
		 * ERR_OTHER is each result's starting value and ERR_HTTP marks an empty or missing body.
		 * ERR_JSON_01 to 03 come from the token parser and ERR_JSON_04 to 06 from the user-info
		 * parsers, with 04 and 06 shared by Weibo and WeChat.
		 */
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER,

		ERR_JSON_01, ERR_JSON_02, ERR_JSON_03, ERR_JSON_04, ERR_JSON_05, ERR_JSON_06
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initSdks; the receiver is an inner class that holds this
		// activity.
		this.unregisterReceiver(loginReceiver);
	}

	/** QQ 授权：取得 openid 和 access_token 后查询昵称，再绑定 */
	static class QqAuthListener implements IUiListener {
		final AccountManagerActivity activity;

		QqAuthListener(AccountManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onComplete(Object response) {
			// optString turns missing keys into empty strings. The nickname query uses the static
			// qqAuth token, and its reply goes to a QqLoginListener carrying these two values.
			JSONObject json = (JSONObject) response;
			String openId = json.optString("openid");
			String accessToken = json.optString("access_token");
			activity.userInfo = new UserInfo(activity, qqAuth.getQQToken());
			activity.userInfo.getUserInfo(activity.new QqLoginListener(activity, openId, accessToken));
		}

		@Override
		public void onError(UiError uiError) {
			// Login errors show the SDK's message; cancellation shows the login_cancle string.
			ToastUtil.show(activity, uiError.errorMessage);
		}

		@Override
		public void onCancel() {
			ToastUtil.show(activity, activity.getString(R.string.login_cancle));
		}
	}

	/** 绑定第三方账号的结果：成功则记入本地用户并显示昵称 */
	static class BindTaskListener implements TaskListener {
		final AccountManagerActivity activity;

		BindTaskListener(AccountManagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			BaseResponse response = activity.bindResult;
			// A null reply shows a generic failure toast and a nonzero code shows the server's
			// message; in both cases nothing is recorded.
			if (response == null || response.getCode() != 0) {
				ToastUtil.show(activity, response == null ? "绑定失败" : response.getMsg());
				return;
			}
			// On success the new binding is appended to openInfos, and a copy of that list
			// replaces the saved user's open_info. The current user is reloaded here rather than
			// taken from the activity field and must exist. Any openType other than sina or qq
			// updates the WeChat row.
			OPInfoBean info = new OPInfoBean();
			info.setOpen_type(activity.openType);
			info.setOpen_nick_name(activity.nickName);
			activity.openInfos.add(info);
			UserBean user = AppUtils.getCurrentUser(activity);
			user.setOpen_info(new ArrayList<OPInfoBean>(activity.openInfos));
			AppUtils.saveUser(user, activity);
			if (activity.openType.equals("sina")) {
				activity.weiboItem.tv_listitem_tv2.setText(activity.nickName);
			} else if (activity.openType.equals("qq")) {
				activity.qqItem.tv_listitem_tv2.setText(activity.nickName);
			} else {
				activity.wxItem.tv_listitem_tv2.setText(activity.nickName);
			}
			ToastUtil.show(activity, "绑定成功");
		}
	}
}
