// Stand-in for Umeng analytics setup (com.umeng; not served): records and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appkey, String channelName) {
    }

    public static void init(Context context, String appkey, String channelName, int deviceType, String pushSecret) {
    }
}
