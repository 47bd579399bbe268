// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served): a plain ad stand-in
// whose splash and banner are placeholder views; the splash ends after its countdown.
// This class is the stand-in's own loader: ads load at once (posted), as placeholder views.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;

/**
 * Builds splash and banner ads locally as placeholder views, each load posted to the main thread,
 * where Pangle fetches the ad from its servers. A load fails with 4000 until TTAdSdk.init has
 * succeeded and with 40004 when the slot has no code id. The splash counts down from
 * SPLASH_SECONDS once its view is attached, then reports onAdTimeOver.
 */
class StandInAdNative implements TTAdNative {
    /** Interaction type "landing page" (4 would be an app download). */
    static final int INTERACTION_LANDING_PAGE = 2;
    static final int SPLASH_SECONDS = 5;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    StandInAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        // The timeout argument is ignored and onTimeout is never called in this stub, unlike
        // Pangle, which reports a splash that does not load in time through onTimeout.
        handler.post(() -> {
            if (!TTAdSdk.isInitSuccess()) {
                listener.onError(4000, "sdk not initialised");
            } else if (TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(40004, "code id is empty");
            } else {
                listener.onSplashAdLoad(new SplashAd(context));
            }
        });
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        handler.post(() -> {
            if (!TTAdSdk.isInitSuccess() || TextUtils.isEmpty(slot.getCodeId())) {
                listener.onError(TTAdSdk.isInitSuccess() ? 40004 : 4000, "sdk not initialised or code id is empty");
                return;
            }
            TextView banner = label("广告", 0xFFFFE082);
            float density = context.getResources().getDisplayMetrics().density;
            int height = (int) (Math.max(slot.getExpressViewAcceptedHeight(), 50) * density);
            banner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd() {
                @Override
                public View getExpressAdView() {
                    return banner;
                }

                @Override
                public void destroy() {
                    if (banner.getParent() != null) {
                        ((ViewGroup) banner.getParent()).removeView(banner);
                    }
                }
            }));
        });
    }

    private TextView label(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /** A full-size placeholder with a skip button that counts down from SPLASH_SECONDS. */
    private class SplashAd implements TTSplashAd {
        private final FrameLayout view;
        private final TextView skip;
        private AdInteractionListener listener;
        private int left = SPLASH_SECONDS;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                left--;
                if (left <= 0) {
                    if (listener != null) {
                        listener.onAdTimeOver();
                    }
                } else {
                    skip.setText("跳过 " + left);
                    view.postDelayed(this, 1000);
                }
            }
        };

        SplashAd(Context context) {
            view = new FrameLayout(context);
            TextView ad = label("开屏广告", 0xFF90CAF9);
            ad.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(v, INTERACTION_LANDING_PAGE);
                }
            });
            view.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            skip = label("跳过 " + left, Color.LTGRAY);
            skip.setOnClickListener(v -> {
                view.removeCallbacks(tick);
                if (listener != null) {
                    listener.onAdSkip();
                }
            });
            view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Posted, so the listener set right after adding the view gets onAdShow.
                    v.post(() -> {
                        if (listener != null) {
                            listener.onAdShow(v, INTERACTION_LANDING_PAGE);
                        }
                        v.postDelayed(tick, 1000);
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeCallbacks(tick);
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_LANDING_PAGE;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // Landing-page ads download nothing, so the listener is never called.
        }
    }
}
