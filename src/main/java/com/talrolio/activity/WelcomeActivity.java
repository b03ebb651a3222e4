/*
 * Shows a welcome image chosen by the build's channel string resource and stores the push
 * registration id, device id and screen info through AppUtils. It copies the launching intent's
 * "code", "value", "C_u_id" and "coachName" extras into fields, and on first launch saves a zeroed
 * CountResponse. It then creates the app's folders on external storage and, three seconds later,
 * forwards those extras to SplashActivity on first launch or HomeActivity otherwise. The delayed
 * navigation runs on a Handler kept in a field so that onDestroy can cancel it.
 */
package com.talrolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import common.ScreenUtil;

import cn.jpush.android.api.JPushInterface;

import com.talrolio.R;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;

import java.io.File;

public class WelcomeActivity extends BaseActivity {
    String intentCode = "";
    String intentValue = "";
    String userId = "";
    String coachName = "";
    ImageView adImageView;
    private boolean pendingAdLocation;
    boolean checkedUpdate = false;
    GetStaticData staticData;
    CountResponse countResponse;
    int welcomeImageRes;
    private Handler navigationHandler;


    @Override
    protected int setLayout() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void findView() {
    	
    	
        adImageView = (ImageView) findViewById(R.id.iv_adv);
        // The channel string picks the welcome drawable: "360" and "huawei" each get their own
        // image, and any other value falls back to the default one.
        if(getString(R.string.channel).equals("360")){
        	welcomeImageRes = R.drawable.img_welcome360;
        }else if(getString(R.string.channel).equals("huawei")){
        	welcomeImageRes = R.drawable.img_welcome_huawei;
        }else{
        	welcomeImageRes = R.drawable.img_welcome;
        }
        adImageView.setImageResource(welcomeImageRes);

        staticData = AppUtils.getStaticData(WelcomeActivity.this);
        if (staticData != null) {
           new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					checkedUpdate = true;
				}
			}, 1000);
        	
        }
        registerDevice();

        loadIntentExtras();
        AppUtils.setLaunchFlag(0, WelcomeActivity.this);
        // On first launch every stored counter, including the canUpdate flag, is seeded with zero
        // before any other screen runs.
        if (AppUtils.isFirstLaunch(WelcomeActivity.this)) {
            countResponse = new CountResponse();
            countResponse.setCanUpdate(0);
            countResponse.setOrderCount(0);
            countResponse.setUnReadCouponCount(0);
            countResponse.setUnReadMessageCountPrivate(0);
            countResponse.setUnReadMessageCountPublic(0);
            countResponse.setUnReadMessageCountReview(0);
            AppUtils.saveCountResponse(countResponse, this);
        }
        // 初始化一些文件夹
        File mPath2 = new File(Environment.getExternalStorageDirectory().getPath() + "/talrolio");
        if (!mPath2.exists()) {
            mPath2.mkdir();
        }
        // mkdir creates only one directory level, so each subfolder depends on "/talrolio" being
        // created above. Results of mkdir are not checked.
        File mPath = new File(Environment.getExternalStorageDirectory().getPath() + "/talrolio/images/");
        if (!mPath.exists()) {
            mPath.mkdir();
        }
        File mPath3 = new File(Environment.getExternalStorageDirectory().getPath() + "/talrolio/apk/");
        if (!mPath3.exists()) {
            mPath3.mkdir();
        }
        File mPath4 = new File(Environment.getExternalStorageDirectory().getPath() + "/talrolio/CacheImages/");
        if (!mPath4.exists()) {
            mPath4.mkdir();
        }
        // Navigation is scheduled last, after the stored values and folders above are written, so
        // the next screen starts only once this setup has finished.
        scheduleNavigation();

    }


    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    /**
     * Each extra is copied only when present, so a missing extra leaves its field at "" and
     * navigateNext forwards an empty string instead of null.
     */
    private void loadIntentExtras() {
        if (getIntent().getStringExtra("code") != null){
        	intentCode = getIntent().getStringExtra("code");
        }
        if (getIntent().getStringExtra("value") != null){
        	intentValue = getIntent().getStringExtra("value");
        }
        if (getIntent().getStringExtra("C_u_id") != null){
        	userId = getIntent().getStringExtra("C_u_id");
        }
        if (getIntent().getStringExtra("coachName") != null){
        	coachName = getIntent().getStringExtra("coachName");
        }
        
    }

    /**
     * Saves the JPush registration id, the telephony device id and the screen info reported by
     * ScreenUtil, each through its own AppUtils save call.
     */
    private void registerDevice() {
        String registrationId = JPushInterface.getRegistrationID(this);
        AppUtils.saveRegistrationId(registrationId, this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        AppUtils.saveDeviceId(deviceId, this);
        AppUtils.saveScreenInfo(this,ScreenUtil.getScreenInfo(this));
    }


    private void scheduleNavigation() {
        // The Handler is kept in a field rather than a local so onDestroy can remove the pending
        // 3000 ms runnable.
        navigationHandler = new Handler();
        navigationHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			    navigateNext();
			}
		}, 3000);
    }


    /**
     * isFirstLaunch is checked again when the delay fires. If it is true, a default location is
     * saved and SplashActivity opens with isWelcome=true; otherwise HomeActivity opens with
     * isWelcome=false. finish() in both branches removes this screen from the back stack.
     */
    final void navigateNext() {
        if  (AppUtils.isFirstLaunch(WelcomeActivity.this)) {
            setDefaultLocation();
            Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
            intent.putExtra("code", intentCode);
            intent.putExtra("value", intentValue);
            intent.putExtra("C_u_id",userId);
            intent.putExtra("coachName",coachName);
            intent.putExtra("isWelcome", true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            intent.putExtra("code", intentCode);
            intent.putExtra("value", intentValue);
            intent.putExtra("C_u_id",userId);
            intent.putExtra("coachName",coachName);
            intent.putExtra("isWelcome", false);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves a fixed latitude, longitude and city name with the location flag set to false, and is
     * used only on the first-launch path.
     */
    private void setDefaultLocation() {
        LocationData result = new LocationData();
        result.setLatitude(23.129163);
        result.setLongitude(113.264435);
        result.setCityName("广州市");
        result.setLocation(false);
        AppUtils.saveLocation(WelcomeActivity.this, result);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pendingAdLocation) {
            int[] viewLocation = new int[2];
            adImageView.getLocationOnScreen(viewLocation);
            pendingAdLocation = false;
        }
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) clears every pending post on this Handler, so leaving
        // the screen before the 3 seconds pass does not start the next activity.
        if (navigationHandler != null) {
            navigationHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
