/*
 * Renders orders as list rows whose labels, price and buttons depend on order_status, order_type,
 * is_comment and use_club_pay, and launches the detail, payment and cancel flows from each row.
 * getView binds each row through a cached OrderViewHolder and attaches click listeners. The detail
 * and pay listeners store the row position in the static OrderListActivity.index and start
 * activities for result with request code 10002. Cancelling runs CancelOrderTask in the
 * background, and the shared listener dismisses its progress dialog. On success it broadcasts
 * DataCenter.ORDER_CANCEL; on info code 30 it shows a tips dialog whose confirm marks the order
 * status 4 and redraws the list. The adapter keeps the caller's list object, so removals and
 * status changes it makes are seen by the caller too.
 */
package com.talrolio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolio.R;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.OrderDetialActivity;
import com.talrolio.activity.OrderListActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GoodsBean;
import com.talrolio.data.OrderInfoResponse;
import com.talrolio.task_library.BaseTask;
import com.talrolio.task_library.TaskListener;
import com.talrolio.task_library.TaskParams;
import com.talrolio.task_library.TaskResult;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DataCenter;
import com.talrolio.util.EventTracker;
import com.talrolio.util.PriceFormatter;
import com.talrolio.util.ValidateHelper;

import common.DateUtil;
import common.DialogUtil;
import base.BaseResponse;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListAdapter extends BaseAdapter {
    /**
     * Held as an Activity because the row listeners call startActivityForResult; the constructor
     * casts, so passing a Context that is not an Activity throws ClassCastException at
     * construction.
     */
    Activity context;
    /**
     * The caller's list itself, not a copy; getCount and getView read it on every call, so changes
     * made to it followed by notifyDataSetChanged show up in the rows.
     */
    List<OrderInfoResponse> list;
    /**
     * Used only to inflate the dialog layouts; getView builds its own inflater from the same
     * context.
     */
    LayoutInflater mInflater;

    public OrderListAdapter(Context c, List<OrderInfoResponse> list) {
        // The cast happens once here, so every later use of context can rely on Activity methods.
        context = (Activity) c;
        this.list = list;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift whenever an earlier row is removed.
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the item's root view
            // are not applied; the lint suppression on getView covers this call.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_order_list_item, null);
            viewHolder = new OrderViewHolder();
            viewHolder.businessText = (TextView) convertView
                    .findViewById(R.id.tv_business);
            viewHolder.dateText = (TextView) convertView
                    .findViewById(R.id.tv_date);
            viewHolder.verCodeText = (TextView) convertView
                    .findViewById(R.id.tv_vercode);
            viewHolder.orderStateText = (TextView) convertView
                    .findViewById(R.id.tv_orderstate);
            viewHolder.priceText = (TextView) convertView
                    .findViewById(R.id.price);
            viewHolder.classText = (TextView) convertView
                    .findViewById(R.id.tv_class);
            viewHolder.classDateLabel = (TextView) convertView
                    .findViewById(R.id.tv_date_text);
            viewHolder.classLabel = (TextView) convertView
                    .findViewById(R.id.tv_class_text);
            viewHolder.cancelButton = (Button) convertView
                    .findViewById(R.id.btn_cancel);
            viewHolder.payButton = (Button) convertView
                    .findViewById(R.id.btn_zhifu);
            viewHolder.reviewButton = (Button) convertView
                    .findViewById(R.id.btn_review);
            viewHolder.detailButton = (Button) convertView
                    .findViewById(R.id.btn_detial);
            viewHolder.unpayLayout = (LinearLayout) convertView
                    .findViewById(R.id.unpay_layout);
            viewHolder.paidLayout = (LinearLayout) convertView
                    .findViewById(R.id.paied_layout);
            viewHolder.dateLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_date);
            viewHolder.buttonLayout = (RelativeLayout) convertView
                    .findViewById(R.id.btn_layout);

            viewHolder.verLayout = (LinearLayout) convertView
                    .findViewById(R.id.ver_layout);
            viewHolder.priceLayout = (LinearLayout) convertView
                    .findViewById(R.id.price_layout);
            // The holder is stored as the tag, so a recycled view skips the findViewById lookups
            // on later binds.
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps the text, colours and visibilities left by whatever position it
            // showed before, so anything a branch below does not set carries over from that
            // earlier row.
            viewHolder = (OrderViewHolder) convertView.getTag();
        }

        viewHolder.businessText.setText(list.get(pos).getName());

        // 金额
        float sum = list.get(pos).getOrder_amount()
                + list.get(pos).getUser_money();
        // The shown total is order_amount plus user_money; for example 30.5 + 10 gives 40.5, which
        // goes through PriceFormatter.formatPrice before "元" is appended.
        viewHolder.priceText.setText(PriceFormatter.formatPrice(sum) + "元");

        // Type "7" rows take the name and times from the first goods item, so an empty goods list
        // throws here; a null order_type throws on equals in this and every later type check.
        if (list.get(pos).getOrder_type().equals("7")) {
            viewHolder.classText.setText(((GoodsBean) list.get(pos).getGoods_list().get(0))
                    .getGoods_name());
            // The end time is formatted with hour and minute only, so the row shows the start date
            // once, followed by the start time and the end time.
            viewHolder.dateText
                    .setText(DateUtil.formatDate(((GoodsBean) list.get(pos).getGoods_list()
                            .get(0)).getStart_time(), "yyyy.MM.dd H:mm")
                            + "-"
                            + DateUtil.formatDate(((GoodsBean) list.get(pos).getGoods_list()
                            .get(0)).getEnd_time(), "H:mm"));
            viewHolder.classDateLabel.setText(context
                    .getString(R.string.class_time));
            viewHolder.classLabel.setText(context
                    .getString(R.string.course_name));
        } else {
            // All other types show the category name and the book date, with the date2 and
            // project2 labels in place of the course labels.
            viewHolder.classText.setText(list.get(pos).getCategory_name());
            viewHolder.dateText.setText(DateUtil.formatDate(list.get(pos)
                    .getBook_date(), "yyyy-MM-dd"));
            viewHolder.classDateLabel.setText(context
                    .getString(R.string.date2));
            viewHolder.classLabel
                    .setText(context.getString(R.string.project2));
        }
        // A null or empty verification code shows the placeholder text with its trailing spaces
        // instead of the code.
        viewHolder.verCodeText.setText((list.get(pos).getVerification_code() == null || list
                .get(pos).getVerification_code().equals("")) ? "暂无    " : list
                .get(pos).getVerification_code());

        // 未支付
        if (list.get(pos).getOrder_status() == 0) {
            // Only statuses 0 to 6 have branches; any other value leaves the state text, colour
            // and visibilities as the recycled row had them. Status 0 is the only branch that
            // makes unpayLayout visible.
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.color_93));
            viewHolder.orderStateText.setText("未支付");
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.unpayLayout.setVisibility(View.VISIBLE);
            viewHolder.paidLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the date row's space in the layout for types "1"
            // and "2" while hiding its contents.
            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
            }
        } else if (list.get(pos).getOrder_status() == 2) {
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.color_93));
            viewHolder.orderStateText
                    .setText("已取消");
            // Cancelled orders hide the whole button row; unpayLayout and paidLayout are left as
            // they were, but they cannot be seen while their parent row is hidden.
            viewHolder.buttonLayout.setVisibility(View.GONE);
            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
            }
        } else if (list.get(pos).getOrder_status() == 1) {
            // Status 1 uses title_color, like status 6; statuses 0, 2, 3, 4 and 5 use color_93.
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.title_color));
            viewHolder.orderStateText.setText("未消费");
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.unpayLayout.setVisibility(View.GONE);

            // A null is_comment throws here. A value other than "0", "1" or "2" leaves both the
            // review button and the item's showReviewBtn flag unchanged.
            if (list.get(pos).getIs_comment().equals("0")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                // The flag is written to the model so that the type check below can read it. It
                // stays on the item across later redraws.
                list.get(pos).setShowReviewBtn(false);
            } else if (list.get(pos).getIs_comment().equals("1")) {
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
                viewHolder.reviewButton.setVisibility(View.VISIBLE);
                list.get(pos).setShowReviewBtn(true);
            } else if (list.get(pos).getIs_comment().equals("2")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            }

            // Types "1" and "2" always show the detail button and paidLayout, so their button row
            // stays visible with or without a review button. Other types hide the detail button
            // and drop the whole row when no review is offered. For example, status 1, type "5"
            // and is_comment "0" set the flag false, so buttonLayout becomes GONE; with is_comment
            // "1" the row stays, showing only the review button.
            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                viewHolder.detailButton.setVisibility(View.GONE);
                // This reads the flag from the item, not from the is_comment branch just taken, so
                // for an unmatched is_comment the value from an earlier bind of this item decides.
                if (!list.get(pos).isShowReviewBtn()) {
                    viewHolder.buttonLayout.setVisibility(View.GONE);
                }
            }

        } else if (list.get(pos).getOrder_status() == 3) {
            // Consumed orders follow the same review and type rules as status 1, but with the
            // color_93 label colour.
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.color_93));
            viewHolder.orderStateText.setText("已消费");
            // Status 3 shows the button row. Only the type check below can hide it.
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.unpayLayout.setVisibility(View.GONE);

            if (list.get(pos).getIs_comment().equals("0")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            } else if (list.get(pos).getIs_comment().equals("1")) {
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
                viewHolder.reviewButton.setVisibility(View.VISIBLE);
                list.get(pos).setShowReviewBtn(true);
            } else if (list.get(pos).getIs_comment().equals("2")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            }

            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                viewHolder.detailButton.setVisibility(View.GONE);
                if (!list.get(pos).isShowReviewBtn()) {
                    viewHolder.buttonLayout.setVisibility(View.GONE);
                }
            }

        } else if (list.get(pos).getOrder_status() == 4) {
            // Expired orders follow the status 1 rules as well; overTimeDialog moves an order into
            // this branch by setting its status to 4.
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.color_93));
            viewHolder.orderStateText
                    .setText("已过期");
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.unpayLayout.setVisibility(View.GONE);

            if (list.get(pos).getIs_comment().equals("0")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            } else if (list.get(pos).getIs_comment().equals("1")) {
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
                viewHolder.reviewButton.setVisibility(View.VISIBLE);
                list.get(pos).setShowReviewBtn(true);
            } else if (list.get(pos).getIs_comment().equals("2")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            }

            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                viewHolder.detailButton.setVisibility(View.GONE);
                if (!list.get(pos).isShowReviewBtn()) {
                    viewHolder.buttonLayout.setVisibility(View.GONE);
                }
            }

        } else if (list.get(pos).getOrder_status() == 5) {
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.color_93));
            // Refund rows never show buttons, whatever their type or is_comment value.
            viewHolder.buttonLayout.setVisibility(View.GONE);
            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
            }
            // Clearing the label first stops a recycled row's previous state text from showing
            // when refund_status matches none of the cases below.
            viewHolder.orderStateText.setText("");
            // Status 5 labels come from refund_status: 1 is refunding, 2 is refunded, 0 is not
            // refunded. Any other value leaves the text empty.
            if (list.get(pos).getRefund_status() == 1) {
                viewHolder.orderStateText.setText("退款中");
            } else if (list.get(pos).getRefund_status() == 2) {
                viewHolder.orderStateText.setText("已退款");
            } else if (list.get(pos).getRefund_status() == 0) {
                viewHolder.orderStateText.setText("未退款");
            }
        } else if (list.get(pos).getOrder_status() == 6) {
            viewHolder.orderStateText.setTextColor(context.getResources()
                    .getColor(R.color.title_color));
            // Member bookings reuse the status 1 rules, including title_color for the label.
            viewHolder.orderStateText.setText("会员预订");
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.unpayLayout.setVisibility(View.GONE);

            if (list.get(pos).getIs_comment().equals("0")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            } else if (list.get(pos).getIs_comment().equals("1")) {
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
                viewHolder.reviewButton.setVisibility(View.VISIBLE);
                list.get(pos).setShowReviewBtn(true);
            } else if (list.get(pos).getIs_comment().equals("2")) {
                viewHolder.reviewButton.setVisibility(View.GONE);
                list.get(pos).setShowReviewBtn(false);
            }

            if (list.get(pos).getOrder_type().equals("1")
                    || list.get(pos).getOrder_type().equals("2")) {
                viewHolder.dateLayout.setVisibility(View.INVISIBLE);
                viewHolder.detailButton.setVisibility(View.VISIBLE);
                viewHolder.paidLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateLayout.setVisibility(View.VISIBLE);
                viewHolder.detailButton.setVisibility(View.GONE);
                if (!list.get(pos).isShowReviewBtn()) {
                    viewHolder.buttonLayout.setVisibility(View.GONE);
                }
            }
        }

        // 订单类型为3时隐藏验证码和金额；使用会员卡支付时隐藏金额
        if (list.get(pos).getOrder_type().equals("3")) {
            viewHolder.verLayout.setVisibility(View.GONE);
            viewHolder.priceLayout.setVisibility(View.GONE);
        } else {
            viewHolder.verLayout.setVisibility(View.VISIBLE);
            // use_club_pay is checked only for types other than "3"; a null value throws on equals
            // here.
            if (list.get(pos).getUse_club_pay().equals("1")) {
                viewHolder.priceLayout.setVisibility(View.GONE);
            } else {
                viewHolder.priceLayout.setVisibility(View.VISIBLE);
            }
        }


        // 查看订单详情
        viewHolder.detailButton.setOnClickListener(new OnClickListener() {
            // pos is captured when the row is bound, so the click opens the order that was at that
            // position when getView last ran for this view.
            @Override
            public void onClick(View arg0) {
                EventTracker.onEvent(context, "enter_order_detail");
                // The position goes both into the static OrderListActivity.index and into the
                // "index" extra; detail and pay both use request code 10002, so onActivityResult
                // sees the same code from either activity.
                OrderListActivity.index = pos;
                Intent intent = new Intent(context, OrderDetialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("index", pos);
                bundle.putString("order_id",
                        list.get(pos).getOrder_id() + "");
                intent.putExtras(bundle);
                context.startActivityForResult(intent, 10002);
            }
        });

        // 评论
        viewHolder.reviewButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        // 取消订单
        viewHolder.cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order id is read from the list at click time, using the position bound with
                // the row.
                cancelOrder(list.get(pos).getOrder_id(), pos);
            }
        });

        // 支付
        viewHolder.payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 错误提示
                if (list.get(pos).getGoods_list() != null
                        && list.get(pos).getGoods_list() != null
                        && list.get(pos).getGoods_list().size() > 0) {
                } else {
                    // An order with no goods items cannot be paid; the user sees the order_error
                    // message and no activity starts.
                    Toast.makeText(context,
                            context.getString(R.string.order_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // 跳到支付界面
                OrderListActivity.index = pos;
                // Both branches build the same CommonPayActivity intent carrying only order_id.
                if (list.get(pos).getOrder_type().equals("1")
                        || list.get(pos).getOrder_type().equals("2")) {
                    Intent intent = null;
                    intent = new Intent(context, CommonPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", list.get(pos).getOrder_id() + "");
                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, 10002);
                } else {
                    Intent intent = new Intent(context, CommonPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", list.get(pos).getOrder_id() + "");
                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, 10002);
                }
            }
        });

        // 查看订单详情
        convertView.setOnClickListener(new OrderDetailClickListener(pos));

        return convertView;
    }

    /**
     * Opens the same detail screen as the detail button when the row itself is tapped, using the
     * position given when the row was bound.
     */
    class OrderDetailClickListener implements OnClickListener {

        int position;

        OrderDetailClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View arg0) {
            EventTracker.onEvent(context, "enter_order_detail");
            OrderListActivity.index = position;
            Intent intent = new Intent(context, OrderDetialActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("index", position);
            bundle.putString("order_id",list.get(position).getOrder_id() + "");
            intent.putExtras(bundle);
            context.startActivityForResult(intent, 10002);
        }
    }

    /**
     * Caches every child view getView sets, so each inflated row does its lookups only once.
     */
    private static class OrderViewHolder {
        public TextView businessText;
        public TextView dateText;
        public TextView verCodeText;
        public TextView orderStateText;
        public TextView priceText;
        public TextView classText;
        public TextView classDateLabel;
        public TextView classLabel;
        public Button cancelButton;
        public Button payButton;
        public Button reviewButton;
        public Button detailButton;
        public LinearLayout unpayLayout;
        public LinearLayout paidLayout;
        public LinearLayout dateLayout;
        public RelativeLayout buttonLayout;

        public LinearLayout verLayout;
        public LinearLayout priceLayout;
    }

    /**
     * Replaced on each cancel; the task takes its own reference, so the listener dismisses the
     * dialog of the call that started it even if another cancel has replaced this field.
     */
    ProgressDialog dialog;
    String order_id;

    /**
     * 取消订单
     */
    void cancelOrder(int order_id1, int pos) {
        this.order_id = order_id1 + "";
        OrderListActivity.index = pos;
        // If creating or showing the progress dialog throws, the cancel request is still sent.
        try {
            dialog = new ProgressDialog(context);
            dialog.setMessage("取消中...");
            // A cancelable dialog can be closed with back while the request runs; the listener
            // calls dismiss on it again when the task ends.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
        }

        CancelOrderTask task = new CancelOrderTask();
        // The task copies the id now, so a second cancel overwriting the order_id field does not
        // change what this task sends.
        task.taskOrderId = this.order_id;
        task.taskDialog = dialog;
        task.taskPos = pos;
        task.setListener(listener);
        // doInBackground ignores its parameters, so an empty array is passed.
        task.execute(new TaskParams[]{});
    }

    int second = 0;
    int index = 0;

    /**
     * A single listener serves every CancelOrderTask this adapter starts; it casts each task back
     * to read its dialog, position and response.
     */
    private TaskListener listener = new TaskListener() {

        @Override
        public void onPreExecute(BaseTask task) {
        }

        @Override
        public void onPostExecute(BaseTask task, TaskResult result) {
            CancelOrderTask cancelTask = (CancelOrderTask) task;
            if (cancelTask.taskDialog != null) {
                cancelTask.taskDialog.dismiss();
            }
            BaseResponse mBaseResponse = cancelTask.response;

            // doInBackground always returns OK once the API call comes back, even when the
            // response is a failure, so the response itself is checked next.
            if (result == TaskResult.OK) {
                if (ValidateHelper.isValid(mBaseResponse)) {
                    // Success only broadcasts DataCenter.ORDER_CANCEL; this adapter does not
                    // change the list itself.
                    if (mBaseResponse.getIsSuccess() == 1) {
                        // 刷新
                        context.sendBroadcast(new Intent(DataCenter.ORDER_CANCEL));
                    } else {
                        if (mBaseResponse != null) {
                            // Info code 30 gets the tips dialog that marks the row expired; any
                            // other failure shows the server message as a toast. A response that
                            // fails ValidateHelper shows nothing.
                            if (mBaseResponse.getInfoCode() == 30) {
                                overTimeDialog(mBaseResponse.getMessage(), second, cancelTask.taskPos);
                            } else {
                                Toast.makeText(context, mBaseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            } else {
                Toast.makeText(context, context.getString(R.string.net_err), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Sends the order_id copied when the task was created, and keeps its own dialog, position and
     * response.
     */
    class CancelOrderTask extends BaseTask {

        String taskOrderId;
        ProgressDialog taskDialog;
        int taskPos;
        BaseResponse response;

        private CancelOrderTask() {
        }

        @Override
        protected TaskResult doInBackground(TaskParams... params) {
            // The API object is built per task from the adapter's Activity, off the main thread.
            MyssxfApi api = new MyssxfApi(context);
            // The response is stored on the task before OK is returned, so onPostExecute can read
            // it from the task.
            response = api.cancelOrder(AppUtils.getUserId(context), taskOrderId + "");
            return TaskResult.OK;
        }
    }

    Dialog dialog2 = null;
    Dialog dialog3 = null;

    /**
     * Shows the server message in a tips dialog. Its confirm button dismisses the dialog, sets the
     * order at pos to status 4 and redraws, so the row takes the status 4 branch of getView. The
     * key listener swallows the search key while it is shown.
     */
    final void overTimeDialog(final String message, final int second, final int pos) {
        dialog2 = new Dialog(context);
        View view = mInflater.inflate(R.layout.dialog_tips, null);
        // The dialog returned by DialogUtil replaces the one created just above, and that returned
        // instance is what the button later dismisses through the field.
        dialog2 = DialogUtil.showTipsDialog(context, view, dialog2, false);
        dialog2.setOnKeyListener(keylistener);
        Button sure = (Button) view.findViewById(R.id.sure_bth);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(message);
        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog2.dismiss();
                list.get(pos).setOrder_status(4);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the user to confirm deleting the order; confirming removes the item at pos from the
     * shared list and redraws, and cancelling only closes the dialog.
     */
    final void deleteDialog(final int pos) {
        dialog3 = new Dialog(context);
        View view = mInflater.inflate(R.layout.dialog_exit, null);
        dialog3 = DialogUtil.showConfirmDialog(context, view, dialog3);
        Button cancel = (Button) view.findViewById(R.id.cancle_bth);
        Button sure = (Button) view.findViewById(R.id.sure_bth);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText("是否删除订单?");
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog3.dismiss();
            }
        });

        sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog3.dismiss();
                // Removes by index, using pos as captured when the dialog was opened; a pos beyond
                // the list's current size throws IndexOutOfBoundsException.
                list.remove(pos);
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Returning true consumes the search key; every other key, including back, returns false and
     * gets the dialog's default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                    return true;

                default:
                    return false;
            }
        }
    };
}
