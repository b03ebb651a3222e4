package imaging;

/**
 * Callbacks of a picture upload.
 */
public class UploadCallbacks {

	public interface UploadListener {
		void onUploadStart(int statusCode);

		void onUploadComplete(int statusCode);

		void onUploadError(int statusCode, String content);
	}
}
