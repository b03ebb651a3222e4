/*
 * Shows a business's photo album as a swipeable full-screen pager that opens on the picture the
 * caller selected and fetches more pictures, one server page at a time, as the user reaches the
 * end of what is loaded. initData works out which server page holds the selected picture and
 * starts the first load. GalleryLoadTask fetches that page in doInBackground into the shared
 * gallery field, and loadCallback appends the results to galleryItems, advances currentPage and
 * builds the pager once. The adapter reads galleryItems directly, so each append is followed by
 * notifyDataSetChanged. Loading only moves forward from the starting page.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetBusinesseGallery;
import com.talrolio.data.GetBusinesseGalleryData;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.widget.TalroLioViewPager;
import com.talrolio.widget.TalroLioViewPager.ScrollDirectionListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import common.ImageOptions;

public class BusinessAlbumViewActivity extends BaseActivity implements
		OnClickListener {

	TextView countText;
	TextView titleText;
	private ImageButton backButton;
	private GalleryLoadTask loadTask;
	RelativeLayout loadingLayout;
	TalroLioViewPager viewPager;
	GalleryPagerAdapter pagerAdapter;
	/**
	 * Starts as the overall 0-based position from the intent; once the pager is up, onPageSelected
	 * overwrites it with the pager position, which counts from the first loaded page.
	 */
	int index = 0;
	int total = 0;
	int currentPage = 0;
	int firstPage = 0;
	int loadedCount = 0;
	int lastLoadedPage = -1;
	/**
	 * Set to false once the number of loaded items reaches the server's total size; after that,
	 * loadGallery does nothing.
	 */
	boolean shouldLoad = true;
	/**
	 * True until the first successful load builds the pager, so setupPager runs once.
	 */
	boolean needsSetup = true;

	private String businessId;
	private String categoryId;

	/**
	 * Written by the load task, then read and cleared by loadCallback.
	 */
	GetBusinesseGallery gallery;
	/**
	 * Backing list of the pager: items from startingPage onward in server order, grown by each
	 * fetched page.
	 */
	List<GetBusinesseGalleryData> galleryItems = new ArrayList<GetBusinesseGalleryData>();
	int pageSize = 10;
	int pageCount = 0;
	/**
	 * Stops a second fetch from starting while one is running; cleared on both success and
	 * failure.
	 */
	boolean loading = false;
	int startingPage = 0;
	int displayedPage = 0;
	boolean finished = false;

	@Override
	protected int setLayout() {
		return R.layout.activity_business_album_view;
	}

	@Override
	protected void findView() {
		viewPager = (TalroLioViewPager) getViewById(R.id.photopicturedetail_gallery);
		backButton = (ImageButton) getViewById(R.id.img_back);
		loadingLayout = (RelativeLayout) getViewById(R.id.rlt_loading);
		countText = (TextView) getViewById(R.id.tv_count);
		titleText = (TextView) getViewById(R.id.tv_title);
		backButton.setOnClickListener(this);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		index = getIntent().getIntExtra("index", 0);
		total = getIntent().getIntExtra("total", 0);
		businessId = getIntent().getStringExtra("business_id");
		categoryId = getIntent().getStringExtra("category_id");
		countText.setText((index + 1) + " / " + total);

		// Number of server pages, rounded up: a total of 25 with pageSize 10 gives 2 + 1 = 3
		// pages.
		if (total % pageSize > 0)
			pageCount = total / pageSize + 1;
		else
			pageCount = total / pageSize;

		// page (1-based) that holds the selected picture
		if (index < pageSize)
			currentPage = 1;
		else
			currentPage = (index + 1) % pageSize > 0 ? (((index + 1) / pageSize) + 1)
					: ((index + 1) / pageSize);
		// For index 23 the branch above gives (24 / 10) + 1 = 3, the page covering positions 20 to
		// 29. Loading begins at this page and currentPage advances after each fetch, so list
		// position 0 is the first picture of startingPage.
		startingPage = currentPage;
		displayedPage = currentPage;
		loadGallery();

	}

	/**
	 * Runs from loadCallback after the first page arrives; the selected picture sits at index %
	 * pageSize within that page, so index 23 opens at pager position 3.
	 */
	final void setupPager() {
		// The first page may hold fewer items than that offset, so the title is set only when the
		// position exists.
		if (galleryItems.size() > index % pageSize)
			titleText.setText(galleryItems.get(index % pageSize).getImg_title());
		
		pagerAdapter = new GalleryPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(index % pageSize);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reaching the last loaded item asks for the next page; loadGallery drops the call
				// while a fetch is running or once everything is loaded.
				if ((galleryItems == null || position >= galleryItems.size() - 1)
						&& loadedCount < total) {
					loadGallery();
				}
				index = position;
				// Converts the pager position back to an overall number: startingPage 3 and
				// position 5 show (2 * 10) + 5 + 1 = 26.
				countText.setText(((startingPage - 1) * pageSize + index + 1) + " / " + total);
			
				if (galleryItems.size()>index) {
					titleText.setText(galleryItems.get(index).getImg_title());	
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// When the custom pager reports a leftward scroll, the album closes.
		viewPager.setOnScrollDirectionListener(new ScrollDirectionListener() {

			@Override
			public void onScrollDirection(boolean left) {
				if (left) {
					finish();
				}
			}
		});

		needsSetup = false;
	}

	/**
	 * Starts a fetch of currentPage only when more items remain and none is in flight.
	 */
	final void loadGallery() {

		if (shouldLoad && !loading) {
			loading = true;
			loadTask = new GalleryLoadTask();
			loadTask.setListener(loadCallback);
			loadTask.execute();
		}
	}

	class GalleryLoadTask extends BaseTask {

		private GalleryLoadTask() {
		}

		@Override
		protected TaskResult doInBackground(TaskParams... params) {

			MyssxfApi api = new MyssxfApi(BusinessAlbumViewActivity.this);
			// The result is left in the shared field for loadCallback rather than returned, and
			// the task reports OK.
			gallery =api.getBusinessGallery(businessId,categoryId,currentPage,pageSize);
			return TaskResult.OK;
		}
	}

	private TaskListener loadCallback = new TaskListener() {

		public void onFailure(TaskResult result) {
			// Clearing the flag lets a later page change retry the same page, since currentPage
			// was not advanced.
			loading = false;
		}

		public String getName() {
			return null;
		}

		@Override
		public void onPostExecute(BaseTask task, TaskResult result) {
			loading = false;
			if (TaskResult.OK == result) {
				if (gallery != null) {
					// A total size of zero adds nothing and leaves shouldLoad unchanged, but the
					// page number still advances below.
					if (gallery.getTotal_size() > 0) {
						galleryItems.addAll(gallery.getResults());
						shouldLoad = galleryItems.size() < gallery
								.getTotal_size();
					}
					currentPage++;
				}
				// Dropped so that a later callback cannot add the same results again.
				gallery = null;
				if (needsSetup) {
					setupPager();
				}
				// The adapter counts galleryItems, so this makes the pager show the newly appended
				// items.
				if (viewPager.getAdapter() != null)
					viewPager.getAdapter().notifyDataSetChanged();
			}
		}

	};

	/**
	 * Builds one page per item in galleryItems. instantiateItem returns the page view itself, so
	 * isViewFromObject compares by identity.
	 */
	class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getCount() {
			return galleryItems.size();
		}

		/**
		 * create pager item. set image data for item.
		 */
		public View createPageView(final ViewGroup container, int position) {

			// create item view. set resource data, then add into container.
			View pageView = getLayoutInflater().inflate(
					R.layout.pager_album_item, null);
			PhotoView photoView = (PhotoView) pageView
					.findViewById(R.id.photoview);
			TextView content = (TextView) pageView
					.findViewById(R.id.tv_content);

			photoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			DisplayImageOptions options = ImageOptions.getPhotoOptions();
			// Loads the item's thumbnail URL into the page through the shared ImageLoader with the
			// app's photo options.
			ImageLoader.getInstance().displayImage(galleryItems.get(position).getThumb_url(), photoView, options);
			content.setText(galleryItems.get(position).getImg_desc());
			
			// Lets a long description scroll inside its text view.
			content.setMovementMethod(ScrollingMovementMethod.getInstance());

			// add item into container.
			container.addView(pageView);
			return pageView;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that createPageView added to the container.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}

}
