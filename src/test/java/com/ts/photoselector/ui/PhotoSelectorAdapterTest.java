/*
 * Builds the photo picker's grid adapter over two photos and checks one recycled cell. The first
 * photo's thumbnail comes from the image loader's memory cache, and checking its box runs the
 * selection listener. Rebinding the cell to the other photo and back keeps the shown selection
 * number and cancels the load started for the other photo.
 */
package com.ts.photoselector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.photoselectorforts.R;
import com.ts.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorAdapterTest {

    @Test
    public void gridShowsCachedPhotosAndCountsTheSelection() {
        Context context = RuntimeEnvironment.getApplication();
        // the picker screen's part: the image loader is set up before its grid
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // A 4x4 bitmap is stored under the key the loader derives from photo 7's media-store URI
        // and a 4x4 size, so showing position 0 finds the image in memory instead of decoding a
        // file.
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageLoader.getInstance().getMemoryCache().put(MemoryCacheUtils.generateKey(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", new ImageSize(4, 4)), cached);
        ArrayList<PhotoModel> photos = new ArrayList<>(List.of(new PhotoModel(7, "/a.jpg"), new PhotoModel(8, "/b.jpg")));
        List<PhotoModel> selected = new ArrayList<>();
        // The listener plays the picker screen: it records the check on the photo, keeps a
        // selection list, and numbers the photo by the list's size, so the first pick gets index 1
        // and unchecking renumbers to the new size.
        PhotoSelectorAdapter adapter = new PhotoSelectorAdapter(context, photos, 300, (photo, button, checked) -> {
            photo.setChecked(checked);
            if (checked) {
                selected.add(photo);
            } else {
                selected.remove(photo);
            }
            photo.setIndex(selected.size());
        }, position -> { });

        // A null convertView makes the adapter inflate a new cell, whose views the test then looks
        // up by id.
        View cell = adapter.getView(0, null, null);
        assertSame(cached, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.iv_photo_lpsi)).getDrawable()).getBitmap());
        ((CheckBox) cell.findViewById(R.id.cb_photo_lpsi)).performClick();
        assertEquals(List.of(photos.get(0)), selected);
        // the cell shows the second photo, then the first again with its place in the selection
        assertSame(cell, adapter.getView(1, cell, null));
        // Handing the cell back as convertView must reuse it, and binding photo 8 must leave the
        // selection untouched.
        assertEquals(List.of(photos.get(0)), selected);
        adapter.getView(0, cell, null);
        // Rebinding photo 7 shows the index the listener gave it on the click, "1".
        assertEquals("1", ((TextView) cell.findViewById(R.id.tv_select_tip)).getText().toString());
        // the second photo's load, begun in this cell, no longer lands on the first
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) cell.findViewById(R.id.iv_photo_lpsi)));
    }
}
