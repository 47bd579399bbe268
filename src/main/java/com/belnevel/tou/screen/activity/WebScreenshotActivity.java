/*
 * Loads the address from the "url" extra into a ProgressWebView and closes at once if it is
 * missing or empty. A right top-bar button either asks for a device connection or captures the
 * page. onConnected also starts a capture. A capture draws the whole page into a bitmap, saves it
 * through ImageSaver and wraps it in a one-item MediaModel list. That list goes to TPActivity, and
 * the loading indicator is dismissed after that activity is started. Back presses go to the web
 * view first and reach the default handling only when it declines them.
 */
package com.belnevel.tou.screen.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.ad.BaseAdActivity;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.util.ImageSaver;
import com.belnevel.tou.screen.view.ProgressWebView;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class WebScreenshotActivity extends BaseAdActivity {
	// Must run before any WebView exists so that the whole page can be drawn
	@Override
	protected void preInit() {
		// enableSlowWholeDocumentDraw only exists from API 21, so older devices skip it and fall
		// back to the WebView's default drawing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView.enableSlowWholeDocumentDraw();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web_screenshot;
	}

	private HashMap viewCache;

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
				WebScreenshotActivity.this.finish();
			}
		});
		// A null or empty address finishes the screen and returns, so no page, capture button or
		// banner is set up.
		String url = getIntent().getStringExtra("url");
		boolean urlEmpty = true;
		if (!(url == null || url.length() == 0)) {
			urlEmpty = false;
		}
		if (urlEmpty) {
			finish();
			return;
		}
		((ProgressWebView) findCachedView(ResIds.screenshotWebView)).loadUrl(url);
		((QMUITopBarLayout) findCachedView(ResIds.topBar)).addRightImageButton(R.mipmap.ic_tp, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Without a connected device it only shows a toast and starts connecting; the
				// capture then comes from onConnected, if the base class calls it.
				if (!App.getContext().deviceConnected) {
					ToastUtils.showShort("请先连接设备");
					WebScreenshotActivity.this.connectDevice();
					return;
				}
				WebScreenshotActivity.requestCapture(WebScreenshotActivity.this);
			}
		});
		loadBanner((FrameLayout) findCachedView(ResIds.bannerContainer));
	}

	/**
	 * Static entry point that lets the anonymous listener reach the private captureAndShare.
	 */
	public static final void requestCapture(WebScreenshotActivity webScreenshotActivity) {
		webScreenshotActivity.captureAndShare();
	}

	// Draws the whole page into a bitmap, saves it and opens it for casting
	private final void captureAndShare() {
		showLoading("正在截图");
		((QMUITopBarLayout) findCachedView(ResIds.topBar)).post(new Runnable() {
			@Override
			public final void run() {
				Picture capturePicture = ((ProgressWebView) WebScreenshotActivity.this
						.findCachedView(ResIds.screenshotWebView)).capturePicture();
				// ARGB_8888 takes 4 bytes per pixel, so a page 1080 wide and 10000 tall needs
				// about 43 MB.
				Bitmap createBitmap = Bitmap.createBitmap(capturePicture.getWidth(), capturePicture.getHeight(), Bitmap.Config.ARGB_8888);
				capturePicture.draw(new Canvas(createBitmap));
				String path = ImageSaver.saveBitmap(WebScreenshotActivity.getHostActivity(WebScreenshotActivity.this), createBitmap);
				// Keeps the part after the last slash: "/a/b/c.png" gives "c.png"; with no slash,
				// lastIndexOf gives -1 and the whole path is kept.
				String substring = path.substring(path.lastIndexOf("/") + 1);
				ArrayList arrayList = new ArrayList();
				MediaModel mediaModel = new MediaModel();
				mediaModel.setPath(path);
				mediaModel.setName(substring);
				arrayList.add(mediaModel);
				// The list holds a single screenshot, sent with TYPE 1 and AUTO_PLAY 0.
				org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(WebScreenshotActivity.this, TPActivity.class, new Pair[]{
					TuplesKt.to("MODEL_LIST", arrayList),
					TuplesKt.to("TYPE", 1),
					TuplesKt.to("AUTO_PLAY", 0)
				});
				// Dismisses the loading indicator only after the TPActivity start call has
				// returned.
				WebScreenshotActivity.notifyFinish(WebScreenshotActivity.this);
			}
		});
	}

	@Override
	public void onConnected() {
		captureAndShare();
	}

	@Override
	protected void handleBack() {
		// onBack returning false means the web view did not handle the press, so the default back
		// handling runs.
		if (!((ProgressWebView) findCachedView(ResIds.screenshotWebView)).onBack()) {
			super.handleBack();
		}
	}

	/**
	 * Static accessor for the base class's mActivity field, used as the context for ImageSaver.
	 */
	public static final BaseActivity getHostActivity(WebScreenshotActivity webScreenshotActivity) {
		return webScreenshotActivity.mActivity;
	}

	public static final void notifyFinish(WebScreenshotActivity webScreenshotActivity) {
		webScreenshotActivity.dismissLoading();
	}
}
