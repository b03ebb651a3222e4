/*
 * Lists ticket goods with a name, price, description and promotion message, and gives each row a
 * button that opens SelectPeopleWebViewActivity. getView reuses rows through TicketViewHolder and
 * chooses the price display from the promote price and the base price. The button sends the whole
 * item together with several of its fields as separate extras.
 */
package com.talrolio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.SelectPeopleWebViewActivity;
import com.talrolio.data.GetBookingSumDataPeopleBookList;
import com.talrolio.util.PriceFormatter;

import java.util.List;

/**
 * 普通购票列表
 */
public class PeopleTicketAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is kept as given, so getCount and getView always read its current
     * contents.
     */
    List<GetBookingSumDataPeopleBookList> list;

    public PeopleTicketAdapter(Context c, List<GetBookingSumDataPeopleBookList> list) {
        context = c;
        this.list = list;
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
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        TicketViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_people_ticket_item, null);
            viewHolder = new TicketViewHolder();
            viewHolder.ticketNameText = (TextView) convertView
                    .findViewById(R.id.tv_ticket_name);
            viewHolder.priceText = (TextView) convertView
                    .findViewById(R.id.tv_price);
            viewHolder.promotePriceText = (TextView) convertView.findViewById(R.id.tv_promote_price);
            viewHolder.tipsText = (TextView) convertView
                    .findViewById(R.id.tv_tips);
            viewHolder.promoteTipsText = (TextView) convertView
                    .findViewById(R.id.tv_promote_tips);
            viewHolder.watchButton = (Button) convertView
                    .findViewById(R.id.btn_watch);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TicketViewHolder) convertView.getTag();
        }

        viewHolder.ticketNameText.setText(list.get(pos).getGoods_name());

        // A promote price above zero shows both prices, for example "￥80" next to "￥100" struck
        // through (each formatted by PriceFormatter). A zero promote price with price 100 shows
        // only "￥100" in promotePriceText, and both at zero hide both price views.
        if (list.get(pos).getPromote_price() > 0) {
            // setFlags replaces the paint's whole flag set rather than adding one flag. The flag
            // is not cleared in the other branch, but there priceText is hidden, so a strike left
            // by a recycled row is not seen.
            viewHolder.priceText.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.promotePriceText.setVisibility(View.VISIBLE);
            viewHolder.priceText.setVisibility(View.VISIBLE);
            viewHolder.promotePriceText.setText("￥" + PriceFormatter.formatPrice(list.get(pos).getPromote_price()));
            viewHolder.priceText.setText("￥" + PriceFormatter.formatPrice(list.get(pos).getPrice()));
        } else {
            viewHolder.priceText.setVisibility(View.GONE);
            if (list.get(pos).getPrice() > 0) {
                viewHolder.promotePriceText.setVisibility(View.VISIBLE);
                viewHolder.promotePriceText.setText("￥" + PriceFormatter.formatPrice(list.get(pos).getPrice()));
            } else {
                viewHolder.promotePriceText.setVisibility(View.GONE);
            }
        }

        // 提示
        viewHolder.tipsText.setText(list.get(pos).getDescription());
        // 促销信息
        viewHolder.promoteTipsText.setText(list.get(pos).getPromote_message());
        // The listener is replaced on each bind, so the captured pos always matches the item the
        // row currently shows.
        viewHolder.watchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectPeopleWebViewActivity.class);
                // Besides the whole item, the name, price, market and venue ids are sent as
                // separate extras, and the item's minimum number is sent under "goods_number".
                intent.putExtra("data", list.get(pos));
                intent.putExtra("index", pos);
                intent.putExtra("market_id", list.get(pos).getMarket_id());
                intent.putExtra("venue_id", list.get(pos).getVenue_id());
                intent.putExtra("name", list.get(pos).getGoods_name());
                intent.putExtra("price", list.get(pos).getPrice());
                intent.putExtra("goods_number", list.get(pos).getMin_number());
                // Plain startActivity is used, so this screen returns no result to the list.
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class TicketViewHolder {
        TextView ticketNameText;
        TextView priceText;
        TextView promotePriceText;
        TextView tipsText;
        TextView promoteTipsText;
        Button watchButton;
    }
}
