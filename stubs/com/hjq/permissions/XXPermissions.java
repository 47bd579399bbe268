// Stand-in for XXPermissions (com.hjq.permissions, not served): asks for permissions through
// Android's own permission API. Runtime permissions go through the activity's permission dialog;
// MANAGE_EXTERNAL_STORAGE (Android 11+) is granted in the all-files-access settings page, below
// Android 11 it means READ/WRITE_EXTERNAL_STORAGE.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {
    private static final AtomicInteger KEYS = new AtomicInteger();
    /** Whether the app has adapted to scoped storage: then on Android 10 reading external storage is enough. */
    private static boolean scopedStorage;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static void setScopedStorage(boolean adapted) {
        scopedStorage = adapted;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        for (String name : names) {
            if (!permissions.contains(name)) permissions.add(name);
        }
        return this;
    }

    public static boolean isGranted(Context context, String... names) {
        for (String name : names) {
            if (!granted(context, name)) return false;
        }
        return true;
    }

    /** Opens the settings page where the user can grant the permissions by hand. */
    public static void startPermissionActivity(Activity activity, String... names) {
        activity.startActivity(settingsIntent(activity, Arrays.asList(names)));
    }

    /** Asks for the denied runtime permissions, then for the all-files access, then reports. */
    public void request(OnPermissionCallback callback) {
        // This stub does not check that each permission is declared in the manifest; in debuggable
        // builds the library does, and throws when one is missing.
        List<String> runtime = new ArrayList<>();
        boolean special = false;
        for (String name : permissions) {
            if (granted(context, name)) continue;
            if (isAllFiles(name)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) special = true;
                else runtime.addAll(legacyStorage());
            } else {
                runtime.add(name);
            }
        }
        if (runtime.isEmpty() && !special) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        // Only an androidx ComponentActivity is accepted here, because its result registry is
        // used, so a plain platform Activity makes this throw; the library can ask through any
        // Activity.
        ComponentActivity activity = findActivity(context);
        boolean askSpecial = special;
        Runnable afterRuntime = () -> {
            if (askSpecial) {
                launch(activity, new ActivityResultContracts.StartActivityForResult(),
                        settingsIntent(activity, permissions), r -> report(activity, callback));
            } else {
                report(activity, callback);
            }
        };
        if (runtime.isEmpty()) {
            afterRuntime.run();
        } else {
            launch(activity, new ActivityResultContracts.RequestMultiplePermissions(),
                    runtime.toArray(new String[0]), r -> afterRuntime.run());
        }
    }

    private void report(Activity activity, OnPermissionCallback callback) {
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        boolean never = false;
        for (String name : permissions) {
            if (granted(activity, name)) {
                grantedList.add(name);
            } else {
                deniedList.add(name);
                if (!isAllFiles(name) && !activity.shouldShowRequestPermissionRationale(name)) never = true;
            }
        }
        if (!grantedList.isEmpty()) callback.onGranted(grantedList, deniedList.isEmpty());
        if (!deniedList.isEmpty()) callback.onDenied(deniedList, never);
    }

    private static <I, O> void launch(ComponentActivity activity,
                                      androidx.activity.result.contract.ActivityResultContract<I, O> contract,
                                      I input, androidx.activity.result.ActivityResultCallback<O> done) {
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<I> launcher = activity.getActivityResultRegistry().register(
                "XXPermissions#" + KEYS.incrementAndGet(), contract, result -> {
                    holder[0].unregister();
                    done.onActivityResult(result);
                });
        holder[0] = launcher;
        launcher.launch(input);
    }

    private static boolean isAllFiles(String name) {
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(name);
    }

    private static List<String> legacyStorage() {
        return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context context, String name) {
        if (isAllFiles(name)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // As Environment.isExternalStorageManager() decides: the app-op, or the permission when the op is default.
                int mode = context.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_DEFAULT ? runtimeGranted(context, name) : mode == AppOpsManager.MODE_ALLOWED;
            }
            // Legacy external storage needs both, unless scoped storage on Android 10 makes WRITE meaningless.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && scopedStorage) {
                return runtimeGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return runtimeGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && runtimeGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return runtimeGranted(context, name);
    }

    private static boolean runtimeGranted(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    private static Intent settingsIntent(Context context, List<String> names) {
        Uri pkg = Uri.parse("package:" + context.getPackageName());
        for (String name : names) {
            if (isAllFiles(name) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, pkg);
            }
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    private static ComponentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof ComponentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof ComponentActivity) return (ComponentActivity) context;
        throw new IllegalArgumentException("XXPermissions needs an Activity to ask for permissions");
    }
}
