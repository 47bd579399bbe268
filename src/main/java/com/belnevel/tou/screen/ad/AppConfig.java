package com.belnevel.tou.screen.ad;

/**
 * App-wide ad and store settings; the launcher fills them from the server config.
 */
public class AppConfig {
    /** Ads are off (no splash, no banner, no ad timer). */
    public static boolean adClosed = false;
    public static int meizuFlag = 0;
    public static int baiduFlag = 0;
    /** Server "vacation": 0, 1, 2 select an ad interval of 2 min, 1 min, 30 s. */
    public static int vacation = 0;
    public static int adShowCount = 0;
    public static int adClickCount = 0;
    /** The app runs as a non-VIP until a purchase turns this off. */
    public static boolean nonVipMode = true;
    /** Key of the ad config on the server; "1" selects the app config instead. */
    public static String adConfigKey = "com.belnevel.tou.screen.ad";
    /** Pangle code ids of the splash and banner slots. */
    public static String splashCodeId = "887000001";
    public static String bannerCodeId = "946000001";

    private static String appName;
    private static String huawei;
    private static String vivo;
    private static String xiaomi;
    private static String oppo;

    public static String getAdConfigKey() {
        return adConfigKey;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static void setAppName(String value) {
        appName = value;
    }

    public static void setHuawei(String value) {
        huawei = value;
    }

    public static void setVivo(String value) {
        vivo = value;
    }

    public static void setXiaomi(String value) {
        xiaomi = value;
    }

    public static void setOppo(String value) {
        oppo = value;
    }
}
