/*
 * Turns a photo file into a smaller, upright JPEG. decodeBitmap subsamples the image by powers of
 * two, readDegree reads its EXIF rotation, and rotateBitmap applies that rotation; compressPhoto
 * chains all three and writes the result to the app cache directory. bitmapToString is a separate
 * path that encodes a bitmap already in memory as single-line Base64 JPEG text. Every method is
 * static and no state is shared between calls.
 */
package com.talrolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、选图后的解码、旋转与压缩
 */
public class BitmapUtil {
	/** 按 maxSize 缩小采样后解码（maxSize 为较长边的像素上限的 1/10，即 100 对应 1000 像素） */
	public static Bitmap decodeBitmap(File file, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, so no pixel memory is allocated before
		// the sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = 1;
		// Doubles the sample size until the longest side divided by it is at most maxSize * 10.
		// For example, a 4000x3000 file with maxSize 100 gives 4000 > 1000 at 1 and 2000 > 1000 at
		// 2, then stops at 4, so the decode is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize * 10) {
			options.inSampleSize *= 2;
		}
		// The flag must be cleared again, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	public static int readDegree(String path) {
		try {
			// Only the three plain rotation values map to degrees; normal, undefined and flipped
			// orientations fall through to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreadable file gives 0, so the caller leaves the image unrotated.
		return 0;
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		// With no rotation or no bitmap, the same object is returned and nothing is allocated.
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Builds a new filtered bitmap rotated by the matrix; the input bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** JPEG 压缩后 Base64 */
	public static String bitmapToString(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
		// toByteArray still returns the written bytes after close on a ByteArrayOutputStream.
		bytes.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/** 缩小、转正后以 JPEG 存入缓存目录，返回新文件路径；失败时返回原路径 */
	public static String compressPhoto(String path, Context context) {
		// Java evaluates arguments left to right, so the EXIF degree is read from the original
		// file before decoding. The rotation ends up in the pixels of the written JPEG.
		Bitmap bitmap = rotateBitmap(readDegree(path), decodeBitmap(new File(path), 100));
		if (bitmap == null) {
			return path;
		}
		// The new name is prefixed with photo_ and the current milliseconds so that repeated
		// compressions of the same source get distinct files; the original name, extension
		// included, is kept as the suffix.
		File out = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + "_" + new File(path).getName());
		try {
			FileOutputStream stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
	}
}
