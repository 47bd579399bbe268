// Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch is not served): only
// init(Application); the app's own BaseActivity handles its swipe back.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {
    public static void init(Application application) {
    }
}
