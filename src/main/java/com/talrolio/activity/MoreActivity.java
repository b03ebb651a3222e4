/*
 * Settings screen that opens the account, about and feedback screens, clears the cache, logs the
 * user in or out, and checks for an app update. The update check compares the cached config's
 * version with the installed app. When a newer build was already downloaded for that same version
 * and its file still exists, the screen offers to install it; otherwise it shows the release
 * message and hands the download to UpdateService. Logging out clears the saved user and card,
 * signs out of the chat client, broadcasts the change and finishes with result 10004.
 */
package com.talrolio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.CardInfoData;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.UserBean;
import com.talrolio.service.UpdateService;
import com.talrolio.util.AppUtils;
import com.talrolio.util.CacheUtil;
import com.talrolio.util.DistanceFormatter;
import com.welsanor.widget.GeneralListItem;
import com.welsanor.widget.Titlebar;

import common.DialogUtil;
import common.ToastUtil;

import io.rong.imkit.RongIM;

import java.io.File;

/** 更多 */
public class MoreActivity extends BaseActivity implements OnClickListener {
	
	Titlebar titlebar;
	private GeneralListItem manageItem;
	private GeneralListItem feedbackItem;
	private GeneralListItem clearItem;
	private GeneralListItem aboutItem;
	private GeneralListItem updateItem;
	
	private Button logoutButton;
	
	LayoutInflater layoutInflater;
	Dialog updateDialog = null;
	File apkFile = null;
	File downloadFile = null;
	
	/**
	 * Set at each update check. showUpdateDialog and startDownload read it later, so they depend
	 * on checkUpdate having found a config.
	 */
	ConfigBean configBean;
	
	@Override
	protected int setLayout() {
		return R.layout.activity_more;
	}

