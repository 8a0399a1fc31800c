/*
 * Returns the app's icon as a Bitmap, reusing a BitmapDrawable's own bitmap or drawing any other
 * drawable onto a new canvas.
 */
package com.garbelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Utils {

    /**
     * The application's launcher icon as a bitmap.
     */
    public static Bitmap getApplicationIconBitmap(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Drawables without an intrinsic size report -1; max(1, ...) keeps createBitmap's sizes
        // above zero, giving a 1x1 bitmap then.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
