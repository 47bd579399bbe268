package com.belnevel.tou.screen.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.ad.BannerAdManager;
import com.belnevel.tou.screen.view.DeviceListPopup;
import com.lxj.xpopup.XPopup;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;

/**
 * Base of every screen: preInit, layout, ButterKnife binding, init; loading dialog, tips, banner,
 * back routing through handleBack, and the device list with its continue-after-connect hook.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected BaseActivity mActivity;
    protected DeviceListPopup deviceListDialog;
    private QMUITipDialog loadingDialog;
    private boolean eventSubscriber;
    private float swipeStartX = -1;

    protected abstract int getLayoutId();

    protected abstract void init();

    /** Runs before setContentView (e.g. WebView settings that must precede the first WebView). */
    protected void preInit() {
    }

    /** When true, a swipe from the left edge goes back. */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /** When true, the content is drawn under a transparent status bar. */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    /** Called whenever the screen comes back (onResume); screens re-check their permissions here. */
    protected void checkPermission() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        preInit();
        if (isStatusBarTransparent()) {
            QMUIStatusBarHelper.translucent(this);
        }
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        eventSubscriber = hasSubscriber(getClass());
        if (eventSubscriber) {
            EventBus.getDefault().register(this);
        }
        init();
    }

    private static boolean hasSubscriber(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** QMUI tints its views (the top bar's back arrow among them) through the skin manager. */
    @Override
    protected void onStart() {
        super.onStart();
        QMUISkinManager.defaultInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        QMUISkinManager.defaultInstance(this).unRegister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (deviceListDialog != null) {
            deviceListDialog.dismiss();
        }
        if (eventSubscriber) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            float edge = 24 * getResources().getDisplayMetrics().density;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                boolean back = ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
                swipeStartX = -1;
                if (back) {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /** The exit hook: screens that must ask or clean up first override it and call super to leave. */
    protected void handleBack() {
        super.onBackPressed();
    }

    public void showLoading(String msg) {
        dismissLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showTip(View anchor, String msg) {
        showTipDialog(anchor, msg, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showErrorTip(View anchor, String msg) {
        showTipDialog(anchor, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    private void showTipDialog(View anchor, String msg, int iconType) {
        final QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create();
        tip.show();
        (anchor != null ? anchor : getWindow().getDecorView()).postDelayed(tip::dismiss, 1500);
    }

    /** Puts a banner ad into the container while ads are on. */
    public void loadBanner(FrameLayout container) {
        if (!AppConfig.adClosed) {
            BannerAdManager manager = BannerAdManager.getInstance();
            manager.setActivity(this);
            manager.showBanner(container);
        }
    }

    /** Opens the device list; picking a device connects it (App.selectDevice). */
    public void connectDevice() {
        if (deviceListDialog == null) {
            deviceListDialog = (DeviceListPopup) new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .asCustom(new DeviceListPopup(this));
        }
        deviceListDialog.show();
    }

    /** Called on the top screen when a device has just connected; screens continue their pending action. */
    public void onConnected() {
    }
}
