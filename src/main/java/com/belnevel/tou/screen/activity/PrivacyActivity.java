/*
 * Shows one of three bundled HTML pages in a web view, picked by the integer "type" extra: 0 (the
 * default) gives the privacy policy, 2 gives vip.html, and any other value gives the user
 * agreement. Each page gets its own top-bar title. The top bar also gets a back button that closes
 * the screen. After a page finishes loading, JavaScript calls fill in the company name, the app
 * name and the customer-service number. For type 2 they also fill in a VIP description and send
 * the number again through a lower-case "setqq" function. Callers open the screen through the
 * static start method, which forwards to the companion.
 */
package com.belnevel.tou.screen.activity;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.util.CustomerServiceQq;
import com.belnevel.tou.screen.view.ProgressWebView;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_privacy;
	}

	/**
	 * Map from view id to the View found for it; created on first use by findCachedView.
	 */
	private HashMap viewCache;

	/**
	 * Looks the id up in the cache first and falls back to findViewById, storing the result. A
	 * null result is stored too, but get then returns null again, so a missing view is searched
	 * for on every call.
	 */
	public View findCachedView(int i) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(Integer.valueOf(i));
		if (view == null) {
			view = findViewById(i);
			this.viewCache.put(Integer.valueOf(i), view);
		}
		return view;
	}

	@Override
	protected void init() {
		((QMUITopBarLayout) findCachedView(ResIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				PrivacyActivity.this.finish();
			}
		});
		// Read once here; the page-finished listener below captures this value, so a later change
		// to the intent does not reach it.
		int type = getIntent().getIntExtra("type", 0);
		// Fills the placeholders of the loaded HTML page once it has finished loading
		((ProgressWebView) findCachedView(ResIds.webView)).setOnPageFinishedListener(new ProgressWebView.OnPageFinishedListener() {
			@Override
			public final void onPageFinished() {
				PrivacyActivity privacyActivity = PrivacyActivity.this;
				((ProgressWebView) privacyActivity.findCachedView(ResIds.webView)).evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", SetCompanyCallback.INSTANCE);
				((ProgressWebView) PrivacyActivity.this.findCachedView(ResIds.webView)).evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", TextModifyCallback.INSTANCE);
				((ProgressWebView) PrivacyActivity.this.findCachedView(ResIds.webView)).evaluateJavascript("setQQ('" + CustomerServiceQq.qqNumber + "')", SetQqCallback.INSTANCE);
				// Only vip.html gets these two extra calls; the other pages get just the three
				// calls above.
				if (type == 2) {
					((ProgressWebView) PrivacyActivity.this.findCachedView(ResIds.webView)).evaluateJavascript("setVipContent('手机投屏电视，投屏类型丰富，一键轻松连接，无广告打扰')", SetVipContentCallback.INSTANCE);
					((ProgressWebView) PrivacyActivity.this.findCachedView(ResIds.webView)).evaluateJavascript("setqq('" + CustomerServiceQq.qqNumber + "')", SetQqLegacyCallback.INSTANCE);
				}
			}
		});
		// The order of checks maps 0 to the privacy policy, 2 to vip.html and every other value,
		// including negatives, to the user agreement.
		if (type != 0) {
			QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) findCachedView(ResIds.topBar);
			if (type != 2) {
				qMUITopBarLayout.setTitle("用户协议");
				((ProgressWebView) findCachedView(ResIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
				return;
			}
			qMUITopBarLayout.setTitle("购买须知");
			((ProgressWebView) findCachedView(ResIds.webView)).loadUrl("file:///android_asset/vip.html");
			return;
		}
		((QMUITopBarLayout) findCachedView(ResIds.topBar)).setTitle("隐私政策");
		((ProgressWebView) findCachedView(ResIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Does nothing for a null context; otherwise starts PrivacyActivity with the given value
		 * under the "type" key that init reads.
		 */
		public final void start(Context context, int type) {
			if (context != null) {
				org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", Integer.valueOf(type))});
			}
		}
	}

	public static final Companion companion = new Companion();

	public static final void start(Context context, int type) {
		companion.start(context, type);
	}
}
