/*
 * Keeps the process-wide screen-casting state: a static instance, the discovered device list, the
 * chosen device, and flags for connection and permission. startScreening either calls
 * setupDeviceCallbacks straight away or first asks ScreenManager for permission and calls it once
 * permission is granted. setupDeviceCallbacks builds a ScreenClient, hooks connection results and
 * device-list updates, and starts discovery. selectDevice uses screenClient, so setup must have
 * run before it is called. The class also builds per-app folder paths under shared storage and
 * initialises several libraries in onCreate.
 */
package com.belnevel.tou.screen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.cytavan.lib.screening.ScreenClient;
import com.cytavan.lib.screening.ScreenManager;
import com.cytavan.lib.screening.listener.ConnectionCallback;
import com.cytavan.lib.screening.listener.DeviceListListener;
import com.cytavan.lib.screening.listener.PermissionListener;
import com.cytavan.lib.screening.model.Device;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.DebugUtils;
import com.belnevel.tou.screen.util.SdkInitializer;

import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class App extends Application {
    /**
     * Null until onCreate assigns it; getContext returns this, so any earlier caller gets null.
     */
    private static App instance;
    public Device selectedDevice;
    public ScreenClient screenClient;
    /**
     * Becomes true only when a connection reports the success code; each new setup and each failed
     * connection set it back to false.
     */
    public boolean deviceConnected = false;
    public boolean permissionGranted = false;
    /**
     * The list passed with each update replaces this one, so readers see the latest list and not a
     * merged history.
     */
    public List<Device> devices = new ArrayList();
    /**
     * A single slot: each setDeviceListener call replaces the previous listener, and null means
     * updates are only stored in devices.
     */
    public DeviceListListener deviceListener;

    public static App getContext() {
        return instance;
    }

    @Override // android.app.Application
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by the library setup that runs in onCreate.
        androidx.multidex.MultiDex.install(this);
    }

    public String getMusicDir() {
        // The path is the public Music folder plus "/" plus the app_name string; for a Music
        // folder at /storage/emulated/0/Music and an app name of Demo it gives
        // /storage/emulated/0/Music/Demo. The folder is not created here, and the path is also
        // printed through DebugUtils.format.
        String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(DebugUtils.format(str));
        return str;
    }

    public String getPicturesDir() {
        String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(DebugUtils.format(str));
        return str;
    }

    public File getPicturesParentDir() {
        // Unlike the other helpers, this returns the parent of the public Pictures folder as a
        // File and adds no app-name part.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
    }

    public String getMoviesDir() {
        String str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(DebugUtils.format(str));
        return str;
    }

    /**
     * Each call builds a new ScreenClient, registers the device-list listener again and restarts
     * discovery. A second call replaces the earlier client, which starts with no TV.
     */
    private void setupDeviceCallbacks() {
        this.screenClient = new ScreenClient(this);
        this.deviceConnected = false;
        // Connection results arrive here after selectDevice calls connectDevice.
        this.screenClient.setConnectionCallback(new ConnectionCallback() {
            @Override // com.cytavan.lib.screening.listener.ConnectionCallback
            public void onConnected(Device device, int code) {
                // 100000 signals a successful connection
                if (code == 100000) {
                    // Any code other than the success code leaves all state unchanged and shows no
                    // toast. The device the callback reports is stored as the selection.
                    App.getContext().selectedDevice = device;
                    ToastUtils.showShort("连接设备成功");
                    App.this.deviceConnected = true;
                    // The screen that asked for a TV continues its pending action.
                    Activity top = ActivityUtils.getTopActivity();
                    // Only a BaseActivity on top is told; when the top activity is of another
                    // type, or there is none, instanceof is false and nothing is called.
                    if (top instanceof BaseActivity) {
                        ((BaseActivity) top).onConnected();
                    }
                }
            }

            @Override // com.cytavan.lib.screening.listener.ConnectionCallback
            public void onConnectFailed(Device device, int code, int reason) {
                ToastUtils.showShort("连接设备失败");
                // A failure clears the flag but keeps selectedDevice as selectDevice set it.
                App.this.deviceConnected = false;
            }
        });
        // This listener is registered on the shared ScreenManager, not on the new client.
        ScreenManager.getInstance().setDeviceListListener(new DeviceListListener() {
            @Override // com.cytavan.lib.screening.listener.DeviceListListener
            public void onDevicesUpdated(List<Device> list) {
                App.this.devices = list;
                // Updates are stored even when no screen has registered a listener; they are
                // forwarded only when one has.
                if (App.this.deviceListener != null) {
                    App.this.deviceListener.onDevicesUpdated(list);
                }
            }
        });
        // Discovery starts after both callbacks are in place, so the first device-list update is
        // already stored and forwarded.
        ScreenManager.getInstance().startDiscovery();
    }

    public void startScreening() {
        ScreenManager.setDebug(false);
        // The flag is held only in memory, so in a new process the permission request runs again.
        if (this.permissionGranted) {
            setupDeviceCallbacks();
        } else {
            // On denial nothing is set up: no client is built and discovery does not start, so
            // screenClient keeps its previous value.
            ScreenManager.getInstance().requestPermission(getContext(), new PermissionListener() {
                @Override // com.cytavan.lib.screening.listener.PermissionListener
                public void onDenied() {
                    App.this.permissionGranted = false;
                }

                @Override // com.cytavan.lib.screening.listener.PermissionListener
                public void onGranted() {
                    App.this.permissionGranted = true;
                    App.this.setupDeviceCallbacks();
                }
            });
        }
    }

    /**
     * The choice is stored before connecting; the result comes back through the
     * ConnectionCallback, which sets deviceConnected.
     */
    public void selectDevice(Device device) {
        this.selectedDevice = device;
        this.screenClient.connectDevice(device);
    }

    public void setDeviceListener(DeviceListListener deviceListListener) {
        this.deviceListener = deviceListListener;
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any library setup, so code reached from the calls below
        // can already use getContext.
        instance = this;
        // The scoped-storage setting comes before any XXPermissions request.
        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        SdkInitializer.init(this);
        LitePal.initialize(this);
    }
}
