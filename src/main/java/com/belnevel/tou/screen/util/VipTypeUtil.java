package com.belnevel.tou.screen.util;

import com.belnevel.tou.screen.loginAndVip.model.VipGoodsModel;

/** VIP plan names and the server's vipType codes: "0" forever, "1" year, "2" month. */
public final class VipTypeUtil {
    private static final String[] NAMES = {VipGoodsModel.FOREVER_VIP, VipGoodsModel.YEAR_VIP, VipGoodsModel.MONTH_VIP};

    private VipTypeUtil() {
    }

    /** The code of a plan name, or "" for an unknown name. */
    public static String vipTypeCode(String vipTypeName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(vipTypeName)) {
                return String.valueOf(i);
            }
        }
        return "";
    }

    /** The plan name of a code, or "" for an unknown code. */
    public static String vipTypeName(String code) {
        for (int i = 0; i < NAMES.length; i++) {
            if (String.valueOf(i).equals(code)) {
                return NAMES[i];
            }
        }
        return "";
    }
}
