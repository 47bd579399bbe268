package com.belnevel.tou.screen.ad;

import android.os.Handler;
import android.os.Looper;

import com.belnevel.tou.screen.base.BaseActivity;

/**
 * A screen that carries ads: its ad timer refreshes its own banner every adInterval ms while ads are on.
 */
public abstract class BaseAdActivity extends BaseActivity {
    /** Ad refresh interval in ms, set by the launcher from the server config. */
    public static long adInterval = 2 * 60 * 1000;

    private final Handler adHandler = new Handler(Looper.getMainLooper());
    private final Runnable adTick = new Runnable() {
        @Override
        public void run() {
            if (!AppConfig.adClosed) {
                BannerAdManager.getInstance().reload(BaseAdActivity.this);
            }
            adHandler.postDelayed(this, adInterval);
        }
    };

    public void startAdTimer() {
        adHandler.removeCallbacks(adTick);
        adHandler.postDelayed(adTick, adInterval);
    }

    @Override
    protected void onDestroy() {
        adHandler.removeCallbacks(adTick);
        super.onDestroy();
    }
}
