package com.belnevel.tou.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevel.tou.screen.activity.LauncherActivity;
import com.belnevel.tou.screen.activity.MainActivity;
import com.belnevel.tou.screen.activity.StartActivity;
import com.belnevel.tou.screen.server.ServerStandIn;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: it plays the host's part. It starts the server stand-in, launches StartActivity
 * under Robolectric, agrees to the privacy dialog, follows the launcher to the main screen, prints
 * what each screen shows and writes a screenshot PNG of each into target/screens/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartExample {
    /**
     * Relative to the working directory the test runs in; start() calls mkdirs() on it before any
     * screenshot is written.
     */
    private final File out = new File("target/screens");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // Started before any activity is built so that the launcher's config request on port 18080
        // finds it.
        ServerStandIn.start(18080);
        try {
            // setup() takes the activity through create, start, resume and visible, so its window
            // and view tree exist before anything is read.
            Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            idle();
            // The latest dialog Robolectric recorded is taken to be StartActivity's privacy
            // dialog.
            Dialog consent = ShadowDialog.getLatestDialog();
            show("1-start", start, consent == null ? null : consent.getWindow().getDecorView());
            // The idle() that follows runs the work the click posted; StartActivity has then
            // recorded the intent that opens the launcher.
            consent.findViewById(R.id.btn_agree).performClick();
            idle();
            // Takes the intent StartActivity recorded instead of starting a real activity; it
            // becomes the launcher's starting intent.
            Intent next = shadowOf(start).getNextStartedActivity();
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
            // A single idle() is not enough here, because the launcher only moves on after its
            // network work and delayed steps.
            next = waitForNext(launcher);
            show("2-launcher", launcher, null);
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            idle();
            show("3-main", main, null);
            // The tab names are joined with " | ", so three tabs print as "A | B | C".
            QMUITabSegment tabs = main.findViewById(ResIds.tabSegment);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                names.append(i == 0 ? "" : " | ").append(tabs.getTab(i).getText());
            }
            System.out.println("[main] tabs: " + names);
        } finally {
            ServerStandIn.stop();
        }
    }

    /** Lets the launcher's config request, its retries and its splash run until it starts the next screen. */
    private Intent waitForNext(Activity activity) throws InterruptedException {
        // Runs at most 300 rounds. Each round sleeps 100 ms of real time so background threads can
        // finish, then advances Robolectric's looper clock by 100 ms so delayed main-thread tasks
        // become due. That is about 30 s of each before the loop gives up.
        for (int i = 0; i < 300; i++) {
            // Runs whatever is already due before checking, so a screen started in the previous
            // round is seen without waiting another 100 ms.
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Reached only after all 300 rounds found no started screen.
        throw new AssertionError("the launcher started no screen");
    }

    /**
     * Runs every main-looper task that is due now without moving the clock; delayed tasks stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * dialog may be null; then only the activity's text is printed and one PNG is written.
     * Otherwise "1-start" yields both 1-start.png and 1-start-dialog.png.
     */
    private void show(String name, Activity activity, View dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        if (dialog != null) {
            // append returns the same builder, so the dialog's texts follow the " // dialog:"
            // marker on the same line.
            collect(dialog, text.append(" // dialog:"));
        }
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + text);
        write(name, root);
        if (dialog != null) {
            write(name + "-dialog", dialog);
        }
    }

    /**
     * Depth-first, parent before children. An invisible or gone view is skipped with its whole
     * subtree. Buttons and other TextView subclasses count as text, but empty texts are left out.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void write(String name, View view) throws Exception {
        // A view that was never laid out has zero size. It is then measured at exactly 720 px
        // wide, which is 360 dp at xhdpi's density of 2, and at most 1280 px high, and laid out at
        // that size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Bitmap.createBitmap rejects a zero width or height, so this needs the sizes fixed above.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the canvas with white first, so areas the view leaves transparent come out white
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[" + name + "] screenshot: " + file.getPath());
    }
}
