package com.belnevel.tou.screen.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Exact decimal arithmetic for values shown to the user. */
public class BigDecimalUtil {

    /** a / b rounded half-up to scale decimals. */
    public static double div(int a, int b, int scale) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
