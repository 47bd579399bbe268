package com.belnevel.tou.screen;

import static com.belnevel.tou.screen.TestSupport.waitFor;
import static com.belnevel.tou.screen.TestSupport.allFilesAccess;
import static com.belnevel.tou.screen.TestSupport.mediaRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.belnevel.tou.screen.activity.MainActivity;
import com.belnevel.tou.screen.activity.PickerMediaActivity;
import com.belnevel.tou.screen.activity.SplicingActivity;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.entity.PickerMediaParameter;
import com.belnevel.tou.screen.fragment.CreationFragment;
import com.belnevel.tou.screen.view.PickerMediaContract;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** The device's MediaStore: rows of name, path, width, height, duration (ms) per media kind. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            String kind = uri.getPathSegments().get(1);
            MatrixCursor c = new MatrixCursor(cols);
            // Row i gets a duration of 65000·i ms and a width of 100·i. So row 2 is 130000 ms,
            // which the video list shows as "02:10".
            for (int i = 1; i <= 3; i++) {
                c.addRow(mediaRow(cols, kind + i, "/sdcard/" + kind + i, 65000L * i, 100 * i));
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Kept from the last open, or from the splicing test, so assertions can parse results with the
     * same contract and pause or resume the same activity.
     */
    private PickerMediaContract contract;
    private ActivityController<PickerMediaActivity> controller;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
    }

    private PickerMediaActivity open(PickerMediaParameter p, boolean load) {
        contract = new PickerMediaContract();
        Intent intent = contract.createIntent(RuntimeEnvironment.getApplication(), p);
        controller = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup();
        PickerMediaActivity a = controller.get();
        // Waits for both the adapter count and the laid-out children, because pick taps child
        // views, not adapter positions.
        if (load) waitFor(() -> list(a).getAdapter().getItemCount() == 3 && list(a).getChildCount() == 3);
        return a;
    }

    /**
     * Lays out at a fixed 480x800 on each call so rows bound since the last call become children.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_picker_media);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static void pick(Activity a, int... positions) {
        for (int p : positions) list(a).getChildAt(p).performClick();
    }

    private static void confirm(Activity a) {
        a.findViewById(R.id.top_bar_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity a) {
        return ((QMUITopBarLayout) a.findViewById(R.id.top_bar)).getTopBar().getTitleView().getText().toString();
    }

    /**
     * Appends every TextView's text followed by "|", depth first. The "|" lets assertions match
     * whole fields, such as "video2|02:10|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Returns "" when no dialog has been shown, so contains checks fail instead of throwing.
     */
    private static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** From Creation's 图片拼接: pictures from the MediaStore, 最少2张, the pick goes back with requestCode 3 to SplicingActivity. */
    @Test
    public void creationSplicingPicksPicturesThroughThePicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The splicing button in CreationFragment starts the picker for a result.
            if (f instanceof CreationFragment) f.requireView().findViewById(ResIds.iv_splicing).performClick();
        }
        ShadowActivity.IntentForResult launched = shadowOf(main).getNextStartedActivityForResult();
        // Skips any other activities that were started for a result until the picker's intent is
        // found.
        while (!launched.intent.getComponent().getClassName().equals(PickerMediaActivity.class.getName())) {
            launched = shadowOf(main).getNextStartedActivityForResult();
        }
        controller = Robolectric.buildActivity(PickerMediaActivity.class, launched.intent).setup();
        PickerMediaActivity a = controller.get();
        waitFor(() -> list(a).getAdapter().getItemCount() == 3 && list(a).getChildCount() == 3);
        assertEquals("选择图片(0/9)", title(a));
        // One picture is below the minimum of two, so confirming shows the minimum tip and the
        // picker stays open.
        pick(a, 2);
        confirm(a);
        assertTrue(tip().contains("最少2张图片(0/9)"));
        pick(a, 0);
        assertEquals("选择图片(2/9)", title(a));
        confirm(a);
        assertTrue(a.isFinishing());
        assertEquals(1000, shadowOf(a).getResultCode());
        // Feeding the picker's result back to MainActivity makes it open SplicingActivity. The
        // list keeps pick order: images3 first, then images1.
        shadowOf(main).receiveResult(launched.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Intent splicing = shadowOf(main).getNextStartedActivity();
        assertEquals(SplicingActivity.class.getName(), splicing.getComponent().getClassName());
        ArrayList<MediaModel> models = splicing.getParcelableArrayListExtra("MODEL_LIST");
        assertEquals("/sdcard/images3", models.get(0).getPath());
        assertEquals("/sdcard/images1", models.get(1).getPath());
    }

    @Test
    public void maxRefusesOneMoreAndEarlierPicksCount() {
        MediaModel earlier = new MediaModel();
        earlier.setPath("/sdcard/images2");
        ArrayList<MediaModel> picked = new ArrayList<>();
        picked.add(earlier);
        // The earlier pick, images2, is row 1 and already counts against the max of 2, so the
        // title starts at 1/2.
        PickerMediaActivity a = open(new PickerMediaParameter().picture().max(2).pickerData(picked).requestCode(1), true);
        assertEquals("选择图片(1/2)", title(a));
        // Picking row 0 reaches 2/2, so row 2 is refused with the max tip.
        pick(a, 0, 2);
        assertTrue(tip().contains("最多2张图片(0/2)"));
        assertEquals("选择图片(2/2)", title(a));
        // Tapping the earlier pick again clears it, which leaves only row 0 to be returned.
        pick(a, 1);
        assertEquals("选择图片(1/2)", title(a));
        confirm(a);
        assertEquals(1, contract.parseResult(PickerMediaContract.RESULT_PICKED, shadowOf(a).getResultIntent()).getResultData().size());
    }

    @Test
    public void emptySelectionIsRefusedAndBackIsNoPick() {
        PickerMediaActivity a = open(new PickerMediaParameter().picture().max(20).requestCode(1), true);
        // Confirming with nothing picked shows the tip and keeps the picker open.
        confirm(a);
        assertTrue(tip().contains("请选择图片(0/20)"));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.qmui_topbar_item_left_back).performClick();
        assertTrue(a.isFinishing());
        // Leaving through the back arrow returns no pick when parsed through the contract.
        assertFalse(contract.parseResult(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()).isPicker());
    }

    @Test
    public void videosShowNameAndDurationOneAtMost() {
        PickerMediaActivity a = open(new PickerMediaParameter().video().max(1).requestCode(2), true);
        // The video title has no count, unlike the picture title.
        assertEquals("选择视频", title(a));
        assertTrue(texts(list(a).getChildAt(1)).contains("video2|02:10|"));
        pick(a, 0, 1);
        assertTrue(tip().contains("最多1个视频"));
        confirm(a);
        MediaModel v = contract.parseResult(PickerMediaContract.RESULT_PICKED, shadowOf(a).getResultIntent()).getResultData().get(0);
        // The returned model carries row 0's duration and width from the provider.
        assertEquals(65000L, v.getDurationV());
        assertEquals(100, v.getWidth());
    }

    @Test
    public void deniedStorageShowsGrantButtonAndLoadsOnceGranted() {
        // Storage access is refused, so opening the picker asks for all-files access through the
        // settings screen for a result.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        PickerMediaActivity a = open(new PickerMediaParameter().picture().max(20).requestCode(1), false);
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult ask = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
        // Cancelling that request leaves the empty view with the refusal message and a grant
        // button. The button opens the same settings action again.
        sa.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        View empty = a.findViewById(R.id.empty_view);
        assertTrue(texts(empty).contains("未授予访问存储权限，无法访问本地图片(0/20)！|"));
        assertTrue(texts(empty).contains("去授权|"));
        a.findViewById(R.id.empty_view_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, sa.getNextStartedActivity().getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED); // granted on the settings page, then back
        // Resuming after access is allowed loads the three rows and shows the list.
        controller.pause().resume();
        waitFor(() -> list(a).getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list(a).getVisibility());
    }
}
