/*
 * Shows one order's details and lets the user pay, review, share, show a QR code, request a refund
 * or card unsubscription, or cancel a club-paid order. initData reads the order id from the intent
 * and starts LoadOrderInfoTask. On success, taskCallback fills the views through showOrderInfo,
 * then updateLayoutByType, then starts FetchHotTopicTask, which needs the loaded order's business
 * id. Every background task writes its response into a field of the activity and reports to the
 * one shared taskCallback, which branches on the task's state and class. Results from the pay,
 * comment and refund screens come back through onActivityResult as request/result code pairs and
 * set flags that the back handlers turn into this screen's own result code.
 */
package com.talrolio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.ApplyRefundResponse;
import com.talrolio.data.CheckOrderRefundResponse;
import com.talrolio.data.HotTopicResponse;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.data.SimpleItem;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.ActivityHelper;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.talrolio.util.QrCodeUtil;
import com.welsanor.widget.LoadingView;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import base.BaseResponse;
import common.DateUtil;
import common.DialogUtil;

public class OrderDetialActivity extends BaseActivity implements OnClickListener {

    /* 实体 */
    private int entryType = 0; // 入口类型
    /**
     * Set for course orders and club-paid orders; while true, tapping the business block does not
     * open BusinessDetailActivity.
     */
    boolean commentDisabled = false;// 是否禁止跳转商家详情
    int commentState = 0; // 评论标识
    String categoryId = "";// 决定跳转至哪个分类
    String businessId = "";// 商家id
    private String orderType = ""; // 订单类型
    private String detailUrl = ""; // 详情链接
    String shareText = "";// 分享文字
    String refundRuleUrl = ""; // 退款规则
    int itemIndex = 0; // 列表位置
    /**
     * Stays -1 when the intent carries no order id. showOrderInfo later replaces it with the id
     * from the loaded order, and every request sends it as text.
     */
    int orderId = -1;// 订单id
    /**
     * Going by the labels the code shows, 0 means no refund, 1 means a refund in progress and 2
     * means refunded. This value decides whether the refund button starts a new request or only
     * queries the current refund state.
     */
    int refundStatus = 0;// 退款状态
    boolean commented = false;// 是否评论过
    boolean canComment = false; // 是否可评论
    /**
     * Set only in onActivityResult when the pay screen returns. Together with canComment,
     * commented and timedOut, it picks the result code sent back when the screen is left.
     */
    boolean paid = false;// 是否已支付
    boolean timedOut = false;// 是否超时
    /**
     * Pixel side of the QR code, set in findView to three quarters of the screen width; for
     * example, a 1080-pixel-wide screen gives 810.
     */
    int qrCodeSize = 0;// 二维码尺寸
    int logoSize = 0;// logo尺寸
    Dialog shareDialog = null; // 分享对话框
    Dialog sinaShareDialog = null;
    Dialog exitDialog = null;
    Dialog unsubscribeDialog;
    Dialog applyRefundDialog;
    Dialog cancelOrderDialog;
    Dialog qrCodeDialog = null;
    /**
     * Becomes true only when the refund screen reports 11113 or 11114, so that leaving passes the
     * new refund state on to the caller.
     */
    boolean refundChanged = false;

    /* 自定义类 */
    String shopName = "";// 商家名称
    String coterieId;// 圈子id

    /**
     * Each response field below is written by its task's doInBackground and read by taskCallback
     * on completion, so a field holds the result of the last task of that kind.
     */
    OrderInfoResponse orderInfoResponse;
    HotTopicResponse hotTopicResponse;
    ApplyRefundResponse applyRefundResponse;
    CheckOrderRefundResponse checkRefundResponse;

    BaseResponse detailData;
    BaseResponse orderDetailData;

    /* 容器 */
    List<SimpleItem> itemList = new ArrayList<SimpleItem>();

    /* 控件 */
    RelativeLayout entranceLayout; // 入口根布局
    TextView entranceContentView; // 入口内容
    TextView entranceTitleView; // 入口标题
    ImageView entranceHeadImage; // 入口头像
    private TextView orderNoView;// 订单号
    private TextView verificationCodeView;// 验证码
    private TextView orderTimeView;// 下单时间
    private TextView payMethodView;// 支付方式
    LinearLayout orderAmountLayout;
    LinearLayout payOkLayout;
    private TextView amountView;// 订单价格
    TextView statusView;// 状态
    private Button payButton;// 支付按钮
    private Button reviewButton;// 点评按钮
    Button applyRefundButton;// 申请退款
    private RelativeLayout businessInfoLayout;// 商家名称布局
    private TextView businessNameView;// 商家名称
    private RelativeLayout addressLayout;// 商家地址布局
    private TextView addressView;// 商家地址
    private RelativeLayout noticeLayout;// 公告布局
    private TextView noticeView;// 公告文字
    TableLayout infoTable; // 信息表格
    private TextView refundView; // 退款文字
    Button sendFriendButton;
    Button qrCodeButton;
    LinearLayout businessInfoContainer;
    private TextView refundRuleView;
    LinearLayout amountLayout;
    private LinearLayout refundLayout;
    ImageView arrowImage;// 箭头图标
    TableRow codeRow;
    /* 加载控件 */
    LoadingView loadingView; // 加载控件
    RelativeLayout reflashLayout;
    ReboundScrollView scrollView;
    ImageView reflashButton;
    Titlebar titlebar;

    LayoutInflater inflater;
    ActivityHelper activityHelper;

    @Override
    protected int setLayout() {
        return R.layout.activity_order_detial;
    }

