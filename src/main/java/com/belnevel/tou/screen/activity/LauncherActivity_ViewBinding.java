/*
 * Binds LauncherActivity's splash container from the source view and clears it on unbind.
 * findRequiredViewAsType throws if the id is absent or of another type, and a second unbind throws
 * IllegalStateException.
 */
package com.belnevel.tou.screen.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevel.tou.screen.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mSplashContainer = null;
        target = null;
    }
}
