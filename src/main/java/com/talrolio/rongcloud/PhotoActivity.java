/*
 * Shows a photo, passed as "photo" and "thumbnail" Uri extras, in an embedded PhotoFragment and
 * lets the user save it to external storage. The fragment's download callback stores the local
 * file Uri in localUri. The title bar's right button then copies that file into RongCloud/Image
 * with a .jpg suffix and asks the media scanner to index it. Until a local Uri has been reported,
 * saving is refused with a toast.
 */
package com.talrolio.rongcloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.activity.BaseActivity;
import com.welsanor.widget.Titlebar;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoActivity extends BaseActivity implements
		View.OnClickListener {

	Titlebar titlebar;
	PhotoFragment photoFragment;

	Uri photoUri;
	Uri localUri;

	@Override
	protected int setLayout() {
		return R.layout.de_ac_photo;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		photoFragment = (PhotoFragment) getSupportFragmentManager()
				.findFragmentById(R.id.photo_fragment);

		titlebar.setLeftClickListener(this);
		titlebar.setRightClickListener(this);
	}

	@Override
	protected void initData(Bundle data) {
		// If no "photo" extra is present, the fragment is never initialised, so localUri stays
		// null and every save attempt only shows the "downloading" toast.
		Uri photo = getIntent().getParcelableExtra("photo");
		Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
		photoUri = photo;
		if (photo != null)
			photoFragment.initPhoto(photoUri, thumbnail,
					new PhotoLoadCallback(this));
	}

	/**
	 * copied becomes true only when the source exists and every read, write and close finishes
	 * without an exception. A missing source throws nothing and just gives the failure toast. The
	 * finally block runs in every case, so exactly one toast is shown, plus a scan broadcast on
	 * success.
	 */
	public void copyFile(String source, String target) {
		boolean copied = false;
		try {
			File file = new File(source);
			if (file.exists()) {
				InputStream inputStream = new FileInputStream(source);
				FileOutputStream fileOutputStream = new FileOutputStream(target);
				// Copies in 1444-byte chunks; a 3000-byte file is read as 1444, 1444 and 112
				// bytes, then -1 ends the loop with byteSum 3000.
				byte[] tempBytes = new byte[1444];
				int byteSum = 0;
				while (true) {
					int byteReader = inputStream.read(tempBytes);
					if (byteReader == -1) {
						break;
					}
					byteSum = byteSum + byteReader;
					System.out.println("-------->3 " + byteSum);
					fileOutputStream.write(tempBytes, 0, byteReader);
				}
				inputStream.close();
				fileOutputStream.close();
				copied = true;
			}
		} catch (Exception e) {
			// A half-written target is removed because onClick treats an existing destination file
			// as already saved.
			new File(target).delete();
			e.printStackTrace();
		} finally {
			Toast.makeText(PhotoActivity.this, copied ? "图片保存成功！" : "图片保存失败", Toast.LENGTH_SHORT)
					.show();
			if (copied) {
				// The scan broadcast lets gallery-style apps see the new file without waiting for
				// a full media rescan.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
								target)));
				sendBroadcast(intent);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.tv_main_title_right:
			if (localUri == null) {
				Toast.makeText(PhotoActivity.this, "正在下载，请稍后保存！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			File sdcard = Environment.getExternalStorageDirectory();
			File destDir = new File(sdcard, "RongCloud/Image");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			File sourFile = new File(localUri.getPath());
			String name = sourFile.getName();

			// The destination name is the local file's last path segment plus ".jpg". For example,
			// a cache file "abc123" becomes RongCloud/Image/abc123.jpg, and "x.png" would become
			// "x.png.jpg".
			File destFile = new File(destDir.getAbsolutePath(), name + ".jpg");
			// An existing file with that name counts as a previous save of the same photo, and it
			// is never overwritten.
			if (destFile.exists()) {
				Toast.makeText(PhotoActivity.this, "图片已保存！", Toast.LENGTH_SHORT)
						.show();
			} else {
				copyFile(sourFile.getAbsolutePath(), destFile.getAbsolutePath());
			}
			break;
		}
	}

	/**
	 * onDownloaded fills localUri on the activity, which is the only thing that enables the save
	 * button's copy path.
	 */
	static class PhotoLoadCallback implements PhotoFragment.PhotoDownloadListener {
		private final PhotoActivity activity;

		PhotoLoadCallback(PhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDownloaded(Uri localUri) {
			activity.localUri = localUri;
		}

		@Override
		public void onDownloadError() {
			Toast.makeText(activity, "图片下载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
