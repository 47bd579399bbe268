package com.belnevel.tou.screen.ad;

import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Holder of the Pangle ad SDK: one init per process, then its ad manager. */
public class AdManager {
    public static final String APP_ID = "5000001";

    public static void init(TTAdSdk.InitCallback callback) {
        TTAdSdk.init(App.getContext(), new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(App.getContext().getString(R.string.app_name))
                .build(), callback);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
