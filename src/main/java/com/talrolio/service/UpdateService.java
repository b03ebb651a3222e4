/*
 * Downloads an app update on a background thread and shows its progress in a status-bar
 * notification. When the download ends, it saves the version and starts installation, or shows a
 * failure toast. onStartCommand reads the "ver" and "fileName" extras and prepares a file on
 * external storage. It then posts notification id 0 and starts UpdateTask, which downloads from
 * the address in the app config. download() redraws that notification as bytes arrive.
 * UpdateHandler then clears the downloading flag, cancels notification 0, acts on what 0 or 1 and
 * stops the service.
 */
package com.talrolio.service;

import common.Logger;
import common.ToastUtil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.talrolio.R;
import com.talrolio.activity.WelcomeActivity;
import com.talrolio.data.ConfigBean;
import com.talrolio.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新app
 */
public class UpdateService extends Service {

	boolean downloading = false;
	private File saveDir = null;
	File saveFile = null;

	NotificationManager notificationManager = null;// 状态栏通知
	Notification notification = null;
	Intent intent = null;
	private PendingIntent pendingIntent = null;

	int percent = 0;// 下载进度

	int resumePosition = 0;// 下载起始位置
	long downloadedBytes = 0;
	int totalSize = 0;// 更新文件总大小

	String version = "";
	String fileName = "";
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so
	 * UpdateHandler runs there and not on the download thread.
	 */
	private Handler handler = new UpdateHandler(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (downloading) {
			// A repeated start only shows this toast; its extras are not read, so the running
			// download's version and fileName stay in place.
			ToastUtil.show((CharSequence) "正在下载，无需重复点击");
		} else {
			// Set before any setup so a second start is rejected; only UpdateHandler clears it.
			downloading = true;
			final String filePath = getString(R.string.down_file_path);

			if (intent != null) {
				version = intent.getStringExtra("ver");
				fileName = intent.getStringExtra("fileName");
			}

			// 判断SD卡是否存在
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				saveDir = new File(Environment.getExternalStorageDirectory(), filePath);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				saveFile = null;
				try {
					saveFile = resolveInDir(saveDir, fileName);
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();// 实例化通知栏

			this.intent = new Intent(UpdateService.this, WelcomeActivity.class);
			// Tapping the notification opens WelcomeActivity; request code and flags are 0.
			pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0);
			notification.icon = R.drawable.app_icon;
			notification.tickerText = "开始下载";
			setLatestEventInfo(notification, this, "趣运动", "0%", pendingIntent);
			// Id 0 is reused by every progress update and cancelled in UpdateHandler, so one entry
			// represents the whole download.
			notificationManager.notify(0, notification);// 通知一下才会生效哦

			new Thread(new UpdateTask()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Accepts name only if its canonical path lies under dir's canonical path plus a separator;
	 * "../x.apk" escapes and throws IOException.
	 */
	private static File resolveInDir(File dir, String name) throws IOException {
		File file = new File(dir.getPath(), name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("invalid file name: " + name);
		}
		return file;
	}

	/**
	 * 下载并保存
	 */
	public long download(String connURL, File saveFile) throws Exception {
		downloading = true;

		HttpURLConnection connection = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			URL url = new URL(connURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (resumePosition > 0)
				connection.setRequestProperty("RANGE", "bytes=" + resumePosition + "-");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);

			// Only 404 is turned into an explicit failure here. The size is read after the status,
			// so totalSize is -1 when the server gives no length.
			if (connection.getResponseCode() == 404)// 处理404
				throw new Exception("fail!");

			totalSize = connection.getContentLength();// 获得文件大小
			Logger.log("download ", "updateTotalSize == " + totalSize);

			inputStream = connection.getInputStream();
			outputStream = new FileOutputStream(saveFile, false);

			byte buffer[] = new byte[4096];
			int readsize = 0;

			while ((readsize = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readsize);
				downloadedBytes += readsize;// 累计下载大小

				// 百分比改变更新一次，避免浪费过多资源在更新进度上
				if (percent == 0 || (int) (downloadedBytes * 100l / totalSize) - 1 > percent) {

					// The progress bar uses percent, a counter that rises by at most one per
					// 4096-byte read, while the text shows the computed percentage. The bar can
					// therefore trail the text. For example, with totalSize 1000 and 50 bytes
					// read, the text says 5% while percent may still be 2.
					percent += 1;

					// 通过通知栏显示进度给用户
					setLatestEventInfo(notification, UpdateService.this, "正在下载", (int) (downloadedBytes * 100 / totalSize) + "%",
							pendingIntent);
					// A fresh RemoteViews is built for every update and replaces the whole custom
					// layout, with the progress bar's maximum fixed at 100.
					notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
					notification.contentView.setTextViewText(R.id.notificationTitle, this.getString(R.string.app_name));
					notification.contentView.setTextViewText(R.id.notificationPercent, (int) (downloadedBytes * 100 / totalSize)
							+ "%");
					notification.contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
					notificationManager.notify(0, notification);
				}
			}
		} finally {
			if (connection != null)
				connection.disconnect();
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
		}
		return downloadedBytes;
	}

	/**
	 * 指定网址下载新版本
	 */
	class UpdateTask implements Runnable {
		Message msg = handler.obtainMessage();

		@Override
		public void run() {
			try {
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				ConfigBean config = AppUtils.getConfig(getApplicationContext());

				// The address is read from the app config each time the task runs.
				long result = download(config.getAndroid_download_address(), saveFile);
				if (result > 0) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}
	/** 通知栏的标题、文字和点击意图 */
	static void setLatestEventInfo(Notification notification, Context context, CharSequence title, CharSequence text,
			PendingIntent contentIntent) {
		// Writes title and text into the notification's extras and sets the tap intent; it does
		// not post the notification, so callers must still call notify.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = contentIntent;
	}

	/** 下载结束：成功则记下版本并安装，失败则提示 */
	static class UpdateHandler extends Handler {
		private final UpdateService service;

		UpdateHandler(UpdateService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// Cleared first so a new start can begin even while installation or the toast is being
			// handled.
			service.downloading = false;
			service.notificationManager.cancel(0);
			if (msg.what == 0) {
				AppUtils.saveDownloadVersion(service, service.version);
				AppUtils.installApk(service, service.saveFile);
			} else {
				ToastUtil.show(service, "下载失败，请稍后重试");
			}
			service.stopSelf();
		}
	}
}
