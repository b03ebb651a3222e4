/*
 * Shows one venue's details for a business and category, and lets the user call it, open a map,
 * browse its photo album, share it, switch category and start or continue a monthly purchase.
 * initData starts a LoadVenueTask whose background step stores the API response in venueResult.
 * TaskCallbackListener then checks that response, fills the header views, and calls
 * bindCoverImages and bindAll to rebuild the service, facility and category sections. Most click
 * handlers read venueResult, so until a load succeeds they do nothing or show a toast. Picking
 * another category changes categoryId and reloads, but the category tabs themselves are built only
 * once.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import common.DialogUtil;
import common.ImageOptions;
import common.ToastUtil;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessDetailCategories;
import com.talrolio.data.MonthVenueDate;
import com.talrolio.data.MonthVenueResult;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.RoundedImageView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own OnClickListener, so the titlebar, phone row, address row, bottom bar and
 * cover image all go through one onClick switch on the view id. The share, refresh, facility and
 * category handlers are separate listener classes.
 */
public class MonthVenueIntroductionActivity extends BaseActivity implements OnClickListener {
    private Titlebar titlebar;
    ReboundScrollView scrollView;
    RelativeLayout phoneLayout, bottomLayout;
    private RelativeLayout addressLayout;
    RoundedImageView picImage;
    TextView picCountText, nameText, notiText, phoneText, addressText, priceText, price2Text;
    LoadVenueTask loadTask;
    private String businessId;
    /**
     * LoadVenueTask writes this on its background thread, and the callback and every click handler
     * read it. It is null until the first load returns, and each reload replaces it.
     */
    MonthVenueResult venueResult;
    ActivityHelper loadingHelper;
    String categoryId;
    /**
     * Taken from the response only when a user token is present. onClick acts on 0, 2 and 4 and
     * ignores any other value. It stays 0 until a logged-in load sets it.
     */
    int payStatus;
    EmptyLayout emptyLayout;
    LayoutInflater inflater;
    /**
     * Captured at the start of each load and sent with the request. The callback also checks it to
     * decide whether the bottom bar becomes clickable.
     */
    String userToken = "";
    String shareUrl = "";
    LinearLayout notiLayout;

    private TableLayout serviceTable;

    private LinearLayout projectLayout;
    private LinearLayout infoLayout;
    private LinearLayout serviceLayout;
    private LinearLayout facilitiesLayout;

    private LinearLayout iconLayout;

    List<BusinessDetailCategories> categoryList;

    String shareContent = "";
    String shareName = "";
    String shareAddress = "";
    /**
     * Set by reloadData and cleared at the start of every onPostExecute.
     */
    boolean isReloading = false;
    /**
     * Holds the category tab views and their label views in the same order as the response's
     * category list, so CategoryClickListener2 can restyle them by index.
     */
    List<RelativeLayout> projectItems = new ArrayList<RelativeLayout>();
    List<TextView> projectNameViews = new ArrayList<TextView>();

    Dialog shareDialog = null;

    // 回调
    private TaskListener taskCallback = new TaskCallbackListener(this);

    @Override
    protected int setLayout() {
        return R.layout.activity_venue_introduction;
    }

    @Override
    protected void findView() {
        initViews();
        inflater = getLayoutInflater();

        // Both extras are sent with the venue request and passed on to the album and map screens.
        // categoryId is later overwritten when the user picks another category tab.
        businessId = getIntent().getStringExtra("business_id");
        categoryId = getIntent().getStringExtra("category_id");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadingHelper = new ActivityHelper(this);
        emptyLayout = new EmptyLayout(this, scrollView);
        emptyLayout.setGravity(titlebar, Gravity.LEFT);
        emptyLayout.setRefreshButtonListener(new RefreshButtonListener(this));
        // The loading state covers scrollView until onPostExecute switches to either the content
        // or the error view.
        emptyLayout.showLoading();

        loadData();
    }

