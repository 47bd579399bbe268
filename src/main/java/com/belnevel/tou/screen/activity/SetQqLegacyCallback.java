/*
 * Discards the result of the lower-case setqq script, which PrivacyActivity runs only for type 2.
 */
package com.belnevel.tou.screen.activity;

import android.webkit.ValueCallback;

final class SetQqLegacyCallback<T> implements ValueCallback<String> {
	public static final SetQqLegacyCallback INSTANCE = new SetQqLegacyCallback();

	SetQqLegacyCallback() {
	}

	@Override
	public final void onReceiveValue(String str) {
	}
}
