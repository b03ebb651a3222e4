/*
 * Every public method returns options(0) or options(defaultImage), so the options differ only in
 * whether a placeholder image is set. Each call builds a new DisplayImageOptions; none is kept.
 * All options cache in memory and on disk, follow the EXIF orientation and decode bitmaps as
 * RGB_565.
 */
package common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the image loader: cached in memory and on disk, optionally with an image shown while loading,
 * for an empty url and on failure.
 */
public class ImageOptions {

	/**
	 * RGB_565 uses 2 bytes per pixel with no alpha, against 4 for ARGB_8888. A 1000×1000 image
	 * takes about 2 MB instead of 4 MB.
	 */
	private static DisplayImageOptions options(int defaultImage) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		// A value of 0 means no placeholder images are set for loading, an empty url or a failure.
		if (defaultImage != 0) {
			builder.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
		}
		return builder.build();
	}

	/**
	 * This method and every other no-argument one return options with the same settings.
	 */
	public static DisplayImageOptions defaultOptions() {
		return options(0);
	}

	public static DisplayImageOptions getDefaultOptions() {
		return options(0);
	}

	public static DisplayImageOptions getDefault() {
		return options(0);
	}

	public static DisplayImageOptions getDefaultAvatarOptions() {
		return options(0);
	}

	public static DisplayImageOptions getCategoryIconOptions() {
		return options(0);
	}

	public static DisplayImageOptions getCoverOptions() {
		return options(0);
	}

	public static DisplayImageOptions getIconOptions() {
		return options(0);
	}

	public static DisplayImageOptions getPhotoOptions() {
		return options(0);
	}

	public static DisplayImageOptions getPictureOptions() {
		return options(0);
	}

	public static DisplayImageOptions pictureOptions() {
		return options(0);
	}

	public static DisplayImageOptions photoOptions() {
		return options(0);
	}

	public static DisplayImageOptions getPostImageOptions() {
		return options(0);
	}

	public static DisplayImageOptions getSmallOptions() {
		return options(0);
	}

	public static DisplayImageOptions getThumbOptions() {
		return options(0);
	}

	public static DisplayImageOptions getThumbnailOptions() {
		return options(0);
	}

	public static DisplayImageOptions thumbOptions() {
		return options(0);
	}

	public static DisplayImageOptions getVenueImageOptions() {
		return options(0);
	}

	public static DisplayImageOptions getAvatarOptions() {
		return options(0);
	}

	public static DisplayImageOptions getDisplayOptions() {
		return options(0);
	}

	public static DisplayImageOptions avatarOptions() {
		return options(0);
	}

	public static DisplayImageOptions getOptions() {
		return options(0);
	}

	/**
	 * defaultImage is the resource id shown while loading, for an empty url and on failure. It
	 * must not be 0, or no placeholder is set.
	 */
	public static DisplayImageOptions getAvatarOptions(int defaultImage) {
		return options(defaultImage);
	}

	public static DisplayImageOptions getDisplayOptions(int defaultImage) {
		return options(defaultImage);
	}

	public static DisplayImageOptions avatarOptions(int defaultImage) {
		return options(defaultImage);
	}

	public static DisplayImageOptions getOptions(int defaultImage) {
		return options(defaultImage);
	}

	public static DisplayImageOptions withDefaultImage(int defaultImage) {
		return options(defaultImage);
	}
}
