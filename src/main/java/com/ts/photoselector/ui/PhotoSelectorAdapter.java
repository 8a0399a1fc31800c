/*
 * Supplies the cells of a three-column photo-picker grid, each showing a square thumbnail of a
 * device image, a check box and a selection badge. setItemWidth divides the available width into
 * equal squares, getView inflates or reuses a cell, and ViewHolder.update binds one PhotoModel to
 * it. Thumbnails come from the image loader's memory cache when present, and otherwise from an
 * asynchronous load of the image's MediaStore content URI. Thumbnail taps and check-box changes go
 * to the two callbacks given to the public constructor, while limitSelect and enableSelect change
 * dimming only as cells are next bound.
 */
package com.ts.photoselector.ui;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.photoselectorforts.R;
import com.ts.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorAdapter extends MBaseAdapter<PhotoModel> {
    private final static String TAG = "PhotoSelectorAdapter";
    /**
     * Called on every user check change with no null check, so it must be non-null before any cell
     * is bound.
     */
    private PhotoItem.onPhotoItemCheckedListener listener;
    private PhotoItem.onItemClickListener mCallback;
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * Only read by setItemWidth, so changing it affects item size only after the next setItemWidth
     * call.
     */
    private int horizentalNum = 3;//列数
    private int itemWidth;
    /**
     * When true, unchecked photos are also tinted gray, so every thumbnail looks unavailable
     * except through its badge.
     */
    private boolean isLimitSelect = false;//限制多选

    /**
     * Reached only through the public constructor, so every instance gets an item width and both
     * callbacks.
     */
    private PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models) {
        super(context, models);
    }

    public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> models, int width, PhotoItem.onPhotoItemCheckedListener listener, PhotoItem.onItemClickListener cb) {
        this(context, models);
        setItemWidth(width);
        this.listener = listener;
        this.mCallback = cb;
    }

    public void setItemWidth(int width) {
        // The width left after the gaps between columns is shared equally, with integer division.
        // For example, 1080 px with a 12 px spacing gives (1080 - 12 * 2) / 3 = 352.
        this.itemWidth = (width - context.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing) * (horizentalNum - 1)) / horizentalNum;
        // Only newly inflated cells receive these params, so cells already built keep their old
        // size after a later call.
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
    }

    /**
     * 限制多选
     */
    public void limitSelect() {
        isLimitSelect = true;
    }

    /**
     * 启用多选
     */
    public void enableSelect() {
        isLimitSelect = false;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "isLimitSelect：" + isLimitSelect + this + models.get(position).getOriginalPath());
        ViewHolder holder = null;
        // A recycled view is reused only if it is a PhotoItem. Otherwise a fresh cell is inflated,
        // given the square params and a new holder.
        if (convertView == null || !(convertView instanceof PhotoItem)) {
            convertView = View.inflate(context, R.layout.layout_ts_photoitem, null);
            convertView.setLayoutParams(itemLayoutParams);

            holder = new ViewHolder();
            holder.initView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhotoModel photoModel = models.get(position);
        holder.update(isLimitSelect, position, photoModel);
        // The reuse branch reads this tag back on later calls, so the holder must stay attached to
        // the view.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        ImageView ivPhoto;
        CheckBox cbPhoto;
        ImageView ivSelectTip;
        TextView tvSelectTip;

        public void initView(View convertView) {
            ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
            cbPhoto = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
            ivSelectTip = (ImageView) convertView.findViewById(R.id.iv_select_tip);
            tvSelectTip = (TextView) convertView.findViewById(R.id.tv_select_tip);
        }

        public void update(boolean isLimitSelect, final int position, final PhotoModel photoModel) {
            // The listener is detached first so that restoring a recycled cell's checked state
            // does not report a false change.
            cbPhoto.setOnCheckedChangeListener(null);
            cbPhoto.setChecked(photoModel.isChecked());
            if (photoModel.isChecked()) {
                ivSelectTip.setBackgroundResource(R.drawable.photo_number_icon);
                // The badge shows the model's selection index, and unchecked cells clear it.
                tvSelectTip.setText(photoModel.getIndex() + "");
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                ivSelectTip.setBackgroundResource(R.drawable.photo_def_photo_picker_vc);
                tvSelectTip.setText("");
                // Only unchecked photos depend on the limit flag, because checked ones are always
                // dimmed.
                if (isLimitSelect) {
                    ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    ivPhoto.clearColorFilter();
                }
            }
            Log.i(TAG, "OriginalPath:" + photoModel.getOriginalPath());
            // The URI is built from the model's id, not its original path, and serves as both
            // cache key and load source.
            String imageUrl = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoModel.getId()).toString();
            Log.i(TAG, "imageUrl:" + imageUrl);
            // On a memory-cache hit, the first cached bitmap is shown at once instead of starting
            // another load; a load still running for the cell's earlier photo is cancelled.
            List<Bitmap> findBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, ImageLoader.getInstance().getMemoryCache());
            if (findBitmaps.size() > 0) {
                Log.d(TAG, "Load from Memory Cache.");
                ImageLoader.getInstance().cancelDisplayTask(ivPhoto);
                ivPhoto.setImageBitmap(findBitmaps.get(0));
            } else {
                ImageLoader.getInstance().displayImage(imageUrl, ivPhoto);
            }
            // Both listeners are recreated on each bind so that a recycled cell reports the
            // position and model it now shows.
            ivPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallback.onItemClick(position);
                }
            });
            cbPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.i(TAG, "onCheckedChanged");
                    listener.onCheckedChanged(photoModel, buttonView, isChecked);
                }
            });
        }
    }
}
