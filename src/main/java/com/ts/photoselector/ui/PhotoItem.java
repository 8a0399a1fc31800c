/*
 * Grid cell view, a FrameLayout that only has the XML-inflation constructor and declares callback
 * types for a photo's check change and for a click at a position.
 */
package com.ts.photoselector.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.ts.photoselector.model.PhotoModel;

/**
 * One cell of the photo grid (layout_ts_photoitem).
 */
public class PhotoItem extends FrameLayout {

    public interface onPhotoItemCheckedListener {
        void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked);
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public PhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
