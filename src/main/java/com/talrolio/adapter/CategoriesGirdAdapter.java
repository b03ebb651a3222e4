/*
 * Shows one page of home-screen category tiles in a grid, at most PAGE_SIZE per adapter, so each
 * page of a multi-page grid builds its own adapter from the full category list. getView binds a
 * name, a club badge and a square icon whose placeholder drawable comes from the category id. A
 * touch listener on each tile swaps between the pressed and normal images and, on release, opens
 * BusinessListActivity for that category. getDefaultResource_down and getDefaultResource_nor
 * return nothing; they write into the shared fields defaultResource_down and defaultResource_nor,
 * so each must run right before the displayImage call that reads its field.
 */
package com.talrolio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.activity.BusinessListActivity;
import com.talrolio.data.CategoriesBean;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import common.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CategoriesGirdAdapter extends BaseAdapter {
    List<CategoriesBean> list;
    private Activity context;
    /**
     * Page length used by the constructor to slice the full list; the caller's page numbering has
     * to use the same value.
     */
    public static final int PAGE_SIZE = 8;
    /**
     * Scratch fields for placeholder drawable ids, overwritten on every call to the matching
     * getDefaultResource method and read straight after it, so their values only mean something
     * for the most recent position.
     */
    int defaultResource_down;
    int defaultResource_nor;

    /**
     * Copies the slice [currentPage*8, currentPage*8+8) of the given list, clipped to its size.
     * With 13 categories, page 0 holds indices 0 to 7, page 1 holds 8 to 12 (five tiles), and page
     * 2 gives an empty adapter. The context is cast to Activity, so callers must pass one. The new
     * list holds the same bean objects, but later adds or removes on the caller's list don't
     * change the page.
     */
    public CategoriesGirdAdapter(Context context, List<CategoriesBean> list, int currentPage) {
        this.context = (Activity) context;
        this.list = new ArrayList<CategoriesBean>();
        int startIndex = currentPage * PAGE_SIZE;
        int endIndex = startIndex + PAGE_SIZE;
        for (int i = startIndex; i < list.size() && i < endIndex; i++)
            this.list.add(list.get(i));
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

    /**
     * Changes the image's existing layout params in place to a square of screenWidth*77/640 using
     * integer division. For example, a 1080 px screen gives 83160/640 = 129 px. The change takes
     * effect because the view's own params object is modified, whether or not the return value is
     * used.
     */
    public ViewGroup.LayoutParams getParams(CategoryViewHolder holder) {
        ViewGroup.LayoutParams p = holder.pictureView.getLayoutParams();
        p.width = AppUtils.getScreenWidth(context) * 77 / 640;
        p.height = p.width;
        return p;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        CategoryViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mian_item, null);
            holder = new CategoryViewHolder();


            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.pictureView = (ImageView) view.findViewById(R.id.iv_pic);
            holder.clubIconView = (ImageView) view.findViewById(R.id.iv_dong_club);

            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }
        // Resizing runs on every bind, recycled views included, so each tile matches the current
        // screen width.
        getParams(holder);
        holder.nameText.setText(list.get(position).getCategory_name());
        // Only 0 and 1 change the badge. Any other value leaves whatever visibility the recycled
        // view had from its last row.
        if (list.get(position).getIs_support_club() == 0) {
            holder.clubIconView.setVisibility(View.GONE);
        } else if (list.get(position).getIs_support_club() == 1) {
            holder.clubIconView.setVisibility(View.VISIBLE);
        }

        // Both images load into the same ImageView, the pressed one first and then the normal one.
        // Each placeholder field is set just before the load that reads it.
        getDefaultResource_down(position);
        ImageLoader.getInstance().displayImage(list.get(position).getActive_image_url(), holder.pictureView, ImageOptions.getDisplayOptions(defaultResource_down));
        getDefaultResource_nor(position);
        ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), holder.pictureView, ImageOptions.getDisplayOptions(defaultResource_nor));
        // A new listener is attached on every bind so a recycled view never keeps the position of
        // the row it showed before.
        view.setOnTouchListener(new ItemTouchListener(position));
        return view;
    }

    /**
     * Pressed-state and navigation handling for one tile, keyed by the adapter position captured
     * when the tile was bound.
     */
    private class ItemTouchListener implements View.OnTouchListener {
        int position;

        private ItemTouchListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The holder comes from the view tag set in getView, so this listener only works on
            // views that getView created.
            CategoryViewHolder holder = (CategoryViewHolder) v.getTag();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:///down
                    getDefaultResource_down(position);
                    ImageLoader.getInstance().displayImage(list.get(position).getActive_image_url(), holder.pictureView, ImageOptions.getDisplayOptions(defaultResource_down));
                    break;
                // On release, the tile goes back to the normal image. BusinessListActivity then
                // starts with the category id, empty region, sub-region, sort and from values,
                // page 1 and count 20, and the tap is recorded through EventTracker under the
                // category name.
                case MotionEvent.ACTION_UP:
                    getDefaultResource_nor(position);
                    ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), holder.pictureView, ImageOptions.getDisplayOptions(defaultResource_nor));
                    Intent intent = new Intent(context, BusinessListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("category_id", list.get(position).getCategory_id());
                    bundle.putString("region_id", "");
                    bundle.putString("sub_region", "");
                    bundle.putString("sort", "");
                    bundle.putString("from", "");
                    bundle.putInt("page", 1);
                    bundle.putInt("count", 20);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    EventTracker.onEvent(context, "home_page_click_category", list.get(position).getCategory_name());
                    break;
                // A cancelled gesture, such as a parent list taking over a scroll, restores the
                // normal image without navigating.
                case MotionEvent.ACTION_CANCEL:
                    getDefaultResource_nor(position);
                    ImageLoader.getInstance().displayImage(list.get(position).getImage_url(), holder.pictureView, ImageOptions.getDisplayOptions(defaultResource_nor));
                    break;
                default:
                    break;


            }
            // Returning true consumes ACTION_DOWN. Android only sends the later UP or CANCEL
            // events of a gesture to a listener that consumed its DOWN. Returning true also stops
            // the view's own click handling from running.
            return true;
        }
    }

    /**
     * Maps the category id string to the normal-state placeholder drawable. Ids "24" and any
     * unknown id both fall back to btn_more_nor. Because equals is called on getCategory_id(), a
     * null id throws NullPointerException. When a category is added, update this and
     * getDefaultResource_down together.
     */
    private void getDefaultResource_nor(int position) {
        if (list.get(position).getCategory_id().equals("1")) {
            defaultResource_nor = R.drawable.btn_badminton_nor;///羽毛球
        }///乒乓球
        else if (list.get(position).getCategory_id().equals("6")) {
            defaultResource_nor = R.drawable.btn_pingpong_nor;
        }///游泳
        else if (list.get(position).getCategory_id().equals("8")) {
            defaultResource_nor = R.drawable.btn_swim_nor;
        }///足球
        else if (list.get(position).getCategory_id().equals("11")) {
            defaultResource_nor = R.drawable.btn_football_nor;
        }///网球
        else if (list.get(position).getCategory_id().equals("12")) {
            defaultResource_nor = R.drawable.btn_tennis_nor;
        }///篮球
        else if (list.get(position).getCategory_id().equals("13")) {
            defaultResource_nor = R.drawable.btn_basketball_nor;
        }///健身
        else if (list.get(position).getCategory_id().equals("16")) {
            defaultResource_nor = R.drawable.btn_fitness_nor;
        }
        ///瑜伽
        else if (list.get(position).getCategory_id().equals("17")) {
            defaultResource_nor = R.drawable.btn_yoga_nor;
        }
        ///跳操
        else if (list.get(position).getCategory_id().equals("18")) {
            defaultResource_nor = R.drawable.btn_dance_nor;
        }
        ///体操
        else if (list.get(position).getCategory_id().equals("19")) {
            defaultResource_nor = R.drawable.btn_gymnasium_nor;
        }
        ///台球
        else if (list.get(position).getCategory_id().equals("20")) {
            defaultResource_nor = R.drawable.btn_billiards_nor;
        }
        ///保龄球
        else if (list.get(position).getCategory_id().equals("21")) {
            defaultResource_nor = R.drawable.btn_bowling_nor;
        }
        ///高尔夫
        else if (list.get(position).getCategory_id().equals("22")) {
            defaultResource_nor = R.drawable.btn_golf_nor;
        }
        ///武术
        else if (list.get(position).getCategory_id().equals("23")) {
            defaultResource_nor = R.drawable.btn_martialart_nor;
        }
        ///更多
        else if (list.get(position).getCategory_id().equals("24")) {
            defaultResource_nor = R.drawable.btn_more_nor;
        } else {
            defaultResource_nor = R.drawable.btn_more_nor;
        }
    }

    /**
     * Pressed-state version of getDefaultResource_nor with the same id-to-drawable order and the
     * same fallback to the "more" drawable. The two methods need identical id lists, or a tile's
     * pressed and normal placeholders will belong to different categories.
     */
    private void getDefaultResource_down(int position) {
        if (list.get(position).getCategory_id().equals("1")) {
            defaultResource_down = R.drawable.btn_badminton_down;///羽毛球
        }///乒乓球
        else if (list.get(position).getCategory_id().equals("6")) {
            defaultResource_down = R.drawable.btn_pingpong_down;
        }///游泳
        else if (list.get(position).getCategory_id().equals("8")) {
            defaultResource_down = R.drawable.btn_swim_down;
        }///足球
        else if (list.get(position).getCategory_id().equals("11")) {
            defaultResource_down = R.drawable.btn_football_down;
        }///网球
        else if (list.get(position).getCategory_id().equals("12")) {
            defaultResource_down = R.drawable.btn_tennis_down;
        }///篮球
        else if (list.get(position).getCategory_id().equals("13")) {
            defaultResource_down = R.drawable.btn_basketball_down;
        }///健身
        else if (list.get(position).getCategory_id().equals("16")) {
            defaultResource_down = R.drawable.btn_fitness_down;
        }
        ///瑜伽
        else if (list.get(position).getCategory_id().equals("17")) {
            defaultResource_down = R.drawable.btn_yoga_down;
        }
        ///跳操
        else if (list.get(position).getCategory_id().equals("18")) {
            defaultResource_down = R.drawable.btn_dance_down;
        }
        ///体操
        else if (list.get(position).getCategory_id().equals("19")) {
            defaultResource_down = R.drawable.btn_gymnasium_down;
        }
        ///台球
        else if (list.get(position).getCategory_id().equals("20")) {
            defaultResource_down = R.drawable.btn_billiards_down;
        }
        ///保龄球
        else if (list.get(position).getCategory_id().equals("21")) {
            defaultResource_down = R.drawable.btn_bowling_down;
        }
        ///高尔夫
        else if (list.get(position).getCategory_id().equals("22")) {
            defaultResource_down = R.drawable.btn_golf_down;
        }
        ///武术
        else if (list.get(position).getCategory_id().equals("23")) {
            defaultResource_down = R.drawable.btn_martialart_down;
        }
        ///更多
        else if (list.get(position).getCategory_id().equals("24")) {
            defaultResource_down = R.drawable.btn_more_down;
        } else {
            defaultResource_down = R.drawable.btn_more_down;
        }
    }

    /**
     * Caches the three child views so recycled tiles skip findViewById.
     */
    class CategoryViewHolder {
        TextView nameText;
        ImageView pictureView;
        ImageView clubIconView;
    }
}
