/*
 * Discards the result of the textModify script that PrivacyActivity runs after every page load.
 */
package com.belnevel.tou.screen.activity;

import android.webkit.ValueCallback;

final class TextModifyCallback<T> implements ValueCallback<String> {
	public static final TextModifyCallback INSTANCE = new TextModifyCallback();

	TextModifyCallback() {
	}

	@Override
	public final void onReceiveValue(String str) {
	}
}
