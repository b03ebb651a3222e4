/*
 * Hosts the four-tab home screen and runs its startup work. It shows the fragment for the saved
 * tab, takes a single location fix, and launches background tasks for static data, server time,
 * the IM token, search data, message counts and push-token registration. Each task writes its
 * response into a field of the activity. One shared TaskResultListener then reads that field,
 * saves it through AppUtils, and either broadcasts a refresh or schedules a delayed retry. Badge
 * views are driven by broadcasts, and the location fix is matched against the cached city list to
 * suggest a city. The static config decides whether an optional or forced update dialog appears.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import base.BaseResponse;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.talrolio.R;
import com.talrolio.api.ApiConstants;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.CategoriesBean;
import com.talrolio.data.CitiesBean;
import com.talrolio.data.CityListResultBean;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetImTokenResponse;
import com.talrolio.data.GetStaticDataResponse;
import com.talrolio.data.LocationData;
import com.talrolio.data.MessageCountData;
import com.talrolio.data.MessageCountResponse;
import com.talrolio.data.SearchStaticDataResponse;
import com.talrolio.data.SimpleItem;
import com.talrolio.service.UpdateService;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.VersionUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import common.DialogUtil;
import common.ToastUtil;

public class HomeActivity extends BaseActivity {

    private String TAG = "HomeActivity";

    /**
     * Created by startLocation and set back to null by stopLocation, so it is non-null only while
     * location updates are requested.
     */
    private LocationManagerProxy locationManager;
    /**
     * Holds the four tab fragments in tab order 0 to 3, matching the indexes used by checkTab,
     * switchFragment and the click handlers; filled by initFragments.
     */
    private Fragment[] fragments;
    /**
     * Badge views toggled by the receivers: coachTipsView by ImUnreadReceiver, orderCountView and
     * forumTipsView by UnreadCountReceiver.
     */
    public TextView coachTipsView;
    public TextView orderCountView;
    public TextView forumTipsView;
    /**
     * A single listener instance, so stopLocation removes exactly the one that startLocation
     * registered.
     */
    AMapLocationListener locationListener = new NearbyLocationListener(
            HomeActivity.this);

    @Override
    protected int setLayout() {
        return R.layout.activity_home;
    }

    boolean isWelcome = false;

    LayoutInflater inflater;

    @Override
    protected void findView() {

        String customId = JPushInterface.getRegistrationID(this);
        AppUtils.savePushRegistrationId(customId, this);

        // The receivers are created here but registered only in onResume and unregistered in
        // onDestroy.
        countReceiver = new UnreadCountReceiver();
        updateReceiver = new UpdateTipsReceiver();
        imUnreadReceiver = new ImUnreadReceiver();
        inflater = getLayoutInflater();

        // getStringExtra returns null when an extra is absent, which is why handlePushAction
        // null-checks pushCode, chatUserId and coachName.
        pushCode = getIntent().getStringExtra("code");
        pushValue = getIntent().getStringExtra("value");

        chatUserId = getIntent().getStringExtra("C_u_id");
        coachName = getIntent().getStringExtra("coachName");
        isWelcome = getIntent().getBooleanExtra("isWelcome", false);

        coachTipsView = (TextView) getViewById(R.id.tv_coach_tips);
        orderCountView = (TextView) getViewById(R.id.tv_order_count);
        forumTipsView = (TextView) getViewById(R.id.tv_forum_tips);

        mainTab = (RadioButton) getViewById(R.id.rbn_main);
        togetherTab = (RadioButton) getViewById(R.id.rbn_together);
        sportTab = (RadioButton) getViewById(R.id.rbn_sport);
        mineTab = (RadioButton) getViewById(R.id.rbn_mine);

    }

    RadioButton mainTab, togetherTab, sportTab, mineTab;

    /**
     * 本地的数据请求任务
     */
    GetStaticDataResponse staticData;
    GetImTokenResponse imTokenResponse;
    ForumDataTask forumDataTask;
    CountResponse countResponse;
    ConfigBean config;
    MessageCountTask messageCountTask;
    MessageCountResponse messageCount;
    BaseResponse forumList;

    /**
     * Left empty with no super call, so none of the superclass chain's saving runs for this
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    boolean searchDataLoaded = false;
    List<CategoriesBean> categories = new ArrayList<CategoriesBean>();
    SearchStaticDataResponse searchStaticData;

    @Override
    protected void initData(Bundle typedArray) {
        // loadPreferences must run before the tasks start, because the message count, IM token and
        // push-token tasks read the userId and deviceId fields it fills.
        loadPreferences();
        startLocation();
        checkTab(AppUtils.getCurrentTab(this));
        // initFragments must come before switchFragment, which indexes the fragments array.
        initFragments();
        switchFragment(AppUtils.getCurrentTab(this));

        // Static data and server time are fetched on every start; the listener retries a failed
        // run after a delay, up to three runs each.
        StaticDataTask staticDataTask = new StaticDataTask();
        staticDataTask.setListener(taskListener);
        staticDataTask.execute();

        ServerTimeTask serverTimeTask = new ServerTimeTask();
        serverTimeTask.setListener(taskListener);
        serverTimeTask.execute();

        // IM work happens only when a login token is stored. With no cached IM token, one is
        // fetched and the listener connects once it arrives; otherwise the cached token is used to
        // connect at once.
        if (!AppUtils.getToken(this).equals("")) {
            if (AppUtils.getImToken(this).equals("")) {
                ImTokenTask imTokenTask = new ImTokenTask();
                imTokenTask.setListener(taskListener);
                imTokenTask.execute();
            } else {
                connectRongIM(AppUtils.getImToken(this));
            }
        }
        // Search data is fetched when none is cached, when no config is cached, or when the
        // config's forum search data version is above the stored one, e.g. config version 5
        // against stored 4.
        if (AppUtils.getSearchStaticData(this) == null
                || AppUtils.getConfig(this) == null
                || AppUtils.getConfig(this).getForum_search_data_ver() > AppUtils
                .getSearchDataVersion(this)) {
            SearchDataTask searchDataTask = new SearchDataTask();
            searchDataTask.setListener(taskListener);
            searchDataTask.execute();
        }

        loadMessageCount();
        loadForumData();
        handlePushAction();
        // Asks UnreadCountReceiver to redraw the badges from the counts already stored.
        sendBroadcast(new Intent("ChangeTips"));

    }

    /**
     * An index outside 0 to 3 leaves every tab button unchecked.
     */
    private void checkTab(int index) {
        if (index == 0) {
            mainTab.setChecked(true);
        } else if (index == 1) {
            togetherTab.setChecked(true);
        } else if (index == 2) {
            sportTab.setChecked(true);
        } else if (index == 3) {
            mineTab.setChecked(true);
        }
    }

    String token = "";
    String userId = "";
    String deviceId = "";

    /**
     * Caches identity values from AppUtils into fields that the background tasks read.
     */
    private void loadPreferences() {
        userId = AppUtils.getUserId(this);
        deviceId = AppUtils.getDeviceId(this);
        token = AppUtils.getToken(this);
    }

    /**
     * Each call replaces messageCountTask with a new task, so the field refers only to the latest
     * run; UpdateTipsReceiver calls this to refresh counts.
     */
    private void loadMessageCount() {
        messageCountTask = new MessageCountTask();
        messageCountTask.setListener(taskListener);
        messageCountTask.execute();
    }

    private void loadForumData() {
        forumDataTask = new ForumDataTask();
        forumDataTask.setListener(taskListener);
        forumDataTask.execute();
    }

    String pushCode = "";
    String pushValue = "";
    String chatUserId = "";
    String coachName = "";

    /**
     * Routes a push that opened the app. Code 1 opens a web page, 2 a business detail and 5 an
     * order detail. Codes 3, 6 and 7 open the wallet, share and forum message screens for a
     * logged-in user, and the login screen otherwise. Any other code does nothing. Without a code,
     * a chat user id in the intent opens a private chat with that coach instead.
     */
    private void handlePushAction() {
        if (pushCode != null && !pushCode.equals("")) {
            if (pushCode.equals("1")) {
                // The value has the form "url-title": "page-Sale" gives url "page" and title
                // "Sale". Segments after the second are ignored, and a missing title stays empty.
                String[] pushStrs = pushValue.split("-");
                String url = "";
                String title = "";
                for (int i = 0; i < pushStrs.length; i++) {
                    if (i == 0) {
                        url = pushStrs[0];
                    } else if (i == 1) {
                        title = pushStrs[1];
                    }
                }
                Bundle mBundle = new Bundle();
                mBundle.putString("url", url);
                mBundle.putString("title", title);
                startActivity(this, WebViewActivity.class, mBundle, 0);
            } else if (pushCode.equals("2")) {
                // Same split for "businessId-categoryId", e.g. "12-3" gives business 12 and
                // category 3.
                String[] pushStrs = pushValue.split("-");
                String businessId = "";
                String categoryId = "";
                for (int i = 0; i < pushStrs.length; i++) {
                    if (i == 0) {
                        businessId = pushStrs[0];
                    } else if (i == 1) {
                        categoryId = pushStrs[1];
                    }
                }
                Bundle mBundle = new Bundle();
                mBundle.putString("business_id", businessId);
                mBundle.putString("category_id", categoryId);
                startActivity(this, BusinessDetailActivity.class, mBundle, 0);
            } else if (pushCode.equals("3")) {
                if (AppUtils.getLoginUser(this) != null) {
                    startActivity(this, MyWalletActivity.class, null, 0);
                } else {
                    gotoLogin();
                }
            } else if (pushCode.equals("5")) {
                // For code 5 the whole value is the order id, with no splitting.
                String orderId = pushValue;
                Bundle mBundle = new Bundle();
                mBundle.putString("order_id", orderId);
                startActivity(this, OrderDetialActivity.class, mBundle, 0);
            } else if (pushCode.equals("6")) {
                if (AppUtils.getLoginUser(this) != null) {
                    startActivity(this, ShareToFriendActivity.class, null, 0);
                } else {
                    gotoLogin();
                }
            } else if (pushCode.equals("7")) {
                if (AppUtils.getLoginUser(this) != null) {
                    startActivity(this, ForumMessageListActivity.class, null, 0);
                } else {
                    gotoLogin();
                }
            }

        } else {
            // 打开陪练聊天页面
            if (chatUserId != null && coachName != null
                    && !chatUserId.equals("")) {
                // The conversation opens only when the IM kit instance exists, chatUserId is
                // non-empty and coachName is non-null.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversation(HomeActivity.this,
                            Conversation.ConversationType.PRIVATE, chatUserId,
                            coachName);
                }
            }
        }
    }

    /**
     * 开启定位服务
     */
    private void startLocation() {
        locationManager = LocationManagerProxy.getInstance(this);
        // Requests fixes from the "lbs" provider with a 2000 ms interval and a 10 m distance; the
        // listener stops updates after the first fix it receives.
        locationManager.requestLocationData("lbs",
                2000, 10, locationListener);
        // 开启gps定位
        locationManager.setGpsEnable(true);
    }

    private void switchFragment(int index) {
        // The tab is saved first so the next launch reopens it. The transaction hides all four
        // fragments and then shows one, so the index must be 0 to 3.
        AppUtils.saveCurrentTab(index, this);
        getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1])
                .hide(fragments[2]).hide(fragments[3]).show(fragments[index]).commit();
    }

    /**
     * fragment
     */
    void initFragments() {
        fragments = new Fragment[4];
        // Looks the fragments up by id in the fragment manager; the order here defines the tab
        // indexes.
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_together);
        fragments[2] = getSupportFragmentManager().findFragmentById(R.id.fragment_forum);
        fragments[3] = getSupportFragmentManager().findFragmentById(R.id.fragment_mine);
    }

    /**
     * 首页
     *
     * @param v
     */
    public void mainClick(View v) {
        // Besides switching, this broadcasts ChangeTips to redraw the badges, plus a tab-change
        // broadcast naming the main tab.
        switchFragment(0);
        sendBroadcast(new Intent("ChangeTips"));
        Intent intent = new Intent(ApiConstants.ACTION_TAB_CHANGE);
        intent.putExtra(ApiConstants.EXTRA_TAB, ApiConstants.TAB_MAIN);
        sendBroadcast(intent);

    }

    /**
     * 一起
     *
     * @param v
     */
    public void togetherClick(View v) {
        // Unlike the other three tabs, this one sends no broadcasts.
        switchFragment(1);
    }

    /**
     * 运动
     *
     * @param v
     */
    public void sportClick(View v) {
        // Logs the tab click, then broadcasts "ForumTips" and a tab-change naming the forum tab.
        EventTracker.onEvent(this, "click_tab_bar_forum");
        switchFragment(2);
        sendBroadcast(new Intent("ForumTips"));
        Intent intent = new Intent(ApiConstants.ACTION_TAB_CHANGE);
        intent.putExtra(ApiConstants.EXTRA_TAB, ApiConstants.TAB_FORUM);
        sendBroadcast(intent);
    }

    /**
     * 我的
     *
     * @param v
     */
    public void mineClick(View v) {
        switchFragment(3);
        // Sends "UpdateTips" and "ChangeTips" before the tab-change broadcast.
        sendBroadcast(new Intent("UpdateTips"));
        sendBroadcast(new Intent("ChangeTips"));
        Intent intent = new Intent(ApiConstants.ACTION_TAB_CHANGE);
        intent.putExtra(ApiConstants.EXTRA_TAB, ApiConstants.TAB_MINE);
        sendBroadcast(intent);
    }

    final void stopLocation() {
        // This runs from onPause and again from the location listener after a fix; the null check
        // and reset make a second call do nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.destroy();
        }
        locationManager = null;
    }

    UnreadCountReceiver countReceiver = null;
    ImUnreadReceiver imUnreadReceiver = null;
    UpdateTipsReceiver updateReceiver = null;
    /**
     * Guards onResume so the receivers are registered only once per activity instance, however
     * often it resumes.
     */
    boolean receiversRegistered = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ChangeTips");
        // ChangeTips drives orderCountView and forumTipsView through UnreadCountReceiver.
        registerReceiver(countReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter();
        // UpdateTipsReceiver answers the "Update_tips" action by reloading message counts from the
        // server.
        intentFilter2.addAction("Update_tips");
        registerReceiver(updateReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter();
        // RongImTips drives coachTipsView through ImUnreadReceiver.
        intentFilter3.addAction("RongImTips");
        registerReceiver(imUnreadReceiver, intentFilter3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three receivers that onResume registered.
        unregisterReceiver(countReceiver);
        unregisterReceiver(updateReceiver);
        unregisterReceiver(imUnreadReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates end whenever the activity pauses.
        stopLocation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on, and false is returned for every key, so this override
        // consumes no event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }

    /**
     * Static, so the armed state is shared by every HomeActivity instance; ExitTimerTask clears
     * it.
     */
    static Boolean exitArmed = false;

    private void handleBackPress() {
        // The first back press arms exit, shows a toast asking for another press and schedules a
        // reset after 2000 ms. A second press while armed finishes the activity and ends the
        // process with System.exit(0).
        if (!exitArmed) {
            exitArmed = true;
            ToastUtil.show(HomeActivity.this, "再按一次退出程序");
            Timer timer = new Timer();
            timer.schedule(new ExitTimerTask(HomeActivity.this), 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    class UnreadCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts from the stored counts, or from a new CountResponse when none are stored, and
            // refreshes the update flag from AppUtils before saving.
            CountResponse count = AppUtils
                    .getCountResponse(context);
            if (count == null) {
                count = new CountResponse();
            }
            if (count != null) {
                if (AppUtils
                        .isCanUpdate(context)) {
                    count.setCanUpdate(1);
                } else {
                    count.setCanUpdate(0);
                }
                AppUtils.saveCountResponse(count, HomeActivity.this);
                // The main badge shows when the update flag and the order, coupon, private and
                // public message counts sum above zero, e.g. 1 + 0 + 0 + 2 + 0 = 3 shows it. The
                // review count is not in the sum, and the forum count has its own badge.
                if (count.getCanUpdate() + count.getOrderCount()
                        + count.getUnReadCouponCount()
                        + count.getUnReadMessageCountPrivate()
                        + count.getUnReadMessageCountPublic() > 0) {
                    orderCountView.setVisibility(View.VISIBLE);
                } else {
                    orderCountView.setVisibility(View.GONE);
                }
                if (count.getUnReadForumCount() > 0) {
                    forumTipsView.setVisibility(View.VISIBLE);
                } else {
                    forumTipsView.setVisibility(View.GONE);
                }
            }
        }
    }

    class UpdateTipsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This only refreshes from the server; the badges are redrawn when the
            // MessageCountTask result sends ChangeTips.
            loadMessageCount();
        }

    }

    /**
     * 处理异步任务的结果
     */
    com.talrolio.task_library.TaskListener taskListener = new TaskResultListener(
            HomeActivity.this);

    /**
     * Incremented at the start of every ServerTimeTask run, delayed retries included, and compared
     * with 3 by the listener.
     */
    int serverTimeAttempts = 0;
    /**
     * Stays 0 until a run returns a positive time; the listener treats values at or below 0 as a
     * failure.
     */
    long serverTime = 0;

    class ServerTimeTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... arg0) {
            // Counted before the request, so a failed run still counts toward the limit.
            serverTimeAttempts++;
            MyssxfApi api = new MyssxfApi(HomeActivity.this);
            serverTime = api.getNowTime();
            return TaskResult.OK;
        }
    }

    /**
     * Builds one SimpleItem per city holding the city id and its straight-line distance from the
     * fix. AppUtils.getNearestId picks one id, and every city with that id gets the city dialog.
     */
    private void showNearestCity(double longitude, double latitude,
                                 List<CitiesBean> cities) {
        List<SimpleItem> arrays = new ArrayList<SimpleItem>();
        for (int i = 0; i < cities.size(); i++) {
            SimpleItem item = new SimpleItem();
            // LatLng takes latitude first, the reverse of this method's parameter order.
            LatLng sourceLatLng = new LatLng(latitude, longitude);// 原
            // City coordinates are strings parsed with Double.valueOf, which throws
            // NumberFormatException for text that is not a number.
            double distanc = AMapUtils.calculateLineDistance(sourceLatLng,
                    // 城市
                    new LatLng(Double.valueOf(cities.get(i).getLatitude()),
                            Double.valueOf(cities.get(i).getLongitude())));
            // Only the text before the decimal point of the distance in metres is kept as the
            // item's name, which getNearestId then compares across the cities.
            double lat = distanc;
            // For 1234.56 metres, the string "1234.56" is split at the dot, leaving "1234".
            String distance = "";
            if (String.valueOf(lat).contains(".")) {
                String[] strs = String.valueOf(lat).split("[.]");
                distance = strs[0];
            } else {
                distance = String.valueOf(Double.valueOf(lat));
            }

            item.setId(cities.get(i).getCity_id());
            item.setName(distance + "");
            arrays.add(item);
        }
        String cityId = AppUtils.getNearestId(arrays);
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getCity_id().equals(cityId)) {
                showCityDialog(cities.get(i), inflater, this);
            }
        }
    }

    /**
     * 城市提示dialog
     */
    Dialog cityDialog = null;

    /**
     * Builds a dialog from the dialog_exit layout, recolours its texts and buttons, and names the
     * suggested city in both lines. Cancel dismisses it; confirm saves the city and asks the home
     * page to reload. The dialog is kept in cityDialog, which both listeners dismiss, so a later
     * call replaces the one they act on.
     */
    private void showCityDialog(final CitiesBean city,
                                LayoutInflater inflater, Context context) {
        cityDialog = new Dialog(context);
        View outerView = inflater.inflate(R.layout.dialog_exit, null);
        // The field is reassigned from DialogUtil.createDialog's result, and that returned dialog
        // is the one the listeners dismiss.
        cityDialog = DialogUtil.createDialog(this, outerView, cityDialog, true);
        TextView text = (TextView) outerView.findViewById(R.id.text);
        TextView text2 = (TextView) outerView.findViewById(R.id.text2);
        Button cancel = (Button) outerView.findViewById(R.id.cancle_bth);
        Button sure = (Button) outerView.findViewById(R.id.sure_bth);
        cancel.setTextColor(this.getResources().getColor(R.color.color_93));
        sure.setTextColor(this.getResources().getColor(R.color.color_93));
        text.setTextColor(this.getResources().getColor(R.color.color_93));
        text2.setTextColor(this.getResources().getColor(R.color.color_93));
        text.setText("离您最近的城市是：" + city.getCity_name());
        text2.setText("建议您把城市设置为" + city.getCity_name());
        text2.setVisibility(View.VISIBLE);
        cancel.setText("不用");
        sure.setText("好");
        cancel.setOnClickListener(new CityDialogCancelListener(this));
        sure.setOnClickListener(new CityDialogConfirmListener(this, city));

    }

    /**
     * 登录
     */
    private void gotoLogin() {
        startActivity(this, LoginActivity.class, null, 0);
    }

    /**
     * 城市匹配
     */
    private void matchCity(String distrinct, double longitude, double latitude) {
        // Acts only when a city list is cached, a current city is set, and the located city name
        // does not contain the current city's name. Every listed city whose name appears in the
        // located name then gets a dialog, e.g. a located "Hangzhou City" matches a listed
        // "Hangzhou". With no match, the nearest listed city by distance is suggested.
        CitiesBean current = AppUtils
                .getCurrentCity(this);
        CityListResultBean cities = AppUtils
                .getCityList(this);
        boolean have = false;
        if (cities != null) {
            if (current != null && !distrinct.contains(current.getCity_name())) {
                for (int i = 0; i < cities.getCities().size(); i++) {
                    if (distrinct.contains(cities.getCities().get(i)
                            .getCity_name())) {
                        showCityDialog(cities.getCities().get(i), inflater,
                                this);
                        have = true;
                    }
                }
                if (!have) {
                    // 历史城市中没有找城市，地图找获取定位最近的城市
                    showNearestCity(longitude, latitude, cities.getCities());
                }
            }
        }
    }

    /**
     * 延时执行重试
     */
    final void postDelayedRetry(int delayInSeconds) {
        // The delay is (n - 1) * 2000 ms. After the first failed run the listener passes 2, giving
        // 2000 ms; after the second it passes 3, giving 4000 ms. A third failure is not retried.
        int timeout = (delayInSeconds - 1) * 2 * 1000;
        new Handler().postDelayed(new DelayedRetry(this), timeout);
    }

    /**
     * 延时执行刷新
     */
    final void postDelayedRefresh(int delayInSeconds) {
        int timeout = (delayInSeconds - 1) * 2 * 1000;
        // Same delay formula as postDelayedRetry, driven by serverTimeAttempts.
        new Handler().postDelayed(new DelayedRefresh(this), timeout);
    }

    /**
     * 启动融云
     *
     * @param s
     *            token
     */
    void connectRongIM(String s) {
        try {
            // The connection result arrives in RongConnectCallback; an exception thrown while
            // starting the connect is printed and otherwise ignored.
            RongIM.connect(s, new RongConnectCallback(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class SearchDataTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... arg0) {
            MyssxfApi api = new MyssxfApi(HomeActivity.this);
            // Stored for the listener, which saves it together with the config's search data
            // version.
            searchStaticData = api.searchStaticData();
            return TaskResult.OK;
        }
    }

    class MessageCountTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... arg0) {
            MyssxfApi api = new MyssxfApi(HomeActivity.this);
            // The response is stored in messageCount for the task listener. The user id and device
            // id are the values from loadPreferences.
            messageCount = api.getMessageCount(userId, deviceId);
            return TaskResult.OK;
        }
    }

    int staticDataAttempts = 0;

    class StaticDataTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... arg0) {
            // Counted before the request, so every run, successful or not, moves toward the
            // three-run limit.
            staticDataAttempts++;
            MyssxfApi api = new MyssxfApi(HomeActivity.this);
            staticData = api.getStaticData();
            return TaskResult.OK;
        }
    }

    class ImTokenTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... arg0) {
            MyssxfApi api = new MyssxfApi(HomeActivity.this);
            // This task is started from initData only when a login token exists and no IM token is
            // cached.
            imTokenResponse = api.getImToken(userId);
            return TaskResult.OK;
        }
    }

    class ForumDataTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... arg0) {
            MyssxfApi api = new MyssxfApi(HomeActivity.this);
            // This sends the push token update with the stored user id, registration id and device
            // id, and keeps the response in forumList.
            forumList = api.updatePushToken(userId, AppUtils.getRegistrationId(HomeActivity.this), deviceId);
            return TaskResult.OK;
        }
    }

    class ImUnreadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 教练未读数量
            if (RongIM.getInstance() != null
                    && RongIM.getInstance().getRongIMClient() != null) {
                // A "left" extra of 0, or no extra, hides the coach badge without querying the
                // client; RongConnectCallback sends 1 after a successful connect.
                if (intent.getIntExtra("left", 0) == 0) {
                    coachTipsView.setVisibility(View.GONE);
                } else {
                    // Counts unread private messages; more than 99 displays as "99", e.g. 150
                    // shows 99.
                    int unReadCount = RongIM.getInstance().getRongIMClient()
                            .getUnreadCount(Conversation.ConversationType.PRIVATE);
                    if (unReadCount > 0) {
                        coachTipsView.setVisibility(View.VISIBLE);
                        if (unReadCount > 99) {
                            coachTipsView.setText("99");
                        } else {
                            coachTipsView.setText(unReadCount + "");
                        }
                    } else {
                        coachTipsView.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without an IM kit instance or client, the badge is hidden.
                coachTipsView.setVisibility(View.GONE);
            }

        }

    }

    private Dialog tipDialog = null;
    private File apkFile = null;
    private File apkTempFile = null;
    /**
     * Set by checkAppUpdate before showUpdateDialog reads it to choose the forced or optional
     * layout.
     */
    boolean forcedUpdate = false;

    /**
     * 显示版本判断
     */
    final void checkAppUpdate() {
        // Does nothing until config has been set by the static data result.
        if (config != null) {
            if (VersionUtil.isNewerThanInstalled(this, config
                    .getAndroid_app_version_v()))// 服务器版本大于本地版本
            {
                // A forced flag of "1" forces the update only while the installed version is also
                // older than last_version; "0" makes it optional.
                if (config.getUpdate_profile().getIs_forced().equals("1")) {
                    if (VersionUtil.isNewerThanInstalled(this,
                            config.getUpdate_profile().getLast_version())) {
                        forcedUpdate = true;// 小于强制更新版本，强制更新
                    } else {
                        forcedUpdate = false;
                    }
                } else if (config.getUpdate_profile().getIs_forced().equals("0")) {
                    forcedUpdate = false;
                }
                if (forcedUpdate) {
                    showUpdateDialog(config.getUpdate_profile().getMessage(),
                            inflater, this);
                } else {
                    // 获取最后提醒更新的时间
                    long lastNoticeTime = AppUtils
                            .getLastUpdateNoticeTime(this);
                    // An optional update shows at most once per three days (259,200,000 ms). A
                    // notice four days ago shows it again, and one a day ago shows nothing. A
                    // stored time in the future, as after a clock change, shows it. No stored time
                    // shows it now.
                    if (lastNoticeTime > 0) {
                        // 提醒更新的时间大于0，判断与现在相差时间
                        long nowTime = System.currentTimeMillis();
                        if ((nowTime - lastNoticeTime) > 3 * 24 * 60 * 60 * 1000) {
                            // 超过三天未到提醒时间提醒用户
                            showUpdateDialog(config.getUpdate_profile()
                                    .getMessage(), inflater, this);
                        } else if (nowTime - lastNoticeTime < 0) {
                            showUpdateDialog(config.getUpdate_profile().getMessage(),
                                    inflater, this);
                        }
                    } else {
                        // 显示更新dialog
                        showUpdateDialog(config.getUpdate_profile().getMessage(),
                                inflater, this);
                    }

                }
            } else {
                // With no newer version, the update flag is cleared in the shared CountResponse
                // and in AppUtils, and both badge broadcasts are sent so the update marker clears.
                CountResponse countResponse = CountResponse
                        .getInstance();
                countResponse.setCanUpdate(0);
                AppUtils.setCanUpdate(this, false);
                sendBroadcast(new Intent("UpdateTips"));
                sendBroadcast(new Intent("ChangeTips"));
            }
        }

    }

    Dialog updateDialog = null;

    /**
     * 更新提醒dialog
     *
     * @param string
     * @param inflater
     * @param context
     */
    private void showUpdateDialog(String string, LayoutInflater inflater,
                                  Context context) {
        // The notice time is saved on every display, forced or not, so the three-day window in
        // checkAppUpdate counts from here.
        AppUtils.saveLastUpdateNoticeTime(System.currentTimeMillis(), this);
        updateDialog = new Dialog(context);
        View outerView = inflater.inflate(R.layout.dialog_update, null);
        updateDialog = DialogUtil.createDialog(this, outerView,
                updateDialog, false);

        TextView text = (TextView) outerView.findViewById(R.id.tv_update);
        text.setText(string);
        Button sure = (Button) outerView.findViewById(R.id.sure_bth);
        Button cancel = (Button) outerView.findViewById(R.id.cancle_bth);
        Button sure2 = (Button) outerView.findViewById(R.id.sure_bth2);
        LinearLayout layout = (LinearLayout) outerView
                .findViewById(R.id.btn_lyout);
        // Forced mode hides the two-button row, shows only sure_bth2 and installs the back-key
        // listener that closes the app; optional mode shows the row and hides sure_bth2.
        if (forcedUpdate) {
            updateDialog.setOnKeyListener(forcedUpdateKeyListener);
            layout.setVisibility(View.GONE);
            sure2.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            sure2.setVisibility(View.GONE);
        }
        // sure_bth dismisses and downloads, cancle_bth only dismisses, and sure_bth2 downloads
        // while leaving the dialog open.
        sure.setOnClickListener(new UpdateConfirmListener(this));
        cancel.setOnClickListener(new UpdateCancelListener(this));
        sure2.setOnClickListener(new UpdateForceListener(this));

    }

    /**
     * Built with the other field initializers, so it exists before any update dialog is created.
     */
    DialogInterface.OnKeyListener forcedUpdateKeyListener = new ForcedUpdateKeyListener(
            this);

    /**
     * 下载apk
     */
    final void downloadApk() {
        // Reads config, so it is reached only after the static data result set it, through the
        // update dialog buttons. The file name comes from the down_file_name resource filled with
        // the download id and server version. It is saved through AppUtils and passed, with the
        // version, to UpdateService.
        String name = getString(R.string.down_file_name,
                AppUtils.getDownloadId(this),
                config.getAndroid_app_version_v());
        AppUtils.saveDownloadFileName(this, name);
        Intent i = new Intent(this, UpdateService.class);
        i.putExtra("fileName", name);
        i.putExtra("ver", config.getAndroid_app_version_v());
        startService(i);
    }

    static boolean isOk(BaseResponse response) {
        // Null-aware status check used by the task listener; any status other than STATUS_OK
        // counts as failure.
        return response != null && ApiConstants.STATUS_OK.equals(response.getStatus());
    }

    /** 定位结果：保存位置，匹配城市后停止定位 */
    static class NearbyLocationListener implements AMapLocationListener {
        /**
         * Keeps the activity so this static class can save the fix, match the city and stop
         * updates.
         */
        private final HomeActivity activity;

        NearbyLocationListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null fix is ignored, and updates keep running until a real one arrives.
            if (location == null) return;
            LocationData data = new LocationData();
            data.setLatitude(location.getLatitude());
            data.setLongitude(location.getLongitude());
            data.setCityName(location.getCity());
            data.setLocation(true);
            AppUtils.saveLocation(activity, data);
            activity.matchCity(location.getCity(), location.getLongitude(), location.getLatitude());
            // Stopping after the first fix means matchCity runs at most once per startLocation.
            activity.stopLocation();
        }

        @Override
        public void onLocationChanged(android.location.Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /** 启动时各请求的结果：保存数据，失败时延时重试 */
    static class TaskResultListener implements com.talrolio.task_library.TaskListener {
        private final HomeActivity activity;

        TaskResultListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            HomeActivity a = activity;
            // Dispatches on the finished task's class and reads the response field that task wrote
            // on the activity.
            if (task instanceof StaticDataTask) {
                // Valid static data is saved, config is kept for checkAppUpdate and downloadApk,
                // and the update flag is set when the server version is newer. On failure, a retry
                // is scheduled while fewer than three runs have happened.
                if (isOk(a.staticData) && a.staticData.getData() != null) {
                    AppUtils.saveStaticData(a, a.staticData.getData());
                    a.config = a.staticData.getData().getConfig();
                    if (a.config != null && VersionUtil.isNewerThanInstalled(a, a.config.getAndroid_app_version_v())) {
                        AppUtils.setCanUpdate(a, true);
                    }
                    a.checkAppUpdate();
                } else if (a.staticDataAttempts < 3) {
                    a.postDelayedRetry(a.staticDataAttempts + 1);
                }
            } else if (task instanceof ServerTimeTask) {
                if (a.serverTime > 0) {
                    AppUtils.saveServerTime(a, a.serverTime);
                } else if (a.serverTimeAttempts < 3) {
                    a.postDelayedRefresh(a.serverTimeAttempts + 1);
                }
            } else if (task instanceof ImTokenTask) {
                // The IM token is saved before connecting, so later starts can connect without
                // fetching it again.
                if (isOk(a.imTokenResponse) && a.imTokenResponse.getData() != null) {
                    AppUtils.saveImToken(a, a.imTokenResponse.getData().getToken());
                    a.connectRongIM(a.imTokenResponse.getData().getToken());
                }
            } else if (task instanceof SearchDataTask) {
                if (isOk(a.searchStaticData) && a.searchStaticData.getData() != null) {
                    // Saved with the cached config's search version, or 0 without a config;
                    // initData compares that stored version on the next start.
                    ConfigBean config = AppUtils.getConfig(a);
                    AppUtils.saveSearchStaticData(a, a.searchStaticData.getData(),
                            config == null ? 0 : config.getForum_search_data_ver());
                }
            } else if (task instanceof MessageCountTask) {
                // Merges server counts into the stored counts by type: 0 private messages, 2
                // orders, 3 coupons, 4 public messages, 5 reviews, 7 forum. Other types are
                // skipped, and negative counts become 0, e.g. type 2 with -1 stores 0 orders. The
                // merged counts are saved, and ChangeTips redraws the badges.
                if (isOk(a.messageCount) && a.messageCount.getData() != null) {
                    CountResponse count = AppUtils.getCountResponse(a);
                    if (count == null) count = new CountResponse();
                    for (MessageCountData item : a.messageCount.getData()) {
                        int n = Math.max(item.getCount(), 0);
                        switch (item.getType()) {
                            case 0: count.setUnReadMessageCountPrivate(n); break;
                            case 2: count.setOrderCount(n); break;
                            case 3: count.setUnReadCouponCount(n); break;
                            case 4: count.setUnReadMessageCountPublic(n); break;
                            case 5: count.setUnReadMessageCountReview(n); break;
                            case 7: count.setUnReadForumCount(n); break;
                        }
                    }
                    a.countResponse = count;
                    AppUtils.saveCountResponse(count, a);
                    a.sendBroadcast(new Intent("ChangeTips"));
                }
            } else if (task instanceof ForumDataTask) {
                Intent intent = new Intent(ApiConstants.INIT_ACTION);
                // The push-token result is broadcast whatever it is: the response status, or an
                // empty string when there was no response.
                intent.putExtra(ApiConstants.INIT_RESULT_KEY, a.forumList == null ? "" : a.forumList.getStatus());
                a.sendBroadcast(intent);
            }
        }
    }

    /** 重新获取静态数据 */
    static class DelayedRetry implements Runnable {
        private final HomeActivity activity;

        DelayedRetry(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Creates a fresh inner task on each retry and reuses the activity's shared listener.
            StaticDataTask task = activity.new StaticDataTask();
            task.setListener(activity.taskListener);
            task.execute();
        }
    }

    /** 重新获取服务器时间 */
    static class DelayedRefresh implements Runnable {
        private final HomeActivity activity;

        DelayedRefresh(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Same pattern for server time; each run increments serverTimeAttempts.
            ServerTimeTask task = activity.new ServerTimeTask();
            task.setListener(activity.taskListener);
            task.execute();
        }
    }

    /** 两秒内未再按返回键，取消退出 */
    static class ExitTimerTask extends TimerTask {
        /**
         * The activity argument is not kept; the task only touches the static exitArmed flag.
         */
        ExitTimerTask(HomeActivity activity) {
        }

        @Override
        public void run() {
            // Runs on the Timer's own thread two seconds after exit was armed.
            exitArmed = false;
        }
    }

    /** 融云连接结果：成功后刷新未读数，token无效时清除 */
    static class RongConnectCallback extends RongIMClient.ConnectCallback {
        private final HomeActivity activity;

        RongConnectCallback(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTokenIncorrect() {
            // Clearing the stored IM token makes the next initData fetch a new one, because only
            // an empty cached token starts ImTokenTask.
            AppUtils.saveImToken(activity, "");
        }

        @Override
        public void onSuccess(String userId) {
            // left=1 tells ImUnreadReceiver to read the unread count instead of hiding the badge.
            activity.sendBroadcast(new Intent("RongImTips").putExtra("left", 1));
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            // A user or password error is handled like an incorrect token; other errors are
            // ignored.
            if (errorCode == RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR) {
                onTokenIncorrect();
            }
        }
    }

    static class CityDialogCancelListener implements View.OnClickListener {
        private final HomeActivity activity;

        CityDialogCancelListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Dismisses whichever dialog cityDialog currently holds.
            activity.cityDialog.dismiss();
        }
    }

    /** 切换到建议的城市，首页重新加载 */
    static class CityDialogConfirmListener implements View.OnClickListener {
        private final HomeActivity activity;
        private final CitiesBean city;

        CityDialogConfirmListener(HomeActivity activity, CitiesBean city) {
            this.activity = activity;
            this.city = city;
        }

        @Override
        public void onClick(View v) {
            // Saves the chosen city, then broadcasts "reflash" so the home page reloads with it.
            AppUtils.saveCity(city, activity);
            activity.cityDialog.dismiss();
            activity.sendBroadcast(new Intent("reflash"));
        }
    }

    static class UpdateConfirmListener implements View.OnClickListener {
        private final HomeActivity activity;

        UpdateConfirmListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Dismisses before starting the download service.
            activity.updateDialog.dismiss();
            activity.downloadApk();
        }
    }

    static class UpdateCancelListener implements View.OnClickListener {
        private final HomeActivity activity;

        UpdateCancelListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.updateDialog.dismiss();
        }
    }

    /** 强制更新：对话框保留，开始下载 */
    static class UpdateForceListener implements View.OnClickListener {
        private final HomeActivity activity;

        UpdateForceListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // There is no dismiss here, so the forced dialog stays on screen while the download
            // runs.
            activity.downloadApk();
        }
    }

    /** 强制更新时按返回键退出 */
    static class ForcedUpdateKeyListener implements DialogInterface.OnKeyListener {
        private final HomeActivity activity;

        ForcedUpdateKeyListener(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back closes the dialog, finishes the activity and returns true to consume the key;
            // other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                activity.finish();
                return true;
            }
            return false;
        }
    }
}
