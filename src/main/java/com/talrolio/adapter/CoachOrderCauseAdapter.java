/*
 * Lists cancellation reasons as numbered rows, each with a radio-style icon. The icon reflects
 * each item's own isSelect flag, so the caller changes those flags and refreshes the list to move
 * the selection. Recycled rows reuse a holder of the two child views.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.CancelCauseResponse;

import java.util.List;

public class CoachOrderCauseAdapter extends BaseAdapter {

    private Context context;
    private List<CancelCauseResponse.CancelCauseData> list;

    public CoachOrderCauseAdapter(Context context, List<CancelCauseResponse.CancelCauseData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CauseViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coach_cancle_item, null);
            holder = new CauseViewHolder();
            holder.reasonText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);

            convertView.setTag(holder);
        } else {
            holder = (CauseViewHolder) convertView.getTag();
        }

        // Numbering starts at 1 from the adapter position, so the first reason reads as "1."
        // followed by its description.
        holder.reasonText.setText((position + 1) + "." + list.get(position).getReason_desc());

        // Both branches set the icon, so a recycled row never keeps the previous row's selection
        // mark.
        if (list.get(position).isSelect() == true) {
            holder.checkBox.setImageResource(R.drawable.rbn_circle_pressed);
        } else {
            holder.checkBox.setImageResource(R.drawable.rbn_circle_normal);
        }
        return convertView;
    }

    public class CauseViewHolder {
        TextView reasonText;
        ImageView checkBox;
    }
}
