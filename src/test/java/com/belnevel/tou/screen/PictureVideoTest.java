/*
 * Robolectric tests for the picture and video casting screens, run with native graphics so bitmaps
 * hold real pixels that can be compared. Each picture is a solid-colour PNG written to the cache
 * directory, wrapped in a MediaModel and passed to the screen in the "MODEL_LIST" extra. The
 * helpers then click buttons, tap recycler items and answer the apply dialog. Results are checked
 * through the centre pixel shown, the intent started from the top-bar cast button, and, for the
 * slideshow, what TPActivity sends to the TV. Video clips are generated by running the external
 * ffmpeg command, so it must be on the PATH, and the player's preparation is triggered by hand
 * before the crop bar is used.
 */
package com.belnevel.tou.screen;

import static com.belnevel.tou.screen.TestSupport.waitFor;
import static com.belnevel.tou.screen.TestSupport.toast;
import static com.belnevel.tou.screen.TestSupport.tapItem;
import static com.belnevel.tou.screen.TestSupport.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.belnevel.tou.screen.TestSupport.connect;
import static com.belnevel.tou.screen.TestSupport.onTv;
import static com.belnevel.tou.screen.TestSupport.seconds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import com.belnevel.tou.screen.activity.ImageTPActivity;
import com.belnevel.tou.screen.activity.PickerMediaActivity;
import com.belnevel.tou.screen.activity.TPActivity;
import com.belnevel.tou.screen.activity.VideoTPActivity;
import com.belnevel.tou.screen.entity.MediaModel;
import com.belnevel.tou.screen.view.PickerMediaContract;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureVideoTest {
    /**
     * Mid-grey fill for pictures that get stickers or text, so a drawn centre differs from it
     * while an untouched corner still matches it exactly.
     */
    private static final int GRAY = Color.rgb(128, 128, 128);
    private static void idle() {
        // Runs every task queued on the main looper, so work posted by a click (dialog dismissal,
        // reloading the image) has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * All test media lives in the app cache directory; the same name always gives the same file,
     * so a second picture("one.png", ...) overwrites the first.
     */
    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Only name and path are set; video() adds the size and duration a video screen needs.
     */
    private static MediaModel model(File f) {
        MediaModel m = new MediaModel();
        m.setName(f.getName());
        m.setPath(f.getAbsolutePath());
        return m;
    }

    private static MediaModel picture(String name, int color) throws Exception {
        // A 200x100 ARGB_8888 bitmap filled with one colour; PNG is lossless, so decoding it gives
        // back exactly that colour, e.g. the centre of "red.png" reads as Color.RED.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return model(file(name));
    }

    private static <T extends Activity> T start(Class<T> cls, MediaModel... list) {
        // putParcelableArrayListExtra needs an ArrayList, hence the copy of the varargs array.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putParcelableArrayListExtra("MODEL_LIST", new ArrayList<>(Arrays.asList(list)));
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static ImageTPActivity images(MediaModel... list) {
        ImageTPActivity a = start(ImageTPActivity.class, list);
        View stickers = a.findViewById(R.id.sticker_view);
        // Waits for a loaded, non-transparent picture and for the sticker overlay to match the
        // image width, so stickers and taps land on a laid-out picture.
        waitFor(() -> centre(a) != 0 && stickers.getWidth() == a.findViewById(R.id.iv_image).getWidth());
        return a;
    }

    private static int centre(Activity a) {
        // Reads the bitmap itself rather than the view, e.g. pixel (100, 50) of a 200x100 picture;
        // a missing drawable gives 0, so images() also waits until a picture is shown.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_image)).getDrawable();
        return d == null ? 0 : d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    private static void tap(Activity a, int recycler, int position) {
        tapItem(a.findViewById(recycler), position);
    }

    /** Answers the 是否应用当前修改？ dialog. */
    private static void answer(String button) {
        // Checks that the latest dialog holds the apply prompt before clicking, so an unexpected
        // dialog fails here instead of getting the wrong button clicked.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(root, "是否应用当前修改？"));
        withText(root, button).performClick();
        idle();
    }

    private static Intent cast(Activity a) {
        a.findViewById(R.id.top_bar_right_image).performClick();
        // peek leaves the started intent queued and get then removes it, so each cast() only sees
        // screens started after the previous one.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void stepsPicturesAndCastsThemAsSlideshow() throws Exception {
        MediaModel red = picture("red.png", Color.RED), blue = picture("blue.png", Color.BLUE);
        ImageTPActivity a = images(red, blue);
        // At the first picture the back arrow does not move and only shows a toast.
        a.findViewById(R.id.iv_up).performClick();
        assertEquals("没有上一张了", toast());
        a.findViewById(R.id.iv_next).performClick();
        waitFor(() -> centre(a) == Color.BLUE);
        a.findViewById(R.id.iv_next).performClick();
        assertEquals("没有下一张了", toast());

        // Auto-play item 2 is the 5 s choice; the cast intent carries the position itself, 2,
        // under AUTO_PLAY, and TYPE 1 marks a picture cast.
        tap(a, R.id.recycler_view_auto_play, 2); // 5S
        Intent intent = cast(a);
        assertEquals(TPActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("TYPE", 0));
        assertEquals(2, intent.getIntExtra("AUTO_PLAY", 0));

        // The TV connection must exist before TPActivity starts, because it sends the first
        // picture as soon as it is built.
        connect();
        Robolectric.buildActivity(TPActivity.class, intent).setup();
        idle();
        // Each 5 s step sends the next picture, and after blue the show starts again from red, so
        // three steps show red, blue, red.
        for (MediaModel expected : new MediaModel[]{red, blue, red}) {
            assertTrue(onTv().contains("URI: " + expected.getPath()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void appliesStickersAndTextIntoSavedPictureAndAddsPictures() throws Exception {
        ImageTPActivity a = images(picture("g1.png", GRAY), picture("g2.png", GRAY));
        // Opens the edit panel; edit item 1 then watermark item 0 puts a sticker on, and edit item
        // 2 opens the text editor.
        a.findViewById(R.id.tv_edit).performClick();
        tap(a, R.id.recycler_view_edit, 1);
        tap(a, R.id.recycler_watermark, 0);
        tap(a, R.id.recycler_view_edit, 2);
        ((EditText) a.findViewById(R.id.et_text)).setText("投屏");
        tap(a, R.id.recycler_text, 2); // red
        ((SeekBar) a.findViewById(R.id.mSeekBar)).setProgress(128);
        assertEquals("透明度:0.5", ((TextView) a.findViewById(R.id.tv_alpha)).getText().toString());
        a.findViewById(R.id.text_button_apply).performClick();

        // Stepping away with unapplied stickers raises the apply prompt; confirming writes the
        // merged picture to a new file.
        a.findViewById(R.id.iv_next).performClick();
        answer("确定");
        // After the apply, the first cast entry is the saved file and no longer g1.png.
        String saved = ((MediaModel) cast(a).getParcelableArrayListExtra("MODEL_LIST").get(0)).getPath();
        assertTrue(saved.startsWith(App.getContext().getPicturesDir()) && saved.endsWith(".png"));
        byte[] bytes = Files.readAllBytes(new File(saved).toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The centre carries the sticker and text while the corner pixel (1,1) is still grey, so
        // the overlay was drawn onto the picture rather than replacing it.
        assertNotEquals(GRAY, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(GRAY, png.getPixel(1, 1));

        tap(a, R.id.recycler_view_edit, 0); // 添加
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is seeded with the current list, whose first entry is already the saved file;
        // adding g3 and returning RESULT_PICKED grows the cast list to three.
        ArrayList<MediaModel> seeded = picker.getParcelableArrayListExtra("PickerMedia");
        assertEquals(saved, seeded.get(0).getPath());
        seeded.add(picture("g3.png", GRAY));
        shadowOf(a).receiveResult(picker, PickerMediaContract.RESULT_PICKED, new Intent().putParcelableArrayListExtra("PickerMediaOptions", seeded));
        assertEquals(3, cast(a).getParcelableArrayListExtra("MODEL_LIST").size());
    }

    @Test
    public void stickersHoldTheStepUntilAppliedOrCancelled() throws Exception {
        ImageTPActivity single = images(picture("one.png", GRAY));
        // With one picture the arrows stay hidden until a second picture is added through the
        // picker.
        assertEquals(View.GONE, single.findViewById(R.id.iv_next).getVisibility());
        single.findViewById(R.id.tv_edit).performClick();
        tap(single, R.id.recycler_view_edit, 0); // 添加 a second picture: the arrows show
        shadowOf(single).receiveResult(shadowOf(single).getNextStartedActivity(), PickerMediaContract.RESULT_PICKED, new Intent().putParcelableArrayListExtra(
                "PickerMediaOptions", new ArrayList<>(Arrays.asList(picture("one.png", GRAY), picture("two.png", GRAY)))));
        assertEquals(View.VISIBLE, single.findViewById(R.id.iv_next).getVisibility());

        ImageTPActivity a = images(picture("r.png", Color.RED), picture("b.png", Color.BLUE));
        // A sticker is placed without opening the edit panel, and that alone makes the next step
        // ask first.
        tap(a, R.id.recycler_watermark, 1);
        a.findViewById(R.id.iv_next).performClick();
        // Cancelling drops the sticker and keeps the red picture on screen instead of stepping.
        answer("取消");
        assertEquals(Color.RED, centre(a));
        a.findViewById(R.id.top_bar_right_image).performClick(); // no stickers left: casts at once
        assertNotNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.iv_next).performClick();
        waitFor(() -> centre(a) == Color.BLUE);
    }

    // ---- video ----

    private static File ffmpeg(String name, String... args) throws Exception {
        // -y lets ffmpeg overwrite earlier output, and the output path is added last, after the
        // caller's inputs and filters.
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(file(name).getAbsolutePath());
        // inheritIO sends ffmpeg's error text to the test output, and any non-zero exit fails the
        // test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return file(name);
    }

    /**
     * The model's 320x240 size and 4000 ms duration match the clip that ffmpeg generates.
     */
    private static VideoTPActivity video(File f) throws Exception {
        MediaModel m = model(f);
        m.setWidth(320);
        m.setHeight(240);
        m.setDurationV(4000);
        VideoTPActivity a = start(VideoTPActivity.class, m);
        VideoView vv = a.findViewById(R.id.video_view);
        shadowOf(vv).setDuration(4000); // the player prepares the 4 s clip
        // ShadowMediaPlayer only prepares a data source that has registered media info, here 4000
        // ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(m.getPath());
        player.prepare();
        // The VideoView's prepared callback is fired by hand with this player, so the screen acts
        // as if playback were ready even for an unreadable file.
        shadowOf(vv).getOnPreparedListener().onPrepared(player);
        a.findViewById(R.id.ivCrop).performClick();
        View bar = a.findViewById(R.id.video_crop_seek_bar);
        // Waits until the crop bar has a width and the sticker overlay covers the video, before
        // any drag or overlay tap.
        waitFor(() -> bar.getWidth() > 0 && a.findViewById(R.id.sticker_view).getWidth() == vv.getWidth());
        return a;
    }

    /** Drags the left handle a quarter along (12 px handles). */
    private static void trimQuarter(Activity a) {
        View bar = a.findViewById(R.id.video_crop_seek_bar);
        // The track between the two 12 px handles is width - 24 long; the left handle's centre
        // starts at 6 and moves a quarter of that track, e.g. 6 + 400 / 4 = 106 on a 424 px bar.
        float to = 6 + (bar.getWidth() - 24) / 4f;
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The press starts on the handle at x 6, then the move and the release go to the
            // target; y 20 is assumed to fall inside the bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, act == MotionEvent.ACTION_DOWN ? 6 : to, 20, 0));
        }
    }

    @Test
    public void previewsAndCastsVideoPlainOrTrimmedWithText() throws Exception {
        // A 4 s grey 320x240 clip at 25 fps, made from ffmpeg's lavfi colour source.
        File clip = ffmpeg("clip.mp4", "-f", "lavfi", "-i", "color=c=gray:size=320x240:rate=25:duration=4", "-pix_fmt", "yuv420p");
        VideoTPActivity a = video(clip);
        VideoView vv = a.findViewById(R.id.video_view);
        // Playing after preparation, the first tap pauses and the second resumes.
        a.findViewById(R.id.ivPlay).performClick();
        assertFalse(vv.isPlaying());
        a.findViewById(R.id.ivPlay).performClick();
        assertTrue(vv.isPlaying());
        a.findViewById(R.id.iv_mute).performClick();
        assertEquals("已静音", toast());

        // With nothing edited, the cast carries TYPE 2 (video), the mute flag and the source file
        // unchanged, in the single MODEL extra.
        Intent plain = cast(a); // nothing changed: the source itself
        assertEquals(2, plain.getIntExtra("TYPE", 0));
        assertTrue(plain.getBooleanExtra("IS_MUTE", false));
        assertEquals(clip.getAbsolutePath(), ((MediaModel) plain.getParcelableExtra("MODEL")).getPath());

        trimQuarter(a);
        a.findViewById(R.id.ivText).performClick();
        ((EditText) a.findViewById(R.id.et_text)).setText("投屏投屏");
        tap(a, R.id.recycler_text, 2); // red
        a.findViewById(R.id.ivDone).performClick();
        tap(a, R.id.recycler_watermark, 0);
        Intent edited = cast(a);
        String out = ((MediaModel) edited.getParcelableExtra("MODEL")).getPath();
        assertTrue(out.startsWith(App.getContext().getMoviesDir()) && out.endsWith(".mp4"));
        // Trimming a quarter of a 4 s clip leaves about 3 s, within 0.15 s.
        assertEquals(3.0, seconds(out), 0.15);
        // Takes one frame and keeps a 2x2 block at the centre of the 320x240 video as raw RGB
        // bytes, so the first three bytes are R, G and B of one pixel.
        File px = ffmpeg("px.rgb", "-i", out, "-vf", "crop=2:2:159:119", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24");
        byte[] rgb = Files.readAllBytes(px.toPath());
        // Grey has nearly equal R and G, so R exceeding G by more than 60 shows the red text was
        // burned into the frame.
        assertTrue((rgb[0] & 0xff) > (rgb[1] & 0xff) + 60); // red sticker over the gray video
    }

    @Test
    public void failedEditToastsAndLeavesNoOutput() throws Exception {
        File broken = file("broken.mp4");
        Files.write(broken.toPath(), "not a video".getBytes());
        // Opening still succeeds because preparation is faked; the bad content only shows once the
        // trim forces an encode.
        VideoTPActivity a = video(broken);
        trimQuarter(a);
        a.findViewById(R.id.top_bar_right_image).performClick();
        waitFor(() -> "视频编辑失败".equals(toast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        String[] left = new File(App.getContext().getMoviesDir()).list();
        // list() returns null when the movies directory was never created, which also counts as no
        // output.
        assertTrue(left == null || left.length == 0);
    }
}
