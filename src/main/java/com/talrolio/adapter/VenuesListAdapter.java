/*
 * Lists venues under optional section headers, using a BaseAdapter with the view-holder pattern.
 * getView inflates a row only when none is recycled, keeps its child views in a ViewHolder stored
 * as the row's tag, and on every call rebinds header, name, distance, sub-region, thumbnail and a
 * strip of category icons from the item at that position. Because rows are reused, each part is
 * either set or reset on every bind. Distance depends on the last stored device location.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ImageOptions;

import com.talrolio.R;
import com.talrolio.data.GetVenuesListData;
import com.talrolio.data.GetVenuesListDataCategories;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;
import com.talrolio.util.DistanceFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VenuesListAdapter extends BaseAdapter {
    Context mContext;
    List<GetVenuesListData> venue_list;

    public VenuesListAdapter(Context context, List<GetVenuesListData> list) {
        super();
        // The context must be an Activity. Any other Context type makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
        this.venue_list = list;
    }

    @Override
    public int getCount() {
        return venue_list.size();
    }

    @Override
    public Object getItem(int position) {
        return venue_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The layout is inflated with a null parent, so the root's layout_ attributes are ignored.
        // The holder is attached with setTag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_venues_top_list_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.distanceText = (TextView) convertView.findViewById(R.id.tv_licheng);
            holder.areaText = (TextView) convertView.findViewById(R.id.tv_area);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.llt_bottom);
            holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_head);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A row flagged isFirst starts a section. is_recommend "1" gives the recommended title and
        // "0" the all-venues title. Any other value leaves the title text unchanged.
        if (venue_list.get(position).isFirst()) {
            holder.headLayout.setVisibility(View.VISIBLE);
            if (venue_list.get(position).getIs_recommend().equals("1"))
                holder.titleText.setText(mContext.getString(R.string.recommended_venues));
            else if (venue_list.get(position).getIs_recommend().equals("0"))
                holder.titleText.setText(mContext.getString(R.string.all_venues));
        } else {
            holder.headLayout.setVisibility(View.GONE);
        }
        holder.nameText.setText(venue_list.get(position).getVenues_name());

        // Distance is hidden when there is no stored last location or when it is exactly (0, 0),
        // which counts as no fix.
        double venueLongitude = venue_list.get(position).getLongitude();
        double venueLatitude = venue_list.get(position).getLatitude();
        LocationData last = AppUtils.getLastLocation(mContext);
        if (last != null) {
            double longitude = last.getLongitude();
            double latitude = last.getLatitude();
            if (longitude == 0 && latitude == 0) {
                holder.distanceText.setVisibility(View.GONE);
            } else {
                holder.distanceText.setVisibility(View.VISIBLE);
                holder.distanceText.setText(DistanceFormatter.format(venueLongitude, venueLatitude, longitude, latitude));
            }
        } else {
            holder.distanceText.setVisibility(View.GONE);
        }
        if (venue_list.get(position).getSub_region() != null && !venue_list.get(position).getSub_region().equals("")) {
            holder.areaText.setText("【" + venue_list.get(position).getSub_region() + "】");
        } else {
            holder.areaText.setText("");
        }
        // getParams edits the image's existing layout params in place before the image loader
        // starts.
        holder.image.setLayoutParams(getParams(holder));
        ImageLoader.getInstance().displayImage(venue_list.get(position).getImage_url(), holder.image, ImageOptions.getVenueImageOptions());


        // The strip must be cleared first. Otherwise a recycled row would keep the previous
        // venue's icons and gain more on every bind.
        holder.bottomLayout.removeAllViews();
        for (int i = 0; i < venue_list.get(position).getCategory_list().size(); i++) {
            ImageView image = new ImageView(mContext);
            // Each category icon is a new 70 by 70 pixel ImageView. Its URL comes from the list
            // element, which is cast to GetVenuesListDataCategories.
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(70, 70);
            image.setLayoutParams(para);
            ImageLoader.getInstance().displayImage(((GetVenuesListDataCategories) venue_list.get(position).getCategory_list().get(i)).getImg_url(), image, ImageOptions.getCategoryIconOptions());
            holder.bottomLayout.addView(image);
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row. It stays in that row's tag for as long as the row
     * is reused.
     */
    class ViewHolder {
        TextView nameText;
        TextView distanceText;
        TextView areaText;
        ImageView image;
        LinearLayout bottomLayout;
        RelativeLayout headLayout;
        TextView titleText;
    }

    /**
     * Width is a third of the screen width less 20 and height is two-thirds of the width, both
     * using integer division. A 720 px screen gives (720-20)/3 = 233 wide and 233*2/3 = 155 high.
     */
    public ViewGroup.LayoutParams getParams(ViewHolder holder) {
        ViewGroup.LayoutParams para = holder.image.getLayoutParams();
        para.width = (AppUtils.getScreenWidth(mContext) - 10 - 10) / 3;
        para.height = para.width * 2 / 3;
        return para;
    }
}
