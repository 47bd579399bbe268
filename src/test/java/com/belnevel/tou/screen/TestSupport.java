package com.belnevel.tou.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.lib.screening.listener.ProjectionListener;

import org.fourthline.cling.model.action.ActionInvocation;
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

    /** The duration ffprobe reads from a video file. */
    static double seconds(String mp4) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", mp4).start();
        return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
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
