package com.belnevel.tou.screen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.view.View;

import com.belnevel.tou.screen.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Captures views, merges layers and saves pictures into the app's Pictures folder. */
public class ImageSaver {

    /** Draws the view as it is laid out now into a new bitmap of the view's size. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as a PNG into App's Pictures folder and returns its absolute path (null on failure). */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(App.getContext().getPicturesDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + DebugUtils.uniqueId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /** Returns a copy of the background with the overlay drawn over it, stretched to the background's size. */
    public static Bitmap mergeBitmaps(Bitmap background, Bitmap overlay) {
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }
}
