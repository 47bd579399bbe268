/*
 * Discards the result of the setQQ script that PrivacyActivity runs after every page load.
 */
package com.belnevel.tou.screen.activity;

import android.webkit.ValueCallback;

final class SetQqCallback<T> implements ValueCallback<String> {
	public static final SetQqCallback INSTANCE = new SetQqCallback();

	SetQqCallback() {
	}

	@Override
	public final void onReceiveValue(String str) {
	}
}
