/*
 * Lets the user pick photos from the gallery or take one with the camera, and returns the chosen
 * file paths to the caller. A cursor loader fills photoItems with image paths, newest first,
 * behind a fixed first entry that the grid treats as the camera tile. Grid taps toggle paths in
 * selectedPaths, capped at pic_count minus the count the caller already holds. Confirming
 * compresses every pick on a worker thread, swaps the compressed paths into selectedPaths, and
 * posts message 20, whose handler returns the list. A camera shot is rotated, saved as a PNG, and
 * returned alone; backing out returns an empty list.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.adapter.ChoosePhotoAdapter;
import com.talrolio.util.BitmapUtil;
import com.welsanor.widget.Titlebar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import common.DialogUtil;

public class ForumChoosePhotoActivity extends BaseActivity implements
		View.OnClickListener {
	private GridView photoGrid;
	List<String> photoItems;
	ArrayList<String> selectedPaths;
	ChoosePhotoAdapter photoAdapter;
	Titlebar titlebar;
	/**
	 * Total photos allowed, from the pic_count extra (default 9); oldSize comes from the size
	 * extra and counts photos the caller already has, and both feed the pick cap and the title
	 * counter.
	 */
	int maxCount = 9;
	int oldSize;
	Dialog processingDialog;
	/**
	 * True while compression runs; back and title taps are ignored meanwhile so selectedPaths is
	 * not cleared mid-run.
	 */
	private boolean processing;
	/**
	 * Camera output target, saved under tmpFile in onSaveInstanceState and restored in initData so
	 * it survives recreation while the camera app is open.
	 */
	private File tempFile;
	private ArrayList<String> processedPaths;

	private Handler handler = new ChoosePhotoHandler(
			this);

	private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new PhotoCursorLoaderCallbacks(
			this);

	@Override
	protected int setLayout() {
		return R.layout.activity_forun_choose_photo;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		photoGrid = (GridView) getViewById(R.id.grid_photo);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titlebar.tv_main_title_left.setOnClickListener(this);
		titlebar.tv_main_title_right.setOnClickListener(this);
		if (savedInstanceState != null
				&& savedInstanceState.getString("tmpFile") != null)
			tempFile = new File(savedInstanceState.getString("tmpFile"));
		processedPaths = new ArrayList<String>();
		selectedPaths = new ArrayList<String>();
		oldSize = getIntent().getIntExtra("size", 0);
		maxCount = getIntent().getIntExtra("pic_count", 9);
		photoItems = new ArrayList<String>();
		// A placeholder at position 0, so gallery paths start at index 1; the loader callback and
		// the click listener both depend on this.
		photoItems.add("carema");
		processing = false;
		photoAdapter = new ChoosePhotoAdapter(this, photoItems, selectedPaths);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new PhotoGridItemClickListener(this));

		// For example, a caller holding 3 photos with 9 allowed sees 3/9.
		titlebar.tv_main_title_right.setText("确定(" + oldSize + "/" + maxCount
				+ ")");
		getSupportLoaderManager().initLoader(0, null, cursorCallbacks);
	}

	/**
	 * The directories are made one level at a time because mkdir only creates the last path
	 * component. "/talrolio" must exist before "/talrolio/imagecaches/".
	 */
	final void openCamera() {
		// The timestamp gives every shot its own file name.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/talrolio/imagecaches/talrolio_" + System.currentTimeMillis()
				+ ".jpg";
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/talrolio");
		if (!file.exists())
			file.mkdir();
		File cacheFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/talrolio/imagecaches/");
		if (!cacheFile.exists())
			cacheFile.mkdir();
		// Without a camera feature, only a toast is shown and tempFile keeps its old value.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			tempFile = new File(path);
			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			// Request code 100 is matched in onActivityResult.
			startActivityForResult(getImageByCamera, 100);
		} else
			Toast.makeText(this, "打不开照相机", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (tempFile != null) {
					// A camera result replaces any gallery picks, so the returned list holds only
					// the new shot.
					selectedPaths.clear();
					Bitmap bitmap = BitmapUtil.decodeBitmap(tempFile, 100);
					int degree = BitmapUtil.readDegree(tempFile
							.getAbsolutePath());
					Bitmap rotate = BitmapUtil.rotateBitmap(degree, bitmap);
					// saveBitmap leaves the written file in photoFile, or null on failure, in
					// which case an empty list is returned.
					saveBitmap(rotate);
					if (photoFile != null) {
						Log.e("ffff", photoFile.getAbsolutePath());
						selectedPaths.add(photoFile.getAbsolutePath());
					}
					finishWithResult();
					bitmap.recycle();
					rotate.recycle();
				}
			} else {
				// On cancel, the unused camera file is deleted and an empty list is returned.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				selectedPaths.clear();
				finishWithResult();
			}
		}
	}

	final void finishWithResult() {
		Intent intent = new Intent();
		// The result is RESULT_OK on every exit; an empty path list means nothing was picked, and
		// oldSize is echoed back.
		intent.putStringArrayListExtra("path", selectedPaths);
		intent.putExtra("oldSize", oldSize);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while compression runs.
		if (!processing) {
			selectedPaths.clear();
			finishWithResult();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titlebar.tv_main_title_left) {
			if (!processing) {
				selectedPaths.clear();
				finishWithResult();
			}
		} else if (v == titlebar.tv_main_title_right) {
			if (!processing) {
				processingDialog = DialogUtil.createDialog(this, "正在处理图片，请稍后..");
				// The dialog can be cancelled, but processing stays true until the thread posts
				// its message.
				processingDialog.setCancelable(true);
				processing = true;
				new ProcessPhotosThread().start();
			}
		}
	}

	// 处理图片的线程
	private class ProcessPhotosThread extends Thread {
		@Override
		public void run() {
			super.run();
			processing = true;
			// Each pick is replaced by the result of BitmapUtil.compressPhoto, in the same order.
			if (selectedPaths.size() > 0) {
				processedPaths.clear();
				for (int i = 0; i < selectedPaths.size(); i++) {
					processedPaths.add(BitmapUtil.compressPhoto(
							selectedPaths.get(i), ForumChoosePhotoActivity.this));
				}
			}
			// selectedPaths now holds the compressed paths that finishWithResult returns.
			selectedPaths.clear();
			selectedPaths.addAll(processedPaths);
			processing = false;
			// Message 20 hands finishing back to the main thread through the handler.
			handler.sendEmptyMessage(20);
		}
	}

	private File cacheDir = null;
	private File photoFile = null;

	/**
	 * Writes the bitmap to a new timestamped PNG in the cache dir and leaves it in photoFile,
	 * or sets photoFile to null if the write fails.
	 */
	private void saveBitmap(Bitmap mBitmap) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/talrolio/imagecaches/";
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/talrolio");
		if (!file.exists())
			file.mkdir();
		File cacheFile = new File(path);
		if (!cacheFile.exists())
			cacheFile.mkdir();
		// photoFile only gets a new name when the storage state reads mounted; PNG is lossless, so
		// the quality 70 has no effect.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			cacheDir = new File(path);
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			photoFile = new File(cacheDir.getPath(), "talrolio_"
					+ System.currentTimeMillis() + ".png");
		}
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(photoFile);
			try {
				mBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
				fOut.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws; any
				// IOException leaves photoFile null.
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			photoFile = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null)
			outState.putString("tmpFile", tempFile.getAbsolutePath());
	}

	/** Message 20: the compressed paths are ready in selectedPaths. */
	static class ChoosePhotoHandler extends Handler {
		private final ForumChoosePhotoActivity activity;

		ChoosePhotoHandler(ForumChoosePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other message id is ignored.
			if (msg.what == 20) {
				if (activity.processingDialog != null) {
					activity.processingDialog.dismiss();
				}
				activity.finishWithResult();
			}
		}
	}

	/** Loads the device's photos, newest first, after the camera tile. */
	static class PhotoCursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		private final ForumChoosePhotoActivity activity;

		PhotoCursorLoaderCallbacks(ForumChoosePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Only the DATA column is queried, so column 0 in onLoadFinished is the file path.
			return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Trims everything after the camera tile so a reload replaces the list instead of
			// appending; for example, 1 tile plus 50 paths shrinks to 1 before the new rows are
			// added.
			activity.photoItems.subList(1, activity.photoItems.size()).clear();
			if (cursor != null) {
				// Rewinds before iterating, so a reused cursor is read from its first row.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					activity.photoItems.add(cursor.getString(0));
				}
			}
			activity.photoAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}

	/** The camera tile opens the camera; a photo toggles its pick, up to the room left. */
	static class PhotoGridItemClickListener implements AdapterView.OnItemClickListener {
		private final ForumChoosePhotoActivity activity;

		PhotoGridItemClickListener(ForumChoosePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ForumChoosePhotoActivity a = activity;
			if (position == 0) {
				a.openCamera();
				return;
			}
			String path = a.photoItems.get(position);
			// A path that is already picked is removed; otherwise it is added only while room
			// remains, e.g. maxCount 9 and oldSize 3 allow 6 new picks, and a seventh tap is
			// ignored.
			if (a.selectedPaths.contains(path)) {
				a.selectedPaths.remove(path);
			} else if (a.selectedPaths.size() < a.maxCount - a.oldSize) {
				a.selectedPaths.add(path);
			}
			// The counter shows the caller's photos plus current picks, e.g. 3 + 2 gives 5/9.
			a.titlebar.tv_main_title_right.setText("确定(" + (a.oldSize + a.selectedPaths.size()) + "/" + a.maxCount + ")");
			a.photoAdapter.notifyDataSetChanged();
		}
	}
}
