package media;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.talrolio.util.JsonUtils;

import http.HttpClient;
import http.HttpResponse;

/**
 * Uploads pictures one request each, in the background, numbering them in the order upload is called. On success the
 * server's picture id goes to JsonUtils.picId and its image_url to the listener (from the answer's "data" object, or
 * the answer itself).
 */
public class UploadManager {
	private static UploadManager instance;
	private UploadListener listener;
	private int count;

	public interface UploadListener {
		void onUploadSuccess(int index, String path);

		void onUploadFailed(int position);

		void onUploading(int position);
	}

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/** A new listener starts the numbering again. */
	public void setListener(UploadListener listener) {
		if (this.listener != listener) {
			count = 0;
		}
		this.listener = listener;
	}

	/** Posts the file at path as the multipart field, with the fields if any. */
	public void upload(final String path, final String field, final String url, final Map<String, String> fields) {
		final int index = count++;
		final UploadListener target = listener;
		target.onUploading(index);
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, File> files = new HashMap<String, File>();
					files.put(field, new File(path));
					HttpResponse response = HttpClient.send("POST", url, fields, files, null);
					JSONObject json = new JSONObject(response.getBody());
					JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
					if (response.getStatusCode() != 200 || data.optString("id").length() == 0) {
						target.onUploadFailed(index);
						return;
					}
					JsonUtils.picId = data.optString("id");
					target.onUploadSuccess(index, data.optString("image_url"));
				} catch (Exception e) {
					e.printStackTrace();
					target.onUploadFailed(index);
				}
			}
		}.start();
	}
}
