/*
 * Backs a photo picker grid of square tiles. Position 0 always shows a camera tile, and every
 * later position shows a local file from path, loaded asynchronously at tile size. A tick marks
 * tiles whose path is in selectedPath, a list shared with the caller, which keeps it up to date
 * and refreshes the grid. The image view's tag holds the URI the tile currently expects, and
 * ChoosePhotoImageListener checks that tag so a late load cannot land on a recycled tile.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrolio.R;
import com.talrolio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import common.ImageOptions;
import common.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoAdapter extends BaseAdapter {
    private Context context;
    private List<String> path;
    /**
     * Side length in pixels of every tile, worked out once from the screen width at construction.
     */
    private int mItemSize;

    private ArrayList<String> selectedPath;

    public ChoosePhotoAdapter(Context context, List<String> path, ArrayList<String> selectedPath) {
        super();
        this.context = context;
        this.path = path;
        this.selectedPath = selectedPath;
        // Four columns after 50 dp of spacing. For example, with a 1080 px screen and dpToPx(50)
        // returning 150, each tile is (1080-150)/4 = 232 px.
        mItemSize = (AppUtils.getScreenWidth(context) - ScreenUtil.dpToPx(50.0F)) / 4;
    }

    @Override
    public int getCount() {
        return null == path ? 0 : path.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_choose_photo, null);
            // Square params are only set when the view is inflated. Recycled views keep them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            holder = new PhotoViewHolder();
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.img_tick);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // The photo view is looked up on every bind instead of being cached in the holder.
        ImageView photo = (ImageView) convertView.findViewById(R.id.img_photo);
        // Whatever path.get(0) holds, the first cell shows the camera drawable with no tick. Photo
        // entries start at index 1.
        if (position == 0) {
            photo.setImageResource(R.drawable.carema);
            photo.setTag("carema");
            holder.checkIcon.setVisibility(View.GONE);
        } else {
            String pathTag = Uri.decode(Uri.fromFile(new File(path.get(position))).toString());
            photo.setTag(pathTag);
            ImageLoader.getInstance().loadImage(pathTag, new ImageSize(mItemSize, mItemSize),
                    ImageOptions.getDisplayOptions(R.drawable.default_business), new ChoosePhotoImageListener(this, photo));
            // 是否被选中
            if (selectedPath.contains(path.get(position))) {
                holder.checkIcon.setImageResource(R.drawable.tick_selected);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setImageResource(R.drawable.tick_unselected);
                holder.checkIcon.setVisibility(View.VISIBLE);
            }

        }

        return convertView;
    }

    class PhotoViewHolder {
        ImageView checkIcon;
    }

    /** Sets the loaded photo only when the tile is still bound to that URI. */
    static class ChoosePhotoImageListener extends SimpleImageLoadingListener {
        final ChoosePhotoAdapter adapter;
        final ImageView photo;

        ChoosePhotoImageListener(ChoosePhotoAdapter adapter, ImageView photo) {
            this.adapter = adapter;
            this.photo = photo;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (imageUri.equals(photo.getTag())) {
                photo.setImageBitmap(loadedImage);
            }
        }
    }
}
