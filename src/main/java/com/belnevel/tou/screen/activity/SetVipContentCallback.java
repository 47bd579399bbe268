/*
 * Discards the result of the setVipContent script, which PrivacyActivity runs only for the type 2
 * page.
 */
package com.belnevel.tou.screen.activity;

import android.webkit.ValueCallback;

final class SetVipContentCallback<T> implements ValueCallback<String> {
	public static final SetVipContentCallback INSTANCE = new SetVipContentCallback();

	SetVipContentCallback() {
	}

	@Override
	public final void onReceiveValue(String str) {
	}
}
