/*
 * Entry screen that hands its decision to PrivacyDialog.showPrivacy. Declining only finishes this
 * screen. Accepting, or a false return from showPrivacy, runs the same four steps: pre-initialise
 * Umeng with the channel string, start screening on the application object, open LauncherActivity,
 * and finish. Because finish follows the start call, this screen does not stay on the back stack
 * under the launcher.
 */
package com.belnevel.tou.screen.activity;

import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.view.PrivacyDialog;
import com.umeng.commonsdk.UMConfigure;

import kotlin.Pair;

public final class StartActivity extends BaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_start;
	}

	@Override
	protected void init() {
		// When the privacy dialog is not shown, continue straight to the launcher
		if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
			@Override
			public void onNegtiveClick() {
				finish();
			}

			@Override
			public void onPositiveClick() {
				// These steps match the block below step for step, so a change to one path needs
				// the same change in the other.
				UMConfigure.preInit(App.getContext(), "YOUR_UMENG_APPKEY", getString(R.string.channel));
				App.getContext().startScreening();
				org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
				finish();
			}
		})) {
			UMConfigure.preInit(App.getContext(), "YOUR_UMENG_APPKEY", getString(R.string.channel));
			App.getContext().startScreening();
			org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
			finish();
		}
	}
}
