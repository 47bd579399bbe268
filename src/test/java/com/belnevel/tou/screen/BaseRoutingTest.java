/*
 * Covers two screen behaviours under Robolectric. The first is casting from the draw screen before
 * any TV is connected: the device list opens, a TV is picked, and the interrupted save then
 * carries on to TPActivity. The second is closing a screen by swiping in from the left edge. setUp
 * turns ads off through AppConfig.adClosed and starts screening, so discovery can report a device
 * while the list is open.
 */
package com.belnevel.tou.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belnevel.tou.screen.TestSupport.waitFor;
import static com.belnevel.tou.screen.TestSupport.withText;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.belnevel.tou.screen.activity.DrawActivity;
import com.belnevel.tou.screen.activity.TPActivity;
import com.belnevel.tou.screen.loginAndVip.ui.LoginActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class BaseRoutingTest {
    @Before
    public void setUp() {
        com.belnevel.tou.screen.ad.AppConfig.adClosed = true;
        App.getContext().startScreening();
    }

    @Test
    public void castWithoutTvOpensDeviceListThenContinuesWithLoadingShownAndHidden() {
        DrawActivity a = Robolectric.buildActivity(DrawActivity.class).setup().get();
        // With no TV connected, the cast button opens the device list instead of casting, and the
        // list starts empty.
        a.findViewById(R.id.top_bar_right_image).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        LinearLayout rows = list.findViewById(R.id.ll_devices);
        assertEquals(0, rows.getChildCount());
        waitFor(() -> rows.getChildCount() == 1); // discovery answers while the list is shown
        rows.getChildAt(0).performClick();
        // Picking a device closes the list at once, but the connection finishes later, so
        // deviceConnected is still false here.
        assertFalse(list.isShowing());
        assertFalse(App.getContext().deviceConnected);

        // Once connected, the save carries on and shows a QMUITipDialog with the saving text. The
        // loading dialog must be gone by the time TPActivity has been started.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QMUITipDialog);
        Dialog loading = ShadowDialog.getLatestDialog(); // shown by the continued save
        assertTrue(App.getContext().deviceConnected);
        assertTrue(withText(loading.getWindow().getDecorView(), "正在保存图片") != null);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertFalse(loading.isShowing());
        assertEquals(TPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipeFromLeftEdgeGoesBackWhereEnabled() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Width comes from the laid-out decor view after setup.
        int width = a.getWindow().getDecorView().getWidth();
        // The touch goes down at x=5, at the left edge, and lifts 10 ms later at 80% of the width
        // with 10 px of vertical drift. That swipe is enough to finish LoginActivity.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, width * 0.8f, 310, 0));
        assertTrue(a.isFinishing());
    }
}
