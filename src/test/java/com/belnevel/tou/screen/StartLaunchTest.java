/*
 * Robolectric tests for the first-run consent dialog, the launcher's remote configuration and the
 * main screen's tabs and banner ad. setUp points the "tou.server" system property at a local HTTP
 * server on PORT and resets static AppConfig, BaseAdActivity and CustomerServiceQq fields, because
 * those statics outlive a single activity and the tests read them after each launch. serve writes
 * a JSON config holding an ad entry supplied by the test and a fixed app entry, then starts the
 * server on it; tearDown stops that server. launch waits for the launcher to start its next screen
 * and removes that intent from the queue.
 */
package com.belnevel.tou.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belnevel.tou.screen.TestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.belnevel.tou.screen.activity.LauncherActivity;
import com.belnevel.tou.screen.activity.MainActivity;
import com.belnevel.tou.screen.activity.StartActivity;
import com.belnevel.tou.screen.activity.WebInputActivity;
import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.ad.BaseAdActivity;
import com.belnevel.tou.screen.server.ServerStandIn;
import com.belnevel.tou.screen.util.CustomerServiceQq;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartLaunchTest {
    /**
     * Fixed local port used by both the server and the "tou.server" address.
     */
    private static final int PORT = 18480;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Must be set before LauncherActivity is built, since the launch fetches its config from
        // this address.
        System.setProperty("tou.server", "http://127.0.0.1:" + PORT + "/");
        AppConfig.adClosed = false;
        AppConfig.adConfigKey = "com.belnevel.tou.screen.ad";
        // 5000 is none of the intervals that the configs below produce, so each assertion on
        // adInterval shows the config set it.
        BaseAdActivity.adInterval = 5000;
        // Starts empty, so finding the number later proves it came from the served app config.
        CustomerServiceQq.qqNumber = "";
    }

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    /** Serves the given ad config (JSON) and an app config with vacation 2 and the support QQ. */
    private void serve(String adConfig) throws Exception {
        File f = tmp.newFile();
        // The ad entry is stored under the default adConfigKey, and the app entry under
        // "com.belnevel.tou.screen".
        Files.write(f.toPath(), ("{\"configs\":{\"com.belnevel.tou.screen.ad\":" + adConfig + ",\"com.belnevel.tou.screen\":"
                + "{\"closeAd\":-1,\"vacation\":2,\"obj\":{\"status\":\"0\",\"official\":\"1.0\",\"qq\":\"800012345\"}}}}")
                .getBytes(StandardCharsets.UTF_8));
        ServerStandIn.start(PORT, f.getPath());
    }

    /** Runs the launcher until it starts the next screen; returns that intent. */
    private static Intent launch(LauncherActivity a) {
        // peek leaves the intent queued and get removes it, so a later launch only sees its own
        // start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksConsentAgreeLaunchesAndLaterStartsSkipIt() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // No screen client exists until consent is given.
        assertNull(App.getContext().screenClient);
        consent.findViewById(R.id.btn_agree).performClick();
        assertFalse(consent.isShowing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNotNull(App.getContext().screenClient);

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Still one shown dialog after the second start: the agreement is remembered and the
        // launcher starts directly.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(LauncherActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineClosesWithoutStartingAnything() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(App.getContext().screenClient);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Declining is not remembered: the next start shows the consent dialog again, making two
        // in total.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adsOnShowSplashUntilCountdownThenMainWithTabsAndBanner() throws Exception {
        serve("{\"closeAd\":-1,\"vacation\":1,\"obj\":{\"status\":\"1\",\"official\":\"1.0\"}}");
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        FrameLayout splash = a.findViewById(R.id.splash_container);
        // While the splash ad shows, nothing else has been started; the next screen only appears
        // once the countdown ends.
        waitFor(() -> splash.getVisibility() == View.VISIBLE && splash.getChildCount() == 1);
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(AppConfig.adClosed);
        // Status "1" with official "1.0" keeps ads on with a 60 s interval, and the support number
        // comes from the app entry.
        assertEquals(60 * 1000, BaseAdActivity.adInterval);
        assertEquals("800012345", CustomerServiceQq.qqNumber);
        Intent next = launch(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        QMUITabSegment tabs = main.findViewById(R.id.tab_segment);
        assertEquals(3, tabs.getTabCount());
        assertEquals("首页", tabs.getTab(0).getText().toString());
        assertEquals("创作", tabs.getTab(1).getText().toString());
        assertEquals("我的", tabs.getTab(2).getText().toString());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        FrameLayout banner = main.findViewById(R.id.banner_container);
        waitFor(() -> banner.getChildCount() == 1);
        // Another screen's banner leaves this one in place, and Main's ad timer refreshes its own.
        View shown = banner.getChildAt(0);
        FrameLayout other = Robolectric.buildActivity(WebInputActivity.class).setup().get().findViewById(R.id.banner_container);
        waitFor(() -> other.getChildCount() == 1);
        // Another screen's banner load leaves this banner's view untouched.
        assertSame(shown, banner.getChildAt(0));
        // Advancing the clock by one ad interval (60 s here) makes Main load a new banner view in
        // place of the old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseAdActivity.adInterval));
        waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) != shown);

        // The menu button opens the device list dialog.
        main.findViewById(R.id.iv_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_devices));
    }

    @Test
    public void adsOffGoStraightToMainWithoutBanner() throws Exception {
        serve("{\"closeAd\":-1,\"vacation\":2,\"obj\":{\"status\":\"1\",\"official\":\"1.1\"}}");
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = launch(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With ads off the splash container stays empty and the launcher goes straight to Main.
        assertEquals(0, ((FrameLayout) a.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(AppConfig.adClosed);
        assertEquals(30 * 1000, BaseAdActivity.adInterval);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Two seconds pass and still no banner is added while ads are off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void configRules() throws Exception {
        // Status "0" with this channel at "1.1" forces ads off; the interval becomes 2 min, vacation 0.
        serve("{\"closeAd\":-1,\"vacation\":2,\"obj\":{\"status\":\"0\",\"official\":\"1.1\"}}");
        launch(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertTrue(AppConfig.adClosed);
        assertEquals(0, AppConfig.vacation);
        assertEquals(2 * 60 * 1000, BaseAdActivity.adInterval);

        // closeAd counts only on huawei and vivo: on this channel the channel entry decides.
        serve("{\"closeAd\":1,\"vacation\":1,\"obj\":{\"status\":\"1\",\"official\":\"1.0\"}}");
        // Set to true beforehand, so reading false afterwards proves this config switched ads back
        // on.
        AppConfig.adClosed = true;
        launch(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertFalse(AppConfig.adClosed);
        assertEquals(1, AppConfig.vacation);

        // Key "1" reads the app config, where status "0" alone does not close ads.
        AppConfig.adConfigKey = "1";
        // The server still serves the last config; with key "1" the launcher reads its app entry
        // instead of the ad entry.
        AppConfig.adClosed = true;
        launch(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertFalse(AppConfig.adClosed);
        assertEquals(2 * 60 * 1000, BaseAdActivity.adInterval);
    }

    @Test
    public void serverDownLaunchGoesOnAfterThreeTries() {
        // No server is started here, so the launch has to go on without any config and leaves the
        // ad flag as it was set.
        AppConfig.adClosed = true;
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), launch(a).getComponent().getClassName());
        assertTrue(AppConfig.adClosed);
    }
}
