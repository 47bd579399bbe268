/*
 * Discards the result of the setCompany script that PrivacyActivity runs after a page loads.
 */
package com.belnevel.tou.screen.activity;

import android.webkit.ValueCallback;

final class SetCompanyCallback<T> implements ValueCallback<String> {
	public static final SetCompanyCallback INSTANCE = new SetCompanyCallback();

	SetCompanyCallback() {
	}

	@Override
	public final void onReceiveValue(String str) {
	}
}
