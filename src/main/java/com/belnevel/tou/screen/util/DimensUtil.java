package com.belnevel.tou.screen.util;

import android.content.Context;

import com.belnevel.tou.screen.ad.ScreenUtils;

/** Sizes in pixels for the splice pages, read from the context's display metrics. */
public final class DimensUtil {
    private DimensUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
