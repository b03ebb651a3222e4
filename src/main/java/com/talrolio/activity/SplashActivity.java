/*
 * Runs the guide screen: a ViewPager of WelcomeFragment pages with a row of dots showing the
 * current page. On first launch, initData clears the saved user and uploads push registration
 * data. It then marks the app as launched and keeps the code, value, C_u_id and coachName intent
 * extras for forwarding. The screen is left through goToCitySelect, either by tapping the third
 * page or by scrolling past it. goToCitySelect opens CitySelectActivity with those extras only
 * when isWelcome is set, and finishes in every case.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import base.BaseResponse;
import network.RequestParams;

import com.talrolio.R;
import com.talrolio.adapter.HomePagerAdapter;
import com.talrolio.data.UserBean;
import com.talrolio.fragment.WelcomeFragment;
import com.talrolio.util.AppUtils;
import com.talrolio.util.StartupHelper;
import com.welsanor.widget.DotView;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：共3屏，滑过最后一屏后进入
 */
public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private ViewPager viewPager;
	private HomePagerAdapter pagerAdapter;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Taken from the "isWelcome" extra; it alone decides whether goToCitySelect opens
	 * CitySelectActivity or just finishes.
	 */
	private boolean isWelcome = false;
	
	private DotView[] dots = null;
	private LinearLayout indicatorLayout = null;
	
	private String pushResult = null;
	
	/**
	 * isLastPage and lastPage hold what the previous onPageScrolled call saw, so the next call can
	 * tell a forward drag on the last page from a drag back.
	 */
	private boolean isLastPage = false;
	
	private int lastPage = 0;
	
	private void initPages(){
		fragments.add(new WelcomeFragment(R.raw.img_welcom1));
		fragments.add(new WelcomeFragment(R.raw.img_welcom2));
		// Only the last page gets a click listener; tapping it leaves the guide.
		fragments.add(new WelcomeFragment(R.raw.img_welcom3, new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				goToCitySelect();
			}
		}));
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back, Home and Menu are consumed only while AppUtils.isFirstLaunch reports true;
		// otherwise the default handling runs.
		if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU)
				&& AppUtils.isFirstLaunch(this)
				){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);			
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_splash;
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) getViewById(R.id.vp_guild_main);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		initPages();

        if(AppUtils.isFirstLaunch(this)){
        	// The stored user is cleared before the token upload, which reads AppUtils.getUserId.
        	AppUtils.saveUser((UserBean)null, this);
        	pushTokenIfNeeded();
        }
        
        // This runs after the first-launch check, so that check still sees the earlier launch
        // state.
        AppUtils.markLaunched(this);	
        // getStringExtra returns null for a missing extra, which replaces the empty defaults
        // below.
        code = getIntent().getStringExtra("code");
		value = getIntent().getStringExtra("value");
		cUid = getIntent().getStringExtra("C_u_id");
		coachName = getIntent().getStringExtra("coachName");
		StartupHelper.init(this);
		
		isWelcome = getIntent().getBooleanExtra("isWelcome", false);
		
		initDots();
	}
	
	String  cUid = "";
	String  coachName = "";
	private String code = "";
	private String value = "";
	
	private void initDots(){
		// One dot per fragment, each 20x20 pixels with a 10-pixel right margin.
		dots = new DotView[fragments.size()];

		for(int i = 0; i < dots.length; i++){
			dots[i] = new DotView(this);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			layoutParams.setMargins(0, 0, 10, 0);
			dots[i].setLayoutParams(layoutParams);
			indicatorLayout.addView(dots[i]);
		}
		
		selectDot(0);
	}
	
	private void pushTokenIfNeeded(){
        uploadPushToken();
	}

    private void uploadPushToken(){

    	RequestParams params = new RequestParams();
    	
	       params.put("action","update_push_token");
	       params.put("ver", "1.0");
    	
	       params.put("user_id", AppUtils.getUserId(this));
	       params.put("registration_id", AppUtils.getRegistrationId(this));
	       params.put("device", "android");
	       params.put("device_id", AppUtils.getDeviceId(this));
	       
	      // Sends update_push_token with the user id, registration id, device type and device id
	      // through the inherited requestDate.
	      pushResult = requestDate(params, BaseResponse.class);

    }
	
	/**
	 * Finishes in both cases, so the guide never returns to the back stack.
	 */
	final synchronized void goToCitySelect() {
		if (isWelcome) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("value", value);
			intent.putExtra("C_u_id", cUid);
			intent.putExtra("coachName", coachName);
			intent.putExtra("isWelcome", true);
			startActivity(intent);
		}
		finish();
	}
	
	private void selectDot(int current){
		for(int i = 0; i < dots.length; i++){
			if(i == current){
				// The dot at the current index is blue and every other dot is white.
				dots[i].setDotColor(Color.parseColor("#74affb"));
			}else{
				dots[i].setDotColor(Color.parseColor("#ffffff"));												
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float v, int i1) {
		// Example with three pages: the first callback reporting position 2 only sets isLastPage.
		// A later callback still at position 2 gives 2 - 2 >= 0 and leaves the guide. Dragging
		// back reports position 1, and 1 - 2 < 0 keeps the user on the guide.
		if (isLastPage && position > 0 && (position - lastPage >= 0)) {
			goToCitySelect();
		}
		if (position == fragments.size() - 1) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		lastPage = position;
	}

	@Override
	public void onPageSelected(int position) {
		selectDot(position);
	}
}