    private void initViews() {
        titlebar = getViewById(R.id.venue_titlebar);
        scrollView = getViewById(R.id.venue_sv_re);

        phoneLayout = getViewById(R.id.venue_rlt_phone);
        addressLayout = getViewById(R.id.venue_rlt_address);

        bottomLayout = getViewById(R.id.venue_rlt_bottom);
        picImage = getViewById(R.id.venue_img_pic);
        picCountText = getViewById(R.id.venue_tv_pic_count);
        nameText = getViewById(R.id.venue_tv_name);
        notiText = getViewById(R.id.venue_tv_noti);
        phoneText = getViewById(R.id.venue_tv_phone);
        addressText = getViewById(R.id.venue_tv_address);
        priceText = getViewById(R.id.venue_tv_sw_price);
        price2Text = getViewById(R.id.venue_tv_sw_price2);

        notiLayout = getViewById(R.id.venue_llt_noti);
        facilitiesLayout = getViewById(R.id.venue_llt_facilities);
        serviceLayout = getViewById(R.id.venue_llt_service);
        infoLayout = getViewById(R.id.venue_llt_info);
        serviceTable = getViewById(R.id.venue_tl_service);

        projectLayout = getViewById(R.id.venue_ll_project);
        iconLayout = getViewById(R.id.venue_icon);

        titlebar.setRightClickListener(this);
        titlebar.setLeftClickListener(this);
        phoneLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        picImage.setOnClickListener(this);
        // Sizes the cover image from the screen width before any data arrives, so the banner
        // already has its size while the image loads.
        picImage.setLayoutParams(bannerImageParams(picImage));
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {

            case R.id.tv_main_title_left:
                finish();
                break;

            case R.id.tv_main_title_right:
                // Sharing needs the loaded data, so before a successful load the tap is ignored.
                if (venueResult == null || venueResult.getData() == null)
                    break;
                shareUrl = venueResult.getData().getShare_url();
                shareName = venueResult.getData().getName();
                shareAddress = venueResult.getData().getAddress();
                // The message is a fixed sentence followed by name and address. The link is kept
                // separately in shareUrl, and only the SMS option appends it to this text.
                shareContent = "在示例应用发现一个不错的球馆，你也来看看吧。" + shareName + "," + shareAddress;

                showShareDialog();
                break;

            case R.id.venue_img_pic:
                if (venueResult == null || venueResult.getData() == null)
                    break;
                bundle = new Bundle();
                // Index 0 opens the album at the cover image. Facility taps use the offsets
                // computed in FacilityImageClickListener.
                bundle.putInt("index", 0);
                bundle.putInt("total", venueResult.getData().getImage_count());
                bundle.putString("business_id", businessId);
                bundle.putString("category_id", categoryId);
                startActivity(this, BusinessAlbumViewActivity.class, bundle, 0);
                EventTracker.onEvent(this, "month_business_detail_click_gallery");
                break;

            case R.id.venue_rlt_phone:
                // A missing or empty number shows a toast instead of the dialog. This also covers
                // taps made before the data has loaded.
                if (venueResult == null || venueResult.getData() == null || venueResult.getData().getTelephone() == null
                        || venueResult.getData().getTelephone().equals("")) {
                    ToastUtil.show(this, "该场馆暂无电话号码");
                } else {
                    DialogUtil.showPhoneDialog(this, venueResult.getData().getTelephone() + "",
                            venueResult.getData().getTelephone() + "");

                    EventTracker.onEvent(this, "month_business_detail_click_phone");
                }
                break;

            case R.id.venue_rlt_address:
                String mapname;
                String address;
                double lat;
                double lon;
                // Any exception here shows the invalid-address toast and returns without opening
                // the map. That includes a null venueResult before loading and a coordinate that
                // Double.parseDouble rejects.
                try {
                    lon = Double.parseDouble(venueResult.getData().getLongitude());
                    lat = Double.parseDouble(venueResult.getData().getLatitude());
                    mapname = venueResult.getData().getName();
                    address = venueResult.getData().getAddress();
                } catch (Exception e) {
                    ToastUtil.show(this, "无效的地址");
                    return;
                }

                bundle = new Bundle();

                bundle.putString("name", mapname);
                bundle.putDouble("lat", lat);
                bundle.putDouble("lon", lon);
                bundle.putString("address", address);
                bundle.putString("category_id", categoryId);
                startActivity(this, BusinessDetailMapActivity.class, bundle, 0);

                EventTracker.onEvent(this, "month_business_detail_click_address");
                break;

            case R.id.venue_rlt_bottom:
                // Without a token the tap goes to login with request code 10001. The purchase
                // branches below run only for a logged-in user.
                if (AppUtils.getUserToken(this).equals("")) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 10001);
                    return;
                }
                // Status 0 and 4 both open the purchase form with request code 10017. Status 2
                // opens the finish screen with code 0. Any other status does nothing.
                if (payStatus == 0) {
                    EventTracker.onEvent(this, "month_business_detail_click_buy");
                    startActivityForResult(new Intent(this, MonthlyPayCommitActivity.class), 10017);
                } else if (payStatus == 2) {
                    Bundle params = new Bundle();
                    params.putInt("code", 0);
                    startActivity(this, MonthlyPayFinishActivity.class, params, 1111);

                    EventTracker.onEvent(this, "month_business_detail_click_upload_portrait");
                } else if (payStatus == 4) {
                    EventTracker.onEvent(this, "month_business_detail_click_buy");
                    startActivityForResult(new Intent(this, MonthlyPayCommitActivity.class), 10017);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in shareDialog. Each share listener dismisses
     * it before sharing.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_share_business_2friend, null);
        shareDialog = DialogUtil.showCustomDialog(this, view, shareDialog, true);

