package com.zalrotra.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

/**
 * Drawable and screen-size helpers for the forecast screens. Colours by id are
 * app.weather.SystemHelper.getColorById.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static Drawable getDrawable(int drawableRes, Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** The screen's width and height in pixels, as {width, height}. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Decodes an image resource subsampled by a power of two so that it stays at least
     * reqWidth x reqHeight. Null when the resource is not a bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** Darkens a background image a little, so white text stays readable on it (daytime). */
    public static ColorFilter getPrimaryColorFilter() {
        return new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);
    }

    /** Darkens a background image more, for night-time rows. */
    public static ColorFilter getSecondaryColorFilter() {
        return new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
    }

    public static int getScreenWidth(Activity activity) {
        return getScreenSize(activity)[0];
    }
}
