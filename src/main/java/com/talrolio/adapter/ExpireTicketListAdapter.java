/*
 * Binds expired-ticket records to coupon-style rows, each inflated once and then reused through a
 * holder kept in the view's tag. getView sizes the row and its content layout with getParams,
 * shifts the row right by one twenty-second of the screen width, and sets the logo and exchange
 * icon. It then hands the holder to setCoupon, which fills in status, password and description on
 * a gray coupon background.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetExpireTicketListData;
import com.talrolio.util.AppUtils;

import java.util.List;

public class ExpireTicketListAdapter extends BaseAdapter {

    private Activity mContext;

    protected LayoutInflater mInflater;

    List<GetExpireTicketListData> datas;

    int sort = 0;
    float order_amount = 0;

    public ExpireTicketListAdapter(Activity context, List<GetExpireTicketListData> datas, int sort) {
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.sort = sort;
    }

    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing; getItem
        // and getView still expect a non-null list.
        return (datas == null) ? 0 : datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final GetExpireTicketListData data = datas.get(position);

        TicketViewHolder holder = null;
        // Only a new row has its child views looked up; a recycled row gets the same holder back
        // from its tag, so every value set below must be reset on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_ticket_list_item,
                    parent, false);
            holder = new TicketViewHolder();
            holder.dayLeftView = (TextView) convertView
                    .findViewById(R.id.dayleft);

            holder.keyView = (TextView) convertView.findViewById(R.id.key);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.changeIcon = (ImageView) convertView.findViewById(R.id.iv_change);
            holder.logoIcon = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llt_content);
            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }
        // Width is 20/22 and height 1/3 of the screen width, and the x offset of 1/22 below leaves
        // an equal 1/22 margin on each side. On a 1080 px screen that gives width 981, height 360
        // and offset 49 after integer division.
        holder.contentLayout.setLayoutParams(getParams(holder.contentLayout));
        convertView.setLayoutParams(getParams(convertView));
        convertView.setX(AppUtils.getScreenWidth(mContext) / 22);
        // Icon visibility and logo are set on every bind because a reused row keeps whatever the
        // previous bind left.
        holder.changeIcon.setVisibility(View.VISIBLE);
        holder.logoIcon.setImageResource(R.drawable.coupon_sport);
        setCoupon(convertView, holder, data);
        // A new listener is made on every bind, so a recycled row carries the position of its
        // current item, not the one it was first created for.
        convertView.setOnClickListener(new TicketItemClickListener(position));
        return convertView;
    }

    class TicketItemClickListener implements View.OnClickListener {

        int position = -1;

        TicketItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }

    }

    private static class TicketViewHolder {
        public TextView dayLeftView;
        public TextView keyView;
        public TextView textView;
        public ImageView changeIcon;
        public ImageView logoIcon;
        public LinearLayout contentLayout;
    }

    private void setCoupon(View view, TicketViewHolder holder,
                           GetExpireTicketListData data) {
        // The background is the same gray coupon shape for every status.
        view.setBackgroundResource(R.drawable.shape_gray_coupon_normal);
        String status = "";
        // Status codes 0 to 3 map to the unused, in use, used and expired labels. Any other code
        // leaves the label empty, which also clears text left by a recycled row.
        switch (data.getStatus()) {
            case 0:
                status = "未使用";
                break;
            case 1:
                status = "使用中";
                break;
            case 2:
                status = "已使用";
                break;
            case 3:
                status = "已过期";
                break;
            default:
                break;
        }
        holder.dayLeftView.setText(status);
        holder.dayLeftView.setTextColor(Color.parseColor("#f0f0f0"));

        // The password follows a fixed label; through string concatenation a null password would
        // appear as the text "null".
        holder.keyView.setText("密码: " + data.getPassword());
        holder.keyView.setTextColor(Color.parseColor("#f0f0f0"));

        holder.textView.setText(data.getDescription());
        holder.textView.setTextColor(Color.parseColor("#f0f0f0"));

    }

    /**
     * Edits and returns the view's existing LayoutParams, so the view must already have params,
     * which inflating with a parent gives it. Both sizes come from the screen width, so the row
     * keeps a width-to-height ratio of 60:22 on every screen.
     */
    public ViewGroup.LayoutParams getParams(View convertView) {
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext) * 20 / 22;
        params.height = AppUtils.getScreenWidth(mContext) / 3;
        return params;
    }


    public void setAmount(float amount) {
        this.order_amount = amount;
    }

}
