/*
 * Runs the payment page for one order: it loads the order named by the Intent's order_id, shows
 * its price and the user's balance, and pays through the account balance, an external channel, or
 * both. initData sets things up in a fixed order: the token and the "WXPay" receiver, the views,
 * the order load, the pay-method rows, then a background config refresh. Background tasks write
 * their results into shared fields such as orderInfo, payRequestResponse and passwordResponse, and
 * one PayTaskListener acts on each by task type. Using the balance requires a payment password to
 * be verified or set before requestPay runs. Successful results from the channels lead to
 * gotoFinishPage, and paySuccess picks the result code set when the page closes.
 */
package com.talrolio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import alipay.AlipayOrderBuilder;
import com.alipay.sdk.app.PayTask;
import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.GetStaticDataResponse;
import com.talrolio.data.PayRequestData;
import com.talrolio.data.PayRequestResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.Titlebar;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import common.DialogUtil;
import base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 包月支付页面
 */

public class MonthlyPayActivity extends BaseActivity implements View.OnClickListener {
    private Titlebar titlebar;
    private ScrollView scrollView;
    Button payButton;		//支付按钮
    private TextView businessText,simplePriceText,//价格
            numText,		//数量
     payText,//合计支付
            leftText, //账户余额
            useText;			//使用会员卡支付的金额

    private IWXAPI wxApi;
    FetchOrderTask fetchOrderTask;		//获取订单
    PayRequestTask payRequestTask;		//支付请求
    EmptyLayout emptyLayout;
    RelativeLayout userMoneyLayout;	//使用会员卡布局
    LinearLayout payWayLayout;				//支付方式view布局
    ImageView moneyCheckImage;			//使用会员卡支付勾选
    LayoutInflater layoutInflater;
    ActivityHelper activityHelper;
    String orderId = "";		//从Intent获取的order_id
    Dialog wrongPasswordDialog, unsetPasswordDialog;
    PasswordDialog passwordDialog, setPasswordDialog;
    /**
     * payState starts at -1. PayTaskListener sets it to stateOne when the pay response has no
     * data, or to stateFour once channel parameters arrive. onActivityResult branches on it.
     */
    int defaultIndex = -1, stateOne = 1, stateTwo = 2, stateThree = 3, stateFour = 4, payState = -1;
    /**
     * These are copied from the loaded order. orderAmount is used only for the payable text when
     * the order has no user_money.
     */
    float orderAmount = 0, userBalance = 0, userMoney = 0;
    String expiredMessage = "您的订单已经过期，请重新下单支付。";
    boolean orderExpired = false;
    String userToken = "", remark = "";
    List<ImageView> radioImages = new ArrayList<>();
    List<PayIdBean> payIdList = new ArrayList<>();
    ConfigBean configBean;
    OrderInfoResponse orderInfo;
    /**
     * PayTaskListener fills these from PayRequestData before dispatching. payByUnionPay reads
     * transactionNo and payMode; payByAlipay reads orderNo, payPrice and extraInfo; payByWeb reads
     * payUrl; the WeChat request reads the remaining fields.
     */
    String transactionNo = "", payMode = "", payPrice = "", extraInfo = "",
            orderNo = "", payUrl = "", timeStamp = "", appId = "", partnerId = "", prepayId = "",
            nonceStr = "", packageValue = "", sign = "";
    BaseResponse passwordResponse;
    PayRequestResponse payRequestResponse;
    /**
     * moneyCovers is true only while the balance is used and covers totalAmount. In that state
     * every channel radio is drawn unselected and PayWayClickListener ignores taps.
     */
    private boolean moneyCovers = false, useUserMoney = false;
    /**
     * This is created during construction on the main thread, so AlipayRunnable's message from its
     * worker thread is handled on the main thread.
     */
    Handler handler = new PayHandler(this);
    float totalAmount = 0, balanceTotal = 0;
    String[] payMethods, payIds;
    String payWayName = "";
    private PayResultReceiver payResultReceiver = null;
    /**
     * This indexes both payIdList and radioImages, which showPayWays fills in the same order.
     */
    int selectedIndex = 0;
    /**
     * useBalanceFlag is "1" or "0" once showOrderInfo or refreshPayUi sets it, and it is sent
     * unchanged to payRequest. While it is still empty, onPayClick goes straight to requestPay
     * without a password.
     */
    String useBalanceFlag = "", encryptedPassword = "", payId = "";
    int wrongCount = 0;
    String orderState = "", payNote, priceText;
    /**
     * One listener instance serves every task, and it tells the tasks apart with instanceof.
     */
    TaskListener taskListener = new PayTaskListener(this);
    boolean paySuccess = false;

