/*
 * Robolectric tests for the picture splicing, drawing and web address and screenshot screens, with
 * ads switched off before each test. castedPicture clicks the top-bar cast button, takes the
 * started intent and decodes the first PNG it lists, so these tests compare the pixels of what
 * would actually be cast. Splicing starts from three 200 px wide pictures of rising height, shown
 * in two fragments, vertical and horizontal, each with its own ll_splicing strip. The web test
 * follows the address from the input screen into the screenshot screen and walks its page history
 * with the back key.
 */
package com.belnevel.tou.screen;

import static com.belnevel.tou.screen.TestSupport.toast;
import static com.belnevel.tou.screen.TestSupport.tapItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.belnevel.tou.screen.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.belnevel.tou.screen.activity.DrawActivity;
import com.belnevel.tou.screen.activity.SplicingActivity;
import com.belnevel.tou.screen.activity.WebInputActivity;
import com.belnevel.tou.screen.activity.WebScreenshotActivity;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.util.DimensUtil;
import com.belnevel.tou.screen.view.ProgressWebView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import com.belnevel.tou.screen.ad.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpliceDrawWebTest {
    @Before
    public void adsOff() {
        // adClosed is a static flag, so it is set before each activity is built to keep ad views
        // out of the layouts.
        AppConfig.adClosed = true;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The press goes to (x0, y0) and both the single move and the release to (x1, y1), so
            // the view sees one jump; coordinates are local to v, since the events are sent to it
            // directly.
            float x = action == MotionEvent.ACTION_DOWN ? x0 : x1, y = action == MotionEvent.ACTION_DOWN ? y0 : y1;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    /** Taps the top bar's cast button and returns the saved picture that is handed to TPActivity as TYPE 1. */
    private static Bitmap castedPicture(Activity a) {
        // Flushes pending layout and redraws, so the saved picture reflects the latest edit.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cast = shadowOf(a).getNextStartedActivity();
        assertEquals(1, cast.getIntExtra("TYPE", 0));
        ArrayList<MediaModel> list = cast.getParcelableArrayListExtra("MODEL_LIST");
        // A casting screen only starts when a device counts as connected; callers set
        // deviceConnected first, otherwise no intent appears.
        assertTrue(list.get(0).getPath().endsWith(".png"));
        try (FileInputStream in = new FileInputStream(list.get(0).getPath())) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure, since the helper declares none.
            throw new AssertionError(e);
        }
    }

    private static int width(LinearLayout strip, int i) {
        // Width of the child's bitmap, not of its view, so crops can be compared before layout
        // stretches anything.
        return ((BitmapDrawable) ((ImageView) strip.getChildAt(i)).getDrawable()).getBitmap().getWidth();
    }

    private static Intent splicing() throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Picture i is 200 px wide and 100 * (i + 1) tall, i.e. 200x100, 200x200 and 200x300,
            // each with its own green level.
            Bitmap b = Bitmap.createBitmap(200, 100 * (i + 1), Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(0, 80 * i, 200));
            File f = new File(App.getContext().getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaModel m = new MediaModel();
            m.setPath(f.getPath());
            m.setName(f.getName());
            list.add(m);
        }
        return new Intent(App.getContext(), SplicingActivity.class).putParcelableArrayListExtra("MODEL_LIST", list);
    }

    @Test
    public void splicesThreePicturesWithFrameAndCropThenCasts() throws Exception {
        ActivityController<SplicingActivity> c = Robolectric.buildActivity(SplicingActivity.class, splicing()).setup();
        SplicingActivity a = c.get();
        // Fragment 0 is the vertical layout and fragment 1 the horizontal one; both strips fill
        // independently, so the wait covers both.
        View vertical = a.getSupportFragmentManager().getFragments().get(0).requireView();
        View horizontal = a.getSupportFragmentManager().getFragments().get(1).requireView();
        LinearLayout strip = vertical.findViewById(R.id.ll_splicing);
        LinearLayout row = horizontal.findViewById(R.id.ll_splicing);
        waitFor(() -> strip.getChildCount() == 3 && row.getChildCount() == 3);

        // Frame: 10dp, then black from the colour row.
        vertical.findViewById(R.id.qib_frame).performClick();
        vertical.findViewById(R.id.rb_frame3).performClick();
        RecyclerView colors = vertical.findViewById(R.id.recycler_frame_color);
        tapItem(colors, 1);
        vertical.findViewById(R.id.qib_frame_confirm).performClick();
        // The 10dp frame shows as strip padding and the colour as a plain ColorDrawable
        // background.
        assertEquals(DimensUtil.dp2px(a, 10), strip.getPaddingTop());
        assertEquals(Color.BLACK, ((ColorDrawable) strip.getBackground()).getColor());

        // Crop: dragging the left handle a quarter in trims every picture by the same share.
        int before = width(strip, 0);
        vertical.findViewById(R.id.qib_frame_cut).performClick();
        // The left handle is only placed once the crop overlay has been laid out; dragging before
        // that would start from the wrong place.
        waitFor(() -> vertical.findViewById(R.id.iv_frame_cut_left).getX() != 0);
        drag(vertical.findViewById(R.id.iv_frame_cut_left), 0, 5, before / 4f, 5);
        vertical.findViewById(R.id.qib_frame_cut_confirm).performClick();
        // A quarter drag removes less than half of the width, and all three pictures lose the same
        // share, so their widths stay equal.
        assertTrue(width(strip, 0) < before && width(strip, 0) > before / 2);
        assertEquals(width(strip, 0), width(strip, 1));
        assertEquals(width(strip, 0), width(strip, 2));
        shadowOf(Looper.getMainLooper()).idle();
        // After layout the view keeps the cropped bitmap's width, and the frame padding survives
        // the crop.
        assertEquals(width(strip, 0), strip.getChildAt(0).getWidth()); // not stretched back
        assertEquals(DimensUtil.dp2px(a, 10), strip.getPaddingLeft());

        App.getContext().deviceConnected = true;
        Bitmap png = castedPicture(a);
        // The saved picture spans the whole strip, frame included, so its corner pixel is the
        // black frame.
        assertEquals(strip.getWidth(), png.getWidth());
        assertTrue(png.getHeight() > png.getWidth());
        assertEquals(Color.BLACK, png.getPixel(1, 1));

        a.findViewById(R.id.tv_horizontal).performClick();
        // Crop: dragging the top handle down trims every picture, and each keeps its shape.
        horizontal.findViewById(R.id.btn_cut).performClick();
        waitFor(() -> horizontal.findViewById(R.id.iv_frame_cut_top).getY() != 0);
        // Dragging the top handle down a quarter of the row height trims every picture's height.
        drag(horizontal.findViewById(R.id.iv_frame_cut_top), 5, 0, 5, row.getHeight() / 4f);
        horizontal.findViewById(R.id.btn_cut_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView first = (ImageView) row.getChildAt(0);
        // Each trimmed picture's view height matches its bitmap, so no picture is stretched back
        // to its old shape.
        assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getHeight(), first.getHeight());
        Bitmap wide = castedPicture(a);
        assertEquals(row.getWidth(), wide.getWidth());
        assertTrue(wide.getWidth() > wide.getHeight());

        // Rebuilt after a rotation, the screen shows the pictures again and still casts.
        SplicingActivity turned = c.recreate().get();
        for (androidx.fragment.app.Fragment f : turned.getSupportFragmentManager().getFragments()) {
            LinearLayout pictures = f.requireView().findViewById(R.id.ll_splicing);
            waitFor(() -> pictures.getChildCount() == 3);
        }
        assertNotNull(castedPicture(turned));
    }

    @Test
    public void splicingWithoutTvOpensDeviceListAndContinuesAfterConnecting() throws Exception {
        // Device discovery must have found at least one device before the list dialog is opened.
        App.getContext().startScreening();
        waitFor(() -> !App.getContext().devices.isEmpty());
        Activity a = Robolectric.buildActivity(SplicingActivity.class, splicing()).setup().get();
        a.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("请先连接设备", toast());
        // Without a connection the cast is refused with a toast and a device list dialog; choosing
        // the first row connects and then continues to the cast screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        LinearLayout rows = ShadowDialog.getLatestDialog().findViewById(R.id.ll_devices);
        rows.getChildAt(0).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(App.getContext().deviceConnected);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("TYPE", 0));
    }

    @Test
    public void drawsErasesAsksBeforeLeavingAndCasts() {
        DrawActivity a = Robolectric.buildActivity(DrawActivity.class).setup().get();
        ImageView image = a.findViewById(R.id.image_edit);
        waitFor(() -> image.getDrawable() != null);
        RecyclerView colors = a.findViewById(R.id.rv_color);
        // Colour item 2 is red; the stroke runs along y 100 from x 20 to 200 on the paint panel.
        tapItem(colors, 2); // red
        View paint = a.findViewById(R.id.paint_panel);
        drag(paint, 20, 100, 200, 100);
        // With at least one stroke on the panel, back shows a dialog and keeps the activity open.
        a.onBackPressed(); // one stroke is enough to ask
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(a.isFinishing());
        ask.dismiss();
        a.findViewById(R.id.ic_2).performClick(); // eraser
        // The eraser pass covers x 150 to 220, so only x 20 to 150 of the red line is left.
        drag(paint, 150, 100, 220, 100);

        App.getContext().deviceConnected = true;
        Bitmap png = castedPicture(a);
        int[] at = new int[2], panel = new int[2];
        paint.getLocationInWindow(at);
        a.findViewById(R.id.editPanel).getLocationInWindow(panel);
        // The PNG is the edit panel's picture, so panel-local stroke points are shifted by the
        // paint panel's offset inside it: x 60 lies in the kept red part, x 180 in the erased
        // part.
        int dx = at[0] - panel[0], dy = at[1] - panel[1];
        assertEquals(Color.RED, png.getPixel(dx + 60, dy + 100));
        assertNotEquals(Color.RED, png.getPixel(dx + 180, dy + 100));
        // After the cast, back closes the screen without asking.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webAddressIsBuiltCheckedLoadedAndBackWalksHistory() {
        WebInputActivity in = Robolectric.buildActivity(WebInputActivity.class).setup().get();
        EditText et = in.findViewById(R.id.et_web);
        // An empty address only shows a toast and starts nothing.
        in.findViewById(R.id.tv_go).performClick();
        assertEquals("请输入网址", toast());
        assertNull(shadowOf(in).getNextStartedActivity());
        et.setText("example");
        in.findViewById(R.id.btn_https).performClick();
        in.findViewById(R.id.btn_com).performClick();
        in.findViewById(R.id.tv_go).performClick();
        Intent next = shadowOf(in).getNextStartedActivity();
        assertEquals("https://example.com", next.getStringExtra("url"));

        WebScreenshotActivity a = Robolectric.buildActivity(WebScreenshotActivity.class, next).setup().get();
        ProgressWebView web = a.findViewById(R.id.screenshot_web_view);
        assertEquals("https://example.com", shadowOf(web).getLastLoadedUrl());
        // Two history entries make a step back possible, so the first back press goes back in the
        // page instead of closing.
        shadowOf(web).pushEntryToHistory("https://example.com");
        shadowOf(web).pushEntryToHistory("https://example.com/more");
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // With only the first entry left behind, the second back press finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