        ImageButton shareCircle = (ImageButton) view.findViewById(R.id.ib_pengyouquan);
        ImageButton shareWechat = (ImageButton) view.findViewById(R.id.ib_wx);
        ImageButton shareSina = (ImageButton) view.findViewById(R.id.ib_sina);
        ImageButton shareMessage = (ImageButton) view.findViewById(R.id.ib_msg);

        shareCircle.setOnClickListener(new ShareCircleClickListener(this));

        shareWechat.setOnClickListener(new ShareWeChatClickListener(this));

        shareSina.setOnClickListener(new ShareSinaClickListener(this));

        shareMessage.setOnClickListener(new ShareMessageClickListener(this));
    }

    private void bindFacilities() {
        // A missing or empty facility list hides the whole section. Otherwise the old rows are
        // removed first, so a reload does not duplicate them.
        if (venueResult.getData().getFacility_list_image() == null
                || venueResult.getData().getFacility_list_image().size() <= 0) {
            facilitiesLayout.setVisibility(LinearLayout.GONE);
            return;
        }
        facilitiesLayout.removeAllViews();
        facilitiesLayout.setVisibility(LinearLayout.VISIBLE);
        for (int i = 0; i < venueResult.getData().getFacility_list_image().size(); i++) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_business_facility, null);
            RoundedImageView imgPic = (RoundedImageView) v.findViewById(R.id.iv_image);
            ImageView imgIcon = (ImageView) v.findViewById(R.id.iv_icon);
            TextView txtName = (TextView) v.findViewById(R.id.tv_title);
            TextView detail1 = (TextView) v.findViewById(R.id.tv_1);
            TextView detail2 = (TextView) v.findViewById(R.id.tv_2);
            TextView detail3 = (TextView) v.findViewById(R.id.tv_3);
            TextView countText = (TextView) v.findViewById(R.id.tv_count);

            // Each thumbnail is a quarter of the screen wide with a 4:3 shape, taken from
            // squareImageParams.
            imgPic.setLayoutParams(squareImageParams(imgPic));
            ImageLoader.getInstance().displayImage(venueResult.getData().getFacility_list_image().get(i).getThumb_url(), imgPic,
                    ImageOptions.getThumbOptions());
            ImageLoader.getInstance().displayImage(venueResult.getData().getFacility_list_image().get(i).getIcon_url(), imgIcon);
            txtName.setText(venueResult.getData().getFacility_list_image().get(i).getName());
            countText.setText(venueResult.getData().getFacility_list_image().get(i).getImage_count() + "");

            // count stays 0 when the entry list is missing or empty. In that case no detail line
            // is restyled and the loop below sets no text.
            int count = 0;
            if (venueResult.getData().getFacility_list_image().get(i).getList() != null
                    && venueResult.getData().getFacility_list_image().get(i).getList().size() > 0)
                count = venueResult.getData().getFacility_list_image().get(i).getList().size();

            // The visible detail lines follow the entry count. A single entry may wrap to two
            // lines, while two or more entries are each kept to one line.
            if (count == 1) {
                detail1.setMaxLines(2);
            } else if (count == 2) {
                detail1.setSingleLine(true);
                detail2.setVisibility(TextView.VISIBLE);
            } else if (count >= 3) {
                detail1.setSingleLine(true);
                detail2.setVisibility(TextView.VISIBLE);
                detail3.setVisibility(TextView.VISIBLE);
            }

            // Only the first three entries are shown, because there are only three detail views.
            // Later entries are skipped.
            for (int j = 0; j < count; j++) {
                if (j == 0) {
                    detail1.setText(venueResult.getData().getFacility_list_image().get(i).getList().get(j));
                } else if (j == 1) {
                    detail2.setText(venueResult.getData().getFacility_list_image().get(i).getList().get(j));
                } else if (j == 2) {
                    detail3.setText(venueResult.getData().getFacility_list_image().get(i).getList().get(j));
                }
            }

            v.setBackgroundResource(R.drawable.bg_e1_w_bottom_10dp_padding);
            // The listener keeps the row position so the album opens at this facility's first
            // image.
            v.setOnClickListener(new FacilityImageClickListener(i));
            facilitiesLayout.addView(v);
        }
    }

    private void bindServices() {
        // The service section always stays visible. Only the table is hidden when there are no
        // services.
        serviceLayout.setVisibility(LinearLayout.VISIBLE);
        if (venueResult.getData().getService_list() == null || venueResult.getData().getService_list().size() <= 0) {
            serviceTable.setVisibility(TableLayout.GONE);
            return;
        }
        serviceTable.setVisibility(TableLayout.VISIBLE);
        serviceTable.removeAllViews();
        String service = "";
        for (int i = 0; i < venueResult.getData().getService_list().size(); i++) {

            TableRow v = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_service_row, null);

            LinearLayout llt = (LinearLayout) v.findViewById(R.id.llt);
            ImageView imgPic = (ImageView) v.findViewById(R.id.iv_icon);
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            TextView content = (TextView) v.findViewById(R.id.tv_content);
            ImageLoader.getInstance().displayImage(venueResult.getData().getService_list().get(i).getIcon_url(), imgPic);
            name.setText(venueResult.getData().getService_list().get(i).getName());

            service = "";
            // Each entry is prefixed with a comma. For example, ["A", "B"] builds ",A,B", and the
            // substring below drops the first character to give "A,B". An empty list leaves "".
            if (venueResult.getData().getService_list().get(i).getList().size() > 0) {
                for (int j = 0; j < venueResult.getData().getService_list().get(i).getList().size(); j++) {
                    service += "," + venueResult.getData().getService_list().get(i).getList().get(j);
                }
            }

            if (service != null && service.length() != 0)
                service = service.toString().substring(1, service.length());

            content.setText(toHalfWidth(service));
            // The last row gets only a left-border background on its content. Every other row also
            // gets bottom borders that separate it from the next.
            if (i == venueResult.getData().getService_list().size() - 1)
                content.setBackgroundResource(R.drawable.bg_e1_w_left);
            else {
                llt.setBackgroundResource(R.drawable.bg_e1_w_bottom_right);
                content.setBackgroundResource(R.drawable.bg_e1_w_bottom);
            }

            serviceTable.addView(v);
        }
    }

    void loadData() {
        // The bottom bar is disabled while loading and only onPostExecute re-enables it, and only
        // for a logged-in user. Without a token it is enabled at once, so a tap can lead to login.
        bottomLayout.setClickable(false);
        userToken = AppUtils.getUserToken(this);
        if (userToken.equals("")) {
            bottomLayout.setClickable(true);
            priceText.setText("加入动Club立即可用");
        }
        loadTask = new LoadVenueTask();
        loadTask.setListener(taskCallback);
        loadTask.execute();
    }

    void reloadData() {
        // Unlike loadData, this leaves the bottom bar and the empty layout untouched, so the
        // current page stays on screen while the new category loads.
        isReloading = true;

        userToken = AppUtils.getUserToken(this);
        loadTask = new LoadVenueTask();
        loadTask.setListener(taskCallback);
        loadTask.execute();
    }

    class FacilityImageClickListener implements OnClickListener {
        int position;

        public FacilityImageClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // album index: cover image first, then images of all preceding facilities
            int index = 1;
            // With facilities holding 3, 4 and 5 images, position 2 gives 1 + 3 + 4 = 8. Position
            // 0 skips the loop and stays at 1, right after the cover at index 0.
            if (position > 0) {
                for (int i = 0; i < position; i++) {
                    index += venueResult.getData().getFacility_list_image().get(i).getImage_count();
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putInt("total", venueResult.getData().getImage_count());
            bundle.putString("business_id", businessId);
            bundle.putString("category_id", categoryId);
            startActivity(MonthVenueIntroductionActivity.this, BusinessAlbumViewActivity.class, bundle, 0);
        }
    }

    class LoadVenueTask extends BaseTask {

        private LoadVenueTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(MonthVenueIntroductionActivity.this);
            // Only stores the response, off the main thread; all view work waits for
            // onPostExecute. TaskResult.OK is returned regardless, so failure is detected there
            // from venueResult itself.
            venueResult = api.getVenuesInfo(categoryId, businessId, userToken);
            return TaskResult.OK;
        }

    }

    /**
     * Services and facilities are rebuilt on every successful load. Category tabs are built only
     * until categoriesLoaded is set, so a category switch keeps the existing tabs and their
     * highlight.
     */
    final void bindAll() {
        bindServices();
        bindFacilities();
        if (!categoriesLoaded)
            bindCategories();
    }

    private ViewGroup.LayoutParams squareImageParams(RoundedImageView img) {
        ViewGroup.LayoutParams imgParams = img.getLayoutParams();
        // Changes and returns the view's existing params. On a 1080-pixel screen the width is 1080
        // / 4 = 270 and the height is 270 * 3 / 4 = 202 after integer division.
        imgParams.width = AppUtils.getScreenWidth(this) / 4;
        imgParams.height = imgParams.width * 3 / 4;
        return imgParams;
    }

    private ViewGroup.LayoutParams bannerImageParams(ImageView img) {
        ViewGroup.LayoutParams imgParams = img.getLayoutParams();

        // Width is 242/640 of the screen and height keeps the 242:192 ratio. On a 1080-pixel
        // screen, 1080 * 242 / 640 = 408 and 408 * 192 / 242 = 323.
        imgParams.width = ((AppUtils.getScreenWidth(this) * 242) / 640);
        imgParams.height = imgParams.width * 192 / 242;
        return imgParams;
    }

    /**
     * Set once bindCategories has run with a non-null list. A missing list leaves it false, so the
     * next successful load tries again.
     */
    boolean categoriesLoaded = false;

    private void bindCategories() {
        if (venueResult.getData().getCategories() == null)
            return;
        categoriesLoaded = true;
        projectItems.clear();
        projectLayout.removeAllViews();
        for (int i = 0; i < venueResult.getData().getCategories().size(); i++) {
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.project_item, null);
            TextView txtPro = (TextView) rl.findViewById(R.id.tv_class_name);
            txtPro.setText(venueResult.getData().getCategories().get(i).getCategory_name());
            rl.setOnClickListener(new CategoryClickListener2(this, i));

            // The tab whose id equals the current categoryId is highlighted. If no id matches,
            // every tab keeps the plain style.
            if (venueResult.getData().getCategories().get(i).getCategory_id().equals(categoryId)) {
                rl.setBackgroundResource(R.drawable.selector_order_title_blue_bg);
                txtPro.setTextColor(getResources().getColor(R.color.title_color));
            } else {
                rl.setBackgroundResource(R.drawable.selector_order_title_white_bg);
                txtPro.setTextColor(getResources().getColor(R.color.color_63));
            }

            projectNameViews.add(txtPro);

            // Each tab is 2/7 of the screen wide and 3/23 of it tall, for example 308 by 140
            // pixels on a 1080-pixel screen, with a 5-pixel left margin.
            RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(AppUtils.getScreenWidth(this) * 2 / 7, AppUtils.getScreenWidth(this) * 3 / 23);
            plp.setMargins(5, 0, 0, 0);
            rl.setLayoutParams(plp);

            projectLayout.addView(rl);
            projectItems.add(rl);
        }
    }

    final void bindCoverImages() {
        // Rebuilt on every successful load with one 65-pixel image per category. categoryList is
        // never null here, because onPostExecute substitutes an empty list.
        iconLayout.removeAllViews();
        if (categoryList.size() > 0) {
            for (int i = 0; i < categoryList.size(); i++) {
                ImageView img = new ImageView(this);
                LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pm.setMargins(0, 0, 2, 0);
                pm.width = 65;
                pm.height = 65;

                img.setLayoutParams(pm);
                img.setScaleType(ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(categoryList.get(i).getSmall_image_url(), img, ImageOptions.getSmallOptions());
                img.setBackgroundResource(R.drawable.selector_click_tr_50off_bg);
                iconLayout.addView(img);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode. 10000 opens the purchase form with request code
        // 10001, the next three codes reload the page, and any other result is ignored.
        if (resultCode == 10000) {
            startActivityForResult(new Intent(this, MonthlyPayCommitActivity.class), 10001);
        } else if (resultCode == 10013) {
            loadData();
        } else if (resultCode == 10031) {
            loadData();
        } else if (resultCode == 10041) {
            loadData();
        }
    }

    // converts full-width characters (and the ideographic space) to their half-width forms
    public String toHalfWidth(String input) {
        // Works on a copy of the characters. For example, the full-width comma 65292 becomes 65292
        // - 65248 = 44, a plain comma, and 12288 becomes a plain space. Both range bounds are
        // exclusive, so only 65281 to 65374 shift, landing on 33 to 126.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /** 场馆信息：填充页面和底栏状态 */
    static class TaskCallbackListener implements TaskListener {
        /**
         * Each static listener keeps the activity in a final field and reaches its package-private
         * state through it.
         */
        final MonthVenueIntroductionActivity a;

        TaskCallbackListener(MonthVenueIntroductionActivity a) {
            this.a = a;
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            a.isReloading = false;
            // The error view, with its refresh button, is shown for a null response, any status
            // other than "0000", or missing data.
            if (a.venueResult == null || !"0000".equals(a.venueResult.getStatus()) || a.venueResult.getData() == null) {
                a.emptyLayout.showError();
                return;
            }
            a.emptyLayout.showView();
            MonthVenueDate data = a.venueResult.getData();
            a.nameText.setText(data.getName());
            a.phoneText.setText(data.getTelephone());
            a.addressText.setText(data.getAddress());
            a.picCountText.setText(data.getImage_count() + "");
            ImageLoader.getInstance().displayImage(data.getImage_url(), a.picImage, ImageOptions.getDefaultOptions());
            // The notice block is hidden when the notice is null or empty.
            a.notiLayout.setVisibility(TextUtils.isEmpty(data.getNotice()) ? View.GONE : View.VISIBLE);
            a.notiText.setText(data.getNotice());
            // Without a token, payStatus keeps its previous value and the bottom bar keeps the
            // clickable state set in loadData.
            if (!a.userToken.equals("")) {
                a.payStatus = data.getPay_status();
                a.bottomLayout.setClickable(true);
            }
            // A missing category list becomes an empty list so bindCoverImages can iterate it.
            // bindCategories still checks the response's own list.
            a.categoryList = data.getCategories() == null ? new ArrayList<BusinessDetailCategories>() : data.getCategories();
            // Must follow the categoryList assignment above. bindAll then fills services and
            // facilities, and builds the tabs on the first successful load.
            a.bindCoverImages();
            a.bindAll();
        }
    }

    static class RefreshButtonListener implements EmptyLayout.OnRefreshButtonListener {
        final MonthVenueIntroductionActivity a;

        RefreshButtonListener(MonthVenueIntroductionActivity a) {
            this.a = a;
        }

        @Override
        public void onRefreshButton() {
            // Shows the loading state again before retrying, since loadData itself does not touch
            // emptyLayout.
            a.emptyLayout.showLoading();
            a.loadData();
        }
    }

    static class ShareCircleClickListener implements OnClickListener {
        final MonthVenueIntroductionActivity a;

        ShareCircleClickListener(MonthVenueIntroductionActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Dismisses the dialog made by showShareDialog. This listener is only attached to a
            // button inside that dialog, so shareDialog is always set when it runs.
            a.shareDialog.dismiss();
            // Passes 1 for this button and 0 for the WeChat button, with the same link, title and
            // text; the last argument is null.
            a.loadingHelper.shareToWx(1, a.shareUrl, a.shareName, a.shareContent, null);
        }
    }

    static class ShareWeChatClickListener implements OnClickListener {
        final MonthVenueIntroductionActivity a;

        ShareWeChatClickListener(MonthVenueIntroductionActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.shareDialog.dismiss();
            a.loadingHelper.shareToWx(0, a.shareUrl, a.shareName, a.shareContent, null);
        }
    }

    static class ShareSinaClickListener implements OnClickListener {
        final MonthVenueIntroductionActivity a;

        ShareSinaClickListener(MonthVenueIntroductionActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.shareDialog.dismiss();
            // The callback only shows a success or failure toast; nothing else depends on the
            // outcome.
            a.loadingHelper.shareWeibo(a.shareContent, a.shareUrl, new RequestListener() {
                @Override
                public void onComplete(String response) {
                    ToastUtil.show(a, "分享成功");
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    ToastUtil.show(a, "分享失败");
                }
            });
        }
    }

    static class ShareMessageClickListener implements OnClickListener {
        final MonthVenueIntroductionActivity a;

        ShareMessageClickListener(MonthVenueIntroductionActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.shareDialog.dismiss();
            // The "smsto:" URI names no recipient, so the user picks one in the messaging app. The
            // body is the share text with the link appended directly.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", a.shareContent + a.shareUrl);
            a.startActivity(intent);
        }
    }

    /** 切换项目：高亮所选标签，按新项目重新加载 */
    static class CategoryClickListener2 implements OnClickListener {
        final MonthVenueIntroductionActivity a;
        final int index;

        CategoryClickListener2(MonthVenueIntroductionActivity a, int index) {
            this.a = a;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Reads the id from the current response by the tab's index. This works because the
            // tabs were built in response order.
            a.categoryId = a.venueResult.getData().getCategories().get(index).getCategory_id();
            // Restyles every tab here before the reload, since bindCategories does not run again
            // to redo the highlight.
            for (int i = 0; i < a.projectItems.size(); i++) {
                a.projectItems.get(i).setBackgroundResource(i == index ? R.drawable.selector_order_title_blue_bg
                        : R.drawable.selector_order_title_white_bg);
                a.projectNameViews.get(i).setTextColor(a.getResources().getColor(i == index ? R.color.title_color : R.color.color_63));
            }
            // Reloads with the new categoryId while keeping the existing tabs on screen.
            a.reloadData();
        }
    }
}
