/*
 * Sets up the app when its process starts: it stores the application object in a static field,
 * loads an optional raw resource named config through ConfigLoader, then configures the global
 * ImageLoader singleton. The static field is set first, so code that runs later in startup can
 * already reach getInstance. Images are cached on disk under external storage, with the app cache
 * directory as the reserve location. If building that disk cache throws IOException, a minimal
 * configuration with only the default display options is used instead.
 */
package com.welsanor;

import config.ConfigLoader;
import common.ImageOptions;
import common.Logger;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

public class NingMiApplication extends Application{
	private static NingMiApplication instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
		loadConfig();
		initImageLoader();
	}
	/**
	 * 初始化应用配置
	 */
	private void loadConfig() {
		// getIdentifier returns 0 when no raw resource named config exists, so the load is skipped
		// instead of failing on a missing resource.
		int id = getResources().getIdentifier("config", "raw", getPackageName());
		if (id != 0) {
			ConfigLoader.load(getResources().openRawResource(id));
		}
	}
	
	/**
	 * 初始话imageLoader
	 */
	private void initImageLoader() {
		File cacheDir=new File(Environment.getExternalStorageDirectory().getPath()+"/talrolio/CacheImages/");
		File reserveCacheDir=new File(getCacheDir()+"/CacheImages/");
		Logger.debug("NingmiAppliacation", "cacheDir ==== "+cacheDir.getPath());
		ImageLoaderConfiguration config=null;
		try {
			// Worked values: the disk cache limit 50*1024*1024 is 52,428,800 bytes, the downloader
			// timeouts are 5000 ms to connect and 30000 ms to read, the thread priority is
			// NORM_PRIORITY-2 = 3, and the memory cache takes 13% of available memory.
			config=new ImageLoaderConfiguration.Builder(this)
					.memoryCacheExtraOptions(480, 800).diskCacheExtraOptions(480, 800, null)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY-2)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(13)
					.diskCache(new LruDiskCache(cacheDir, reserveCacheDir, new HashCodeFileNameGenerator(), 50*1024*1024, 0))
					.imageDownloader(new BaseImageDownloader(this, 5*1000, 30*1000))
					.imageDecoder(new BaseImageDecoder(true))
					.defaultDisplayImageOptions(ImageOptions.defaultOptions())
					.build();
			// Library logging is switched off only on this path; the fallback configuration leaves
			// it as it was.
			L.writeLogs(false);
		} catch (IOException e) {
			Logger.error(getClass().getSimpleName(), e.toString());
			config=new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(ImageOptions.defaultOptions()).build();
		}
		// Both branches reach this line with a non-null configuration, so the singleton is always
		// initialised during onCreate.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static NingMiApplication getInstance(){
		return instance;
	}
}