    @Override
    protected int setLayout() {
        return R.layout.activity_monthly_pay;
    }

    @Override
    protected void findView() {
        layoutInflater = getLayoutInflater();
        // loadOrder calls equals on this value, so the extra must be present.
        orderId = getIntent().getStringExtra("order_id");
        activityHelper = new ActivityHelper(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The order matters. initUserData loads configBean before initPayMethods reads it, and
        // initViews creates emptyLayout before loadOrder uses it. fetchPayInfo runs last, so its
        // refreshed config does not change the rows already built.
        initUserData();
        initViews();
        loadOrder();
        initPayMethods();
        fetchPayInfo();
    }

    private void initUserData() {
        userToken = AppUtils.getUserToken(this);
        // The receiver is created and registered here once; onDestroy unregisters it.
        payResultReceiver = new PayResultReceiver();
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        IntentFilter filter = new IntentFilter("WXPay");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
        configBean = AppUtils.getConfig(this);
    }

    private void initViews() {
        titlebar = (Titlebar) getViewById(R.id.titlebar);
        titlebar.setRightClickListener(this);
        titlebar.setLeftClickListener(this);
        userMoneyLayout = (RelativeLayout) getViewById(R.id.rlt_usermoney);
        scrollView = (ScrollView) getViewById(R.id.sc_v);
        payButton = (Button) getViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        businessText = (TextView) getViewById(R.id.tv_business);
        emptyLayout = new EmptyLayout(this, scrollView);
        emptyLayout.setRefreshButtonListener(new RefreshListener(this));
        simplePriceText = (TextView) getViewById(R.id.tv_simple_price);
        numText = (TextView) getViewById(R.id.tv_num);
        payWayLayout = (LinearLayout) getViewById(R.id.llt_pay_way);
        payText = (TextView) getViewById(R.id.tv_pay);
        leftText = (TextView) getViewById(R.id.tv_left);
        useText = (TextView) getViewById(R.id.tv_use);
        moneyCheckImage = (ImageView) getViewById(R.id.iv_checkbox_common_pay);
        moneyCheckImage.setOnClickListener(this);
    }

    /**
     * This recomputes the split after the balance checkbox is toggled. Example: balanceTotal 30
     * and totalAmount 50 with the box checked shows 30元 used, 0元 left and 20元 to pay, and the
     * selected radio stays pressed. With balanceTotal 60 it shows 50元 used, 10元 left and an empty
     * payable, and every radio is drawn normal.
     */
    private void refreshPayUi() {
        if (useUserMoney) {
            moneyCheckImage.setImageResource(R.drawable.common_multi_check_icon);
            useBalanceFlag = "1";
            // A balance equal to the total counts as covering it.
            if (balanceTotal >= totalAmount) {
                moneyCovers = true;
                useText.setText(PriceFormatter.format(totalAmount) + "元");
                leftText.setText(PriceFormatter.format((balanceTotal - totalAmount)) + "元");
                payText.setText("");
            } else {
                moneyCovers = false;
                useText.setText(PriceFormatter.format(balanceTotal) + "元");
                leftText.setText("0元");
                payText.setText(PriceFormatter.format((totalAmount - balanceTotal)) + "元");
            }
        } else {
            moneyCheckImage.setImageResource(R.drawable.comman_multi_uncheck_icon);
            useBalanceFlag = "0";
            moneyCovers = false;
            useText.setText("");
            leftText.setText(PriceFormatter.format(balanceTotal) + "元");
            payText.setText(PriceFormatter.format(totalAmount) + "元");
        }
        // The radios are redrawn from selectedIndex, so unchecking the balance restores the
        // previous channel selection.
        if (moneyCovers) {
            for (int i = 0; i < radioImages.size(); i++) {
                radioImages.get(i).setImageResource(R.drawable.rbn_circle_normal);
            }
        } else {
            for (int i = 0; i < radioImages.size(); i++) {
                if (i == selectedIndex) {
                    radioImages.get(i).setImageResource(R.drawable.rbn_circle_pressed);
                } else {
                    radioImages.get(i).setImageResource(R.drawable.rbn_circle_normal);
                }
            }
        }
    }

    /**
     * Using the balance needs a password. Without a saved one the user is asked to set one,
     * otherwise to enter it. Each path ends in requestPay only after the server accepts the
     * password.
     */
    private void onPayClick() {
        if (useBalanceFlag.equals("1")) {
            if (!AppUtils.hasPayPassword(this)) {
                showUnsetPasswordDialog();
            } else {
                showPasswordInput();
            }
        } else {
            requestPay();
        }
    }

    //支付密码输入对话框
    void showPasswordInput() {
        // A new dialog and listener are built on every call. The confirmed text goes to
        // QueryPayTask through PasswordInputListener.
        passwordDialog = new PasswordDialog(this);
        passwordDialog.setTitle("请输入支付密码");
        passwordDialog.setOnConfirmListener(new PasswordInputListener(this));
    }

    //网页支付
    final void payByWeb() {
        // The web page returns under request code 10001, and onActivityResult reads its boolean
        // "paySuccess" extra.
        EventTracker.onEvent(this, "click_pay", "支付宝网页支付");
        Bundle bundle = new Bundle();
        bundle.putString("url", payUrl);
        bundle.putString("title", "网页支付");
        // payUrl is the redirect_url from the last pay response.
        startActivity(this, PayViewActivity.class, bundle, 10001);
    }

    //支付宝客户端支付
    final void payByAlipay() {
        EventTracker.onEvent(this, "click_pay", "支付宝客户端支付");
        // orderInfo must already be loaded, because the order string takes its category name.
        // extraInfo holds the response's notify_url.
        String aliOrderInfo = AlipayOrderBuilder.buildOrderInfo("示例体育-运动场地费", orderInfo.getCategory_name(), orderNo, payPrice, extraInfo);
        // PayTask.pay returns its result synchronously, so it runs on a new thread and posts the
        // result string back through handler.
        Runnable payRunnable = new AlipayRunnable(this, aliOrderInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void fetchPayInfo() {
        // The network call runs on a plain thread. On success it persists the static data and
        // replaces configBean from that thread.
        Runnable payRunnable = new FetchPayInfoRunnable(this);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //微信支付
    final void payByWeChat() {
        EventTracker.onEvent(this, "click_pay", "微信支付");
        // appId comes from the pay response, so this runs only after PayRequestTask succeeds.
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
        sendWeChatRequest();
    }

    //微信支付请求
    private void sendWeChatRequest() {
        // The request is sent only if WeChat is installed and its supported API level reaches
        // PAY_SUPPORTED_SDK_INT; otherwise a toast is shown and nothing is sent. The outcome is
        // handled by PayResultReceiver.
        if (wxApi.isWXAppInstalled()) {
            boolean bbb = wxApi.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
            if (bbb) {
                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.packageValue = packageValue;
                request.sign = sign;
                wxApi.sendReq(request);
            } else {
                Toast.makeText(this, "请更新微信客户端", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    //银联支付
    final void payByUnionPay() {
        EventTracker.onEvent(this, "click_pay", "银联支付");
        // The outcome comes back through onActivityResult. payState is stateFour at that point,
        // and the result sits in the "pay_result" extra.
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, transactionNo, payMode);
    }

    /**
     * 显示订单信息，并根据账户余额更新支付界面
     */
    void showOrderInfo() {
        // Only the first goods entry is shown. An empty list leaves the three texts as they were.
        if (orderInfo.getGoods_list().size() > 0) {
            businessText.setText(orderInfo.getGoods_list().get(0).getGoods_name());
            simplePriceText.setText( PriceFormatter.format(orderInfo.getGoods_list().get(0).getShop_price())
                    + "元");
            numText.setText(orderInfo.getGoods_list().get(0).getGoods_number());
        }
        orderAmount = orderInfo.getOrder_amount();
        userBalance = orderInfo.getUser_balance();
        userMoney = orderInfo.getUser_money();
        // The payable total is the total minus the promotion, for example 100 - 20 = 80.
        totalAmount = (float) (orderInfo.getTotal_amount() - orderInfo.getOrder_promote());
        balanceTotal = userBalance + userMoney;
        // The balance row is hidden only when both user_balance and user_money are zero.
        if (userBalance == 0 && userMoney == 0) {
            userMoneyLayout.setVisibility(View.GONE);
        } else {
            userMoneyLayout.setVisibility(View.VISIBLE);
        }
        // The balance box is pre-checked only when user_money is positive; a positive user_balance
        // alone does not check it. The other branch sets neither useBalanceFlag nor moneyCovers.
        if (orderInfo.getUser_money() > 0) {
            useUserMoney = true;
            useBalanceFlag = "1";
            moneyCheckImage.setImageResource(R.drawable.common_multi_check_icon);
            // This mirrors refreshPayUi, except that a covered total shows "0元" to pay instead of
            // an empty text.
            moneyCovers = balanceTotal >= totalAmount;
            if (balanceTotal >= totalAmount) {
                payText.setText( "0元");
                leftText.setText(PriceFormatter.format((balanceTotal - totalAmount)) + "元");
                useText.setText(PriceFormatter.format(totalAmount) + "元");
            } else {
                payText.setText(PriceFormatter.format((totalAmount - balanceTotal)) + "元");
                leftText.setText("0元");
                useText.setText(PriceFormatter.format(balanceTotal) + "元");
            }
            if (moneyCovers) {
                for (int i = 0; i < radioImages.size(); i++) {
                    radioImages.get(i).setImageResource(R.drawable.rbn_circle_normal);
                }
            } else {
                for (int i = 0; i < radioImages.size(); i++) {
                    if (i == selectedIndex) {
                        radioImages.get(i).setImageResource(R.drawable.rbn_circle_pressed);
                    } else {
                        radioImages.get(i).setImageResource(R.drawable.rbn_circle_normal);
                    }
                }
            }
        } else {
            // The payable text here uses orderAmount, not totalAmount.
            useUserMoney = false;
            moneyCheckImage.setImageResource(R.drawable.comman_multi_uncheck_icon);
            leftText.setText(PriceFormatter.format(balanceTotal) + "元");
            useText.setText("");
            payText.setText( PriceFormatter.format(orderAmount) + "元");
        }
    }

    private void initPayMethods() {
        // showPayWays labels rows by payMethods[0] to [3], so this array needs at least four
        // entries in that order.
        payMethods = getResources().getStringArray(R.array.pay_method);
        // With server config, rows follow the resource order. Each config entry whose trimmed name
        // equals a method is added, so a name listed twice in the config gives two rows.
        if (configBean != null && configBean.getPayment_method_payid().size() > 0) {
            payIdList.clear();
            for (int i = 0; i < payMethods.length; i++) {
                for (int j = 0; j < configBean.getPayment_method_payid().size(); j++) {
                    if (configBean.getPayment_method_payid().get(j).getName().trim().equals(payMethods[i])) {
                        if (payMethods[i].equals("union_client")) {
                            // union_client is left out on devices whose CPU_ABI is arm64-v8a, in
                            // both branches.
                            if (!Build.CPU_ABI.equals("arm64-v8a")) {
                                payIdList.add(configBean.getPayment_method_payid().get(j));
                            }
                        } else {
                            payIdList.add(configBean.getPayment_method_payid().get(j));
                        }
                    }
                }
            }
        } else {
            // The fallback pairs payMethods[i] with payIds[i], so pay_id must align with
            // pay_method by index and be at least as long.
            payIds = getResources().getStringArray(R.array.pay_id);
            for (int i = 0; i < payMethods.length; i++) {
                if (payMethods[i].equals("union_client")) {
                    if (!Build.CPU_ABI.equals("arm64-v8a")) {
                        PayIdBean bean = new PayIdBean();
                        bean.setName(payMethods[i]);
                        bean.setPay_id(payIds[i]);
                        payIdList.add(bean);
                    }
                } else {
                    PayIdBean bean = new PayIdBean();
                    bean.setName(payMethods[i]);
                    bean.setPay_id(payIds[i]);
                    payIdList.add(bean);
                }
            }
        }
        showPayWays(payIdList);
    }

    @Override
    public void onClick(View view) {
        // Both exits set the result code from paySuccess before finishing, matching onKeyDown and
        // onActivityResult.
        switch (view.getId()) {
            case R.id.tv_main_title_left:
                if (paySuccess) {
                    setResult(10003);
                } else {
                    setResult(10013);
                }
                finish();
                break;
            case R.id.tv_main_title_right:
                startActivity(this, OrderListHelpActivity.class, null, 0);
                break;
            case R.id.btn_pay:
                onPayClick();
                break;
            case R.id.iv_checkbox_common_pay:
                useUserMoney = !useUserMoney;
                refreshPayUi();
                break;
            default:
                break;
        }
    }

    private void showPayWays(List<PayIdBean> list) {
        // radioImages is only appended to here, so this method builds a matching list only on its
        // first call.
        payWayLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.item_pay_way, null);
            ImageView image = (ImageView) itemLayout.findViewById(R.id.iv_img);
            TextView name = (TextView) itemLayout.findViewById(R.id.tv_name);
            ImageView radioImage = (ImageView) itemLayout.findViewById(R.id.iv_check);
            // A row is preselected when the saved method's name contains the row's name; if
            // several match, the last one wins. If none match, selectedIndex stays 0 while
            // payWayName and payId stay empty until a row is tapped.
            if (AppUtils.getPayMethod(this).getName().contains(list.get(i).getName())) {
                payWayName = list.get(i).getName();
                selectedIndex = i;
                payId = list.get(i).getPay_id();
                radioImage.setImageResource(R.drawable.rbn_circle_pressed);
            } else {
                radioImage.setImageResource(R.drawable.rbn_circle_normal);
            }
            radioImages.add(radioImage);
            // A row that contains none of the four method names keeps the item layout's default
            // text and icon.
            if (list.get(i).getName().contains(payMethods[0])) {
                name.setText(getString(R.string.wx_pay));
                image.setImageResource(R.drawable.wechatpay);
            } else if (list.get(i).getName().contains(payMethods[1])) {
                name.setText(getString(R.string.union_client));
                image.setImageResource(R.drawable.union_client);
            } else if (list.get(i).getName().contains(payMethods[2])) {
                name.setText(getString(R.string.ali_client_pay));
                image.setImageResource(R.drawable.img_alipay);
            } else if (list.get(i).getName().contains(payMethods[3])) {
                name.setText(getString(R.string.ali_web_pay));
                image.setImageResource(R.drawable.img_alipay);
            }
            itemLayout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
            itemLayout.setOnClickListener(new PayWayClickListener(i));
            payWayLayout.addView(itemLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same result codes as the title button. The event is still passed
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (paySuccess) {
                setResult(10003);
            } else {
                setResult(10013);
            }
            finish();
        }
        // This branch is skipped while the balance covers the total, so the channel choice cannot
        // change then.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each row gets its own listener with its own index. A tap updates selectedIndex, payWayName
     * and payId together.
     */
    class PayWayClickListener implements View.OnClickListener {
        int index;

        public PayWayClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (!moneyCovers) {
                for (int i = 0; i < radioImages.size(); i++) {
                    if (i == index) {
                        selectedIndex = i;
                        payWayName = payIdList.get(i).getName();
                        radioImages.get(i).setImageResource(R.drawable.rbn_circle_pressed);
                        payId = payIdList.get(i).getPay_id();
                    } else {
                        radioImages.get(i).setImageResource(R.drawable.rbn_circle_normal);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This pairs with gotoFinishPage's request code 10021. When that page returns 10031, this
        // page closes too.
        if (requestCode == 10021 && resultCode == 10031) {
            if (paySuccess) {
                setResult(10003);
            } else {
                setResult(10013);
            }
            finish();
        }
        // The web payment reports its result here. A missing Intent counts as failure.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                paySuccess = data.getBooleanExtra("paySuccess", false);
            } else {
                paySuccess = false;
            }
            if (paySuccess) {
                gotoFinishPage();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Whenever payState equals stateTwo, any result clears paySuccess.
        if (payState == stateTwo) {
            paySuccess = false;
        }
        // "pay_result" is compared ignoring case. Any value other than success, fail or cancel
        // shows a toast with empty text.
        if (payState == stateFour) {
            if (data != null && data.getStringExtra("pay_result") != null) {
                String msg = "";
                String str = data.getStringExtra("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    msg = "支付成功！";
                    paySuccess = true;
                    gotoFinishPage();
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra is "1" for success, "2" for cancel or "3" for failure; any other
            // value is ignored.
            if (intent.getStringExtra("data").equals("1")) {
                paySuccess = true;
                gotoFinishPage();
            } else if (intent.getStringExtra("data").equals("2")) {
                EventTracker.onEvent(MonthlyPayActivity.this, "pay_cancel", "取消微信支付");
                Toast.makeText(MonthlyPayActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
            } else if (intent.getStringExtra("data").equals("3")) {
                EventTracker.onEvent(MonthlyPayActivity.this, "pay_failure", "微信支付失败");
                Toast.makeText(MonthlyPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            }

        }

    }

    final void requestPay() {
        // The chosen method is saved so showPayWays preselects it next time. payIdList must not be
        // empty, because selectedIndex is used to index it.
        AppUtils.savePayMethod(this, payIdList.get(selectedIndex));
        payRequestTask = new PayRequestTask();
        payRequestTask.setListener(taskListener);
        payRequestTask.execute(new TaskParams[0]);
    }

    class PayRequestTask extends BaseTask {

        private PayRequestTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            // encryptedPassword is whatever the password flows last stored. It is still empty if
            // no password was entered.
            MyssxfApi api = new MyssxfApi(MonthlyPayActivity.this);
            payRequestResponse = api.payRequest(userToken, orderId + "",
                    payId, useBalanceFlag, encryptedPassword);
            return TaskResult.OK;
        }
    }

    class QueryPayTask extends BaseTask {
        /**
         * The encrypted form is stored in the activity's field, not the task, so the later
         * payRequest sends the same value. If encrypt throws, the field keeps its previous value.
         */
        public void setEncryptedPassword(String encryptedPassword) {
            try {
                MonthlyPayActivity.this.encryptedPassword =
                        PriceFormatter.encrypt(encryptedPassword);
            } catch (Exception e) {
            }
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(MonthlyPayActivity.this);
            // PayTaskListener reads passwordResponse once this finishes.
            passwordResponse = api.verifyPayPassword(userToken, encryptedPassword);
            return TaskResult.OK;
        }
    }

    class PayStatusTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(MonthlyPayActivity.this);
            // This sends the password stored by SetPasswordListener to setPayPassword. It writes
            // the same passwordResponse field as QueryPayTask.
            passwordResponse = api.setPayPassword(userToken, encryptedPassword);
            return TaskResult.OK;
        }
    }

    final void loadOrder() {
        // An empty id skips the load. emptyLayout then keeps its current state, with no loading or
        // error shown.
        if (!orderId.equals("")) {
            emptyLayout.showLoading();
            fetchOrderTask = new FetchOrderTask();
            fetchOrderTask.setListener(taskListener);
            fetchOrderTask.execute(new TaskParams[0]);
        }
    }

    class FetchOrderTask extends BaseTask {
        private FetchOrderTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(MonthlyPayActivity.this);
            // PayTaskListener treats a null result or an order_id of 0 as a load error; the
            // refresh button then calls loadOrder again.
            orderInfo = api.getOrderInfo(orderId + "");
            return TaskResult.OK;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initUserData, so the receiver must already exist and be
        // registered when the page is destroyed.
        unregisterReceiver(payResultReceiver);
    }

    final void showSetPasswordDialog() {
        // A fresh dialog also gets a fresh SetPasswordListener, so any half-finished first entry
        // is dropped.
        wrongCount = 0;
        setPasswordDialog = new PasswordDialog(this);
        setPasswordDialog.setTitle("您没有设置支付密码\n请设置密码");
        setPasswordDialog.setOnConfirmListener(new SetPasswordListener(this));
    }

    /**
     * cancle_bth only closes this dialog. sure_bth closes it and opens the set-password dialog.
     */
    private void showUnsetPasswordDialog() {
        unsetPasswordDialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        unsetPasswordDialog = DialogUtil.showDialog(this,
                dialogView, unsetPasswordDialog);
        TextView textView = (TextView) dialogView.findViewById(R.id.text);
        textView.setText("您还没有设置支付密码，请设置支付密码!");
        Button okButton = (Button) dialogView.findViewById(R.id.cancle_bth);
        okButton.setTextColor(getResources().getColor(R.color.title_color));
        Button noButton = (Button) dialogView.findViewById(R.id.sure_bth);
        okButton.setOnClickListener(new CancelClickListener(this));
        noButton.setOnClickListener(new SureClickListener(this));

    }

    final void showWrongPasswordDialog() {
        // This is reached after each failed verification, from PayTaskListener.
        wrongPasswordDialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        wrongPasswordDialog = DialogUtil.showDialog(this,
                dialogView, wrongPasswordDialog);
        TextView textView = (TextView) dialogView.findViewById(R.id.text);
        textView.setText("密码错误!");
        Button okButton = (Button) dialogView.findViewById(R.id.cancle_bth);
        okButton.setTextColor(getResources().getColor(R.color.title_color));
        Button noButton = (Button) dialogView.findViewById(R.id.sure_bth);
        okButton.setText("重试");
        noButton.setText("忘记密码");
        // Retry opens a new password input dialog. Forget opens ForgetPayPasswordActivity and
        // leaves this page open.
        okButton.setOnClickListener(new RetryClickListener(this));
        noButton.setOnClickListener(new ForgetClickListener(this));
    }

    /**
     * 跳转到完成支付页面
     */
    void gotoFinishPage() {
        // The finish page is started with request code 10021, and its result is handled in
        // onActivityResult.
        if (orderId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", orderId);
            bundle.putInt("code", 1);
            startActivity(this, MonthlyPayFinishActivity.class,
                    bundle, 10021);
        }
    }


    /** 支付宝客户端支付结果：9000 为成功 */
    static class PayHandler extends Handler {
        /**
         * The static class holds the activity through an explicit field, not as an inner class. A
         * result containing 6001 shows the cancel toast; any other status except 9000 counts as
         * failure.
         */
        final MonthlyPayActivity a;

        PayHandler(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj is the string that AlipayRunnable got back from PayTask.pay.
            String result = (String) msg.obj;
            if (result.contains("resultStatus={9000}")) {
                a.paySuccess = true;
                a.gotoFinishPage();
            } else if (result.contains("resultStatus={6001}")) {
                Toast.makeText(a, "用户取消了支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(a, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 订单、支付请求和支付密码的结果 */
    static class PayTaskListener implements TaskListener {
        final MonthlyPayActivity a;

        PayTaskListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            // The order view is shown only when the order loaded with a nonzero id.
            if (task instanceof FetchOrderTask) {
                if (a.orderInfo == null || a.orderInfo.getOrder_id() == 0) {
                    a.emptyLayout.showError();
                } else {
                    a.emptyLayout.showView();
                    a.showOrderInfo();
                }
            } else if (task instanceof PayRequestTask) {
                PayRequestResponse response = a.payRequestResponse;
                // Because && binds tighter than ||, this fails when the response is null or its
                // status is none of "0000", "1305" or "1302".
                if (response == null || !"0000".equals(response.getStatus()) && !"1305".equals(response.getStatus())
                        && !"1302".equals(response.getStatus())) {
                    Toast.makeText(a, response == null ? "支付失败" : response.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (response.getData() == null) {
                    a.payState = a.stateOne;
                    a.paySuccess = true;
                    a.gotoFinishPage();
                } else {
                    PayRequestData data = response.getData();
                    a.transactionNo = data.getTn();
                    a.payMode = data.getMode();
                    a.orderNo = data.getPay_sn();
                    a.payPrice = data.getMoney();
                    a.extraInfo = data.getNotify_url();
                    a.payUrl = data.getRedirect_url();
                    a.appId = data.getAppid();
                    a.partnerId = data.getPartnerid();
                    a.prepayId = data.getPrepayid();
                    a.nonceStr = data.getNoncestr();
                    a.timeStamp = data.getTimestamp();
                    a.packageValue = data.getWeixinpackage();
                    a.sign = data.getSign();
                    // All parameters are copied before dispatch, because each pay method reads
                    // them from fields.
                    a.payState = a.stateFour;
                    // The channel is chosen by substring of payWayName. Anything else, including
                    // an empty name, falls through to the web payment.
                    if (a.payWayName.contains("weixin")) {
                        a.payByWeChat();
                    } else if (a.payWayName.contains("union_client")) {
                        a.payByUnionPay();
                    } else if (a.payWayName.contains("alipay_client")) {
                        a.payByAlipay();
                    } else {
                        a.payByWeb();
                    }
                }
            } else if (task instanceof QueryPayTask) {
                // The password dialog is closed in both cases. Success goes on to requestPay, and
                // failure opens the wrong-password dialog.
                a.passwordDialog.stopLoading();
                if (a.passwordResponse != null && "0000".equals(a.passwordResponse.getStatus())) {
                    a.passwordDialog.dismiss();
                    a.requestPay();
                } else {
                    a.passwordDialog.dismiss();
                    a.wrongCount++;
                    a.showWrongPasswordDialog();
                }
            } else if (task instanceof PayStatusTask) {
                // On success the password is marked as set locally and payment goes ahead. On
                // failure the dialog stays open and shows the server message.
                a.setPasswordDialog.stopLoading();
                if (a.passwordResponse != null && "0000".equals(a.passwordResponse.getStatus())) {
                    a.setPasswordDialog.dismiss();
                    AppUtils.onPayPasswordSet(a);
                    a.requestPay();
                } else {
                    a.setPasswordDialog.setMessage(a.passwordResponse == null ? "设置失败" : a.passwordResponse.getMsg());
                }
            }
        }
    }

    static class RefreshListener implements EmptyLayout.OnRefreshButtonListener {
        final MonthlyPayActivity a;

        RefreshListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onRefreshButton() {
            a.loadOrder();
        }
    }

    static class PasswordInputListener implements PasswordDialog.OnConfirmPasswordListener {
        final MonthlyPayActivity a;

        PasswordInputListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onConfirm(String password) {
            // QueryPayTask is an inner class, so it is created through the activity instance.
            QueryPayTask task = a.new QueryPayTask();
            task.setEncryptedPassword(password);
            task.setListener(a.taskListener);
            task.execute(new TaskParams[0]);
        }
    }

    /** 设置支付密码：两次输入一致后保存 */
    static class SetPasswordListener implements PasswordDialog.OnConfirmPasswordListener {
        final MonthlyPayActivity a;
        /**
         * This holds the first entry between the two confirmations. It belongs to this listener
         * instance only.
         */
        String firstPassword;

        SetPasswordListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onConfirm(String password) {
            a.setPasswordDialog.stopLoading();
            // Example: entering 123456 and then 123456 starts PayStatusTask. Entering 123456 and
            // then 654321 clears the first entry and asks for a new one.
            if (firstPassword == null) {
                firstPassword = password;
                a.setPasswordDialog.setMessage("请再次输入支付密码");
            } else if (firstPassword.equals(password)) {
                // Unlike QueryPayTask, this calls encrypt without catching exceptions.
                a.encryptedPassword = PriceFormatter.encrypt(password);
                PayStatusTask task = a.new PayStatusTask();
                task.setListener(a.taskListener);
                task.execute(new TaskParams[0]);
            } else {
                firstPassword = null;
                a.setPasswordDialog.setMessage("两次输入的密码不一致，请重新设置");
            }
        }
    }

    static class AlipayRunnable implements Runnable {
        final MonthlyPayActivity a;
        final String orderInfo;

        AlipayRunnable(MonthlyPayActivity a, String orderInfo) {
            this.a = a;
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            // The result goes out as message what 1 and is handled by PayHandler on the main
            // thread.
            String result = new PayTask(a).pay(orderInfo);
            a.handler.obtainMessage(1, result).sendToTarget();
        }
    }

    /** 后台取最新的支付配置（可用的支付方式） */
    static class FetchPayInfoRunnable implements Runnable {
        final MonthlyPayActivity a;

        FetchPayInfoRunnable(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void run() {
            // The config is replaced only on status "0000" with non-null data. Otherwise
            // configBean is left as it was.
            GetStaticDataResponse response = new MyssxfApi(a).getStaticData();
            if (response != null && "0000".equals(response.getStatus()) && response.getData() != null) {
                AppUtils.saveStaticData(a, response.getData());
                a.configBean = AppUtils.getConfig(a);
            }
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        final MonthlyPayActivity a;

        CancelClickListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // This only closes the prompt; payment does not continue.
            a.unsetPasswordDialog.dismiss();
        }
    }

    static class SureClickListener implements View.OnClickListener {
        final MonthlyPayActivity a;

        SureClickListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The prompt is closed before the set-password dialog is built.
            a.unsetPasswordDialog.dismiss();
            a.showSetPasswordDialog();
        }
    }

    static class RetryClickListener implements View.OnClickListener {
        final MonthlyPayActivity a;

        RetryClickListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The failed dialog is closed, and a new input dialog is built.
            a.wrongPasswordDialog.dismiss();
            a.showPasswordInput();
        }
    }

    static class ForgetClickListener implements View.OnClickListener {
        final MonthlyPayActivity a;

        ForgetClickListener(MonthlyPayActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // This page stays open under ForgetPayPasswordActivity.
            a.wrongPasswordDialog.dismiss();
            a.startActivity(new Intent(a, ForgetPayPasswordActivity.class));
        }
    }
}
