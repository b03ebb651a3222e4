/*
 * Runs the payment screen for one order. It loads the order named by the intent, counts down the
 * ten-minute payment window, and for member-card bookings ("3") shows the booked courses and card
 * details before paying by card with a pay password. Other orders request a pay URL and open it in
 * PayViewActivity. Each background task writes its result into an activity field and reports to
 * the shared taskCallback, which branches on which task finished. A paid signal (web view result,
 * WXPay broadcast or accepted card pay) reloads the order, and a paid status switches to the
 * success panel; leaving maps launch code and paySuccess to a result code.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.ApiConstants;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ConfigBean;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GoodsBean;
import com.talrolio.data.HotTopicResponse;
import com.talrolio.data.MessageCountResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.PayRequestResponse;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.OnSureListener;
import com.welsanor.widget.PasswordDialog;
import com.welsanor.widget.ProgressBarCircularIndeterminate;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import common.DateUtil;
import common.DialogUtil;
import common.ToastUtil;
import base.BaseResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves every clickable view registered in findView and bindViews, switching on the
 * view id.
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    private Titlebar titlebar;
    Button shareButton;
    private RelativeLayout detailLayout;
    private TextView verCodeText;
    private TextView ticketNumText;
    private TextView goCreditText, nameText;
    TextView successTips;
    private LinearLayout creditLayout, numLayout, codeLayout;
    ReboundScrollView successScroll, exScroll;
    TextView exName, orderNoText;
    private Button reflashButton, phoneButton;
    LayoutInflater inflater;

    ScrollView scrollView;
    Button payButton;

    private LinearLayout alertLayout;
    private TextView alertText, alertTipText;
    private TextView minuteText, minuteLabel;

    TableLayout memberTable;
    TextView commonPayOrderName;

    MessageCountTask messageCountTask;
    OrderInfoTask orderInfoTask;
    ProgressBarCircularIndeterminate loadingBar;
    RelativeLayout entranceLayout;
    TextView entranceTitle, entranceContent;
    ImageView entranceHead;
    String coterieId;

    String extraTitle;
    String extraContent;

    /**
     * An empty id makes loadOrderInfo and refreshOrderDetail do nothing, so no order is ever
     * fetched.
     */
    String orderId = "";

    int lastResult = -1;

    int payTypeBalance = 1, payTypeCard = 2, payTypeOther = 3, payTypeWeChat = 4;
    int payType = -1;

    /**
     * Filled from the loaded order at the end of updateOrderView, for every order status.
     */
    float orderAmount = 0, userBalance = 0, userMoney = 0;
    /**
     * secondsLeft is the whole remaining time. startCountdown splits it into minutesLeft and
     * secondsPart, which the timer thread then decrements and CountdownHandler displays.
     */
    int secondsLeft = 0, minutesLeft = 0, secondsPart = 60;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Becomes true only when the loaded order's is_pay is "0". confirmPay refuses to request
     * payment while it is false, and both expiry messages clear it again.
     */
    boolean orderValid = false;

    String expiredMessage = "您的订单已经过期，请重新下单支付。";

    // 支付密码验证
    PasswordDialog noPasswordDialog, passwordDialog;
    boolean flag = false;

    /**
     * Read from the "code" extra, defaulting to 1. It selects which result code the back button
     * and back key report.
     */
    int sourceCode = 0;

    ActivityHelper helper;

    String token = "", account = "";
    /**
     * Set by the web view result, the WXPay broadcast or an accepted card payment. Leaving reads
     * it to choose between the paid and unpaid result codes.
     */
    boolean paySuccess = false;
    /**
     * Copied from the paid order's is_comment in updateSuccessView and returned in the result
     * intent when sourceCode is 3.
     */
    private boolean canComment = false;

    /**
     * Holds the order's is_pay value. "0" starts the countdown, and "3" switches the screen and
     * the pay button to the member-card flow.
     */
    String orderStatus = "";

    long currentTime = 0;

    /**
     * Shared by several tasks, so it holds whichever task wrote last. PayOrderTask's completion
     * reads its status, where only "0000" counts as accepted.
     */
    BaseResponse apiResult;

    HotTopicResponse hotTopic;

    CountResponse countResponse;
    CountdownHandler countdownHandler;

    /**
     * Both come from the same getOrderInfo call but are kept apart. orderInfo drives the payment
     * view, while orderDetail is the reload that decides whether to show the success view, so a
     * reload never overwrites the data the pay flow uses.
     */
    OrderInfoResponse orderInfo, orderDetail;
    List<ImageView> headImages = new ArrayList<ImageView>();

    PayRequestTask payRequestTask;
    PayRequestResponse payRequest;
    /**
     * confirmPay saves the entry at selectedPayIndex, but only when that index is inside the list.
     */
    List<PayIdBean> payIds = new ArrayList<PayIdBean>();

    ConfigBean config;

    String extraText1 = "";
    String remark = "";

    String payCode = "", note = "", detail = "", desc = "";
    private String unusedText1 = "", unusedText2 = "", unusedText3 = "", unusedText4 = "", unusedText5 = "",
            unusedText6 = "", unusedText7 = "";

    // 微信支付相关
    private WxPayReceiver wxPayReceiver;
    // 微信分享相关
    private WxShareReceiver wxShareReceiver;

    private boolean wxShared = false;

    /**
     * goodsItems groups booked time slots per course plus a date row; memberItems holds the four
     * card rows shown in memberTable.
     */
    List<SimpleItem> goodsItems = new ArrayList<SimpleItem>(),
            memberItems = new ArrayList<SimpleItem>();

    /**
     * payableAmount is total minus promotion, e.g. 120 - 20 = 100. totalMoney is balance plus
     * money from the loaded order.
     */
    float payableAmount = 0, totalMoney = 0;
    String extraInfo = "";

    int selectedPayIndex = 0;
    String memo = "";

    /**
     * payMode "1" requires a pay password before confirmPay. payPassword carries the entered
     * password to both the card-pay and pay-URL calls. cardNo is filled from the order's card
     * info.
     */
    String payMode = "", payPassword = "", couponId = "", cardNo = "";

    /**
     * Single completion listener for every task started here. Each task stores its result in a
     * field, so this reads those fields rather than the TaskResult, which the shown task bodies
     * always set to OK.
     */
    TaskListener taskCallback = new TaskListener() {

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            // Share-info completion returns before touching the loading bar, so it cannot hide a
            // spinner another request still needs.
            if (task instanceof ShareInfoTask) {
                return;
            }
            loadingBar.setVisibility(View.GONE);

            // A non-OK result ends with a load-failure toast before any per-task handling runs.
            if (result != TaskResult.OK) {
                ToastUtil.show(OrderPayActivity.this,
                        getString(R.string.load_fail));
                return;
            }

            if (task == orderInfoTask) {
                // A null order means the fetch produced nothing; the screen stays as it is, with
                // only the spinner hidden.
                if (orderInfo == null) {
                    return;
                }
                // Only an is_pay of "0" makes the order payable and starts the timer. Any other
                // status leaves orderValid false, so confirmPay shows the expiry tip instead.
                orderStatus = orderInfo.getIs_pay();

                // 如果当前还没有付款
                if (orderStatus.equals("0")) {
                    orderValid = true;
                    // 开启计时
                    calculateRemainingTime();
                }
                coterieId = orderInfo.getCircle_id();
                // The forum entrance appears only for a non-null, non-empty circle id.
                if (coterieId != null && !coterieId.equals("")) {
                    entranceContent.setText(orderInfo.getCircle_name());
                    entranceLayout.setVisibility(View.VISIBLE);
                }

                updateOrderView();

                exName.setText(orderInfo.getName());
                orderNoText.setText(getString(R.string.item_order_no)
                        + orderInfo.getOrder_no());
            } else if (task == payRequestTask) {
                // A missing or empty pay URL ends here with nothing launched. Otherwise
                // PayViewActivity opens under request code 10001, which onActivityResult handles.
                if (payRequest != null && payRequest.getPay_url() != null
                        && !payRequest.getPay_url().equals("")) {
                    Intent intent = new Intent(OrderPayActivity.this,
                            PayViewActivity.class);
                    intent.putExtra("url", payRequest.getPay_url());
                    // Reads orderInfo, so this branch depends on the order having been loaded
                    // first.
                    intent.putExtra("order_no", orderInfo.getOrder_no());
                    intent.putExtra("code", 0);
                    startActivityForResult(intent, 10001);

                    flag = true;
                }
            } else if (task instanceof OrderDetailTask) {
                // A loaded detail of a paid order ends the countdown and switches to the success
                // view.
                if (orderDetail != null && "1".equals(orderDetail.getIs_pay())) {
                    cancelTimer();
                    updateSuccessView();
                }
            } else if (task instanceof PayOrderTask) {
                // A refused card payment (wrong pay password) shows the retry dialog; otherwise the
                // order detail is reloaded.
                if (!"0000".equals(apiResult.getStatus())) {
                    // Any status other than "0000" is treated as a refused payment and offers
                    // retry or password recovery.
                    showWrongPasswordDialog();
                    return;
                }
                // paySuccess is set before the reload, so leaving reports success even if the
                // detail reload fails.
                paySuccess = true;
                refreshOrderDetail();
            } else if (task instanceof ResetPasswordTask) {
                // Once setPayPassword returns, the password input opens so the user can enter the
                // new password to pay.
                showPasswordInput();
            }
        }

    };

    int passwordTries = 0;
    Dialog shareDialog = null;
    Dialog tipsDialog = null;
    Dialog passwordSetDialog;
    Dialog wrongPasswordDialog;

    class HotTopicTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);
            hotTopic = api.getHotTopic(orderInfo.getBusiness_id());
            return TaskResult.OK;
        }
    }

    MessageCountResponse messageCount;

    class MessageCountTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);
            messageCount = api.getMessageCount(token, account);
            return TaskResult.OK;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected void findView() {
        inflater = getLayoutInflater();
        // Without a "code" extra the launch code is 1, which maps to results 10004 or 10014 when
        // leaving.
        sourceCode = getIntent().getIntExtra("code", 1);

        orderId = getIntent().getStringExtra("order_id");

        entranceLayout = (RelativeLayout) getViewById(R.id.rlt_entrance);
        entranceContent = (TextView) getViewById(R.id.tv_entrance_content);
        entranceTitle = (TextView) getViewById(R.id.tv_entrance_title);
        entranceHead = (ImageView) getViewById(R.id.img_entrance_head);

        entranceLayout.setOnClickListener(this);
        // The forum-entrance views are bound here rather than in bindViews.
        helper = new ActivityHelper(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters: loadLocalData sets the token and the countdown handler, and bindViews
        // binds loadingBar and the views taskCallback writes, all before loadOrderInfo starts the
        // first task.
        loadLocalData();
        bindViews();
        loadOrderInfo();
    }

    private void loadLocalData() {
        token = AppUtils.getToken(this);
        wxPayReceiver = new WxPayReceiver();
        wxShareReceiver = new WxShareReceiver();
        // 注册微信支付、分享结果广播
        registerAppReceiver(wxPayReceiver, new IntentFilter("WXPay"));
        registerAppReceiver(wxShareReceiver, new IntentFilter("WXShare"));
        // The handler is bound to the looper of the thread running initData, so the timer thread's
        // messages are handled there, where the views can be touched.
        countdownHandler = new CountdownHandler(Looper.myLooper());
        account = AppUtils.getAccount(this);
        config = AppUtils.getConfig(this);
        countResponse = AppUtils.getCountResponse(this);

        // A missing stored count becomes an empty CountResponse, so later reads need no null
        // check.
        if (countResponse == null) {
            countResponse = new CountResponse();
        }
    }

    private void bindViews() {
        titlebar = (Titlebar) getViewById(R.id.titlebar);
        titlebar.setRightClickListener(this);
        titlebar.setLeftClickListener(this);

        loadingBar = (ProgressBarCircularIndeterminate) getViewById(R.id.pb_loading);

        shareButton = (Button) getViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        detailLayout = (RelativeLayout) getViewById(R.id.rlt_detail);
        detailLayout.setOnClickListener(this);
        verCodeText = (TextView) getViewById(R.id.tv_ver_code);
        ticketNumText = (TextView) getViewById(R.id.tv_ticket_num);
        goCreditText = (TextView) getViewById(R.id.tv_go_credit);
        goCreditText.setOnClickListener(this);
        nameText = (TextView) getViewById(R.id.name2);
        successTips = (TextView) getViewById(R.id.tv_success_tips);

        creditLayout = (LinearLayout) getViewById(R.id.llt_credit);
        numLayout = (LinearLayout) getViewById(R.id.llt_num);
        codeLayout = (LinearLayout) getViewById(R.id.llt_code);

        successScroll = (ReboundScrollView) getViewById(R.id.sc_v_suce);
        exScroll = (ReboundScrollView) getViewById(R.id.sc_pay_ex);

        exName = (TextView) getViewById(R.id.tv_ex_name);
        orderNoText = (TextView) getViewById(R.id.order_no);
        reflashButton = (Button) getViewById(R.id.btn_reflash_order);
        phoneButton = (Button) getViewById(R.id.btn_phone);

        reflashButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        scrollView = (ScrollView) getViewById(R.id.sc_v);
        payButton = (Button) getViewById(R.id.btn_pay);

        payButton.setOnClickListener(this);

        alertLayout = (LinearLayout) getViewById(R.id.tv_alert_layout);
        alertText = (TextView) getViewById(R.id.tv_alert);
        alertTipText = (TextView) getViewById(R.id.tv_alert_tips);
        minuteText = (TextView) getViewById(R.id.tv_min);
        minuteLabel = (TextView) getViewById(R.id.tv_min_text);

        memberTable = (TableLayout) getViewById(R.id.tl_member);
        commonPayOrderName = (TextView) getViewById(R.id.tv_common_pay_order_name);
    }

    private void startCountdown() {
        // Example: 125 seconds left gives minutesLeft 2 and secondsPart 5.
        minutesLeft = secondsLeft / 60;
        secondsPart = secondsLeft % 60;

        timer = new Timer();

        // Each tick runs on the Timer's own thread and only changes the counters and posts a
        // message. At 2:00 the minute borrow gives 1:59, and at 0:00 it posts what = 2 instead of
        // 1.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                if (secondsPart > 0) {
                    secondsPart--;
                    message.what = 1;
                } else if (minutesLeft > 0) {
                    minutesLeft--;
                    secondsPart = 59;
                    message.what = 1;
                } else {
                    // 倒计时结束，订单过期
                    message.what = 2;
                }

                countdownHandler.sendMessage(message);
            }
        };

        // First tick fires immediately, then every 1000 ms, so the display updates without waiting
        // a second.
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    final void calculateRemainingTime() {
        // 订单在下单后 600 秒内有效
        currentTime = AppUtils.getServerTime(this);
        // secondsLeft first holds the time elapsed since the order was added, treated as seconds.
        // It becomes the remaining time in the branches below.
        secondsLeft = (int) (currentTime - orderInfo.getAdd_time());

        // Elapsed 0 to 600 leaves 600 minus elapsed, e.g. 135 elapsed gives 465 left (7:45).
        // Exactly 600 leaves 0, so the first tick already posts the expiry message.
        if (secondsLeft <= 600 && secondsLeft >= 0) {
            secondsLeft = 600 - secondsLeft;

            startCountdown();
        } else if (secondsLeft < 0) {
            secondsLeft = 599;

            startCountdown();
        } else if (secondsLeft > 600) {
            Message message = new Message();
            message.what = 3;
            countdownHandler.sendMessage(message);
        }
    }

    private void handlePayClick() {
        // Card bookings ("3") always need a pay password. Without one, the no-password dialog
        // collects a new password; with one, the input dialog sends it to card pay.
        if (orderStatus.equals("3")) {
            // 判断用户使用支付密码
            if (!AppUtils.hasPayPassword(OrderPayActivity.this)) {
                showNoPasswordDialog();
            } else {
                showPasswordInput();
            }
        } else {

            // 支付
            if (payMode.equals("1")) {
                if (!AppUtils.hasPayPassword(OrderPayActivity.this)) {
                    showSetPasswordDialog();
                } else {
                    showPasswordInput();
                }
            } else {
                confirmPay();
            }

        }
    }

    void showPasswordInput() {
        // Each call builds a new PasswordDialog. The password entered is stored in payPassword
        // before either branch, because both PayOrderTask and PayRequestTask read it from that
        // field.
        passwordDialog = new PasswordDialog(OrderPayActivity.this);

        passwordDialog.setMessage("请输入支付密码");

        passwordDialog.setOnSureListener(new OnSureListener() {

            @Override
            public void onSure(String password) {
                payPassword = password;
                // Card bookings pay through PayOrderTask with the spinner shown; other orders
                // continue to confirmPay, which still checks that the order is not expired.
                if (orderStatus.equals("3")) {
                    PayOrderTask payOrderTask = new PayOrderTask();

                    payOrderTask.setListener(taskCallback);
                    payOrderTask.execute();

                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    confirmPay();
                }

            }
        });
    }

    /**
     * Inflated with no parent, so the row is built standalone and then added to memberTable by the
     * caller.
     */
    private TableRow createItemRow(SimpleItem simpleItem, int position,
                                   int size) {
        TableRow row = (TableRow) LayoutInflater.from(OrderPayActivity.this)
                .inflate(R.layout.item_table_row_left, null);

        TextView leftText = (TextView) row.findViewById(R.id.tv_name);
        TextView rightText = (TextView) row.findViewById(R.id.tv_content);

        leftText.setText(simpleItem.getName());
        rightText.setText(simpleItem.getText1());

        // The last row (index size - 1) gets a different pair of backgrounds from the rows above
        // it; with four member rows, only index 3 does.
        if (position == size - 1) {
            rightText.setBackgroundResource(R.drawable.bg_e1_w_left);
            leftText.setBackgroundResource(R.drawable.bg_e1_w);
        } else {
            rightText.setBackgroundResource(R.drawable.bg_e1_w_bottom);
            leftText.setBackgroundResource(R.drawable.bg_e1_w_bottom_right);
        }

        return row;
    }

    void buildGoodsItems() {
        // Rebuilt from scratch on each call, so repeated order loads don't duplicate rows.
        goodsItems.clear();

        // 组织商品列表
        SimpleItem simpleItem;
        for (int index = 0; index < orderInfo.getGoods_list().size(); index++) {
            int has = 0;
            // goodsItems only gains a name when none matched, so names stay unique and at most one
            // entry matches here. A repeated course gets its slot appended on a new line.
            for (int i = 0; i < goodsItems.size(); i++) {
                if (((GoodsBean) orderInfo.getGoods_list().get(index)).getCourse_name()
                        .equals(goodsItems.get(i).getName())) {
                    String text = goodsItems.get(i).getText1();

                    String hour = ((GoodsBean) orderInfo.getGoods_list().get(index))
                            .getHour();
                    String time = "";
                    try {
                        // An hour of "9" becomes "9:00-10:00". A non-numeric hour is swallowed and
                        // leaves an empty slot, which still appends a bare line break.
                        int timeValue = Integer.parseInt(hour);

                        time = timeValue + ":00-" + (timeValue + 1) + ":00";
                    } catch (Exception e) {
                    }
                    goodsItems.get(i).setText1(text + "\n" + time);
                    has = 1;
                }
            }

            if (has == 0) {
                simpleItem = new SimpleItem();

                simpleItem.setName(((GoodsBean) orderInfo.getGoods_list().get(index))
                        .getCourse_name());

                String hour = ((GoodsBean) orderInfo.getGoods_list().get(index)).getHour();
                String time = "";
                try {
                    int timeValue = Integer.parseInt(hour);

                    time = timeValue + ":00-" + (timeValue + 1) + ":00";
                } catch (Exception e) {
                }
                simpleItem.setText1(time);

                goodsItems.add(simpleItem);
            }
        }

        // 组织预定日期
        String date = "";
        // The date row uses only the first goods entry's book_date. With no goods, the date stays
        // empty.
        if (orderInfo.getGoods_list().size() > 0)
            date = ((GoodsBean) orderInfo.getGoods_list().get(0)).getBook_date();

        String dateDisplay = "";
        try {
            // getWeekDay is passed epoch seconds, hence the division of the parsed milliseconds by
            // 1000. An unparsable or empty date is caught, leaving the weekday blank, e.g.
            // "2024-05-01 ()".
            dateDisplay = DateUtil.getWeekDay(new SimpleDateFormat("yyyy-MM-dd")
                    .parse(date).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        simpleItem = new SimpleItem();

        simpleItem.setName("日期");
        simpleItem.setText1(date + " (" + dateDisplay + ")");
        goodsItems.add(simpleItem);
    }

    void updateOrderView() {
        // Cleared first because this may run for each order load. For non-card orders the table
        // stays empty.
        memberTable.removeAllViews();
        memberItems.clear();

        if (orderStatus.equals("3")) {
            // 商品列表
            buildGoodsItems();

            alertTipText.setText("秒内完成付款，订场费用将在您消费当天由场馆从会员卡中扣除");

            memberTable.setVisibility(View.VISIBLE);

            payButton.setText("确认订场");

            // Member rows are built only when the order carries card info. Each missing field
            // shows as an empty string, and balance as 0.
            if (orderInfo.getUser_card_info() != null) {
                commonPayOrderName.setText(orderInfo.getOrder_name());

                cardNo = "";

                float balance = 0;

                String phone = "";

                String person = "";

                if (orderInfo.getUser_card_info().getCard_no() != null) {
                    cardNo = orderInfo.getUser_card_info().getCard_no();
                }

                // Only a positive balance is copied, so a zero or negative card balance displays
                // as 0 (formatted, plus the yuan unit).
                if (orderInfo.getUser_card_info().getBalance() > 0) {
                    balance = orderInfo.getUser_card_info().getBalance();
                }

                if (orderInfo.getUser_card_info().getCard_mobile_phone() != null) {
                    phone = orderInfo.getUser_card_info()
                            .getCard_mobile_phone();
                }

                if (orderInfo.getUser_card_info().getCardholder() != null) {
                    person = orderInfo.getUser_card_info().getCardholder();
                }

                SimpleItem simpleItem = new SimpleItem();
                simpleItem.setName("持卡人");
                simpleItem.setText1(person);

                memberItems.add(simpleItem);

                simpleItem = new SimpleItem();
                simpleItem.setName("会员余额");
                simpleItem.setText1(PriceFormatter.format(balance)
                        + "元");

                memberItems.add(simpleItem);

                simpleItem = new SimpleItem();
                simpleItem.setName("会员卡号");
                simpleItem.setText1(cardNo);

                memberItems.add(simpleItem);

                simpleItem = new SimpleItem();
                simpleItem.setName("手机号");
                simpleItem.setText1(phone);

                memberItems.add(simpleItem);
            }

            // Overrides the earlier visible setting: without card info the table is hidden.
            if (memberItems.size() > 0) {

                memberTable.setVisibility(View.VISIBLE);
            } else {
                memberTable.setVisibility(View.GONE);
            }

            for (int index = 0; index < memberItems.size(); index++) {
                memberTable.addView(createItemRow(memberItems.get(index), index,
                        memberItems.size()));
            }
        }
        // Runs for every status, not only card bookings, so the amounts always reflect the latest
        // load.
        orderAmount = orderInfo.getOrder_amount();
        userBalance = orderInfo.getUser_balance();
        userMoney = orderInfo.getUser_money();

        // 订单应付款
        payableAmount = orderInfo.getTotal_amount()
                - orderInfo.getOrder_promote();

        // 钱包余额
        totalMoney = userBalance + userMoney;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Result mapping when leaving: code 0 gives 10003 if paid and 10013 if not; code 1
            // gives 10004 or 10014; code 2 gives 10005 only when paid; code 3 gives 10006 with
            // canComment only when paid. onKeyDown repeats this mapping, so change both together.
            case R.id.tv_main_title_left:
                if (sourceCode == 0) {
                    if (paySuccess) {
                        setResult(10003);
                    } else {
                        setResult(10013);
                    }
                } else if (sourceCode == 1) {
                    if (paySuccess) {
                        setResult(10004);
                    } else {
                        setResult(10014);
                    }
                } else if (sourceCode == 2) {
                    if (paySuccess) {
                        setResult(10005);
                    }
                } else if (sourceCode == 3) {
                    if (paySuccess) {
                        Intent intent = new Intent();

                        intent.putExtra("canComment", canComment);

                        setResult(10006, intent);
                    }
                }

                finish();
                break;
            case R.id.rlt_entrance:
                Bundle bundle = new Bundle();
                bundle.putString("coterie_id", coterieId);
                bundle.putString("coterie_name", orderInfo.getCircle_name());
                bundle.putInt("code", 0);
                // Passes the coterie id and name from the loaded order along with code 0.
                startActivity(OrderPayActivity.this, MyPostListActivity.class, bundle, 0);

                EventTracker.onEvent(this, "pay_success_click_forum_entrance");
                break;
            case R.id.btn_pay:
                handlePayClick();

                break;
            case R.id.btn_reflash_order:
                refreshOrderDetail();

                break;
            case R.id.btn_phone:
                // Used only when no config is stored; otherwise the configured customer phone
                // replaces it.
                String customerPhone = "4000000000";
                if (AppUtils.getConfig(this) != null) {
                    customerPhone = AppUtils
                            .getConfig(this).getCustomer_phone();
                }
                DialogUtil.showCallDialog(OrderPayActivity.this, getString(R.string.kefu_time),
                        customerPhone);
                break;
            case R.id.tv_go_credit:
                startActivity(OrderPayActivity.this, MyCreditActivity.class, null, 0);

                EventTracker.onEvent(this, "pay_success_click_point_shop");
                break;
            case R.id.rlt_detail:
                // The event is logged only for card bookings, but the order detail opens for every
                // status.
                if (orderStatus.equals("3"))
                    EventTracker.onEvent(this, "pay_success_click_order_detail");

                Bundle bundle1 = new Bundle();
                bundle1.putString("order_id",
                        orderInfo.getOrder_id() + "");
                startActivity(OrderPayActivity.this, OrderDetialActivity.class, bundle1, 0);
                break;
            case R.id.btn_share:
                showShareDialog();
                EventTracker.onEvent(this, "pay_success_click_share");
                break;
            case R.id.tv_main_title_right:
                startActivity(OrderPayActivity.this, OrderListHelpActivity.class, null, 0);

                EventTracker.onEvent(this, "pay_success_click_help");
                break;
        }
    }

    class OrderInfoTask extends BaseTask {
        /**
         * Private constructors keep these tasks created only by this activity. Each fills a
         * different field, so taskCallback can tell the initial load from a reload.
         */
        private OrderInfoTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);
            orderInfo = api.getOrderInfo(orderId + "");
            return TaskResult.OK;
        }
    }

    class OrderDetailTask extends BaseTask {
        private OrderDetailTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);
            orderDetail = api.getOrderInfo(orderId + "");
            return TaskResult.OK;
        }
    }

    class PayRequestTask extends BaseTask {
        private PayRequestTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);

            // Sends couponId, payMode and payPassword as they are when the task runs, so
            // payPassword must be stored before confirmPay.
            payRequest = api.payRequest(token, orderId + "", couponId,
                    payMode, payPassword);
            return TaskResult.OK;
        }
    }

    void updateSuccessView() {
        // canComment is recomputed on every success view, true only for an is_comment of "1".
        if (orderDetail.getIs_comment() != null
                && orderDetail.getIs_comment().equals("1")) {
            canComment = true;
        } else {
            canComment = false;
        }

        // Hides both payment scroll views so only the success panel remains.
        exScroll.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        successScroll.setVisibility(View.VISIBLE);

        //验证码
        verCodeText.setText(orderDetail.getVerification_code());

        // Order type "0" shows the verification code only, and "3" shows neither block. Any other
        // type shows both, with the ticket count taken from the first goods entry when one exists.
        if (orderDetail.getOrder_type().equals("0")) {
            numLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrder_type().equals("3")) {
            numLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
        } else {
            numLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            if (orderDetail.getGoods_list().size() > 0) {
                ticketNumText.setText(((GoodsBean) orderDetail.getGoods_list().get(0))
                        .getGoods_number());
            }
        }

        // The share button keeps its layout text unless the order supplies a non-empty share
        // message.
        if (orderDetail.getShare_msg() != null
                && !orderDetail.getShare_msg().equals("")) {
            shareButton.setText(orderDetail.getShare_msg());
        }

        // Positive credit shows the points line and the points-shop link. Otherwise only the plain
        // success text shows and the link is hidden.
        if (orderDetail.getCredit() > 0) {
            successTips.setVisibility(View.VISIBLE);
            successTips.setText("预定成功，获得"
                    + PriceFormatter.format(orderDetail.getCredit()) + "个积分!");
            goCreditText.setVisibility(View.VISIBLE);
        } else {
            goCreditText.setVisibility(View.GONE);

            successTips.setVisibility(View.VISIBLE);
            successTips.setText("预定成功!");
        }

        nameText.setText(orderDetail.getName());
        // Writes the share flag into a static field on ApiConstants, so it is global state visible
        // beyond this screen.
        ApiConstants.isShare = orderDetail.getIs_share();
        requestShareInfo();
    }

    /**
     * Only the back key sets the result and finishes the activity; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Same launch-code-to-result mapping as the title-bar back button in onClick.
        if (sourceCode == 0) {
            if (paySuccess) {
                setResult(10003);
            } else {
                setResult(10013);
            }
        } else if (sourceCode == 1) {
            if (paySuccess) {
                setResult(10004);
            } else {
                setResult(10014);
            }
        } else if (sourceCode == 2) {
            if (paySuccess) {
                setResult(10005);
            }

        } else if (sourceCode == 3) {
            if (paySuccess) {
                Intent intent = new Intent();

                intent.putExtra("canComment", canComment);

                setResult(10006, intent);
            }

        }

        finish();
        return super.onKeyDown(keyCode, event);
    }

    class PasswordVerifyTask extends BaseTask {

        /**
         * Replaces payPassword with PriceFormatter.encode of the given text. If encoding throws,
         * payPassword keeps its previous value.
         */
        public void setDecryptedPassword(String decryptedPassword) {
            try {
                OrderPayActivity.this.payPassword = PriceFormatter
                        .encode(decryptedPassword);
            } catch (Exception e) {
            }
        }

        /**
         * Sends payPassword through verifyPayPassword.
         */
        @Override
        protected TaskResult doInBackground(TaskParams... params) {

            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);

            apiResult = api.verifyPayPassword(token, payPassword);

            return TaskResult.OK;
        }

    }

    class ResetPasswordTask extends BaseTask {

        /**
         * Sends payPassword through setPayPassword. Its callback opens the password input.
         */
        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);

            apiResult = api.setPayPassword(token, payPassword);

            return TaskResult.OK;
        }

    }

    private void showTipsDialog(String text) {
        // The Dialog built here is replaced by whatever DialogUtil.showDialog returns, and that
        // returned dialog is the one the OK button dismisses.
        tipsDialog = new Dialog(OrderPayActivity.this);
        View layout = inflater.inflate(R.layout.dialog_tips, null);
        tipsDialog = DialogUtil.showDialog(OrderPayActivity.this, layout, tipsDialog);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);

        Button okBtn = (Button) layout.findViewById(R.id.sure_bth);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On Android 13 and later the export flag can be given, and RECEIVER_NOT_EXPORTED accepts
        // only broadcasts from this app; apps targeting Android 14 must pass a flag for these
        // broadcasts or registration throws. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    void cancelTimer() {
        // timer stays null until startCountdown runs, so this does nothing when no countdown was
        // started.
        if (timer != null) {
            timer.cancel();
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code used to launch PayViewActivity. Only RESULT_OK (-1) is acted
        // on: the paySuccess extra defaults to false, and the order is reloaded either way, so the
        // success view depends on the server's paid status.
        if (requestCode == 10001) {
            if (resultCode == -1) {
                if (data != null) {
                    paySuccess = data.getBooleanExtra("paySuccess", false);
                } else {
                    paySuccess = false;
                }

                refreshOrderDetail();
            }
        }

        if (payType == payTypeCard) {
            paySuccess = false;
        }

        if (payType == payTypeWeChat) {
            if (data != null) {
                String msg = "";
                String str = data.getExtras().getString("pay_result");
                if (str.equalsIgnoreCase("success")) {
                    msg = "支付成功！";
                    paySuccess = true;
                    refreshOrderDetail();
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }
                ToastUtil.show(OrderPayActivity.this, msg);
            }
        }
    }

    /**
     * Stores the selected pay id, when one is available, before requesting payment. Once the order
     * has expired, only the tip is shown.
     */
    final void confirmPay() {
        if (orderValid) {
            // Skips saving when the index is outside payIds, e.g. index 0 of an empty list.
            if (selectedPayIndex < payIds.size()) {
                AppUtils.savePayId(OrderPayActivity.this, payIds.get(selectedPayIndex));
            }

            payRequestTask = new PayRequestTask();
            payRequestTask.setListener(taskCallback);
            payRequestTask.execute();
        } else {
            showTipsDialog(expiredMessage);
        }
    }

    private void loadOrderInfo() {
        // A new task object is made for each load, and nothing is fetched for an empty order id.
        if (!orderId.equals("")) {
            orderInfoTask = new OrderInfoTask();
            orderInfoTask.setListener(taskCallback);
            orderInfoTask.execute();
        }
    }

    final void refreshOrderDetail() {
        // Called after a web-view result, a WXPay success, an accepted card payment or the refresh
        // button. Its completion shows the success view only once the server reports is_pay "1".
        if (!orderId.equals("")) {
            OrderDetailTask orderDetailTask = new OrderDetailTask();
            orderDetailTask.setListener(taskCallback);
            orderDetailTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown so the Timer thread no longer posts to a handler for a destroyed
        // screen.
        if (timer != null) {
            timer.cancel();
            if (timerTask != null) {
                timerTask.cancel();
            }
        }

        // Pairs with registration in loadLocalData; each receiver is registered once and removed
        // once.
        unregisterReceiver(wxPayReceiver);

        unregisterReceiver(wxShareReceiver);
    }

    // 微信支付相关
    class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra selects the outcome: "1" marks the order paid and reloads it, "2"
            // logs and toasts a cancel, and "3" logs and toasts a failure. Any other value is
            // ignored.
            if (intent.getStringExtra("data").equals("1")) {
                paySuccess = true;

                refreshOrderDetail();
            } else if (intent.getStringExtra("data").equals("2")) {
                EventTracker.onEvent(OrderPayActivity.this, "pay_cancel",
                        "取消微信支付");

                ToastUtil.show(OrderPayActivity.this, "取消支付");
            } else if (intent.getStringExtra("data").equals("3")) {
                EventTracker.onEvent(OrderPayActivity.this, "pay_failure",
                        "微信支付失败");

                ToastUtil.show(OrderPayActivity.this, "支付失败");
            }
        }
    }

    // 微信分享相关
    class WxShareReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("data").equals("1")) {
                // After a successful share of a loaded order, the button text changes to say the
                // reward was received and sharing can continue.
                if (!orderId.equals("")) {
                    shareButton.setText("已获得奖励，点击可继续分享");

                    if (orderInfo != null) {
                        orderInfo.getIs_share().equals("1");
                    }
                }
            } else if (!intent.getStringExtra("data").equals("2")) {
                intent.getStringExtra("data").equals("3");
            }
        }
    }

    class CountdownHandler extends Handler {
        public CountdownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // what 1 refreshes the minute and second text. what 2 means the running countdown hit
            // zero. what 3 means the order was already past its window when loaded, so no timer
            // was started.
            switch (message.what) {
                case 1:
                    minuteText.setText(minutesLeft + "");
                    alertText.setText(secondsPart + "");

                    // Below one minute the minute number and its label are hidden, leaving only
                    // the seconds.
                    if (minutesLeft < 1) {
                        minuteText.setVisibility(View.GONE);
                        minuteLabel.setVisibility(View.GONE);
                    }

                    break;
                case 2:
                    // Uses INVISIBLE rather than GONE, so the hidden countdown bar still keeps its
                    // space in the layout.
                    alertLayout.setVisibility(View.INVISIBLE);

                    // Clearing orderValid makes any later confirmPay show the expiry tip instead
                    // of requesting payment.
                    orderValid = false;
                    showTipsDialog(expiredMessage);

                    if (timer != null) {
                        timer.cancel();
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                    }
                    break;

                case 3:
                    orderValid = false;
                    showTipsDialog(expiredMessage);

                    if (timer != null) {
                        timer.cancel();
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showShareDialog() {
        shareDialog = new Dialog(OrderPayActivity.this);
        View layout = inflater.inflate(R.layout.dialog_share_order_2wx_sina,
                null);
        // The dialog returned by DialogUtil.showDialog replaces the one built above and is what
        // both buttons dismiss.
        shareDialog = DialogUtil.showDialog(OrderPayActivity.this, layout, shareDialog, true);
        ImageButton frienctBtn = (ImageButton) layout
                .findViewById(R.id.ib_pengyouquan);

        ImageButton sinaBtn = (ImageButton) layout.findViewById(R.id.ib_sina);

        // Each share button only logs its event and closes the dialog.
        frienctBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent(OrderPayActivity.this, "share_wx");
                shareDialog.dismiss();
            }
        });

        sinaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent(OrderPayActivity.this, "share_sina");
                shareDialog.dismiss();
            }
        });
    }

    void requestShareInfo() {
        // Runs after each success view. Its result goes to apiResult, and taskCallback returns
        // early for it, so it never touches the UI.
        ShareInfoTask shareInfoTask = new ShareInfoTask();
        shareInfoTask.setListener(taskCallback);
        shareInfoTask.execute();
    }

    class ShareInfoTask extends BaseTask {
        private ShareInfoTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);

            apiResult = api.updateMessageCount(token, account, 2, 1);

            return TaskResult.OK;
        }
    }

    // 支付密码
    final void showNoPasswordDialog() {

        // Resets passwordTries before the user sets a new password.
        passwordTries = 0;

        noPasswordDialog = new PasswordDialog(OrderPayActivity.this);

        noPasswordDialog.setMessage("您没有设置支付密码\n请设置密码");

        noPasswordDialog.setOnSureListener(new OnSureListener() {

            @Override
            public void onSure(final String password) {
                // The entered text becomes the new pay password through setPayPassword. The task's
                // completion then opens the input dialog, where the user types it again to pay.
                payPassword = password;
                ResetPasswordTask resetPasswordTask = new ResetPasswordTask();
                resetPasswordTask.setListener(taskCallback);
                resetPasswordTask.execute();
            }
        });

    }

    private void showSetPasswordDialog() {
        passwordSetDialog = new Dialog(OrderPayActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        passwordSetDialog = DialogUtil.showDialog(OrderPayActivity.this, layout,
                passwordSetDialog);
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("您还没有设置支付密码，请设置支付密码!");
        // Names are swapped against the ids: the view with id cancle_bth only dismisses, while
        // sure_bth opens BalanceActivity and leaves this dialog open.
        Button sureBth = (Button) layout.findViewById(R.id.cancle_bth);
        sureBth.setTextColor(getResources().getColor(R.color.title_color));
        Button cancelBth = (Button) layout.findViewById(R.id.sure_bth);
        sureBth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordSetDialog.dismiss();
            }
        });
        cancelBth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(OrderPayActivity.this, BalanceActivity.class, null, 0);
            }
        });

    }

    final void showWrongPasswordDialog() {

        wrongPasswordDialog = new Dialog(OrderPayActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        wrongPasswordDialog = DialogUtil.showDialog(OrderPayActivity.this, layout,
                wrongPasswordDialog);

        TextView text = (TextView) layout.findViewById(R.id.text);

        text.setText("密码错误!");

        Button sureBth = (Button) layout.findViewById(R.id.cancle_bth);

        sureBth.setTextColor(getResources().getColor(R.color.title_color));

        Button cancelBth = (Button) layout.findViewById(R.id.sure_bth);

        // Retry only dismisses the dialog, so the user starts over from the pay button.
        // Forgot-password opens ForgetPayPasswordActivity without dismissing.
        sureBth.setText("重试");

        cancelBth.setText("忘记密码");

        sureBth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                wrongPasswordDialog.dismiss();
            }
        });

        cancelBth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(OrderPayActivity.this, ForgetPayPasswordActivity.class, null, 0);
            }
        });
    }

    class OrderStatusTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);
            apiResult = api.sendCoupon(AppUtils.getToken(OrderPayActivity.this), orderId
                    + "");
            return TaskResult.OK;
        }
    }

    class PayOrderTask extends BaseTask {
        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderPayActivity.this);

            // Sends the password stored by the input dialog and the card number read in
            // updateOrderView. taskCallback then checks the returned status for "0000".
            apiResult = api
                    .userCardPay(token, orderId, payPassword, cardNo);

            return TaskResult.OK;
        }
    }
}