	@Override
	protected void findView() {
		layoutInflater = getLayoutInflater();
		
		titlebar = (Titlebar)getViewById(R.id.titlebar);
		aboutItem = (GeneralListItem)getViewById(R.id.item_about);
		clearItem = (GeneralListItem)getViewById(R.id.item_clear);
		feedbackItem = (GeneralListItem)getViewById(R.id.item_feedback);
		manageItem = (GeneralListItem)getViewById(R.id.item_manage);
		updateItem = (GeneralListItem)getViewById(R.id.item_update);
		logoutButton = (Button)getViewById(R.id.btn_logout);
		
		// The update row is shown only when AppUtils.isShowUpdate allows it.
		if (AppUtils.isShowUpdate(this)) {
			updateItem.setVisiblity(true);
		}else {
			updateItem.setVisiblity(false);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.setLeftClickListener(this);
		
		aboutItem.setOnClickListener(this);
		clearItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		manageItem.setOnClickListener(this);
		updateItem.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// The current cache size appears at start, and after clearing the text is set to "".
		clearItem.setRightText(CacheUtil.getCacheSize());
		
		// Without a logged-in user the button reads as login. onActivityResult switches it back
		// when a login returns 10000.
		if (AppUtils.getUser(this) == null) {
			logoutButton.setText(getString(R.string.login));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.item_manage:
			// Request code 10111 ties this login to onActivityResult, where the button text is
			// updated.
			if (AppUtils.getUser(this) == null) {
				startActivity(MoreActivity.this, LoginActivity.class, null, 10111);
			}else {
				startActivity(MoreActivity.this, AccountManagerActivity.class, null, 0);
			}
			
			break;
		case R.id.item_about:
			startActivity(MoreActivity.this, AboutActivity.class, null, 0);
			break;
		case R.id.item_update:
			checkUpdate();
			break;
		case R.id.item_feedback:
			startActivity(MoreActivity.this, FeedBackActivity.class, null, 0);
			break;
		case R.id.item_clear:
			CacheUtil.clearCache(this);
			clearItem.setRightText("");
			break;
		case R.id.btn_logout:
			if (AppUtils.getUser(this) == null) {
				startActivity(MoreActivity.this, LoginActivity.class, null, 10111);
			}else {
				//注销
				sendBroadcast(new Intent("logoutout"));
				// 提示 更新月卡
				sendBroadcast(new Intent("UpdateCard"));
				AppUtils.saveUser((UserBean)null, this);
				AppUtils.saveCardInfo((CardInfoData)null,this);
				
				// The factory logout runs on its own thread, and the screen finishes without
				// waiting for it.
				new Thread() {
					
					@Override
					public void run() {
						ManagerFactory.logoutFactory(MoreActivity.this);
					}
				}.start();
				
				// 退出融云
				try {
					RongIM.getInstance().getRongIMClient().logout();
				} catch (Exception e) {
				}
				
				Intent intent = new Intent("RongImTips");
				intent.putExtra("left", 0);
				MoreActivity.this.sendBroadcast(intent);
				
				ToastUtil.show(MoreActivity.this, getString(R.string.logout_success));
				setResult(10004);
				finish();
			}
			break;
		}
	}
	
	// 检查更新
	private void checkUpdate() {
		// When no config is cached the check ends here without any message.
		configBean = AppUtils.getConfig(this);
		if(configBean != null){
			String version = configBean.getAndroid_app_version_v();
			boolean needUpdate  = DistanceFormatter.hasNewVersion(
							this, 
							configBean.getAndroid_app_version_v());
			
			if (needUpdate) {
				// The saved download is reused only if it was made for exactly this version and
				// its file still exists. Any other case shows the normal update dialog.
				if (AppUtils.getDownloadVersion(this).equals(version)) {
					if(fileExists(AppUtils.getDownloadFilePath(this))) {
						showInstallDialog();
					}else {
						showUpdateDialog();
					}
				}else {
					showUpdateDialog();
				}
			}else {
				ToastUtil.show(this, "当前为最新版本");
			}
		}
	}

	/**
	 * Any exception while checking, such as the NullPointerException from a null path, counts as
	 * the file not existing.
	 */
	private boolean fileExists(String filePath) {
		boolean result = false;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private void showUpdateDialog() {
		// The time the update was offered is saved before the dialog is built.
		long updateTime = System.currentTimeMillis();
		AppUtils.saveUpdateTime(updateTime, this);
		
		updateDialog = new Dialog(this);
		View dialogView = layoutInflater.inflate(R.layout.dialog_update, null);
		updateDialog = DialogUtil.createDialog(this, dialogView, updateDialog, false);
		
		TextView updateText = (TextView)dialogView.findViewById(R.id.tv_update);
		updateText.setText(configBean.getUpdate_profile().getMessage());
		
		final Button updateButton = (Button)dialogView.findViewById(R.id.sure_bth);
		final Button cancelButton = (Button)dialogView.findViewById(R.id.cancle_bth);
		
		updateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateDialog.dismiss();
				startDownload();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateDialog.dismiss();
			}
		});
	}
	
	final void startDownload() {
		long usableSize = AppUtils.getUsableSize(this);
		// The file name is formatted from the usable storage size and the version, saved through
		// AppUtils, and passed to UpdateService together with the version as "ver".
		String fileName = getString(R.string.down_file_name, usableSize,configBean.getAndroid_app_version_v());
		AppUtils.saveDownloadFileName(this, fileName);
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("fileName", fileName);
		intent.putExtra("ver", configBean.getAndroid_app_version_v());
		startService(intent);
	}
	
	void showInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("安装");
		builder.setMessage("新版本已经下载好了，是否安装？");
		// The dialog cannot be cancelled, so the user must tap a button; Cancel only closes it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(AppUtils.getDownloadFilePath(MoreActivity.this));
						AppUtils.installApk(MoreActivity.this, file);
					}
				});
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a login result of 10000 switches the button back to logout.
		if (requestCode == 10111 && resultCode == 10000) {
			logoutButton.setText(getString(R.string.logout));
		}
	}
}
