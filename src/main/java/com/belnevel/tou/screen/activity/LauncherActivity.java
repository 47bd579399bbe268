/*
 * Runs the launch sequence. init resets the ad counters, loads the user and the customer service
 * number, then posts one of two config queries to the same endpoint. Each query sets shared static
 * state in AppConfig (ads closed, vacation level, store flags) and sets BaseAdActivity.adInterval,
 * and then calls scheduleNext. scheduleNext waits 1000 ms and calls initAdAndLaunch, which either
 * opens MainActivity at once or first shows a splash ad in mSplashContainer. The splash error,
 * timeout, skip and time-over callbacks open MainActivity, and this screen finishes.
 */
package com.belnevel.tou.screen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ad.AdManager;
import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.ad.BaseAdActivity;
import com.belnevel.tou.screen.ad.ScreenUtils;
import com.belnevel.tou.screen.base.BaseActivity;
import com.belnevel.tou.screen.loginAndVip.model.AdConfigModel;
import com.belnevel.tou.screen.util.CustomerServiceQq;
import com.belnevel.tou.screen.util.UserSession;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 启动页面
 */
public class LauncherActivity extends BaseActivity {
    /**
     * Filled by LauncherActivity_ViewBinding and set to null on unbind, so the code checks it for
     * null before use.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Both config loaders share this counter. Starting at 1, a request is retried after the first
     * and second errors (counter becomes 2, then 3). After the third error the launch goes on with
     * AppConfig unchanged.
     */
    private int retryCount = 1;
    /**
     * When true, loadSplashAd asks for both the express height and the image height at four fifths
     * of the screen.
     */
    private boolean shrinkAdSize = false;

