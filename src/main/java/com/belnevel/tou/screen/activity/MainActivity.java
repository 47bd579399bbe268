/*
 * Builds the main screen: three bottom tabs drive a pager, with swiping turned off, that holds the
 * home, creation and mine fragments. A device listener registered on the App refreshes the
 * parent's device list dialog while it is shown. A banner ad and the parent's ad timer start only
 * when ads are not closed. On destroy, the App permission flag is cleared and the ScreenManager
 * singleton is released.
 */
package com.belnevel.tou.screen.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.lxj.xpopup.core.BasePopupView;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.cytavan.lib.screening.ScreenManager;
import com.cytavan.lib.screening.model.Device;
import com.cytavan.lib.screening.listener.DeviceListListener;
import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.ResIds;
import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.ad.BannerAdManager;
import com.belnevel.tou.screen.ad.BaseAdActivity;
import com.belnevel.tou.screen.adapter.PagePagerAdapter;
import com.belnevel.tou.screen.base.BaseFragment;
import com.belnevel.tou.screen.fragment.CreationFragment;
import com.belnevel.tou.screen.fragment.HomeFragment;
import com.belnevel.tou.screen.fragment.MineFragment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述 主页面
 */
public final class MainActivity extends BaseAdActivity {
    private HashMap viewCache;

    /**
     * Lazily created cache; findViewById runs only when an id has no non-null view stored.
     */
    public View getViewById(int i) {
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

    /**
     * The same builder is reused for every tab. Each call overwrites both icons and the title
     * before build, while the size and colors set in initTabSegment carry over. The null check
     * throws if build returns null.
     */
    private final com.qmuiteam.qmui.widget.tab.QMUITab createTab(com.qmuiteam.qmui.widget.tab.QMUITabBuilder builder, int normalIcon, int selectedIcon, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalIcon));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedIcon));
        builder.setText(title);
        com.qmuiteam.qmui.widget.tab.QMUITab tab = builder.build(this);
        Intrinsics.checkNotNullExpressionValue(tab, "builder.setNormalDrawabl\u2026etText(title).build(this)");
        return tab;
    }

    /**
     * The offscreen limit equals the fragment count (3), so all three pages stay alive when tabs
     * change. Passing false to setupWithViewPager keeps the tabs already added rather than taking
     * titles from the adapter. These tabs must therefore exist first, which init ensures by
     * calling initTabSegment before this method.
     */
    private final void initPager() {
        ArrayList<BaseFragment> arrayList = new ArrayList<>();
        arrayList.add(new HomeFragment());
        arrayList.add(new CreationFragment());
        arrayList.add(new MineFragment());
        QMUIViewPager qMUIViewPager = (QMUIViewPager) getViewById(ResIds.pager);
        Intrinsics.checkNotNullExpressionValue(qMUIViewPager, "pager");
        qMUIViewPager.setAdapter(new PagePagerAdapter(getSupportFragmentManager(), arrayList));
        QMUIViewPager qMUIViewPager2 = (QMUIViewPager) getViewById(ResIds.pager);
        Intrinsics.checkNotNullExpressionValue(qMUIViewPager2, "pager");
        qMUIViewPager2.setOffscreenPageLimit(arrayList.size());
        ((QMUITabSegment) getViewById(ResIds.tabSegment)).setupWithViewPager((QMUIViewPager) getViewById(ResIds.pager), false);
    }

    /**
     * With swiping off, pages change only through the tabs. Text is 10 sp in both states, grey
     * when normal and blue when selected. Icons are neither scaled nor tinted on selection.
     */
    private final void initTabSegment() {
        ((QMUIViewPager) getViewById(ResIds.pager)).setSwipeable(false);
        com.qmuiteam.qmui.widget.tab.QMUITabBuilder builder = ((QMUITabSegment) getViewById(ResIds.tabSegment)).tabBuilder();
        builder.setSelectedIconScale(1.0f);
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
        builder.setColor(Color.parseColor("#CCCCCC"), Color.parseColor("#3478F6"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUIBasicTabSegment qMUIBasicTabSegment = (QMUITabSegment) getViewById(ResIds.tabSegment);
        Intrinsics.checkNotNullExpressionValue(builder, "builder");
        qMUIBasicTabSegment.addTab(createTab(builder, R.mipmap.tab_1, R.mipmap.tab_1_s, "首页"));
        ((QMUITabSegment) getViewById(ResIds.tabSegment)).addTab(createTab(builder, R.mipmap.tab_2, R.mipmap.tab_2_s, "创作"));
        ((QMUITabSegment) getViewById(ResIds.tabSegment)).addTab(createTab(builder, R.mipmap.tab_3, R.mipmap.tab_3_s, "我的"));
        ((QMUITabSegment) getViewById(ResIds.tabSegment)).notifyDataChanged();
    }

    /**
     * Does nothing when ads are closed. Otherwise the banner is shown in bannerContainer with
     * auto-show off, and the parent's ad timer is started.
     */
    private final void initBannerAd() {
        if (!AppConfig.adClosed) {
            BannerAdManager bannerAdManager = BannerAdManager.getInstance();
            bannerAdManager.setActivity(this);
            bannerAdManager.setAutoShow(false);
            bannerAdManager = BannerAdManager.getInstance();
            bannerAdManager.setActivity(this);
            bannerAdManager.showBanner((FrameLayout) getViewById(ResIds.bannerContainer));
            startAdTimer();
        }
    }

    /** Home's menu button: opens the device list. */
    public void openMenu() {
        connectDevice();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        // Fades this screen in, matching LauncherActivity, which finishes with no exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        initTabSegment();
        initPager();
        // Replaces the App's device listener. Updates refresh deviceListDialog only when it exists
        // and is showing; other updates are dropped.
        App.getContext().setDeviceListener(new DeviceListListener() {
            @Override
            public void onDevicesUpdated(List<Device> list) {
                BasePopupView dialog = MainActivity.this.deviceListDialog;
                if (dialog != null) {
                    Intrinsics.checkNotNullExpressionValue(dialog, "deviceListDialog");
                    if (dialog.isShow()) {
                        MainActivity.this.deviceListDialog.refreshDevices();
                    }
                }
            }
        });
        initBannerAd();
    }

    @Override
    protected void onDestroy() {
        // After the parent's teardown, resets the App permission flag and releases the
        // ScreenManager singleton.
        super.onDestroy();
        App.getContext().permissionGranted = false;
        ScreenManager.getInstance().release();
    }
}
