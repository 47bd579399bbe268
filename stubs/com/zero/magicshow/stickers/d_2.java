// Stand-in for magicshow's sticker helper (com.zero.magicshow, not served; its real name is unknown,
// so it keeps the name its callers use): a() adds an image sticker, b() a text sticker.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class d_2 {

    /** Adds the drawable resource as an image sticker. */
    public static void a(StickerView view, int drawableRes) {
        Drawable drawable = view.getResources().getDrawable(drawableRes, view.getContext().getTheme());
        view.addSticker(drawable.mutate());
    }

    /** Adds the text, in its colour, typeface and alpha (0..1), as a sticker. */
    public static void b(StickerView view, String text, int color, Typeface typeface, float alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24 * view.getResources().getDisplayMetrics().scaledDensity);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text)) + 2;
        int height = (int) Math.ceil(fm.descent - fm.ascent) + 2;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 1, 1 - fm.ascent, paint);
        view.addSticker(new BitmapDrawable(view.getResources(), bitmap));
    }
}
