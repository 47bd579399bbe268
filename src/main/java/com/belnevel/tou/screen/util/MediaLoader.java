/*
 * Queries the MediaStore for images, videos or audio on a single background thread and posts the
 * list back to the main thread. Entries are ordered newest first, and entries of size zero are
 * skipped. Video and audio entries also get a raw duration and a formatted one. A result is
 * dropped when the requesting activity has been destroyed meanwhile.
 */
package com.belnevel.tou.screen.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.belnevel.tou.screen.entity.MediaModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reads pictures, videos or audio from the MediaStore off the main thread, newest first, and answers on it. */
public class MediaLoader {
    /**
     * A single thread runs queries one at a time, in the order they were requested.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(ArrayList<MediaModel> list);
    }

    public static void loadImages(Activity activity, Callback callback) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback);
    }

    public static void loadVideos(Activity activity, Callback callback) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    public static void loadAudios(Activity activity, Callback callback) {
        load(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    /**
     * timed selects the extra duration column; images pass false.
     */
    private static void load(Activity activity, Uri uri, boolean timed, Callback callback) {
        // The resolver is taken on the calling thread; only the query runs on the executor.
        ContentResolver resolver = activity.getContentResolver();
        EXECUTOR.execute(() -> {
            ArrayList<MediaModel> list = query(resolver, uri, timed);
            MAIN.post(() -> {
                // The callback is skipped for a destroyed activity, so a caller may never hear
                // back.
                if (!activity.isDestroyed()) callback.onLoaded(list);
            });
        });
    }

    private static ArrayList<MediaModel> query(ContentResolver resolver, Uri uri, boolean timed) {
        ArrayList<MediaModel> list = new ArrayList<>();
        // The cursor is read by position: 0 name, 1 path, 2 width, 3 height, and 4 duration only
        // when timed. The arrays and the getters below must stay in step.
        String[] columns = timed
                ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        // SIZE > 0 leaves out empty entries, and DATE_ADDED DESC puts the newest first.
        try (Cursor cursor = resolver.query(uri, columns, MediaStore.MediaColumns.SIZE + " > ?",
                new String[]{"0"}, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor yields an empty list rather than an error.
            while (cursor != null && cursor.moveToNext()) {
                MediaModel model = new MediaModel();
                model.setName(cursor.getString(0));
                model.setPath(cursor.getString(1));
                model.setWidth(cursor.getInt(2));
                model.setHeight(cursor.getInt(3));
                if (timed) {
                    model.setDurationV(cursor.getLong(4));
                    model.setDuration(formatDuration(model.getDurationV()));
                }
                list.add(model);
            }
        } catch (RuntimeException e) {
            // No media store or no access: an empty list is answered.
        }
        return list;
    }

    /** 65000 ms -> "01:05"; an hour or more -> "1:01:05". */
    public static String formatDuration(long ms) {
        // Integer division drops the milliseconds: 3599999 ms gives s=3599, which becomes "59:59".
        // For 3725000 ms, s=3725 becomes "1:02:05".
        long s = ms / 1000;
        if (s >= 3600) return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
