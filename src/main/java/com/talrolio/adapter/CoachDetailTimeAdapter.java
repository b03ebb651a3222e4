/*
 * Draws a coach's free-time table as a grid of 3 rows by one column per day. Row 0 is morning, row
 * 1 afternoon and row 2 night, and positions run across each row in turn. Each cell shows a fixed
 * label and takes orange text on a clear background when the slot value is "1", or grey on a light
 * fill otherwise. The grid width is fixed when the adapter is built, so later changes to the times
 * list don't change the cell count.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetBespeakTimeResponse;
import com.talrolio.util.AdapterViewHolderHelper;

import java.util.List;

public class CoachDetailTimeAdapter extends BaseAdapter {
    private final int line = 3;
    private Context context;
    private List<GetBespeakTimeResponse.BespeakTime> times;
    /**
     * The number of days, read once from times.size() in the constructor.
     */
    private int column;

    public CoachDetailTimeAdapter(Context context, List<GetBespeakTimeResponse.BespeakTime> times) {
        this.context = context;
        this.times = times;
        this.column = times.size();
    }

    @Override
    public int getCount() {
        // For example, with 7 days there are 21 cells.
        return column * line;
    }

    @Override
    public Object getItem(int i) {
        // Gives back the day at the cell's column, whatever its row.
        return times.get(i % column);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AdapterViewHolderHelper helper = AdapterViewHolderHelper.get(context, view, parent, R.layout
                .adapter_coach_detail_time_item, position);
        View itemView = helper.getConvertView();
        TextView textView = helper.getView(R.id.tv_coach_detail_time_noon);
        // Row is position/column and day is position minus row*column. With 7 days, position 9
        // falls in the afternoon row for times.get(2).
        if (position < column) {
            textView.setText("上");
            checkFreeTimeStyle(times.get(position).getMorning(), textView, itemView);
        } else if (position >= column && position < column * 2) {
            textView.setText("下");
            checkFreeTimeStyle(times.get(position - column).getAfternoon(), textView, itemView);
        } else {
            checkFreeTimeStyle(times.get(position - column * 2).getNight(), textView, itemView);
            textView.setText("晚");
        }
        return itemView;
    }

    /**
     * Only the exact string "1" counts as free. A null or any other value gets the unavailable
     * style.
     */
    private void checkFreeTimeStyle(String type, TextView textView, View view) {
        if ("1".equals(type)) {
            textView.setTextColor(context.getResources().getColor(R.color.text_orange));
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.color_cd));
            view.setBackgroundColor(context.getResources().getColor(R.color.color_f9));
        }
    }
}
