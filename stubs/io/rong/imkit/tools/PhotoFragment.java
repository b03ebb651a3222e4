// Stand-in for the RongCloud IM kit's PhotoFragment (io.rong.imkit.tools): shows a chat photo, fetching a remote one to a
// local file first and reporting the local URI to the listener.
package io.rong.imkit.tools;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PhotoFragment extends Fragment {
	public interface PhotoDownloadListener {
		void onDownloaded(Uri localUri);

		void onDownloadError();
	}

	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new ImageView(inflater.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	public void initPhoto(final Uri photo, Uri thumbnail, final PhotoDownloadListener listener) {
		if (thumbnail != null) imageView.setImageBitmap(BitmapFactory.decodeFile(thumbnail.getPath()));
		if (!photo.getScheme().startsWith("http")) {
			show(photo, listener);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		final File file = new File(getActivity().getCacheDir(), "photo_" + Integer.toHexString(photo.toString().hashCode()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					InputStream in = new URL(photo.toString()).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
					out.close();
					in.close();
					saved = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = saved;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) show(Uri.fromFile(file), listener);
						else if (listener != null) listener.onDownloadError();
					}
				});
			}
		}).start();
	}

	private void show(Uri localUri, PhotoDownloadListener listener) {
		imageView.setImageBitmap(BitmapFactory.decodeFile(localUri.getPath()));
		if (listener != null) listener.onDownloaded(localUri);
	}
}
