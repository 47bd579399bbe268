/*
 * Maps video time in ms to x along a track inset by one handle width on each side. It draws the
 * frame, or grey, on that track, dims the parts outside the selection and draws yellow handles
 * just outside each end. A touch down picks the nearer handle within two handle widths. Moves
 * convert x back to ms and clamp it against the other handle and the ends, and any other action
 * ends the drag. setCropMaxInterval sets the range; while it is 1000 ms or less, touches are
 * ignored.
 */
package com.belnevel.tou.screen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim bar under the video preview: a frame of the video as the track and two handles whose
 * positions are leftSlideSecond and rightSlideSecond, in ms of the video (0 and the full length
 * until moved). The handles keep at least one second apart.
 */
public class VideoCropSeekBar extends View {
    private static final long MIN_INTERVAL = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; also the inset on each side of the track.
     */
    private final float handleWidth;
    private Bitmap frame;
    private long maxInterval;
    private long leftSlideSecond;
    private long rightSlideSecond;
    private int dragging; // 0 none, 1 left handle, 2 right handle

    public VideoCropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /** Loads one frame of the video (off the main thread) to draw as the track. */
    public void setVideoUri(Uri uri) {
        Context context = getContext().getApplicationContext();
        // The frame is read on a new thread and handed to the UI thread with post; a failed read
        // leaves frame null, and the track is drawn dark grey.
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                Bitmap bitmap = retriever.getFrameAtTime(0);
                post(() -> {
                    frame = bitmap;
                    invalidate();
                });
            } catch (RuntimeException e) {
                // no frame: the track stays plain
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /** The video's length in ms; puts the handles at both ends. */
    public void setCropMaxInterval(long maxInterval) {
        // A negative length becomes 0, which toX places at the track's left edge for every value.
        this.maxInterval = Math.max(maxInterval, 0);
        leftSlideSecond = 0;
        rightSlideSecond = this.maxInterval;
        invalidate();
    }

    public long getLeftSlideSecond() {
        return leftSlideSecond;
    }

    public long getRightSlideSecond() {
        return rightSlideSecond;
    }

    private float trackWidth() {
        // At least 1 px, so toMs never divides by zero on a view narrower than two handles.
        return Math.max(getWidth() - 2 * handleWidth, 1);
    }

    private float toX(long ms) {
        // Linear map. For example, width 224 px with 12 px handles gives a 200 px track, so 30 000
        // ms of a 60 000 ms video lands at x = 12 + 200 * 30 000 / 60 000 = 112.
        return maxInterval == 0 ? handleWidth : handleWidth + trackWidth() * ms / maxInterval;
    }

    private long toMs(float x) {
        // Inverse of toX, rounded: x = 112 on that track gives (100 / 200) * 60 000 = 30 000 ms. x
        // is not clamped here; the touch code clamps the result.
        return Math.round((x - handleWidth) / trackWidth() * maxInterval);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = toX(leftSlideSecond), right = toX(rightSlideSecond);
        if (frame != null) {
            // The frame is stretched to fill the whole track, so its aspect ratio is not kept.
            canvas.drawBitmap(frame, null, new Rect((int) handleWidth, 0, (int) (handleWidth + trackWidth()), getHeight()), null);
        } else {
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(handleWidth, 0, handleWidth + trackWidth(), getHeight(), paint);
        }
        paint.setColor(0x99000000);
        canvas.drawRect(handleWidth, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, handleWidth + trackWidth(), getHeight(), paint);
        paint.setColor(Color.YELLOW);
        // The left handle sits just left of its position and the right handle just right of its,
        // so neither handle covers the selected span.
        canvas.drawRect(left - handleWidth, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + handleWidth, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With 1000 ms or less the handles could not stay MIN_INTERVAL apart, so returning false
        // lets the touch pass through.
        if (maxInterval <= MIN_INTERVAL) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distances to each handle's centre, which lies half a handle width outside its
                // position.
                float toLeft = Math.abs(x - (toX(leftSlideSecond) - handleWidth / 2));
                float toRight = Math.abs(x - (toX(rightSlideSecond) + handleWidth / 2));
                // Farther than two handle widths from both centres, nothing is grabbed and false
                // is returned, so the rest of that gesture goes elsewhere. A tie picks the left
                // handle.
                dragging = Math.min(toLeft, toRight) > 2 * handleWidth ? 0 : (toLeft <= toRight ? 1 : 2);
                return dragging != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    // Adding half a handle width undoes the centre offset; the result stays within
                    // 0 .. right − 1000, so with the right handle at 5000 the left one stops at
                    // 4000.
                    leftSlideSecond = Math.max(0, Math.min(toMs(x + handleWidth / 2), rightSlideSecond - MIN_INTERVAL));
                } else if (dragging == 2) {
                    // Mirror of the left case: the result stays within left + 1000 .. maxInterval.
                    rightSlideSecond = Math.min(maxInterval, Math.max(toMs(x - handleWidth / 2), leftSlideSecond + MIN_INTERVAL));
                }
                invalidate();
                return true;
            default:
                // UP, CANCEL and every other action end the drag.
                dragging = 0;
                return true;
        }
    }
}
