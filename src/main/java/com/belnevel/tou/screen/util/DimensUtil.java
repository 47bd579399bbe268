package com.belnevel.tou.screen.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes in pixels for the splice pages, read from the context's display metrics. */
public final class DimensUtil {
    private DimensUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
