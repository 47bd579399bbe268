// Stand-in for XXPermissions (com.hjq.permissions, not served): the permission result callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all permissions are granted; all is true when every asked permission is. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions are denied; never is true when Android will not ask again. As in the library, ignored unless overridden. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
