// Stand-in for QMUI arch's QMUISwipeBackActivityManager (com.qmuiteam:arch is not served): only
// init(Application), which keeps the application as the manager's single instance.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {
    private static QMUISwipeBackActivityManager instance;
    private final Application application;

    private QMUISwipeBackActivityManager(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        if (instance == null) {
            instance = new QMUISwipeBackActivityManager(application);
        }
    }
}
