// Stand-in for the cytavan casting SDK (not served): answer of ScreenManager.requestPermission.
package com.cytavan.lib.screening.listener;

public interface PermissionListener {
    void onDenied();

    void onGranted();
}
