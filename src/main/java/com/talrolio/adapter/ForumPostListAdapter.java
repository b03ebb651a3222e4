/*
 * Binds forum posts into rows showing the author's portrait and name, the update time, optional
 * text, a city and coterie label, a comment count and attached pictures. getView reuses rows
 * through a holder tag and resizes the portrait and single-picture views from the screen width. It
 * then picks a picture layout by attachment count: none, one large picture, a 2x2 arrangement
 * through buildMultiPicFor4, or a nine-cell grid filled by buildMultiPic. The code passed to the
 * constructor decides whether the circle label and icon appear. Every size is derived from
 * AppUtils.getScreenWidth, so the layouts scale with the screen.
 */
package com.talrolio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetPostListData;
import com.talrolio.data.GetPostListDataAttachList;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.ImageOptions;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ForumPostListAdapter extends BaseAdapter {

    Context mContext;

    protected LayoutInflater mInflater;

    List<GetPostListData> datas;

    /**
     * Zero hides the circle label and icon on every row; any other value shows them.
     */
    int code = 0;
    String[] act_theme;
    ArrayList<String> pList = new ArrayList<String>();
    public ForumPostListAdapter(Context context, List<GetPostListData> datas, int code) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.datas = datas;
        this.code = code;
    }

    public int getCount() {
        // There is no null check, so the list must be non-null whenever the list view queries the
        // adapter.
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PostViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_forum_post_list_item, parent, false);
            holder = new PostViewHolder();
            holder.portraitView = (CircleImageView) convertView.findViewById(R.id.iv_portrait);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.circleView = (TextView) convertView.findViewById(R.id.tv_circle);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.circleIcon = (ImageView) convertView.findViewById(R.id.iv_circle);
            holder.gridPics = (GridLayout) convertView.findViewById(R.id.gl_pic);
            holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.llt_img);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_bottom);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }

        // Sizes are recomputed on every bind. On a 1080 px screen the portrait becomes 135 px
        // square and the single picture 489 by 313.
        holder.portraitView.setLayoutParams(setPortrait(holder));
        holder.picView.setLayoutParams(getParams(holder));
        holder.nameView.setText(datas.get(position).getUser_name());
        holder.timeView.setText(DateUtil.formatTime(mContext, datas.get(position).getLast_update_time()));

        // Only an exact empty string hides the text; null content throws from equals. Both
        // branches set visibility, so a recycled row shows its text again when it has some.
        if (datas.get(position).getContent().equals("")) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(datas.get(position).getContent());
        }
        // City and coterie names are joined by a middle dot; the label is set even when the code
        // hides it further down.
        holder.circleView.setText(datas.get(position).getCity_name() + "·" + datas.get(position).getCoterie_name());

        // Counts up to 99 are shown as numbers; 100 and above are shown as the fixed text "99+".
        if (datas.get(position).getComment_count() <= 99) {
            holder.countView.setText(datas.get(position).getComment_count() + "");
        } else {
            holder.countView.setText("99+");
        }

        ImageLoader.getInstance().displayImage(datas.get(position).getUser_avatar(), holder.portraitView, ImageOptions.getAvatarOptions());
        // Zero attachments hide the whole image area; one shows the large picView and hides the
        // grid; exactly four use the 2x2 layout; every other count fills the nine-cell grid.
        // getAttach_list must not return null, since size is called on it.
        if (datas.get(position).getAttach_list().size() == 0) {
            holder.imgLayout.setVisibility(View.GONE);
        } else if (datas.get(position).getAttach_list().size() == 1) {
            holder.imgLayout.setVisibility(View.VISIBLE);
            holder.picView.setVisibility(View.VISIBLE);
            holder.gridPics.setVisibility(View.GONE);
            // The single picture uses the attachment's thumbnail URL rather than its full URL,
            // with the picture display options.
            ImageLoader.getInstance().displayImage(datas.get(position).getAttach_list().get(0).getThumb_url(), holder.picView, ImageOptions.getPictureOptions());
        } else if (datas.get(position).getAttach_list().size() == 4) {
            holder.imgLayout.setVisibility(View.VISIBLE);
            holder.picView.setVisibility(View.GONE);
            buildMultiPicFor4(datas.get(position).getAttach_list(), holder.gridPics, position);
        } else {
            holder.imgLayout.setVisibility(View.VISIBLE);
            holder.picView.setVisibility(View.GONE);
            buildMultiPic(datas.get(position).getAttach_list(), holder.gridPics, position);
        }

        if (code == 0) {
            holder.circleIcon.setVisibility(View.GONE);
            holder.circleView.setVisibility(View.GONE);
        } else {
            holder.circleIcon.setVisibility(View.VISIBLE);
            holder.circleView.setVisibility(View.VISIBLE);
        }

        // Click listeners are replaced on each bind, so a reused row does not keep its previous
        // item's handler.
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        holder.portraitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        holder.circleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        holder.picView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    private static class PostViewHolder {
        public CircleImageView portraitView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView circleView;
        public TextView countView;
        public ImageView picView;
        public ImageView circleIcon;
        public RelativeLayout bottomLayout;
        public GridLayout gridPics;
        public LinearLayout imgLayout;
    }

    /**
     * Width is 29/64 of the screen width and height keeps a 145:93 ratio. A 1080 px screen gives
     * 489 wide, then 489*93/145 = 313 high after integer division.
     */
    private ViewGroup.LayoutParams getParams(PostViewHolder holder) {
        ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext) * 29 / 64;
        params.height = params.width * 93 / 145;
        return params;
    }

    /**
     * Makes the portrait square at one eighth of the screen width by copying width into height.
     */
    private ViewGroup.LayoutParams setPortrait(PostViewHolder holder) {
        ViewGroup.LayoutParams params = holder.portraitView.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext) / 8;
        params.height = params.width;
        return params;
    }

    /**
     * Makes a grid cell square at 15/64 of the screen width, 253 px on a 1080 px screen, so three
     * cells take about 70 percent of the screen width.
     */
    private ViewGroup.LayoutParams setImage(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = AppUtils.getScreenWidth(mContext) * 15 / 64;
        params.height = params.width;
        return params;
    }


    /**
     * Expects picLayout to hold nine ImageView children in a three-column grid. The first count
     * children are made visible and loaded with thumbnails; an index with no child is skipped, so
     * more than nine attachments show only the first nine. Depending on count, trailing cells are
     * then set GONE to drop unused rows, or INVISIBLE so the last row keeps its cell widths.
     */
    protected void buildMultiPic(List<GetPostListDataAttachList> list, GridLayout picLayout, final int position) {
        // 获取元素个数
        if (list.size() > 0) {
            picLayout.setVisibility(View.VISIBLE);
            final int count = list.size();
            for (int i = 0; i < count; i++) {
                ImageView v = (ImageView) picLayout.getChildAt(i);
                if (null == v)
                    continue;
                // Visibility is restored because a recycled grid may have had this cell hidden by
                // an earlier row with fewer pictures.
                v.setVisibility(View.VISIBLE);
                v.setLayoutParams(setImage(v));
                ImageLoader.getInstance().displayImage(list.get(i).getThumb_url(), v, ImageOptions.getPictureOptions());
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });
            }

            // hide or blank out the unused cells of the 3x3 grid
            if (count < 9) {
                // With 2 pictures, cells 0 and 1 stay, cell 2 becomes invisible and cells 3 to 8
                // are dropped. With 5, cell 5 becomes invisible and 6 to 8 are dropped. With 7,
                // cells 7 and 8 stay invisible. Counts 3, 6 and 9 fill whole rows and need no
                // placeholder.
                switch (count) {
                    case 2:
                        for (int i = 8; i > 2; i--) {
                            ImageView v0 = (ImageView) picLayout.getChildAt(i);
                            v0.setVisibility(View.GONE);
                        }
                        ((ImageView) picLayout.getChildAt(2)).setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        for (int i = 8; i > 2; i--) {
                            ImageView v1 = (ImageView) picLayout.getChildAt(i);
                            v1.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        for (int i = 8; i > 5; i--) {
                            ImageView v2 = (ImageView) picLayout.getChildAt(i);
                            v2.setVisibility(View.GONE);
                        }
                        ((ImageView) picLayout.getChildAt(5)).setVisibility(View.INVISIBLE);
                        ((ImageView) picLayout.getChildAt(4)).setVisibility(View.INVISIBLE);
                        break;
                    case 5:
                        for (int i = 8; i > 5; i--) {
                            ImageView v3 = (ImageView) picLayout.getChildAt(i);
                            v3.setVisibility(View.GONE);
                        }
                        ((ImageView) picLayout.getChildAt(5)).setVisibility(View.INVISIBLE);
                        break;
                    case 6:
                        for (int i = 8; i > 5; i--) {
                            ImageView v4 = (ImageView) picLayout.getChildAt(i);
                            v4.setVisibility(View.GONE);
                        }
                        break;
                    case 7:
                        for (int i = 8; i > 6; i--) {
                            ImageView v5 = (ImageView) picLayout.getChildAt(i);
                            v5.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 8:
                        ((ImageView) picLayout.getChildAt(8)).setVisibility(View.INVISIBLE);
                        break;
                }
            }

        } else {
            // An empty list hides the grid itself.
            picLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places four pictures, the only count getView passes, in a 2x2 shape on the nine-cell grid by
     * leaving cell 2 empty. The loop covers five cells: cells 0 and 1 take pictures 0 and 1, cell
     * 2 gets an empty URL, and cells 3 and 4 take pictures 2 and 3 through index i - 1. The second
     * loop hides cell 2 but keeps its space and drops cells 5 to 8, so the rows read picture 0,
     * picture 1, blank and then picture 2, picture 3.
     */
    protected void buildMultiPicFor4(final List<GetPostListDataAttachList> list, GridLayout picLayout, final int position) {
        // 获取元素个数
        if (list.size() > 0) {
            picLayout.setVisibility(View.VISIBLE);
            // This is one more than the picture count, to make room for the blank cell at index 2;
            // four pictures give five cells.
            final int count = list.size() + 1;

            String url = "";
            String thumbnail = "";
            int coin = 0;
            // four pictures are laid out 2x2: the third grid cell stays empty
            for (int i = 0; i < count; i++) {
                if (i < 2) {
                    url = list.get(i).getThumb_url();
                    thumbnail = list.get(i).getUrl();
                    coin = i;
                } else if (i == 2) {
                    url = "";
                    thumbnail = "";
                    coin = 0;

                } else {
                    thumbnail = list.get(i - 1).getUrl();
                    url = list.get(i - 1).getThumb_url();
                    coin = i - 1;
                }

                ImageView v = (ImageView) picLayout.getChildAt(i);
                if (null == v)
                    continue;
                v.setVisibility(View.VISIBLE);
                v.setLayoutParams(setImage(v));
                // Each cell shows the thumbnail URL. Cell 2 gets an empty URL here and is made
                // invisible by the loop below.
                ImageLoader.getInstance().displayImage(url, v, ImageOptions.getPictureOptions());
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });
            }

            // Runs over all nine cells without null checks, so the grid must contain nine
            // children. Cells 0, 1, 3 and 4 keep the VISIBLE state set above.
            for (int i = 0; i < 9; i++) {
                if (i == 2) {
                    ImageView v = (ImageView) picLayout.getChildAt(i);
                    v.setVisibility(View.INVISIBLE);
                } else if (i == 5 || i == 6 || i == 7 || i == 8) {
                    ImageView v = (ImageView) picLayout.getChildAt(i);
                    v.setVisibility(View.GONE);
                }
            }
        } else {
            picLayout.setVisibility(View.GONE);
        }
    }

}
