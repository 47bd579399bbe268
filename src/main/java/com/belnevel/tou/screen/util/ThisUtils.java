package com.belnevel.tou.screen.util;

import android.graphics.Color;

import com.belnevel.tou.screen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's palettes: text and paint colours, and the watermark stickers. */
public class ThisUtils {

    /** Ten colours, black first (the default text and paint colour). */
    public static List<Integer> getColor() {
        return new ArrayList<>(Arrays.asList(Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW,
                0xFF4CAF50, Color.CYAN, Color.BLUE, 0xFF9C27B0, 0xFFFF69B4));
    }

    /** Drawable ids of the watermark stickers. */
    public static List<Integer> getWatermarks() {
        return new ArrayList<>(Arrays.asList(R.drawable.watermark_1, R.drawable.watermark_2, R.drawable.watermark_3,
                R.drawable.watermark_4, R.drawable.watermark_5));
    }
}