    /**
     * Several ad callbacks reach this method. finish() is overridden below so that leaving this
     * screen plays no exit animation.
     */
    private void startMainActivity() {
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

    /**
     * Queries config by the ad config key. On success with a map, ads are closed when status is
     * "0" and this build's channel entry is "1.1". Otherwise huawei and vivo builds follow closeAd
     * unless it is -1, and other builds close ads only when their channel entry equals "1.1",
     * ignoring case. With no map or a failing code, adClosed is true only when closeAd == 1.
     */
    private void loadAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AppConfig.getAdConfigKey());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel data) {
                int code = data.getCode();
                if (code == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> map = data.getObj();
                    if (map != null) {
                        String status = map.get("status");
                        if ("0".equals(status) && "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)))) {
                            AppConfig.adClosed = true;
                        } else {
                            String channel = getString(R.string.channel);
                            if (data.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))) {
                                AppConfig.adClosed = data.getCloseAd() == 1;
                            } else {
                                AppConfig.adClosed = "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)));
                            }
                        }
                        // The meizu and baidu flags change only when their entry parses as an int.
                        // A missing, empty or non-numeric value keeps the previous flag.
                        String key1 = map.get("meizu");
                        if (!TextUtils.isEmpty(key1)) {
                            try {
                                AppConfig.meizuFlag = Integer.parseInt(key1);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String key2 = map.get("baidu");
                        if (!TextUtils.isEmpty(key2)) {
                            try {
                                AppConfig.baiduFlag = Integer.parseInt(key2);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // Status "0" forces vacation to 0 and sets a 120000 ms interval. Otherwise
                        // vacation 0, 1 and 2 give 120000, 60000 and 30000 ms. Any other value
                        // leaves adInterval as it was, while vacation keeps that value.
                        AppConfig.vacation = data.getVacation();
                        if ("0".equals(status)) {
                            BaseAdActivity.adInterval = 2 * 60 * 1000;
                            AppConfig.vacation = 0;
                        } else {
                            if (AppConfig.vacation == 0) {
                                BaseAdActivity.adInterval = 2 * 60 * 1000;
                            } else if (AppConfig.vacation == 1) {
                                BaseAdActivity.adInterval = 1 * 60 * 1000;
                            } else if (AppConfig.vacation == 2) {
                                BaseAdActivity.adInterval = 30 * 1000;
                            }
                        }
                    } else {
                        AppConfig.adClosed = data.getCloseAd() == 1;
                    }
                } else {
                    AppConfig.adClosed = data.getCloseAd() == 1;
                }
                // Reached on every success path, so the launch continues whatever the response
                // held.
                scheduleNext();
            }

            @Override
            public void onError(Throwable e) {
                // On error, a new request is made recursively while retryCount is 1 or 2. At 3 the
                // launch continues with the flags as they stand.
                if (retryCount > 2) {
                    scheduleNext();
                } else {
                    retryCount++;
                    loadAdConfig();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Runs only when ads are enabled. The build's channel string is passed as the analytics
     * channel, and page views are collected automatically.
     */
    private void initUmeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), 1, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Reads adClosed as left by the config step and by scheduleNext. If ads are on, a splash loads
     * at once when the SDK already reports init success, or otherwise after AdManager.init
     * succeeds.
     */
    private void initAdAndLaunch() { // 一些初始化放在 这里操作
        if (!AppConfig.adClosed) {
            initUmeng();
            Log.i("广告TAG", "开始初始化");
            if (TTAdSdk.isInitSuccess()) {// 初始化成功
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                AdManager.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        AppConfig.adClosed = true;// 初始化失败关闭广告
                        startMainActivity();
                    }
                });
            }
        } else { // 关闭广告直接跳转主页
            startMainActivity();
        }
    }

    /**
     * Asks for a full-screen splash. Width is given in dp for the express size and in px for the
     * image size. The download type is 0 when vacation is 2 and 1 otherwise. The last argument,
     * 3000, is the load timeout in ms; past it, onTimeout opens the main screen.
     */
    private void loadSplashAd() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        float expressWidth = ScreenUtils.getScreenWidthDp(this);
        int widthPx = ScreenUtils.getScreenWidth(this);
        // The screen height in pixels goes through px2dp for the express size in dp, but is passed
        // raw as the image size in px.
        int heightPx = ScreenUtils.getScreenHeight(this);
        float expressHeight = ScreenUtils.px2dp(this, heightPx);
        int imageHeight = heightPx;
        if (shrinkAdSize) {
            expressHeight = expressHeight * 4F / 5F;
            // The float product is truncated to an int. For example, 2339 px becomes 2339 * 4 / 5
            // = 1871.2, which is stored as 1871.
            imageHeight = (int) (imageHeight * 4 / 5F);
        }
        TTAdNative mTTAdNative = AdManager.get().createAdNative(this);
        mTTAdNative.loadSplashAd(new AdSlot.Builder()
                .setCodeId(AppConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(widthPx, imageHeight)
                .setDownloadType(AppConfig.vacation == 2 ? 0 : 1)
                .build(), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                // The ad view is attached only when the SDK returned one, the container is bound
                // and this screen is not finishing. Otherwise the main screen opens at once.
                // removeAllViews drops any earlier splash view first.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // If ads were closed by the time the ad arrived, both the container and the ad
                    // view are disabled so taps on them do nothing.
                    if (AppConfig.adClosed) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }
                //设置SplashView的交互监听器
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        startMainActivity();
                    }
                });
                if (ttSplashAd.getInteractionType() == 4) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        // Set to true on the first active-download report and never reset. The
                        // other download callbacks do nothing.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                startMainActivity();
            }
        }, 3000);
    }

    /**
     * 加载应用设置
     */
    private void loadAppConfig() {
        // Queries the app's own config key. On success with a map, it stores the app name and the
        // huawei, vivo, xiaomi and oppo entries. It then decides adClosed like loadAdConfig, but
        // without the status "0" plus "1.1" shortcut. Vacation, the interval and the meizu and
        // baidu flags are handled as in loadAdConfig, and retries share retryCount.
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.belnevel.tou.screen");
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel data) {
                int code = data.getCode();
                if (code == AdConfigModel.SUCCESSCODE) {
                    Map<String, String> map = data.getObj();
                    if (map != null) {
                        AppConfig.setAppName(map.get("appName"));
                        AppConfig.setHuawei(map.get("huawei"));
                        AppConfig.setVivo(map.get("vivo"));
                        AppConfig.setXiaomi(map.get("xiaomi"));
                        AppConfig.setOppo(map.get("oppo"));
                        String channel = getString(R.string.channel);
                        if (data.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))) {
                            AppConfig.adClosed = data.getCloseAd() == 1;
                        } else {
                            AppConfig.adClosed = "1.1".equalsIgnoreCase(map.get(getString(R.string.channel)));
                        }
                        AppConfig.vacation = data.getVacation();
                        String status = map.get("status");
                        if ("0".equals(status)) {
                            BaseAdActivity.adInterval = 2 * 60 * 1000;
                            AppConfig.vacation = 0;
                        } else {
                            if (AppConfig.vacation == 0) {
                                BaseAdActivity.adInterval = 2 * 60 * 1000;
                            } else if (AppConfig.vacation == 1) {
                                BaseAdActivity.adInterval = 1 * 60 * 1000;
                            } else if (AppConfig.vacation == 2) {
                                BaseAdActivity.adInterval = 30 * 1000;
                            }
                        }
                        String key1 = map.get("meizu");
                        if (!TextUtils.isEmpty(key1)) {
                            try {
                                AppConfig.meizuFlag = Integer.parseInt(key1);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        String key2 = map.get("baidu");
                        if (!TextUtils.isEmpty(key2)) {
                            try {
                                AppConfig.baiduFlag = Integer.parseInt(key2);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AppConfig.adClosed = data.getCloseAd() == 1;
                    }
                } else {
                    AppConfig.adClosed = data.getCloseAd() == 1;
                }
                scheduleNext();
            }

            @Override
            public void onError(Throwable e) {
                if (retryCount > 2) {
                    scheduleNext();
                } else {
                    retryCount++;
                    loadAppConfig();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void scheduleNext() {
        // With no splash code id a splash cannot be requested, so ads are closed before launching.
        if (TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            AppConfig.adClosed = true;
        }
        // Launch starts 1000 ms after the config step ends, posted on the main looper, unless the
        // screen has been closed by then.
        new Handler(LauncherActivity.this.getMainLooper()).postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                initAdAndLaunch();
            }
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * Calling overridePendingTransition after super.finish replaces the exit animation with none.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void init() {
        // 已有任务栈被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Reset on each launch that reaches this point.
        AppConfig.adShowCount = 0;
        AppConfig.adClickCount = 0;
        CustomerServiceQq.fetchQqNumber();
        UserSession.getInstance().loadUser();
        // Key "1" or an empty splash code id selects the app config query; any other case selects
        // the ad config query.
        if ("1".equals(AppConfig.getAdConfigKey()) || TextUtils.isEmpty(AppConfig.getSplashCodeId())) {
            loadAppConfig();
        } else {
            loadAdConfig();
        }
    }

    /**
     * Detaches any splash view from the container before the parent's teardown.
     */
    @Override
    protected void onDestroy() {
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
