/*
 * Requests runtime permissions through XXPermissions and calls onGranted only when the library
 * reports all of them granted.
 */
package com.belnevel.tou.screen.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/** Asks for permissions through XXPermissions and calls back only when every one is granted. */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        XXPermissions.with(activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A partial grant (all false) produces no callback.
                if (all) {
                    callback.onGranted();
                }
            }
        });
    }
}
