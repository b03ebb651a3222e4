/*
 * Downloads a new app package on a background thread into a folder on external storage, then
 * records its version and hands the file to the installer, or shows a failure toast.
 * onStartCommand takes the "ver" and "fileName" extras, prepares the target file and starts
 * DownloadTask. DownloadTask calls download() and posts what 0 or 1 to DownloadHandler, which
 * clears the downloading flag and stops the service. The fields are shared between the main thread
 * and the worker thread.
 */
package com.talrolio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.talrolio.R;
import com.talrolio.api.ApiConstants;
import com.talrolio.util.AppUtils;

import common.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
	private File saveDir = null;
	File saveFile = null;

	int percent = 0;// 下载进度

	int resumePosition = 0;// 下载起始位置
	long downloadedBytes = 0;
	int totalSize = 0;// 更新文件总大小

	String version = "";
	String fileName = "";
	boolean downloading = false;// 是否正在下载
	/**
	 * Built while the service is constructed, so the no-argument Handler binds to that thread's
	 * looper and handleMessage never runs on the download thread.
	 */
	private Handler handler = new DownloadHandler(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A start request that arrives mid-download is ignored along with its extras, so version
		// and fileName keep the running download's values.
		if (downloading) {
			return super.onStartCommand(intent, flags, startId);
		}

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

		// The thread starts even when storage is not mounted or the name was rejected; then
		// saveDir or saveFile is null, run() throws, and the handler gets what 1.
		downloading = true;
		new Thread(new DownloadTask()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * With dir /sdcard/app, "a.apk" gives /sdcard/app/a.apk, while "../a.apk" resolves canonically
	 * to /sdcard/a.apk, lacks the prefix /sdcard/app/ and throws IOException.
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

			totalSize = connection.getContentLength();// 获得文件大小

			if (connection.getResponseCode() == 404)
				throw new Exception("fail!");

			inputStream = connection.getInputStream();
			outputStream = new FileOutputStream(saveFile, false);

			byte buffer[] = new byte[4096];
			int readsize = 0;

			// percent is a counter that rises by at most one per read. The first read sets it to
			// 1, and after that it rises only while the computed percentage minus one exceeds it.
			// For example, with totalSize 1000 and 30 bytes read, 3 - 1 = 2 > 1 lifts it to 2. A
			// totalSize of 0 makes the division throw ArithmeticException.
			while ((readsize = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readsize);
				downloadedBytes += readsize;

				// 百分比改变更新一次，避免浪费过多资源在更新进度上
				if (percent == 0 || (int) (downloadedBytes * 100l / totalSize) - 1 > percent) {

					percent += 1;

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
		// DownloadTask treats any positive running total as success.
		return downloadedBytes;
	}

	/**
	 * 指定网址下载新版本
	 */
	class DownloadTask implements Runnable {
		/**
		 * Taken when the task is built and sent once per run, with what 0 on a positive byte count
		 * and 1 otherwise.
		 */
		Message msg = handler.obtainMessage();

		@Override
		public void run() {
			try {

				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				if (!saveFile.exists()) {

					saveFile.createNewFile();
				}

				long result = download(ApiConstants.DOWNLOAD_URL, saveFile);
				if (result > 0) {
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					msg.what = 1;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}
	/** 下载结束：成功则记下版本并安装，失败则提示 */
	static class DownloadHandler extends Handler {
		private final DownLoadService service;

		DownloadHandler(DownLoadService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				AppUtils.saveDownloadVersion(service, service.version);
				AppUtils.installApk(service, service.saveFile);
			} else {
				ToastUtil.show(service, "下载失败，请稍后重试");
			}
			service.downloading = false;
			service.stopSelf();
		}
	}
}
