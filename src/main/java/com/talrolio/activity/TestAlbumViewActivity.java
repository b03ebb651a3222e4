/*
 * Full-screen photo viewer. initData reads the URL list from the "photo_list" extra and the start
 * position from "index", then gives them to a ViewPager. Its PhotoPagerAdapter builds one zoomable
 * PhotoView per page and loads the image through the shared ImageLoader. The back button and a tap
 * on any photo both finish the activity.
 */
package com.talrolio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talrolio.R;
import com.welsanor.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import common.ImageOptions;
import uk.co.senab.photoview.PhotoView;

public class TestAlbumViewActivity extends BaseActivity {

	private HackyViewPager photoPager;
	private ImageButton backButton;

	private int startIndex = 0;
	ArrayList<String> photoUrls = new ArrayList<String>();

	@Override
	protected int setLayout() {
		return R.layout.activity_album_viewer;
	}

	@Override
	protected void findView() {
		photoPager = (HackyViewPager) getViewById(R.id.photopicturedetail_gallery);
		backButton = (ImageButton) getViewById(R.id.img_back);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		photoUrls = getIntent().getStringArrayListExtra("photo_list");
		// Defaults to 0, the first photo, when the extra is missing.
		startIndex = getIntent().getIntExtra("index", 0);
		photoPager.setAdapter(new PhotoPagerAdapter());
		// Set after the adapter is attached, so the pager knows how many pages exist when it jumps
		// to the start position.
		photoPager.setCurrentItem(startIndex);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TestAlbumViewActivity.this.finish();
			}
		});
	}

	class PhotoPagerAdapter extends PagerAdapter {

		 @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        return createPhotoView(container, position);
	    }

	    @Override
	    public int getCount() {
	        // Equal to the list size; an empty list gives 0 pages.
	        return photoUrls.size() > 0 ? photoUrls.size() : 0;
	    }

	    /**
	     * Each page gets a new PhotoView added to the container at full size. That same view is
	     * returned as the page key, which isViewFromObject compares by identity and destroyItem
	     * removes.
	     */
	    public View createPhotoView(
	        final ViewGroup container, final int position) {
	        PhotoView photoView = new PhotoView(container.getContext());
	        photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        // Loads asynchronously with the default options; both listeners have empty bodies, so
	        // load events have no further effect here.
	        ImageLoader.getInstance().displayImage(
	            photoUrls.get(position), photoView, ImageOptions.defaultOptions(),new ImageLoadingListener() {

	            @Override
	            public void onLoadingStarted(String s, View view) {

	            }

	            @Override
	            public void onLoadingFailed(String s, View view, FailReason failReason) {
	            }

	            @Override
	            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
	            }

	            @Override
	            public void onLoadingCancelled(String s, View view) {
	            }
	        }, new ImageLoadingProgressListener() {

	            @Override
	            public void onProgressUpdate(String s, View view, int current, int total) {
	            }
	        });
	        container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
	        	ViewPager.LayoutParams.MATCH_PARENT);
	        return photoView;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((View) object);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

	}
}
