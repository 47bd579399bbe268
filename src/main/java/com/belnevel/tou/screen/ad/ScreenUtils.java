/*
 * Reads the current display metrics and converts pixels to dp for sizing ad slots.
 */
package com.belnevel.tou.screen.ad;

import android.content.Context;

/** Screen sizes for ad slots. */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return px2dp(context, getScreenWidth(context));
    }

    /**
     * Divides by the density factor: 720 px at xhdpi's density of 2.0 is 360 dp.
     */
    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
