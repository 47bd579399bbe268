package com.belnevel.tou.screen.util;

import com.belnevel.tou.screen.App;
import com.blankj.utilcode.util.Utils;

/** Sets up the libraries the app needs from its first screen on (UtilCode's toasts, activity stack). */
public class SdkInitializer {
    public static void init(App app) {
        Utils.init(app);
    }
}
