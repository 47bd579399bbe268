package com.belnevel.tou.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.lib.screening.listener.ProjectionListener;

import org.fourthline.cling.model.action.ActionInvocation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits and look-ups shared by the tests. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (50 ms of its time a step) until done, for 20 s at most. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(10);
        }
    }

    /** The first view under v whose text is exactly text, or null. */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the newest toast (UtilCode's toasts carry it in their own view). */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return tv == null ? ShadowToast.getTextOfLatestToast() : tv.getText().toString();
    }

    /** Taps the row at position once the list has laid it out. */
    static void tapItem(RecyclerView rv, int position) {
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Grants (MODE_ALLOWED) or takes back all-files access, as the system's settings screen would. */
    static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** A MediaStore row of the asked columns: the name, path and duration where asked, other elsewhere. */
    static Object[] mediaRow(String[] cols, Object name, String path, Object duration, Object other) {
        Object[] row = new Object[cols.length];
        for (int i = 0; i < cols.length; i++) {
            row[i] = cols[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? name
                    : cols[i].equals(MediaStore.MediaColumns.DATA) ? path
                    : cols[i].equals(MediaStore.MediaColumns.DURATION) ? duration : other;
        }
        return row;
    }

    /** The duration ffprobe reads from a video or audio file. */
    static double seconds(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
    }

    /** Starts discovery and connects to the first TV it finds. */
    static void connect() {
        App.getContext().startScreening();
        waitFor(() -> !App.getContext().devices.isEmpty());
        App.getContext().selectDevice(App.getContext().devices.get(0));
        waitFor(() -> App.getContext().deviceConnected);
    }

    /** What the TV reports for its position (or the failure message). */
    static String onTv() {
        String[] got = new String[1];
        App.getContext().screenClient.getPositionInfo(new ProjectionListener() {
            @Override public void onReceived(ActionInvocation s, Object... extra) { got[0] = extra[0].toString(); }
            @Override public void onFailure(ActionInvocation s, int code, String msg) { got[0] = msg; }
            @Override public void onSuccess(ActionInvocation s) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }
}
