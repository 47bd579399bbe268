// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served): a plain ad stand-in
// whose splash and banner are placeholder views; the splash ends after its countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