    @Override
    protected void findView() {
        inflater = getLayoutInflater();
        activityHelper = new ActivityHelper(this);
        reflashButton = getViewById(R.id.reflash_btn);
        reflashLayout = getViewById(R.id.reflash_layout);
        loadingView = getViewById(R.id.pb_loading);
        scrollView = getViewById(R.id.sv_re);
        infoTable = getViewById(R.id.tl_info);
        titlebar = getViewById(R.id.titlebar);
        noticeView = getViewById(R.id.tv_notice);
        businessNameView = getViewById(R.id.tv_business);
        addressView = getViewById(R.id.tv_address);
        orderNoView = getViewById(R.id.tv_orderid);
        verificationCodeView = getViewById(R.id.tv_vercode);
        orderTimeView = getViewById(R.id.tv_ordertime);
        statusView = getViewById(R.id.tv_status);
        payButton = getViewById(R.id.btn_pay);
        reviewButton = getViewById(R.id.btn_review);
        businessInfoLayout = getViewById(R.id.rlt_business_info);
        addressLayout = getViewById(R.id.rlt_address);
        noticeLayout = getViewById(R.id.rlt_notice);
        refundView = getViewById(R.id.tv_refund);
        refundRuleView = getViewById(R.id.tv_refund_rule);
        refundRuleView.setOnClickListener(this);
        refundRuleView.getPaint().setAntiAlias(true);
        sendFriendButton = getViewById(R.id.btn_send_friend);
        qrCodeButton = getViewById(R.id.btn_qr_code);
        applyRefundButton = getViewById(R.id.btn_apply_refund);
        businessInfoContainer = getViewById(R.id.llt_b_info);
        amountView = getViewById(R.id.tv_amount);
        orderAmountLayout = getViewById(R.id.llt_order_amount);
        amountLayout = getViewById(R.id.llt_amount);
        payOkLayout = getViewById(R.id.llt_pay_ok);
        codeRow = getViewById(R.id.tr_code);
        qrCodeSize = AppUtils.getScreenWidth(this) * 3 / 4;
        // The logo side is 11/60 of the QR side, so it covers only a small centre area. With an
        // 810-pixel code this gives 8910/60 = 148 pixels after integer division.
        logoSize = qrCodeSize * 11 / 60;
        entranceLayout = getViewById(R.id.rlt_entrance);
        entranceContentView = getViewById(R.id.tv_entrance_content);
        entranceTitleView = getViewById(R.id.tv_entrance_title);
        entranceHeadImage = getViewById(R.id.img_entrance_head);
        payMethodView = getViewById(R.id.tv_pay_method);
        refundLayout = getViewById(R.id.llt_refund);
        arrowImage = getViewById(R.id.img_jiantou);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Entry type 1 means the caller also passed a list index, which is forwarded to the
        // comment screen; any other value leaves itemIndex at 0.
        entryType = getIntent().getIntExtra("type", 0);
        if (AppUtils.getConfig(this) != null) {
            refundRuleUrl = AppUtils.getConfig(this).getRefund_rule_url();
        }
        if (entryType == 1) {
            itemIndex = getIntent().getIntExtra("index", 0);
        }
        // An absent or empty order_id leaves orderId at -1. Otherwise the text is handed straight
        // to Integer.valueOf, so it must be a whole number.
        if (getIntent().getStringExtra("order_id") == null
                || getIntent().getStringExtra("order_id").equals("")) {
            // DO NOTHING
        } else {
            orderId = Integer.valueOf(getIntent().getStringExtra("order_id"));
        }

        // The first load starts here, and its results reach the views only through taskCallback. A
        // failure shows the refresh layout, whose button reruns this same task.
        LoadOrderInfoTask task = new LoadOrderInfoTask();
        task.setListener(taskCallback);
        task.execute();

        titlebar.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help screen for this order. The id goes as text, so it reads "-1" if
                // no id was ever known.
                Bundle bundle = new Bundle();
                bundle.putString("type", "orderdetail");
                bundle.putString("id", orderId + "");
                bundle.putString("from", getClass().getSimpleName());
                bundle.putString("to", WebViewActivity.class.getSimpleName());
                startActivity(OrderDetialActivity.this, OrderListHelpActivity.class,
                        bundle, 0);
            }
        });

        titlebar.setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The later setResult call replaces an earlier one, so the checks run in rising
                // precedence: pay outcome, then a comment made from list entry (10017), then a
                // refund change (11113 or 11114). Example: paid, commentable, commented, entered
                // from the list and refund now in progress gives 10013→10017→11113, and 11113 is
                // sent.
                if (paid && canComment) {
                    if (commented) {
                        setResult(10012);
                    } else {
                        setResult(10013);
                    }
                } else if (paid && !canComment) {
                    setResult(10015);
                } else if (timedOut) {
                    setResult(10016);
                }
                if (entryType == 1 && commented) {
                    setResult(10017);
                }
                if (refundChanged) {
                    if (refundStatus == 1) {
                        setResult(11113);
                    } else if (refundStatus == 2) {
                        setResult(11114);
                    }
                }
                finish();
            }
        });

        payButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        businessInfoLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        sendFriendButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        applyRefundButton.setOnClickListener(this);
        reflashButton.setOnClickListener(this);
        amountLayout.setOnClickListener(this);
        entranceLayout.setOnClickListener(this);
    }

    private TableRow createTableRow(SimpleItem item, int i) {
        // Builds one two-column row from an item. Index i is compared with itemList's current
        // size, so rows must be built only after the list is complete. With three items, only
        // index 2 gets the left-edge content background and no bottom borders; the others get
        // bottom borders that separate them.
        TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.item_table_row_center, null);
        TextView nameTextView = (TextView) row.findViewById(R.id.tv_name);
        TextView contentTextView = (TextView) row.findViewById(R.id.tv_content);
        nameTextView.setText(item.getName());
        contentTextView.setText(item.getText1());
        if (i == itemList.size() - 1) {// 最后一项
            contentTextView.setBackgroundResource(R.drawable.bg_e1_w_left);
        } else {
            nameTextView.setBackgroundResource(R.drawable.bg_e1_w_bottom_right);
            contentTextView.setBackgroundResource(R.drawable.bg_e1_w_bottom);
        }
        return row;
    }

    void showOrderInfo() {

        // Copies the loaded order into fields and views in this order. First it sets button
        // visibility by order status, then lets the refund flag override the refund button, then
        // fills the text rows and the goods table by order type. Last it sets the status label and
        // applies the club-pay overrides. Later steps win over earlier ones, and
        // updateLayoutByType, which runs afterwards, can hide views again.
        detailUrl = orderInfoResponse.getDetail_url();
        orderType = orderInfoResponse.getOrder_type();
        categoryId = orderInfoResponse.getCategory_id();
        businessId = orderInfoResponse.getBusiness_id();
        orderId = orderInfoResponse.getOrder_id();
        refundStatus = orderInfoResponse.getRefund_status();

        // Status 0 shows only the pay button. The paid, consumed, expired and member-booking
        // branches show the review button only when is_comment is "1". Only statuses 1 and 6 can
        // show the refund button here, and status 6 does so only when is_refund is 1.
        if (orderInfoResponse.getOrder_status() == 0) {// 未支付
            payButton.setVisibility(View.VISIBLE);
            payOkLayout.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            applyRefundButton.setVisibility(View.GONE);
            commentState = 0;
        } else if (orderInfoResponse.getOrder_status() == 1) {// 已支付
            commentState = 1;
            if (orderInfoResponse.getIs_comment().equals("1")) {// 可评论
                reviewButton.setVisibility(View.VISIBLE);
            } else {
                reviewButton.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.GONE);
            payOkLayout.setVisibility(View.VISIBLE);
            applyRefundButton.setVisibility(View.VISIBLE);
        } else if (orderInfoResponse.getOrder_status() == 2) {// 已取消
            payButton.setVisibility(View.GONE);
            payOkLayout.setVisibility(View.GONE);
            reviewButton.setVisibility(View.GONE);
            applyRefundButton.setVisibility(View.GONE);
        } else if (orderInfoResponse.getOrder_status() == 3) {// 已消费
            payButton.setVisibility(View.GONE);
            payOkLayout.setVisibility(View.VISIBLE);
            applyRefundButton.setVisibility(View.GONE);
            if (orderInfoResponse.getIs_comment().equals("1")) {// 可评论
                reviewButton.setVisibility(View.VISIBLE);
            } else {
                reviewButton.setVisibility(View.GONE);
            }
            commentState = 1;
        } else if (orderInfoResponse.getOrder_status() == 4) {// 已过期
            payButton.setVisibility(View.GONE);
            payOkLayout.setVisibility(View.GONE);
            applyRefundButton.setVisibility(View.GONE);
            if (orderInfoResponse.getIs_comment().equals("1")) {// 可评论
                reviewButton.setVisibility(View.VISIBLE);
            } else {
                reviewButton.setVisibility(View.GONE);
            }
            commentState = 1;
        } else if (orderInfoResponse.getOrder_status() == 6) {// 会员订场
            commentState = 1;
            if (orderInfoResponse.getIs_comment().equals("1")) {// 可评论
                reviewButton.setVisibility(View.VISIBLE);
            } else {
                reviewButton.setVisibility(View.GONE);
            }

            if (orderInfoResponse.getIs_refund() == 1) {// 可退款
                applyRefundButton.setVisibility(View.VISIBLE);
            } else {
                applyRefundButton.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.GONE);
            payOkLayout.setVisibility(View.VISIBLE);
        } else if (orderInfoResponse.getOrder_status() == 5) {// 已退款
            payOkLayout.setVisibility(View.GONE);
            applyRefundButton.setVisibility(View.VISIBLE);
            if (orderInfoResponse.getRefund_status() == 1) {// 退款中
                applyRefundButton.setText("退款中");
            } else if (orderInfoResponse.getRefund_status() == 2) {// 已退款
                applyRefundButton.setText("已退款");
            }
            applyRefundButton.setClickable(false);
            applyRefundButton.setBackgroundResource(R.drawable.btn_gray_bigcorner);
            applyRefundButton.setTextColor(getResources().getColor(R.color.white));
        }
        // When refunds are allowed, the refund state sets the button whatever the status. State 0
        // labels it by order type, either booking for type "3" or refund otherwise. States 1 and 2
        // grey the button and disable clicks. When refunds are not allowed, the button and the
        // refund-rule link are hidden, overriding every status branch above, status 5 included.
        if (orderInfoResponse.getIs_refund() == 1) {
            if (refundStatus == 0) {// 未退款
                if (orderInfoResponse.getOrder_type().equals("3")) {
                    applyRefundButton.setText(getString(R.string.apply_booking));
                } else {
                    applyRefundButton.setText(getString(R.string.apply_refund));
                }
            } else if (refundStatus == 1) {// 退款中
                applyRefundButton.setText(getString(R.string.refunding));
                applyRefundButton.setClickable(false);
                applyRefundButton.setBackgroundResource(R.drawable.btn_gray_bigcorner);
                applyRefundButton.setTextColor(getResources().getColor(R.color.white));
            } else if (refundStatus == 2) {// 已退款
                applyRefundButton.setText(getString(R.string.refunded));
                applyRefundButton.setClickable(false);
                applyRefundButton.setBackgroundResource(R.drawable.btn_gray_bigcorner);
                applyRefundButton.setTextColor(getResources().getColor(R.color.white));
            }
            refundView.setText("支持退款");
            refundView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_refund_ok, 0, 0, 0);
            refundView.setTextColor(getResources().getColor(R.color.color_06c1ae));
        } else {
            refundView.setText("不支持退款");
            refundView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_refund_false, 0, 0, 0);
            refundView.setTextColor(getResources().getColor(R.color.color_aa));
            refundRuleView.setVisibility(View.GONE);
            applyRefundButton.setVisibility(View.GONE);
        }
        orderNoView.setText(orderInfoResponse.getOrder_no());
        // Both a null and an empty code show "暂无".
        verificationCodeView.setText((orderInfoResponse.getVerification_code() == null || orderInfoResponse.getVerification_code().equals("")) ? "暂无" : orderInfoResponse.getVerification_code());
        orderTimeView.setText(DateUtil.formatDate(orderInfoResponse.getAdd_time(), "yyyy-MM-dd HH:mm:ss"));
        businessNameView.setText(orderInfoResponse.getName());
        this.shopName = orderInfoResponse.getName();
        addressView.setText(orderInfoResponse.getAddress());
        payMethodView.setText(orderInfoResponse.getFormat_pay_name());
        amountView.setText(PriceFormatter.format(orderInfoResponse.getTotal_amount()) + "元");
        // The goods table is built only when the goods list has entries. Order types other than
        // "0", "1", "3" and "7" add no rows.
        if (orderInfoResponse.getGoods_list() != null && orderInfoResponse.getGoods_list().size() > 0) {
            if (orderType.equals("0") || orderType.equals("3")) {// 场馆,租卡
                // 第一行放日期
                SimpleItem item = new SimpleItem();
                // The first row is labelled with the category name. Its text is the first goods
                // entry's book date followed by DateUtil's weekday text in parentheses.
                item.setName(orderInfoResponse.getCategory_name());
                String date = orderInfoResponse.getGoods_list().get(0).getBook_date();
                String week = "";
                try {
                    // The parsed date in milliseconds is divided by 1000, so formatTimestamp
                    // receives seconds. If the date does not parse as yyyy-MM-dd, week stays empty
                    // and the row ends in "()".
                    week = DateUtil.formatTimestamp(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                item.setText1(date + " (" + week + ")");
                itemList.add(item);

                // 添加场地
                for (int i = 0; i < orderInfoResponse.getGoods_list().size(); i++) {
                    boolean exits = false;
                    for (int j = 0; j < itemList.size(); j++) {
                        if (orderInfoResponse.getGoods_list().get(i).getCourse_name().equals(itemList.get(j).getName())) {
                            exits = true;
                            String str = itemList.get(j).getText1();
                            String temp = orderInfoResponse.getGoods_list().get(i).getHour();
                            String time = "";
                            try {
                                // Hour 9 yields "9:00-10:00". An hour that is not an integer
                                // leaves the time blank, but the line is still appended.
                                int t = Integer.parseInt(temp);
                                time = t + ":00-" + (t + 1) + ":00";
                            } catch (Exception e) {
                            }
                            String price = PriceFormatter.format(orderInfoResponse.getGoods_list().get(i).getShop_price()) + "元";
                            // Card rental orders (type "3") show no price per slot, only the time.
                            price = orderType.equals("3") ? "" : price;
                            str += "\n" + time + "      " + price;
                            itemList.get(j).setText1(str);

                        }
                    }
                    if (!exits) {
                        SimpleItem courseItem = new SimpleItem();
                        courseItem.setName(orderInfoResponse.getGoods_list().get(i).getCourse_name());
                        String temp = orderInfoResponse.getGoods_list().get(i).getHour();
                        String time = "";
                        try {
                            int t = Integer.parseInt(temp);
                            time = t + ":00-" + (t + 1) + ":00";
                        } catch (Exception e) {
                        }
                        String price = PriceFormatter.format(orderInfoResponse.getGoods_list().get(i).getShop_price()) + "元";
                        price = orderType.equals("3") ? "" : price;
                        courseItem.setText1(time + "      " + price);
                        itemList.add(courseItem);
                    }
                }
                // 添加数据
                for (int i = 0; i < itemList.size(); i++) {
                    infoTable.addView(createTableRow(itemList.get(i), i));
                }
            } else if (orderType.equals("1")) {// 预售
                // 添加套餐
                SimpleItem taocan = new SimpleItem();
                // Presale orders show two rows, both taken from the first goods entry only: the
                // package name and the quantity.
                taocan.setName("套餐");
                taocan.setText1(orderInfoResponse.getGoods_list().get(0).getGoods_name());
                SimpleItem num = new SimpleItem();
                num.setName("数量");
                num.setText1(orderInfoResponse.getGoods_list().get(0).getGoods_number());
                itemList.add(taocan);
                itemList.add(num);
                // 添加数据
                for (int i = 0; i < itemList.size(); i++) {
                    infoTable.addView(createTableRow(itemList.get(i), i));
                }
            } else if (orderType.equals("7")) {// 课程
                // Course orders block the business-detail jump and hide its arrow. The time row
                // joins the start as "yyyy.MM.dd H:mm" and the end as "H:mm" with a dash.
                commentDisabled = true;
                arrowImage.setVisibility(View.GONE);
                SimpleItem name = new SimpleItem();
                name.setName("课程名称");
                name.setText1(orderInfoResponse.getGoods_list().get(0).getGoods_name());
                SimpleItem time = new SimpleItem();
                time.setName("上课时间");
                time.setText1(DateUtil.formatDate(orderInfoResponse.getGoods_list().get(0).getStart_time(), "yyyy.MM.dd H:mm") + "-" + DateUtil.formatDate(orderInfoResponse.getGoods_list().get(0).getEnd_time(), "H:mm"));
                itemList.add(name);
                itemList.add(time);
                // 添加数据
                for (int i = 0; i < itemList.size(); i++) {
                    infoTable.addView(createTableRow(itemList.get(i), i));
                }
            }
        }
        // Status 5 is labelled by refund state instead of by status. A status outside 0 to 6
        // leaves the label as it was, and onActivityResult and taskCallback may overwrite it later
        // without reloading.
        if (orderInfoResponse.getOrder_status() == 0) {
            statusView.setText("未支付");
        } else if (orderInfoResponse.getOrder_status() == 1) {
            statusView.setText("已支付");
        } else if (orderInfoResponse.getOrder_status() == 2) {
            statusView.setText("已取消");
        } else if (orderInfoResponse.getOrder_status() == 3) {
            statusView.setText("已消费");
        } else if (orderInfoResponse.getOrder_status() == 4) {
            statusView.setText("已过期");
        } else if (orderInfoResponse.getOrder_status() == 5) {
            if (orderInfoResponse.getRefund_status() == 0) {
                statusView.setText("未退款");
            } else if (orderInfoResponse.getRefund_status() == 1) {
                statusView.setText("退款中");
            } else if (orderInfoResponse.getRefund_status() == 2) {
                statusView.setText("已退款");
            }
        } else if (orderInfoResponse.getOrder_status() == 6) {
            statusView.setText("会员订场");
        }

        // Orders paid by club payment hide the amount and refund sections, relabel the refund
        // button as order cancellation and block the business-detail jump. While refundStatus is
        // 0, onClick then sends that button to the cancel dialog.
        if (orderInfoResponse.getUse_club_pay().equals("1")) {
            orderAmountLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
            applyRefundButton.setText("取消订单");
            commentDisabled = true;
        }
    }

    void updateLayoutByType() {
        // Runs after showOrderInfo, so the views it hides take precedence. For example, a paid
        // card rental order shows the pay-ok block in showOrderInfo and loses it here. Type "2"
        // hides the business block and relabels the notice row. A null or unknown type changes
        // nothing.
        if (orderType != null && orderType.equals("0")) {
            businessInfoContainer.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.GONE);
        } else if (orderType != null && orderType.equals("1")) {
            businessInfoContainer.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.VISIBLE);
        } else if (orderType != null && orderType.equals("2")) {// 图文详情
            businessInfoContainer.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.VISIBLE);
            noticeView.setText("图文详情");
        } else if (orderType != null && orderType.equals("3")) {// 租卡
            businessInfoContainer.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.GONE);
            orderAmountLayout.setVisibility(View.GONE);
            codeRow.setVisibility(View.GONE);
            payOkLayout.setVisibility(View.GONE);
        } else if (orderType != null && orderType.equals("7")) {// 课程
            businessInfoContainer.setVisibility(View.VISIBLE);
            noticeLayout.setVisibility(View.VISIBLE);
            orderAmountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered with this listener in findView and initData,
        // and it picks the action by view id.
        switch (v.getId()) {
            case R.id.rlt_entrance: {
                Bundle bundle = new Bundle();
                // The entrance becomes visible only after FetchHotTopicTask has filled coterieId.
                // That task starts only after the order has loaded, so orderInfoResponse is set by
                // the time of this tap.
                bundle.putString("coterie_id", coterieId);
                bundle.putString("coterie_name", orderInfoResponse.getName());
                bundle.putInt("code", 0);
                startActivity(this, MyPostListActivity.class, bundle, 0);
                EventTracker.track(this, "order_detail_click_forum_entrance");
                break;
            }
            case R.id.rlt_address: {
                double lng = 0;
                double lat = 0;
                String name = "";
                // Any exception while reading the coordinates, for example before the order has
                // loaded, ends the case without opening the map.
                try {
                    lng = orderInfoResponse.getLongitude();
                    lat = orderInfoResponse.getLatitude();
                    name = orderInfoResponse.getName();
                } catch (Exception e) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putDouble("lat", lat);
                bundle.putDouble("lon", lng);
                bundle.putString("address", orderInfoResponse.getAddress());
                bundle.putString("category_id", categoryId);
                startActivity(this, BusinessDetailMapActivity.class, bundle, 0);
                EventTracker.track(this, "order_detail_click_business");
                break;
            }
            case R.id.rlt_business_info:
                // Course and club-paid orders set commentDisabled, so the tap does nothing for
                // them.
                if (!commentDisabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString("business_id", businessId);
                    bundle.putString("category_id", categoryId);
                    startActivity(this, BusinessDetailActivity.class, bundle, 0);
                }
                break;
            case R.id.btn_pay:
                // Request code 10000 lets onActivityResult recognise the pay screen's results:
                // 10006 for paid and 10014 for timed out.
                if (orderInfoResponse != null) {
                    EventTracker.track(this, "enter_pay");
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", orderInfoResponse.getOrder_id() + "");
                    startActivity(this, CommonPayActivity.class, bundle, 10000);
                }
                break;
            case R.id.btn_review:
                Bundle bundle = new Bundle();
                bundle.putString("business_id", businessId);
                bundle.putString("order_id", orderId + "");
                bundle.putInt("index", itemIndex);
                // Request code 10004 pairs with result 10011 in onActivityResult, which hides the
                // review button and sets commented.
                startActivity(this, AddCommentActivity.class, bundle, 10004);
                break;

            case R.id.llt_amount:
                showAmountDialog();
                break;
            case R.id.rlt_notice:
                // The bundle declared under btn_review is in scope here because all cases share
                // one switch block. It is not assigned on this path, so a new Bundle is created.
                bundle = new Bundle();
                bundle.putSerializable("url", detailUrl);
                bundle.putInt("type", 2);
                startActivity(this, PromotionWebViewActivity.class, bundle, 0);
                break;
            case R.id.tv_refund_rule:
                bundle = new Bundle();
                bundle.putString("url", refundRuleUrl);
                bundle.putString("title", "退款规则");
                startActivity(this, WebViewActivity.class, bundle, 0);
                EventTracker.track(this, "order_detail_click_refund_rule");
                break;
            case R.id.btn_apply_refund:
                // Refund state 0 starts a new request, chosen by order type and payment. Card
                // rental checks the deadline, club-paid orders get the cancel dialog, and all
                // others get the refund confirmation. Any other state only fetches the current
                // refund info and shows it in a dialog.
                if (refundStatus == 0) {// 申请退款
                    if (orderType.equals("3")) {
                        EventTracker.track(this, "order_detail_click_card_refund", "申请退订");
                        // Before last_refund_time, the unsubscribe dialog opens. At or after it,
                        // the button is greyed with a no-booking label but stays clickable, so a
                        // later tap repeats this check.
                        if (AppUtils.getServerTime(this) < orderInfoResponse.getLast_refund_time()) {// 未到期
                            showUnsubscribeDialog();
                        } else {// 已到期
                            if (orderInfoResponse.getOrder_type().equals("3")) {
                                applyRefundButton.setText(getString(R.string.no_booking));
                            } else {
                                applyRefundButton.setText(getString(R.string.no_refund));
                            }
                            applyRefundButton.setBackgroundResource(R.drawable.btn_gray_bigcorner);
                            applyRefundButton.setTextColor(getResources().getColor(R.color.white));
                        }
                    } else {
                        if (orderInfoResponse.getUse_club_pay().equals("1")) {
                            showCancelOrderDialog();
                        } else {
                            showApplyRefundDialog();
                        }
                    }
                } else {
                    ApplyRefundTask task = new ApplyRefundTask();
                    task.setListener(taskCallback);
                    task.execute();
                    EventTracker.track(this, "order_detail_click_refund", "查看退款状态");
                }
                break;
            case R.id.btn_send_friend:
                // 场次信息
                String address = "";
                String useTime = "";
                String coursewareName = "";
                String orderNo;
                String shopName;
                String verificationCode;
                // Each goods entry adds its time range, when the hour parses, and its course name,
                // separated by spaces. For example, (hour 9, A) and (hour 10, B) give "9:00-10:00
                // A 10:00-11:00 B".
                if (orderInfoResponse != null && orderInfoResponse.getGoods_list() != null) {
                    for (int i = 0; i < orderInfoResponse.getGoods_list().size(); i++) {
                        String time = orderInfoResponse.getGoods_list().get(i).getHour();
                        try {
                            int t = Integer.parseInt(time);
                            coursewareName += t + ":00-" + (t + 1) + ":00 ";
                        } catch (Exception e) {
                        }
                        coursewareName += orderInfoResponse.getGoods_list().get(i).getCourse_name();
                        if (i != orderInfoResponse.getGoods_list().size() - 1) {
                            coursewareName += " ";
                        }
                    }
                    // Only a null code becomes "暂无" here, whereas the on-screen field also treats
                    // an empty code that way. Without a loaded order, the address, date and course
                    // text all stay empty.
                    verificationCode = orderInfoResponse.getVerification_code() == null ? "暂无" : orderInfoResponse.getVerification_code();
                    useTime = orderInfoResponse.getGoods_list().isEmpty() ? "" : orderInfoResponse.getGoods_list().get(0).getBook_date();
                    address = orderInfoResponse.getAddress();
                    shopName = orderInfoResponse.getName();
                    orderNo = orderInfoResponse.getOrder_no();
                } else {
                    shopName = "";
                    verificationCode = "";
                    orderNo = "";
                }
                // The joined text is kept in shareText, where the SMS button of the share dialog
                // reads it.
                shareText = "订单号" + ":" + orderNo + "," + "消费验证码" + ":" + verificationCode + "," + "场馆名" + ":" + shopName + "," + "地址" + ":" + address + "," + "使用日期" + ":" + useTime + "," + "场地" + ":" + coursewareName;
                showShareDialog();
                EventTracker.track(this, "order_detail_click_forward");
                break;
            case R.id.btn_qr_code:
                showQrCodeDialog();
                EventTracker.track(this, "order_detail_click_qrcode");
                break;
            case R.id.reflash_btn: {
                // Shown only after a failed load. This hides the refresh layout, shows the spinner
                // and reruns the same load task.
                loadingView.setVisibility(View.VISIBLE);
                reflashLayout.setVisibility(View.GONE);
                LoadOrderInfoTask task = new LoadOrderInfoTask();
                task.setListener(taskCallback);
                task.execute();
                break;
            }
        }
    }

    // 金额详情对话框
    private void showAmountDialog() {
        // The dialog is two thirds of the screen wide, for example 720 pixels on a 1080-pixel
        // screen. Its four fields come from order_promote, user_money, total_amount and
        // order_amount, each formatted and suffixed with 元, and a tap anywhere on the content
        // closes it.
        final Dialog amountDialog = new Dialog(this, R.style.myDialogIsScale);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_amount, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(AppUtils.getScreenWidth(this) * 2 / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView countView = (TextView) dialogView.findViewById(R.id.tv_count);
        TextView reduceView = (TextView) dialogView.findViewById(R.id.tv_promote);
        TextView payView = (TextView) dialogView.findViewById(R.id.tv_pay);
        TextView accountView = (TextView) dialogView.findViewById(R.id.tv_user_money);
        reduceView.setText(PriceFormatter.format(orderInfoResponse.getOrder_promote()) + "元");
        accountView.setText(PriceFormatter.format(orderInfoResponse.getUser_money()) + "元");
        countView.setText(PriceFormatter.format(orderInfoResponse.getTotal_amount()) + "元");
        payView.setText(PriceFormatter.format(orderInfoResponse.getOrder_amount()) + "元");
        dialogView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                amountDialog.dismiss();
            }
        });
        amountDialog.setContentView(dialogView);
        amountDialog.setCanceledOnTouchOutside(true);
        amountDialog.show();
    }

    // 分享对话框
    private void showShareDialog() {
        // The field keeps whatever DialogUtil.showBottomDialog returns. The ib_wx button stacks a
        // second bottom dialog on top of this one. The SMS button closes this dialog and opens a
        // messaging app through ACTION_SENDTO on a "smsto:" URI, with shareText as sms_body.
        shareDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_share_order_2wx, null);
        shareDialog = DialogUtil.showBottomDialog(this, view, shareDialog, true);
        ImageButton wxBtn = (ImageButton) view.findViewById(R.id.ib_wx);
        ImageButton smsBtn = (ImageButton) view.findViewById(R.id.ib_msg);
        wxBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareToMomentsDialog();
            }
        });
        smsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                String message = shareText;
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", message);
                startActivity(intent);
            }
        });
    }

    // 朋友圈/微博分享对话框
    final void showShareToMomentsDialog() {
        // The ib_pengyouquan button closes both this dialog and the share dialog beneath it, while
        // the ib_sina button closes only this one.
        sinaShareDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_share_order_2wx_sina, null);
        sinaShareDialog = DialogUtil.showBottomDialog(
                this,
                view,
                sinaShareDialog,
                true);
        ImageButton wxBtn = (ImageButton) view.findViewById(R.id.ib_pengyouquan);
        ImageButton sinaBtn = (ImageButton) view.findViewById(R.id.ib_sina);
        wxBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                sinaShareDialog.dismiss();
            }
        });
        sinaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaShareDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Maps request/result pairs to screen updates without reloading the order. Request 10113
        // is the refund or unsubscribe flow (11113 in progress, 11114 refunded), 10000 is payment
        // (10006 paid, 10014 timed out), and 10004 is commenting (10011 done). The flags set here
        // decide the result chosen when the screen is left.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10113 && resultCode == 11113) {// 退款中
            applyRefundButton.setText(getString(R.string.refunding));
            statusView.setText(getString(R.string.refunding));
            refundStatus = 1;
            refundChanged = true;
            // Once a refund starts or completes, the share and QR code buttons are hidden, and the
            // refund button is greyed and made unclickable.
            sendFriendButton.setVisibility(View.GONE);
            qrCodeButton.setVisibility(View.GONE);
            applyRefundButton.setClickable(false);
            applyRefundButton.setBackgroundResource(R.drawable.btn_gray_bigcorner);
            applyRefundButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (requestCode == 10113 && resultCode == 11114) {// 已退款
            applyRefundButton.setText(getString(R.string.refunded));
            statusView.setText(getString(R.string.refunded));
            refundStatus = 2;
            refundChanged = true;
            sendFriendButton.setVisibility(View.GONE);
            qrCodeButton.setVisibility(View.GONE);
            applyRefundButton.setClickable(false);
            applyRefundButton.setBackgroundResource(R.drawable.btn_gray_bigcorner);
            applyRefundButton.setTextColor(getResources().getColor(R.color.white));
        }
        if (requestCode == 10000 && resultCode == 10006) {
            payButton.setVisibility(View.GONE);
            paid = true;
            // canComment keeps its current value when the pay result lacks the extra, and the
            // review button is shown only if canComment ends up true. A null intent leaves both
            // unchanged.
            if (data != null) {
                canComment = data.getBooleanExtra("canComment", canComment);
                if (canComment) {
                    reviewButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 10000 && resultCode == 10014) {
            payButton.setVisibility(View.GONE);
            statusView.setText("超时");
            timedOut = true;
        }
        if (requestCode == 10004 && resultCode == 10011) {
            reviewButton.setVisibility(View.GONE);
            commented = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same result precedence as the title bar's left button. After finish(), the key
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (paid && canComment) {
                if (commented) {
                    setResult(10012);
                } else {
                    setResult(10013);
                }
            } else if (paid && !canComment) {
                setResult(10015);
            } else if (timedOut) {
                setResult(10016);
            }

            if (entryType == 1 && commented) {
                setResult(10017);
            }
            if (refundChanged) {
                if (refundStatus == 1) {
                    setResult(11113);
                } else if (refundStatus == 2) {
                    setResult(11114);
                }
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 二维码对话框
    private void showQrCodeDialog() {
        // With no verification code, no dialog is built, so the QR button does nothing.
        if (orderInfoResponse.getVerification_code() == null || orderInfoResponse.getVerification_code().equals("")) {
            return;
        }
        qrCodeDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_show_qr_code, null);
        qrCodeDialog = DialogUtil.showDialog(this, view, qrCodeDialog, true);
        TextView codeView = (TextView) view.findViewById(R.id.tv_code);
        ImageView qrCodeImView = (ImageView) view.findViewById(R.id.iv_qr_code);
        SpannableString spanStr = new SpannableString("验证码:"
                + orderInfoResponse.getVerification_code());
        // The grey span covers characters 0 to 3, exactly the four-character label "验证码:", so the
        // code after it keeps the default colour.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#939393")),
                0,
                4,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        codeView.setText(spanStr);
        // The app icon is scaled to logoSize and drawn onto the QR bitmap. The bitmap encodes the
        // verification code prefixed with "c=" and is qrCodeSize pixels across, and both sizes are
        // set in findView.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        logo = QrCodeUtil.resizeBitmap(logo, logoSize);
        String codeInfo = "c=" + orderInfoResponse.getVerification_code();
        Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(codeInfo, qrCodeSize);
        QrCodeUtil.addLogo(qrCodeBitmap, logo, qrCodeSize);
        qrCodeImView.setImageBitmap(qrCodeBitmap);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeDialog.dismiss();
            }
        });
    }

    // 退款信息对话框
    final void showRefundInfoDialog(String str) {
        // Shows refund text from a task response. The left button is relabelled as confirmation
        // and only closes the dialog, while the right one closes it and opens the refund-rule
        // page.
        exitDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_exit, null);
        exitDialog = DialogUtil.showDialog(this, view, exitDialog, true);
        TextView text = (TextView) view.findViewById(R.id.text);
        Button cancel = (Button) view.findViewById(R.id.cancle_bth);
        Button confirm = (Button) view.findViewById(R.id.sure_bth);
        cancel.setTextColor(getResources().getColor(R.color.color_93));
        confirm.setTextColor(getResources().getColor(R.color.color_93));
        text.setTextColor(getResources().getColor(R.color.color_93));
        cancel.setText(getString(R.string.sure));
        confirm.setText(getString(R.string.refund_rule));
        text.setText(str);
        // The refund rule URL is read from config when the dialog opens, falling back to the field
        // set in initData when config is unavailable.
        final String refundRuleUrl = AppUtils.getConfig(this) != null
                ? AppUtils.getConfig(this).getRefund_rule_url() : OrderDetialActivity.this.refundRuleUrl;
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("url", refundRuleUrl);
                bundle.putString("title", "退款规则");
                startActivity(OrderDetialActivity.this, WebViewActivity.class, bundle, 0);
            }
        });
    }

    // 退订对话框
    private void showUnsubscribeDialog() {
        // Reuses the dialog_exit layout with unsubscribe labels. "不退订" only closes the dialog;
        // only "退订" sends a request.
        unsubscribeDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_exit, null);
        unsubscribeDialog = DialogUtil.showDialog(this, view, unsubscribeDialog, true);
        // 内容
        TextView text = (TextView) view.findViewById(R.id.text);
        Button cancel = (Button) view.findViewById(R.id.cancle_bth);
        Button confirm = (Button) view.findViewById(R.id.sure_bth);
        cancel.setTextColor(getResources().getColor(R.color.title_color));
        confirm.setTextColor(getResources().getColor(R.color.title_color));
        text.setTextColor(getResources().getColor(R.color.color_63));
        cancel.setText("不退订");
        confirm.setText("退订");
        // 显示内容
        text.setText("是否退订当前场次");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubscribeDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubscribeDialog.dismiss();
                // Confirming runs the card refund request. Once the server took it, taskCallback
                // opens UnsubscribeReasonActivity with request code 10113; else it shows the
                // server's message.
                FetchOrderDetailTask unsubscribeTask = new FetchOrderDetailTask();
                unsubscribeTask.setListener(taskCallback);
                unsubscribeTask.execute();
            }
        });

    }

    // 申请退款对话框
    private void showApplyRefundDialog() {
        // Commit closes the dialog and runs CheckRefundTask, whose result is handled in
        // taskCallback; cancel only closes the dialog.
        applyRefundDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tips_noicon, null);
        applyRefundDialog = DialogUtil.showDialog(this, view, DialogUtil.DEFAULT_STYLE);
        Button commitBtn = (Button) view.findViewById(R.id.btn_commit);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_refund);
        commitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRefundDialog.dismiss();
                CheckRefundTask checkRefundTask = new CheckRefundTask();
                checkRefundTask.setListener(taskCallback);
                checkRefundTask.execute();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRefundDialog.dismiss();
            }
        });
    }

    // 取消订单对话框
    private void showCancelOrderDialog() {
        // Reuses the dialog_exit layout with cancel-order labels; only confirming sends a request.
        cancelOrderDialog = new Dialog(this);
        View view = inflater.inflate(R.layout.dialog_exit, null);
        cancelOrderDialog = DialogUtil.showDialog(this, view, cancelOrderDialog, true);
        // 内容
        TextView text = (TextView) view.findViewById(R.id.text);
        Button cancel = (Button) view.findViewById(R.id.cancle_bth);
        Button confirm = (Button) view.findViewById(R.id.sure_bth);
        cancel.setTextColor(getResources().getColor(R.color.title_color));
        confirm.setTextColor(getResources().getColor(R.color.title_color));
        text.setTextColor(getResources().getColor(R.color.color_63));
        cancel.setText("不取消");
        confirm.setText("取消");
        // 显示内容
        text.setText("是否取消当前订单");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.dismiss();
                // On completion, taskCallback marks the order cancelled on screen only, and only
                // if the server took it (else it shows the server's message); it is not reloaded.
                FetchOrderDetailDataTask cacelOrderTask = new FetchOrderDetailDataTask();
                cacelOrderTask.setListener(taskCallback);
                cacelOrderTask.execute();
            }
        });

    }

    // 退订task
    class FetchOrderDetailTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            // Sends the card refund request for orderId as the current user and always returns OK.
            // Success or failure is judged later in taskCallback from detailData's status.
            MyssxfApi api = new MyssxfApi(OrderDetialActivity.this);
            detailData = api.applyUserCardRefund(AppUtils.getUserId(OrderDetialActivity.this),
                    orderId + "");
            return TaskResult.OK;
        }
    }

    // 取消订单task
    class FetchOrderDetailDataTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            // Sends the club order cancellation for orderId and always returns OK. taskCallback
            // then reads orderDetailData's status to decide between a message and the cancelled
            // state.
            MyssxfApi api = new MyssxfApi(OrderDetialActivity.this);
            orderDetailData = api.cancelClubOrder(orderId + "",
                    AppUtils.getUserId(OrderDetialActivity.this));
            return TaskResult.OK;
        }
    }

    /**
     * Fetches the refund reasons and ways for orderId. Its COMPLETED branch opens the refund form
     * with them, or shows why there is none in the refund dialog.
     */
    class CheckRefundTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            // Always returns OK; taskCallback reads a null data field as meaning no refund form
            // can be opened.
            MyssxfApi api = new MyssxfApi(OrderDetialActivity.this);
            checkRefundResponse = api.checkOrderRefund(orderId + "",
                    AppUtils.getUserId(OrderDetialActivity.this));
            return TaskResult.OK;
        }
    }

    // 查看热帖
    class FetchHotTopicTask extends BaseTask {

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            // Reads the business id from orderInfoResponse, so it is started only from the
            // completion of LoadOrderInfoTask.
            MyssxfApi api = new MyssxfApi(OrderDetialActivity.this);
            hotTopicResponse = api.getHotTopic(orderInfoResponse.getBusiness_id());
            return TaskResult.OK;
        }
    }

    // 取订单详情
    class LoadOrderInfoTask extends BaseTask {

        private LoadOrderInfoTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderDetialActivity.this);
            // Unlike the other tasks here, which return OK unconditionally, this one returns ERROR
            // for any status other than "0000". The listener turns that into the refresh layout.
            orderInfoResponse = api.getOrderInfo(orderId + "");
            return "0000".equals(orderInfoResponse.getStatus()) ? TaskResult.OK : TaskResult.ERROR;
        }
    }

    // 获取申请退款状态
    class ApplyRefundTask extends BaseTask {

        private ApplyRefundTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            MyssxfApi api = new MyssxfApi(OrderDetialActivity.this);
            // Used once refundStatus is non-zero; the listener shows this response's refund_info
            // in the refund info dialog.
            applyRefundResponse = api.getRefundStatus(orderId + "", AppUtils.getUserId(OrderDetialActivity.this));
            return TaskResult.OK;
        }
    }

    // 任务监听
    TaskListener taskCallback = new TaskListener() {
        @Override
        public void onPreExecute(BaseTask task) {
            // Forwards to onPostExecute with a null result, so both callbacks go through one
            // switch on the task's reported state. The result argument is never read there.
            onPostExecute(task, null);
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            // Branches first on state, then on the task's class. Where a class appears twice, the
            // status-failure branch comes first, so a failure shows the server message and success
            // falls through to the next branch.
            switch (task.getState()) {
                case STARTED: {
                    if (task instanceof LoadOrderInfoTask) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case COMPLETED: {
                    if (task instanceof LoadOrderInfoTask) {
                        loadingView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        // 赋值
                        showOrderInfo();
                        // The layout is adjusted only after showOrderInfo, and the hot-topic fetch
                        // starts last because it needs the business id loaded here.
                        updateLayoutByType();
                        FetchHotTopicTask fetchHotTopicTask = new FetchHotTopicTask();
                        fetchHotTopicTask.setListener(taskCallback);
                        fetchHotTopicTask.execute();
                    } else if (task instanceof FetchHotTopicTask && hotTopicResponse.getData() != null) {
                        coterieId = hotTopicResponse.getData().getCoterie_id();
                        entranceTitleView.setText(hotTopicResponse.getData().getTitle());
                        entranceContentView.setText(hotTopicResponse.getData().getContent());
                        entranceLayout.setVisibility(View.VISIBLE);
                    } else if (task instanceof FetchOrderDetailTask && !"0000".equals(detailData.getStatus())) {
                        showToast(detailData.getMsg());
                    } else if (task instanceof FetchOrderDetailTask) {
                        startActivity(OrderDetialActivity.this,
                                UnsubscribeReasonActivity.class,
                                new Bundle(),
                                10113);
                        EventTracker.track(OrderDetialActivity.this, "order_detail_click_card_refund", "退订");
                    } else if (task instanceof ApplyRefundTask) {
                        showRefundInfoDialog(applyRefundResponse.getRefund_info());
                    } else if (task instanceof CheckRefundTask && checkRefundResponse.getData() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", orderId);
                        bundle.putSerializable("data", checkRefundResponse.getData());
                        startActivity(OrderDetialActivity.this, ApplyRefundActivity.class, bundle, 10113);
                    } else if (task instanceof CheckRefundTask) {
                        showRefundInfoDialog(checkRefundResponse.getRefund_info());
                    } else if (task instanceof FetchOrderDetailDataTask && !"0000".equals(orderDetailData.getStatus())) {
                        showToast(orderDetailData.getMsg());
                    } else if (task instanceof FetchOrderDetailDataTask) {
                        statusView.setText("已取消");
                        applyRefundButton.setVisibility(View.GONE);
                    }
                    break;
                }
                case ERROR: {
                    // A failed load hides the content and shows the refresh layout. A failed
                    // hot-topic fetch only hides the forum entrance, and the order stays on
                    // screen.
                    if (task instanceof LoadOrderInfoTask) {
                        loadingView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        reflashLayout.setVisibility(View.VISIBLE);
                    } else if (task instanceof FetchHotTopicTask) {
                        entranceLayout.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    };
}
