// Stand-in for the magicshow sticker view (com.zero.magicshow, not served): a small real view that
// holds image and text stickers, draws them, drags the touched one, and renders them to a bitmap.
// Member names follow the StickerView API the magicshow copy is based on.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private static final class Sticker {
        final Drawable drawable;
        final RectF bounds;

        Sticker(Drawable drawable, RectF bounds) {
            this.drawable = drawable;
            this.bounds = bounds;
        }
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker handling;
    private boolean locked;
    private float lastX, lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /** Adds a sticker in the middle of the view, at most half the view's size, and makes it current. */
    void addSticker(Drawable drawable) {
        float w = Math.max(drawable.getIntrinsicWidth(), 1);
        float h = Math.max(drawable.getIntrinsicHeight(), 1);
        // Before layout, when the size is 0, the sticker keeps its own size and is centred on the
        // top-left corner (for w = 100, left = (0 - 100) / 2 = -50), and it is never moved
        // afterwards; the library's view instead waits until it is laid out.
        if (getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(1f, Math.min(getWidth() / 2f / w, getHeight() / 2f / h));
            w *= scale;
            h *= scale;
        }
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        handling = new Sticker(drawable, new RectF(left, top, left + w, top + h));
        stickers.add(handling);
        invalidate();
    }

    public boolean isNoneSticker() {
        return stickers.isEmpty();
    }

    public void removeAllStickers() {
        stickers.clear();
        handling = null;
        invalidate();
    }

    /** The stickers alone (transparent elsewhere) at the view's size. */
    public Bitmap createBitmap() {
        // Only the stickers are drawn, and at least 1 px each way so that a view not yet laid out
        // does not throw; the library's createBitmap draws the whole view, background and children
        // too, and clears the current sticker.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap));
        return bitmap;
    }

    /** A locked view ignores touches and shows no selection frame. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            RectF b = sticker.bounds;
            sticker.drawable.setBounds((int) b.left, (int) b.top, (int) b.right, (int) b.bottom);
            sticker.drawable.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
        if (!locked && handling != null) {
            canvas.drawRect(handling.bounds, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        // Only one-finger dragging is handled, with no pinch zoom, rotation or corner icons as in
        // the library's view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handling = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).bounds.contains(event.getX(), event.getY())) {
                        handling = stickers.get(i);
                        break;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return handling != null;
            case MotionEvent.ACTION_MOVE:
                if (handling != null) {
                    handling.bounds.offset(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                return handling != null;
        }
    }
}
