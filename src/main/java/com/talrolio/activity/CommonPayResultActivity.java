/*
 * Shows the outcome of a payment for one order. initData reads the order id and pay type from the
 * intent and requests the order info. requestSuccese and requestException tell responses apart by
 * comparing their tag with the stored request tags. Order status 1 shows the success panel: it
 * broadcasts PaySuccess, logs a tracking event, fills the fields for the order type and may chain
 * a hot-topic request that fills the forum block. Any other status, or a failed order-info
 * request, shows the fail panel, whose refresh button repeats the request. Fields set by responses
 * (orderType, coterieId, coterieName) are read later by the click handlers.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.GoodsBean;
import com.talrolio.data.HotTopicResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.DialogUtil;
import common.ImageOptions;
import common.StringUtils;
import base.BaseResponse;
import network.RequestParams;

public class CommonPayResultActivity extends BaseActivity implements
        View.OnClickListener {
    private Titlebar titlebar;
    private TextView orderNameText;
    private TextView tipsTextView;
    private TextView tipsView;
    private TextView thirdTextView;
    private TextView thirdView;
    private LinearLayout thirdLayout;
    private RelativeLayout orderDetailLayout;
    private TextView creditShopText;
    private Button shareButton;
    private TextView creditText;
    private TextView forumTitleText;
    private TextView forumContentText;
    private ImageView forumImage;
    private RelativeLayout forumTitleLayout;
    private LinearLayout forumLayout;
    private RelativeLayout resultLayout;

    /**
     * Taken from the intent extra order_id and sent with the order-info and coupon requests; also
     * passed to the detail screens.
     */
    private String orderId;
    /**
     * Set only in showOrderInfo, so it stays null until order info succeeds; a detail click before
     * then opens OrderDetialActivity, because "6".equals(null) is false.
     */
    private String orderType;
    /**
     * Each tag holds the value returned by requestDate, so a later request of the same kind
     * replaces it and only a response carrying the newest tag matches.
     */
    private String orderInfoRequestTag;
    private String couponRequestTag;
    private String hotTopicRequestTag;
    /**
     * Filled from the hot-topic response and passed as extras to MyPostListActivity; both stay
     * null if that response never arrives or has an empty title.
     */
    private String coterieId;
    private String coterieName;
    /**
     * Created in initData and used by the Moments share listener.
     */
    ActivityHelper helper;
    /**
     * Selects which pay_success tracking label is logged.
     */
    private String payType;

    @Override
    protected int setLayout() {
        return R.layout.activity_common_pay_result;
    }

    @Override
    protected void findView() {
        titlebar = (Titlebar) getViewById(R.id.titlebar_pay_result);

        orderNameText = (TextView) getViewById(R.id.tv_pay_result_order_name);
        tipsTextView = (TextView) getViewById(R.id.tv_pay_result_tips_text);
        tipsView = (TextView) getViewById(R.id.tv_pay_result_tips);
        thirdTextView = (TextView) getViewById(R.id.tv_pay_result_third_text);
        thirdView = (TextView) getViewById(R.id.tv_pay_result_third);
        thirdLayout = (LinearLayout) getViewById(R.id.ll_pay_result_third);
        orderDetailLayout = (RelativeLayout) getViewById(R.id.rl_pay_result_order_detail);
        creditShopText = (TextView) getViewById(R.id.tv_pay_result_credit_shop);
        shareButton = (Button) getViewById(R.id.btn_pay_result_share);
        creditText = (TextView) getViewById(R.id.tv_pay_result_credit);
        forumTitleText = (TextView) getViewById(R.id.tv_pay_result_forum_title);
        forumContentText = (TextView) getViewById(R.id.tv_pay_result_forum_content);
        forumImage = (ImageView) getViewById(R.id.iv_pay_result_forum);
        forumLayout = (LinearLayout) getViewById(R.id.ll_pay_result_forum);
        forumTitleLayout = (RelativeLayout) getViewById(R.id.rl_pay_result_form_title);
        resultLayout = (RelativeLayout) getViewById(R.id.rl_pay_result);

        // Called only after every view is found, because bindListeners dereferences those fields.
        bindListeners();
    }

    private void bindListeners() {
        forumTitleLayout.setOnClickListener(this);
        // onClick handles the title bar clicks by the ids tv_main_title_left and
        // tv_main_title_right.
        titlebar.setRightClickListener(this);
        titlebar.setLeftClickListener(this);
        orderDetailLayout.setOnClickListener(this);
        creditShopText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // These two views are looked up once for their listeners and not kept in fields.
        getViewById(R.id.tv_pay_result_phone).setOnClickListener(this);
        getViewById(R.id.btn_pay_result_fail_reflash).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // getStringExtra returns null when the extra is missing, and that null is then sent as
        // order_id.
        orderId = getIntent().getStringExtra("order_id");// 订单ID
        payType = getIntent().getStringExtra("pay_type");// 支付方式
        helper = new ActivityHelper(this);
        // Every later request depends on this first response.
        requestOrderInfo();
    }

    private void requestOrderInfo() {
        showProgressBar(resultLayout);
        RequestParams params = new RequestParams();
        params.put("action", "get_order_info");
        params.put("", "1.3");
        params.put("order_id", orderId);
        // Kept so the callbacks can recognise this response; refresh reaches here again and
        // replaces the tag.
        orderInfoRequestTag = requestDate(params, OrderInfoResponse.class);
    }

    /**
     * Sends the user id and the order id; on success, requestSuccese only changes the share button
     * text.
     */
    final void requestSendCoupon() {
        showProgressBar(resultLayout);
        RequestParams params = new RequestParams();
        params.put("action", "send_coupon");
        params.put("user_id", AppUtils.getUserId(this));
        params.put("order_id", orderId);
        couponRequestTag = requestDate(params, BaseResponse.class);
    }
    
    /**
     * Reached only from showOrderInfo, with a business id that is non-empty and not "0".
     */
    private void requestHotTopic(String venuesId) {
        showProgressBar(resultLayout);
        RequestParams params = new RequestParams();
        params.put("action", "hot_topic");
        params.put("venues_id", venuesId);
        // Only this request sets a base URL and the /post? path here.
        params.setUrl(ApiConfig.BASE_URL,"/post?");
        hotTopicRequestTag = requestDate(params, HotTopicResponse.class);
    }

    @Override
    public void requestSuccese(String requestTag, BaseResponse responses) {
        super.requestSuccese(requestTag, responses);
        if (requestTag.equals(orderInfoRequestTag)) {
            OrderInfoResponse response = (OrderInfoResponse) responses;
            // Only status 1 counts as paid; 0 or any other value shows the fail panel.
            if (response.getOrder_status() == 1) {
                // 支付成功
                sendBroadcast(new Intent("PaySuccess"));
                // Calling equals on the literal keeps a null payType from throwing; an unknown or
                // null pay type logs no event, and both Alipay types log an empty label.
                if("alipay_wap".equals(payType)) {
                    EventTracker.trackEvent(this, "pay_success","");
                }else if("alipay_client".equals(payType)) {
                    EventTracker.trackEvent(this, "pay_success","");
                }else if("weixin".equals(payType)) {
                    EventTracker.trackEvent(this, "pay_success", "微信支付成功");
                }else if("union_client".equals(payType)) {
                    EventTracker.trackEvent(this, "pay_success", "银联支付成功");
                }
                
                // The success panel is made visible before its fields are filled.
                showSuccessView();
                showOrderInfo(response);
            } else {
                // 支付失败
                showFailView();
            }
        } else if (requestTag.equals(hotTopicRequestTag)) {
            HotTopicResponse response = (HotTopicResponse) responses;
            // The forum block is shown only when the topic title is non-empty; otherwise it and
            // the coterie fields stay untouched.
            if (StringUtils.isNotEmpty(response.getData().getTitle())) {
                forumLayout.setVisibility(View.VISIBLE);
                forumTitleText.setText(response.getData().getTitle());
                forumContentText.setText(response.getData().getContent());
                ImageLoader.getInstance().displayImage(
                        response.getData().getUrl(), forumImage,
                        ImageOptions.getOptions());
                coterieId = response.getData().getCoterie_id();
                coterieName = response.getData().getCoterie_name();
            }
        } else if (requestTag.equals(couponRequestTag)) {
            // The only visible effect of a successful coupon request.
            shareButton.setText("已获得积分！");
        }
    }

    /**
     * Fills the name and tip views according to the order type "0", "1", "5", "6" or "7"; any
     * other type leaves them as the layout set them. The share text, credit and hot-topic steps
     * below run for every type.
     */
    private void showOrderInfo(OrderInfoResponse response) {
        orderType = response.getOrder_type();
        if ("0".equals(orderType)) {
            orderNameText.setText(response.getName());
            tipsTextView.setText("");
            tipsView.setText(response.getVerification_code());
        } else if ("1".equals(orderType)) {
            orderNameText.setText(response.getName());
            tipsTextView.setText("");
            // Guards against a null or empty goods list; only the first item's goods number is
            // shown.
            if(response.getGoods_list() != null && response.getGoods_list().size()>0) {
                tipsView.setText(((GoodsBean) response.getGoods_list().get(0)).getGoods_number());
            }
            // Types "1" and "7" reveal the third row; other types leave it as the layout set it.
            thirdLayout.setVisibility(View.VISIBLE);
            thirdTextView.setText("");
            thirdView.setText(response.getVerification_code());
        } else if ("5".equals(orderType)) {
            // Type "5" hides the order detail entry, so its click handler cannot be reached.
            orderDetailLayout.setVisibility(View.GONE);
            orderNameText.setText("");
            tipsTextView.setText("");
            if(response.getGoods_list() != null && response.getGoods_list().size()>0) {
                tipsView.setText(((GoodsBean) response.getGoods_list().get(0)).getGoods_number()+"");
            }
        }
        else if ("6".equals(orderType)) {
            orderNameText.setText(response.getCoach_name());
            tipsTextView.setText("");
            // String concatenation turns the duration into text, so setText gets a CharSequence
            // and not a number.
            tipsView.setText(response.getDuration()+"");
        }else if ("7".equals(orderType)) {
            thirdLayout.setVisibility(View.VISIBLE);
            orderNameText.setText(response.getName());
            tipsTextView.setText("");
            tipsView.setText(response.getOrder_name());
            thirdTextView.setText("");
            // Joins end time, start time and end time, each formatted with the same pattern
            // argument.
            thirdView.setText(DateUtil.formatDate(response.getEnd_time(),"")+" "+DateUtil.formatDate(response.getStart_time(),"")+"-"+DateUtil.formatDate(response.getEnd_time(),""));
        }

        // The button text is replaced only by a non-empty message; the Moments share later uses
        // this text as its description.
        if(StringUtils.isNotEmpty(response.getShare_msg())) {
            shareButton.setText(response.getShare_msg());
        }
        // A credit of 0 or less hides both the credit text and the credit shop link.
        if (response.getCredit() > 0) {
            creditText.setText("成功支付赠送"+PriceFormatter.format(response.getCredit())+"");
        } else {
            creditText.setVisibility(View.GONE);
            creditShopText.setVisibility(View.GONE);
        }
        // For example, a business id of "0" or an empty one sends no hot-topic request, and the
        // forum block keeps its layout state.
        if(StringUtils.isNotEmpty(response.getBusiness_id()) && !"0".equals(response.getBusiness_id())) {
            requestHotTopic(response.getBusiness_id());
        }
    }

    @Override
    public void requestException(String requestTag, String errorMsg,
            BaseResponse response) {
        super.requestException(requestTag, errorMsg, response);
        // Only order-info failures switch to the fail panel; failed hot-topic or coupon requests
        // change nothing here beyond the base class handling.
        if (requestTag.equals(orderInfoRequestTag)) {
            showFailView();
        }
    }

    /**
     * The fail and success panels are toggled in opposite directions, so only one is visible.
     */
    private void showFailView() {
        getViewById(R.id.rl_pay_result_fail).setVisibility(View.VISIBLE);
        getViewById(R.id.rs_pay_result_success).setVisibility(View.GONE);
    }
    
    private void showSuccessView() {
        getViewById(R.id.rl_pay_result_fail).setVisibility(View.GONE);
        getViewById(R.id.rs_pay_result_success).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_main_title_left:
            finish();
            break;
        case R.id.rl_pay_result_order_detail:
            // Type "6" orders open the coach detail screen; every other type, including a null
            // type, opens the general one.
            if("6".equals(orderType)) {
                Intent intent = new Intent(this,CoachOrderDetialActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this,OrderDetialActivity.class);
                intent.putExtra("order_id", orderId);
                startActivity(intent);
            }
            break;
        case R.id.rl_pay_result_form_title:
            // The coterie values may be null if the hot-topic response had no title.
            Bundle bundles = new Bundle();
            bundles.putString("coterie_id", coterieId);
            bundles.putString("coterie_name", coterieName);
            bundles.putInt("code", 0);
            startActivity(this, MyPostListActivity.class, bundles, 0);
            EventTracker.trackEvent(this, "pay_success_click_forum_entrance");
            break;
        case R.id.tv_pay_result_credit_shop:
            startActivity(this, MyCreditActivity.class, null, 0);
            break;
        case R.id.btn_pay_result_share:
            showShareDialog();
            EventTracker.trackEvent(this, "pay_success_click_share");
            break;
        case R.id.btn_pay_result_fail_reflash:
            // Shows the progress bar again and replaces orderInfoRequestTag.
            requestOrderInfo();
            break;
        case R.id.tv_pay_result_phone:
            // Falls back to an empty phone number when no customer info is stored.
            String phone = AppUtils.getCustomerInfo(this) != null?AppUtils.getCustomerInfo(this).getCustomer_phone():"";
            DialogUtil.showCallDialog(this,getString(R.string.kefu_time),phone);
            break;
        case R.id.tv_main_title_right:
            startActivity(this, OrderListHelpActivity.class, null, 0);
            break;
        default:
            break;
        }

    }

    /**
     * Replaced on each showShareDialog call; the share listeners dismiss whichever dialog is
     * stored here.
     */
    Dialog shareDialog = null;

    private void showShareDialog() {
        // The new Dialog is handed to showCustomDialog and then replaced by whatever that call
        // returns.
        shareDialog = new Dialog(this);
        // 带有新浪微博的弹出对话框
        View view2 = getLayoutInflater().inflate(
                R.layout.dialog_share_order_2wx_sina, null);
        shareDialog = DialogUtil.showCustomDialog(this, view2, shareDialog,
                true);
        ImageButton pengyouquanButton = (ImageButton) view2
                .findViewById(R.id.ib_pengyouquan);
        ImageButton sinaButton = (ImageButton) view2.findViewById(R.id.ib_sina);
        // Static nested listeners hold the activity explicitly and read its fields when clicked,
        // not when created.
        pengyouquanButton
                .setOnClickListener(new WechatMomentsShareListener(this));
        sinaButton.setOnClickListener(new SinaShareListener(this));
    }

    /** 分享到微信朋友圈 */
    static class WechatMomentsShareListener implements View.OnClickListener {
        private final CommonPayResultActivity activity;

        WechatMomentsShareListener(CommonPayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.shareDialog.dismiss();
            // Passes the share URL, the current order name as title and the current share button
            // text as description, with 0 as the first argument.
            activity.helper.shareToWx(0, activity.getString(R.string.share_url), activity.orderNameText.getText()
                    .toString(), activity.shareButton.getText().toString(), null);
        }
    }

    /** 分享到新浪微博：进入编辑微博页 */
    static class SinaShareListener implements View.OnClickListener {
        private final CommonPayResultActivity activity;

        SinaShareListener(CommonPayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.shareDialog.dismiss();
            Bundle b = new Bundle();
            // The edit screen gets the share URL and only the order name as content.
            b.putString("file_path", "");
            b.putString("url", activity.getString(R.string.share_url));
            b.putString("content", activity.orderNameText.getText().toString());
            activity.startActivity(activity, EditWeiboActivity.class, b, 0);
        }
    }

}
