/*
 * Checks casting from the user's side under Robolectric. It covers the home device menu and
 * network label, TPActivity choosing what to cast from the TYPE extra, video controls, the exit
 * confirmation, screen recording, slideshow timing, and a failing cast. The TV's state is read as
 * text through onTv(), and toasts through toast(). The "tou.tvs" system property gives the TV
 * names that discovery reports and is cleared after each test. idle moves the main looper clock,
 * answer taps a button by its text in the showing dialog, home finds a view inside HomeFragment,
 * and tp opens TPActivity with the given extras.
 */
package com.belnevel.tou.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belnevel.tou.screen.TestSupport.withText;
import static com.belnevel.tou.screen.TestSupport.connect;
import static com.belnevel.tou.screen.TestSupport.onTv;
import static com.belnevel.tou.screen.TestSupport.toast;
import static com.belnevel.tou.screen.TestSupport.seconds;
import static com.belnevel.tou.screen.TestSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevel.tou.screen.activity.FileTPActivity;
import com.belnevel.tou.screen.activity.MainActivity;
import com.belnevel.tou.screen.activity.TPActivity;
import com.belnevel.tou.screen.ad.AppConfig;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.fragment.HomeFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cytavan.lib.screening.ScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppConfig.adClosed = true;
    }

    @After
    public void tearDown() {
        // Without this, the TV names set by one test would leak into discovery in later tests in
        // the same JVM.
        System.clearProperty("tou.tvs");
    }

    /**
     * Advances the looper clock by ms and runs every task due in that window; idle(0) runs only
     * what is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns false without clicking if there is no dialog, it is hidden, or no view in it has
     * that text. That lets waitFor poll this until a button appears. The idle after the click runs
     * the work it posted.
     */
    private static boolean answer(String action) {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d == null || !d.isShowing() ? null : withText(d.getWindow().getDecorView(), action);
        if (b != null) b.performClick();
        idle(0);
        return b != null;
    }

    private static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted fragment work so HomeFragment's view exists before home() looks it up.
        idle(0);
        return m;
    }

    /**
     * Throws AssertionError when no HomeFragment is attached.
     */
    private static View home(MainActivity m, int id) {
        for (androidx.fragment.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return f.requireView().findViewById(id);
        }
        throw new AssertionError("no Home");
    }

    /**
     * Only the path and name are set; the name is the last path segment.
     */
    private static MediaModel media(String path) {
        MediaModel m = new MediaModel();
        m.setPath(path);
        m.setName(new File(path).getName());
        return m;
    }

    private static TPActivity tp(Intent extras) {
        // Copies the extras onto an explicit intent for TPActivity, so tests can pass either a
        // bare Intent of extras or a started intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TPActivity.class).putExtras(extras);
        TPActivity a = Robolectric.buildActivity(TPActivity.class, i).setup().get();
        idle(0);
        return a;
    }

    @Test
    public void homeMenuListsTvsWhileShownAndPickingOneConnects() {
        System.setProperty("tou.tvs", "客厅电视,卧室电视");
        App.getContext().startScreening();
        MainActivity m = main();
        // Casting a picture before any TV is connected only gives the connect-first toast.
        home(m, ResIds.iv_picture).performClick();
        idle(0);
        assertEquals("请先连接设备", toast());

        home(m, ResIds.iv_menu).performClick();
        // Rows come in over time: one after the first 300 ms of clock and both after another 300
        // ms, while the dialog stays open.
        idle(300);
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_devices);
        assertEquals(1, rows.getChildCount());
        idle(300);
        assertEquals(2, rows.getChildCount());
        assertTrue(answer("卧室电视"));
        assertEquals("连接设备成功", toast());
        assertTrue(App.getContext().deviceConnected);
        assertEquals("卧室电视", App.getContext().selectedDevice.getName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Opened again in the same process: screening starts anew, with no TV.
        App.getContext().startScreening();
        home(main(), ResIds.iv_picture).performClick();
        idle(0);
        assertEquals("请先连接设备", toast());
    }

    @Test
    public void homeShowsTheCurrentNetworkAndRefreshesOnResume() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network plus connection info with SSID "Home-5G" makes the label show
        // that SSID.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home-5G");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        TextView label = (TextView) home(c.get(), ResIds.tv_network_name);
        assertEquals("当前网络：Home-5G", label.getText().toString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The label is read again on resume: a mobile network and then no network at all each give
        // their own fixed label.
        c.pause().resume();
        assertEquals("当前网络：移动网络", label.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(null);
        c.pause().resume();
        assertEquals("当前网络：无网络", label.getText().toString());

        home(c.get(), ResIds.iv_file).performClick();
        assertEquals(FileTPActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void castVideoPausesPlaysMutesAndAsksBeforeStopping() throws Exception {
        connect();
        String clip = tmp.newFile("clip.mp4").getPath();
        TPActivity a = tp(new Intent().putExtra("TYPE", 2).putExtra("MODEL", media(clip)));
        // TYPE 2 is video, so the playback controller is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.cl_video_controller).getVisibility());
        // The first tap on play pauses after 1000 ms of playing. The TV position then holds at
        // 00:00:01 for 2000 ms. The second tap resumes it, and 2000 ms later it reads 00:00:03.
        idle(1000);
        a.findViewById(R.id.iv_play).performClick();
        idle(2000);
        assertTrue(onTv(), onTv().contains("RelTime: 00:00:01 ") && onTv().contains("URI: " + clip));
        a.findViewById(R.id.iv_play).performClick();
        idle(2000);
        assertTrue(onTv().contains("RelTime: 00:00:03 "));
        a.findViewById(R.id.iv_mute).performClick();
        assertEquals("已静音", toast());

        // Back shows a confirmation. Cancel keeps the screen, and confirm finishes it and leaves
        // the TV with no media.
        a.onBackPressed();
        assertTrue(answer("取消"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否退出投屏？"));
        assertTrue(answer("确定"));
        assertTrue(a.isFinishing());
        assertEquals("没有正在播放的媒体", onTv());

        // The next video is cast without mute: the TV is told so.
        ScreenManager.setDebug(true);
        tp(new Intent().putExtra("TYPE", 2).putExtra("MODEL", media(clip)));
        List<ShadowLog.LogItem> tv = ShadowLog.getLogsForTag("ScreenStandIn");
        assertEquals("state PLAYING mute false", tv.get(tv.size() - 1).msg);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordButtonRecordsTheScreenAndOffersToCastTheFile() throws Exception {
        connect();
        MainActivity m = main();
        // The record button toggles screenClient recording on and off. After stopping, a dialog
        // offers to cast the file, polled with waitFor until its confirm button can be tapped.
        home(m, ResIds.iv_record).performClick();
        assertTrue(App.getContext().screenClient.isRecording());
        idle(1000);
        home(m, ResIds.iv_record).performClick();
        assertFalse(App.getContext().screenClient.isRecording());
        waitFor(() -> answer("确认"));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), i.getComponent().getClassName());
        String path = ((MediaModel) i.getParcelableExtra("MODEL")).getPath();
        // The recorded file must have a real, positive length, and casting it puts its path on the
        // TV.
        assertTrue(seconds(path) > 0);
        tp(i);
        assertTrue(onTv(), onTv().contains("URI: " + path));
    }

    @Test
    public void autoPlayModeSetsTheSlideInterval() throws Exception {
        connect();
        MediaModel a = media(tmp.newFile("a.png").getPath()), b = media(tmp.newFile("b.png").getPath());
        ArrayList<MediaModel> list = new ArrayList<>(Arrays.asList(a, b));
        // Each pair is an AUTO_PLAY value and the slide interval expected from it in ms, where 0
        // means no change of slide within 20 s.
        long[][] modes = {{0, 0}, {7, 0}, {1, 3000}}; // a slideshow keeps going: last
        TPActivity shown = null;
        for (long[] mode : modes) {
            shown = tp(new Intent().putExtra("TYPE", 1).putExtra("AUTO_PLAY", (int) mode[0]).putParcelableArrayListExtra("MODEL_LIST", list));
            assertTrue(onTv().contains("URI: " + a.getPath()));
            // For interval 3000 this checks a at 2900 ms, b at 3000 ms, and a again 3000 ms later,
            // so the two-picture list wraps around. Modes 0 and 7 stay on a.
            idle(mode[1] == 0 ? 20000 : mode[1] - 100);
            assertTrue("mode " + mode[0], onTv().contains("URI: " + a.getPath()));
            if (mode[1] == 0) continue;
            idle(100);
            assertTrue(onTv().contains("URI: " + b.getPath()));
            idle(mode[1]);
            assertTrue(onTv().contains("URI: " + a.getPath()));
        }
        shown.onBackPressed(); // a closed screen casts no further slide
        assertTrue(answer("确定"));
        idle(3000);
        assertEquals("没有正在播放的媒体", onTv());
    }

    @Test
    public void typeDecidesWhatIsCastAndUnknownTypesCastNothing() throws Exception {
        connect();
        // TYPE 0 with a model and TYPE 1 with an empty list both cast nothing: no controller, the
        // TV has no media, and back finishes at once without asking.
        for (Intent nothing : new Intent[]{new Intent().putExtra("TYPE", 0).putExtra("MODEL", media("/m/x.mp3")),
                new Intent().putExtra("TYPE", 1).putParcelableArrayListExtra("MODEL_LIST", new ArrayList<MediaModel>())}) {
            TPActivity a = tp(nothing);
            assertEquals(View.GONE, a.findViewById(R.id.cl_video_controller).getVisibility());
            assertEquals("没有正在播放的媒体", onTv());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }

        String song = tmp.newFile("song.mp3").getPath();
        // TYPE 3 is audio; it gets its own title and the same playback controller as video.
        TPActivity audio = tp(new Intent().putExtra("TYPE", 3).putExtra("MODEL", media(song)));
        assertEquals("投音频", ((QMUITopBarLayout) audio.findViewById(R.id.topBar)).getTitleView().getText().toString());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.cl_video_controller).getVisibility());
        assertTrue(onTv().contains("URI: " + song));
    }

    @Test
    public void castFailureToastsAndCloses() {
        connect();
        // An empty path makes the cast fail; the screen toasts the retry message and finishes
        // itself.
        TPActivity a = tp(new Intent().putExtra("TYPE", 2).putExtra("MODEL", media("")));
        assertEquals("投屏错误，请重试", toast());
        assertTrue(a.isFinishing());
    }
}
