/*
 * Screen where the user types a web address and opens it in WebScreenshotActivity. Shortcut
 * buttons edit the text field. The go button rejects an empty field with a toast; otherwise it
 * passes the text unchanged as the "url" extra. A banner ad is loaded into its container once the
 * listeners are set. Views are looked up through a per-activity id cache, like the one in
 * PrivacyActivity.
 */
package com.belnevel.tou.screen.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.ad.BaseAdActivity;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class WebInputActivity extends BaseAdActivity {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_input;
	}

	private HashMap viewCache;

	/**
	 * Same lazy id-to-view cache as in PrivacyActivity; a null lookup result is cached but
	 * searched again on the next call.
	 */
	public View findCachedView(int i) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(i);
		if (view == null) {
			view = findViewById(i);
			this.viewCache.put(i, view);
		}
		return view;
	}

	@Override
	protected void init() {
		((QMUITopBarLayout) findCachedView(ResIds.topBar)).setTitle("网页截图");
		((QMUITopBarLayout) findCachedView(ResIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				WebInputActivity.this.finish();
			}
		});
		((TextView) findCachedView(ResIds.tvGo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				EditText editText = (EditText) WebInputActivity.this
						.findCachedView(ResIds.etWeb);
				// The text is not trimmed, so a field holding only spaces counts as non-empty and
				// is sent on as the address.
				String url = editText.getText().toString();
				boolean empty = true;
				// empty stays true only for zero length; "a" has length 1 and clears it.
				if (!(url.length() == 0)) {
					empty = false;
				}
				if (true == empty) {
					ToastUtils.showShort("请输入网址");
				} else {
					// Passed under the "url" key, which WebScreenshotActivity reads and finishes
					// on if null or empty.
					org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(WebInputActivity.this, WebScreenshotActivity.class, new Pair[]{TuplesKt.to("url", url)});
				}
			}
		});
		loadBanner((FrameLayout) findCachedView(ResIds.bannerContainer));
	}

	// Shortcut buttons: the schemes are put in front of the input, "www." and ".com" are appended to it
	public final void onWebInputBtnClick(View view) {
		if (view.equals(findCachedView(ResIds.btnHttps))) {
			StringBuilder sb = new StringBuilder();
			sb.append("https://");
			EditText editText = (EditText) findCachedView(ResIds.etWeb);
			sb.append(editText.getText());
			String sb2 = sb.toString();
			((EditText) findCachedView(ResIds.etWeb)).setText(sb2);
			((EditText) findCachedView(ResIds.etWeb)).setSelection(sb2.length());
		} else if (view.equals(findCachedView(ResIds.btnHttp))) {
			StringBuilder sb3 = new StringBuilder();
			sb3.append("http://");
			EditText editText2 = (EditText) findCachedView(ResIds.etWeb);
			sb3.append(editText2.getText());
			String sb4 = sb3.toString();
			((EditText) findCachedView(ResIds.etWeb)).setText(sb4);
			((EditText) findCachedView(ResIds.etWeb)).setSelection(sb4.length());
		} else if (view.equals(findCachedView(ResIds.btnWww))) {
			StringBuilder sb5 = new StringBuilder();
			EditText editText3 = (EditText) findCachedView(ResIds.etWeb);
			sb5.append(editText3.getText());
			sb5.append("www.");
			String sb6 = sb5.toString();
			((EditText) findCachedView(ResIds.etWeb)).setText(sb6);
			((EditText) findCachedView(ResIds.etWeb)).setSelection(sb6.length());
		} else if (view.equals(findCachedView(ResIds.btnCom))) {
			StringBuilder sb7 = new StringBuilder();
			EditText editText4 = (EditText) findCachedView(ResIds.etWeb);
			sb7.append(editText4.getText());
			sb7.append(".com");
			String sb8 = sb7.toString();
			((EditText) findCachedView(ResIds.etWeb)).setText(sb8);
			((EditText) findCachedView(ResIds.etWeb)).setSelection(sb8.length());
		}
	}
}
