// Stand-in for the cytavan casting SDK (not served) and the TVs on the network: discovery finds the TVs
// named by the system property "tou.tvs" (comma-separated; default one TV, "客厅电视"), one after another,
// and reports the growing list on the main thread.
package com.cytavan.lib.screening;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cytavan.lib.screening.listener.DeviceListListener;
import com.cytavan.lib.screening.listener.PermissionListener;
import com.cytavan.lib.screening.model.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenManager {
    static final String TAG = "ScreenStandIn";
    /** Time one TV takes to answer the discovery search. */
    private static final long ANSWER_MILLIS = 300;
    private static ScreenManager instance;
    static boolean debug;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Device> found = new ArrayList<>();
    private DeviceListListener listener;

    public static synchronized ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        ScreenManager.debug = debug;
    }

    static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /** Casting needs the network: granted when the app holds INTERNET (a permission granted at install). */
    public void requestPermission(Context context, PermissionListener permissionListener) {
        boolean granted;
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            granted = requested != null && Arrays.asList(requested).contains(Manifest.permission.INTERNET);
        } catch (PackageManager.NameNotFoundException e) {
            granted = false;
        }
        log("requestPermission: " + granted);
        if (granted) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied();
        }
    }

    public void setDeviceListListener(DeviceListListener deviceListListener) {
        this.listener = deviceListListener;
    }

    /** Starts a new search: the list starts empty and each TV named by the setting answers in turn. */
    public void startDiscovery() {
        handler.removeCallbacksAndMessages(null);
        found.clear();
        String[] names = System.getProperty("tou.tvs", "客厅电视").split(",");
        long delay = 0;
        for (String name : names) {
            if (name.trim().isEmpty()) {
                continue;
            }
            final Device device = new Device(name.trim());
            delay += ANSWER_MILLIS;
            handler.postDelayed(() -> {
                found.add(device);
                log("found " + device);
                if (listener != null) {
                    listener.onDevicesUpdated(new ArrayList<>(found));
                }
            }, delay);
        }
    }

    /** A TV is reachable while the current search lists it. */
    boolean isOnline(Device device) {
        return found.contains(device);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        found.clear();
        listener = null;
    }
}
