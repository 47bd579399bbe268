/*
 * Drives the audio list screen and the document file list screen end to end under Robolectric.
 * AudioStore is created under the MediaStore authority "media", so the audio screen's query gets
 * two fixed rows. setUp grants recording, all-files access and an external dir, then empties the
 * static FileScanCache so each test starts from an unscanned state. waitFor pumps the main looper
 * until background work has posted its results, row forces a layout so view holders exist, and
 * scan creates real files before opening FileTPActivity. The tests then assert on row texts,
 * dialogs, toasts and the intent that starts casting.
 */
package com.belnevel.tou.screen;

import static com.belnevel.tou.screen.TestSupport.toast;
import static com.belnevel.tou.screen.TestSupport.allFilesAccess;
import static com.belnevel.tou.screen.TestSupport.mediaRow;
import static com.belnevel.tou.screen.TestSupport.connect;
import static com.belnevel.tou.screen.TestSupport.onTv;
import static com.belnevel.tou.screen.TestSupport.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevel.tou.screen.activity.AudioTPActivity;
import com.belnevel.tou.screen.activity.FileTPActivity;
import com.belnevel.tou.screen.activity.TPActivity;
import com.belnevel.tou.screen.util.FileScanCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioFileTest {

    /** MediaStore with two audio files (the test's device). */
    public static class AudioStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort order and builds the rows in whatever column order
         * the caller asks for, by handing cols to mediaRow. The two durations are in milliseconds:
         * 65000 ms is 65 s, which the list shows as "01:05".
         */
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (Object[] f : new Object[][]{{"my.song.mp3", 65000L}, {"talk.m4a", 3000L}}) {
                c.addRow(mediaRow(cols, f[0], "/music/" + f[0], f[1], 0));
            }
            return c;
        }
        /**
         * The provider is read-only: every write returns null or 0, so the screen's own renames
         * and deletes never reach it.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.addExternalDir("sdcard"); // Environment.isExternalStorageManager() needs one
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The cache outlives a test, and scan waits only for it to become non-empty, so entries
        // left over from an earlier test would end that wait before the new scan had run.
        FileScanCache.getCachedFiles().clear();
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, so work that finishes
     * on another thread and posts back to the main thread gets delivered. That is about 5 seconds
     * plus idle time before the assertion fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * A RecyclerView binds view holders only after measure and layout, so this lays it out at a
     * fixed 1080x1920 first. findViewHolderForAdapterPosition returns null for a position that is
     * not laid out, which makes the .itemView call throw.
     */
    private static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id is not a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void audioListRecordRenameDeleteCast() throws Exception {
        Robolectric.buildContentProvider(AudioStore.class).create("media");
        AudioTPActivity activity = Robolectric.buildActivity(AudioTPActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(ResIds.resIdO0);
        // The list loads off the main thread, so the test waits for both provider rows before
        // reading them.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("my.song.mp3", text(row(rv, 0), R.id.tv_name));
        assertEquals("01:05", text(row(rv, 0), R.id.tv_time));

        // record three seconds: a new row on top
        activity.findViewById(ResIds.resIdH).performClick();
        Dialog record = ShadowDialog.getLatestDialog();
        record.findViewById(R.id.tv_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.findViewById(R.id.tv_record).performClick();
        // The finished recording is added at position 0, so the two provider rows move to
        // positions 1 and 2.
        assertEquals(3, rv.getAdapter().getItemCount());
        View top = row(rv, 0);
        assertTrue(text(top, R.id.tv_name).endsWith(".m4a"));
        assertEquals("00:03", text(top, R.id.tv_time));
        // The file is looked up in the app's music dir under the name the row shows. seconds()
        // reads its real length, which must be within 0.1 s of the 3 s recorded.
        String recorded = new File(App.getContext().getMusicDir(), text(top, R.id.tv_name)).getPath();
        assertEquals(3.0, seconds(recorded), 0.1);

        // rename keeps the extension, the text after the last dot
        row(rv, 1).findViewById(R.id.iv_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_name);
        assertEquals("my.song", name.getText().toString());
        name.setText("tune");
        rename.findViewById(R.id.tv_confirm).performClick();
        assertEquals("tune.mp3", text(row(rv, 1), R.id.tv_name));

        // delete removes the row
        row(rv, 2).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, rv.getAdapter().getItemCount());

        // casting the recording opens TPActivity with TYPE 3, and the TV plays the file
        connect();
        row(rv, 0).findViewById(R.id.iv_tp).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("TYPE", 0));
        Robolectric.buildActivity(TPActivity.class, next).setup();
        assertTrue(onTv(), onTv().contains("URI: " + recorded));
    }

    /**
     * Scanned test files are created under the app's pictures parent dir.
     */
    private static File root() {
        return App.getContext().getPicturesParentDir();
    }

    /**
     * mkdirs makes nested folders such as docs/ or .hidden/sub/. The assertion on createNewFile
     * fails if the file already exists.
     */
    private static void makeFiles(String... paths) throws Exception {
        for (String p : paths) {
            File f = new File(root(), p);
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
    }

    /**
     * Reads the adapter's data as File items and sorts the names by String natural order, so
     * assertions do not depend on scan order. Upper case sorts first, so "Notes.TXT" comes before
     * "deck.pptx".
     */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (Object f : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            names.add(((File) f).getName());
        }
        names.sort(null);
        return names;
    }

    /**
     * Waits until the scan has put entries into FileScanCache, then idles once more so the update
     * posted to the main thread reaches the adapter.
     */
    private static RecyclerView scan(String... paths) throws Exception {
        makeFiles(paths);
        FileTPActivity activity = Robolectric.buildActivity(FileTPActivity.class).setup().get();
        waitFor(() -> !FileScanCache.getCachedFiles().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void fileListTabsTapDeleteAndCache() throws Exception {
        RecyclerView rv = scan("docs/a.pdf", "docs/b.docx", "c.txt");
        assertEquals(Arrays.asList("a.pdf", "b.docx", "c.txt"), names(rv));

        // PDF tab
        RecyclerView tabs = ((View) rv.getParent()).findViewById(R.id.recycler_view_title);
        // Position 2 of the title tab list is the filter that leaves only the PDF.
        row(tabs, 2).performClick();
        assertEquals(Arrays.asList("a.pdf"), names(rv));

        // Tapping a PDF does not cast it; the toast is the fixed message followed by the file's
        // absolute path.
        row(rv, 0).performClick();
        assertEquals("文件暂时无法投屏" + new File(root(), "docs/a.pdf").getAbsolutePath(),
                toast());

        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());

        // second visit without storage access (no new scan): the cached list shows at once
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        FileTPActivity again = Robolectric.buildActivity(FileTPActivity.class).setup().get();
        RecyclerView cached = again.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("a.pdf", "b.docx", "c.txt"), names(cached));
        row(again.findViewById(R.id.recycler_view_title), 2).performClick();
        assertEquals(Arrays.asList("a.pdf"), names(cached));
    }

    @Test
    public void extensionRule() throws Exception {
        // Kept: an upper-case .TXT, .pptx, .xls, and a .pdf judged by the text after the last dot.
        // Dropped: .png and README, which has no dot.
        RecyclerView rv = scan("Notes.TXT", "deck.pptx", "sheet.xls", "report.final.pdf", "photo.png", "README");
        assertEquals(Arrays.asList("Notes.TXT", "deck.pptx", "report.final.pdf", "sheet.xls"), names(rv));
    }

    @Test
    public void hiddenFoldersAndFilesAreSkipped() throws Exception {
        // Everything under a dot-named folder is skipped, at any depth, and so is a dot-named
        // file. A visible folder two levels deep is still scanned.
        RecyclerView rv = scan(".hidden/x.pdf", ".hidden/sub/y.doc", ".z.pdf", "visible/deep/z.pdf");
        assertEquals(Arrays.asList("z.pdf"), names(rv));
    }
}
