/*
 * Helpers for picture files. compressImage and decodeUri both read the picture's bounds first,
 * pick a power-of-two sample size with sampleSize, then decode the smaller bitmap. compressImage
 * then writes that bitmap back over the same path as JPEG through saveBitmap. The EXIF helpers
 * read the orientation tag from a uri or path and map it to a rotation in degrees, treating
 * unreadable input as no rotation.
 */
package media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picture files: scaled decoding, JPEG saving and the EXIF rotation.
 */
public class ImageUtils {

	/** The sample size that brings the longer side to at most maxSize. */
	private static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
		// Doubles while halving once more would still leave the longer side at or above maxSize.
		// For 4000 px and maxSize 1000, size 2 (2000) and size 4 (1000) pass, 8 would give 500 and
		// stops the loop, so 4 is returned.
		int size = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (size * 2) >= maxSize) {
			size *= 2;
		}
		return size;
	}

	/** Rewrites the picture at path scaled down to about maxSize on its longer side, at the JPEG quality. */
	public static void compressImage(String path, int quality, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, maxSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			// Overwrites the original file, so the picture at path is replaced by the smaller JPEG
			// even if it was in another format.
			saveBitmap(path, bitmap, quality);
			bitmap.recycle();
		}
	}

	public static void saveBitmap(String path, Bitmap bitmap, int quality) {
		File file = new File(path);
		// Creates missing parent folders so that a new path can be written.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The picture behind the uri scaled down to about maxSize on its longer side, null when it cannot be read. */
	public static Bitmap decodeUri(Context context, Uri uri, int maxSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options, maxSize);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getExifOrientation(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			in.close();
			return orientation;
		} catch (IOException e) {
			// Any read failure counts as normal orientation, which getRotationAngle maps to 0.
			return ExifInterface.ORIENTATION_NORMAL;
		}
	}

	public static float getRotationAngle(int exifOrientation) {
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			// Mirrored and unknown orientations give 0, so only plain rotations produce an angle.
			return 0;
		}
	}

	/** The file path of a media uri. */
	public static String getImagePath(Context context, Uri uri) {
		// A file uri carries its path directly. Other uris are looked up in the media store's DATA
		// column, giving null when no cursor or no row comes back.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Rotation in degrees of the picture file at path, or 0 when its EXIF cannot be read.
	 */
	public static int readPictureDegree(String path) {
		try {
			return (int) getRotationAngle(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			return 0;
		}
	}
}
