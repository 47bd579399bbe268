// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served): a plain ad stand-in
// whose splash and banner are placeholder views; the splash ends after its countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    private static boolean initSuccess;
    private static final TTAdManager adManager = StandInAdNative::new;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Succeeds for any config with an app id; the callback comes on the main thread. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        final boolean ok = !TextUtils.isEmpty(config.getAppId());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                initSuccess = true;
                callback.success();
            } else {
                callback.fail(4000, "app id is empty");
            }
        });
    }

    /** Available at once; its loads fail until init has succeeded. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
