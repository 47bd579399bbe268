/*
 * A single shared instance serves all screens. showBanner reads the activity field, so setActivity
 * must come first; BaseActivity.loadBanner does this. The containers map remembers each screen's
 * last container, and reload finds it there and runs showBanner again. Each loaded ad is stored as
 * the container's tag so that the next load destroys it.
 */
package com.belnevel.tou.screen.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a Pangle banner into a screen's container; each screen keeps its own container and banner.
 * With auto show on, a shown banner is replaced by a new one every 30 s; otherwise only on
 * reload(activity) (the screen's ad timer).
 */
public class BannerAdManager {
    /**
     * 30 s in milliseconds.
     */
    private static final long AUTO_INTERVAL = 30 * 1000;
    private static BannerAdManager instance;
    /**
     * The screen most recently set through setActivity or reload. showBanner copies it into a
     * local, so its callbacks keep that screen even if the field changes meanwhile.
     */
    private Activity activity;
    private boolean autoShow = true;
    /**
     * Weak keys and weak values mean this singleton does not keep a destroyed screen or its views
     * reachable.
     */
    private final Map<Activity, WeakReference<FrameLayout>> containers = new WeakHashMap<>();

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void showBanner(final FrameLayout container) {
        final Activity activity = this.activity;
        // Returns without loading, and without remembering the container, when ads are off or
        // either argument is missing.
        if (AppConfig.adClosed || activity == null || container == null) {
            return;
        }
        containers.put(activity, new WeakReference<>(container));
        // Uses the container's own width once it is laid out, otherwise the screen width. For
        // example, 720 px at density 2 gives 360 dp, and the slot asks for 360 x 54 dp, since 360
        // * 3 / 20 = 54.
        float widthDp = ScreenUtils.px2dp(activity, container.getWidth() > 0 ? container.getWidth() : ScreenUtils.getScreenWidth(activity));
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AppConfig.bannerCodeId)
                .setExpressViewAcceptedSize(widthDp, widthDp * 3 / 20)
                .build();
        AdManager.get().createAdNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error the container is emptied and hidden, and no retry is posted here. A
                // later reload is the next attempt.
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A result that arrives after the screen started finishing is dropped, and the
                // current banner stays.
                if (ads == null || ads.isEmpty() || activity == null || activity.isFinishing()) {
                    return;
                }
                // The container keeps its current banner as its tag.
                if (container.getTag() != null) {
                    ((TTNativeExpressAd) container.getTag()).destroy();
                }
                // Only the first ad of the list is shown and kept.
                container.setTag(ads.get(0));
                container.removeAllViews();
                container.addView(ads.get(0).getExpressAdView());
                container.setVisibility(View.VISIBLE);
                // Counts every banner actually put on screen.
                AppConfig.adShowCount++;
                if (autoShow) {
                    // Each successful load schedules the next one, so the chain continues until
                    // reload finds the container detached.
                    container.postDelayed(() -> reload(activity), AUTO_INTERVAL);
                }
            }
        });
    }

    /** Replaces the banner in the screen's container with a new one. */
    public void reload(Activity activity) {
        // The containsKey check avoids calling get() on a missing entry. The weak reference may
        // also be cleared, which yields null.
        FrameLayout container = containers.containsKey(activity) ? containers.get(activity).get() : null;
        if (container != null && container.isAttachedToWindow()) {
            // Makes this screen current, because showBanner loads for the activity field.
            this.activity = activity;
            showBanner(container);
        }
    }
}
