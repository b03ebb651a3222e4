/*
 * Shows the URLs passed in "photo_list" in a swipeable pager, opening at "index" and keeping an
 * "n/total" counter up to date. Each page chooses how to render its URL. URLs ending in "gif" load
 * into a GifWebView, and when the page finishes a bitmap snapshot of the web view is set on the
 * PhotoView. Other URLs load through ImageLoader directly into the PhotoView. A progress overlay
 * on each page hides when the web view reaches 100% or when the image finishes loading.
 */
package com.talrolio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talrolio.R;
import com.welsanor.widget.GifWebView;
import com.welsanor.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import common.ImageOptions;
import common.Logger;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AlbumViewActivity extends BaseActivity {
	private HackyViewPager photoPager;
	private ImageButton backButton;
	TextView countText;
	/**
	 * Log tag for this class.
	 */
	private String tagName = getClass().getSimpleName();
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
		countText = (TextView) getViewById(R.id.tv_album_count);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		photoUrls = this.getIntent().getStringArrayListExtra("photo_list");
		startIndex = this.getIntent().getIntExtra("index", 0);
		
		photoPager.setAdapter(new AlbumPagerAdapter());
		// Up to eight pages on each side of the current one stay alive, so swiping back does not
		// reload them.
		photoPager.setOffscreenPageLimit(8);
		photoPager.setCurrentItem(startIndex);
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The counter is 1-based: index 0 of 5 photos shows "1/5".
		countText.setText((startIndex + 1) + "/" + photoUrls.size());
		photoPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				countText.setText((arg0 + 1) + "/" + photoUrls.size());
			}
		});
	}
	
	class AlbumPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoUrls.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, because instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return inflatePage(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public View inflatePage(ViewGroup parent, int position) {   
			// The page is inflated with attachToRoot false and added by the explicit addView
			// below, so it is attached only once.
			View view = LayoutInflater.from(AlbumViewActivity.this).inflate(R.layout.activity_albumview, parent, false);
			final GifWebView gif_webview = (GifWebView) view.findViewById(R.id.gif_ablum_webview);
			final PhotoView pv = (PhotoView) view.findViewById(R.id.pv_ablum);
			
			final RelativeLayout rl_progressbar = (RelativeLayout) view.findViewById(R.id.rl_ablum_progressbar);
			final String url = photoUrls.get(position);
			// The suffix check is case-sensitive, so a URL ending in "GIF" goes to the ImageLoader
			// path.
			if(url.endsWith("gif")){
				Logger.info(tagName, "this is a gif");
				gif_webview.setVisibility(View.VISIBLE);
				pv.setVisibility(View.GONE);
				gif_webview.getWebView().setWebChromeClient(new WebChromeClient() {
					 public void onProgressChanged(WebView view, int newProgress) {
						// The overlay hides only at full progress.
						if (newProgress == 100) {
							rl_progressbar.setVisibility(View.GONE);
						}
					}
				});
				gif_webview.getWebView().setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView arg0, String arg1) {
						// The PhotoView's layout is set first, then it receives a bitmap captured
						// from the finished web page.
						initPhotoView(pv);
						Bitmap bitmap = gif_webview.createBitmapFromWebView();
						pv.setImageBitmap(bitmap);
						super.onPageFinished(arg0, arg1);
					}
				});
				gif_webview.loadUrl(url);
			} else {
				pv.setVisibility(View.VISIBLE);
				gif_webview.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(url, pv, ImageOptions.defaultOptions(), 
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The overlay hides only when loading completes, and then the
								// loaded view is centred.
								rl_progressbar.setVisibility(View.GONE);
								initPhotoView((PhotoView)view);
							}
						});
			}
			
			parent.addView(view);
			return view;
		}
		
		/**
		 * Gives the view a default_business background and centres it in its parent at full width
		 * with wrapped height.
		 */
		final void initPhotoView(PhotoView pv){
			pv.setBackgroundResource(R.drawable.default_business);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			pv.setLayoutParams(params);
		}
	}
}
