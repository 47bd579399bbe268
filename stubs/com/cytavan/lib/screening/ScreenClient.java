// Stand-in for the cytavan casting SDK (not served) and the TV it drives: connecting answers 100000 for a TV
// the current search lists; the TV keeps what it plays (stopped/playing/paused, muted) and reports the play
// position from the time it has played; a local file it is asked to play must exist. Screen recording is
// real: the top activity's window is drawn into a PNG ten times a second, and stopping encodes the frames
// with the machine's ffmpeg into an mp4 in the app's Movies folder.
package com.cytavan.lib.screening;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.cytavan.lib.screening.listener.ConnectionCallback;
import com.cytavan.lib.screening.listener.ProjectionListener;
import com.cytavan.lib.screening.model.CastParams;
import com.cytavan.lib.screening.model.Device;

import org.fourthline.cling.support.model.PositionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Plays both the casting client and the TV, keeping all state in memory instead of sending
 * commands over the network. Each command is posted to the main thread. It fails with 501 unless
 * the connected device is in ScreenManager's current search list; otherwise it only updates the
 * stopped, playing or paused state and the mute flag. The play position is worked out from the
 * time spent playing, not reported by a player. Recording draws the top activity into PNG frames
 * and has an external ffmpeg process turn them into an mp4.
 */
public class ScreenClient {
    private static final int CONNECT_OK = 100000;
    private static final int CONNECT_FAILED = 100001;
    /** UPnP error codes the TV answers with. */
    private static final int INVALID_ARGS = 402;
    private static final int TRANSITION_NOT_AVAILABLE = 701;
    private static final int RESOURCE_NOT_FOUND = 716;
    private static final int NO_DEVICE = 501;
    private static final int FRAME_MILLIS = 100;

    public interface OnRecordListener {
        void onRecordComplete(String path);
    }

    private enum State { STOPPED, PLAYING, PAUSED }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionCallback connectionCallback;
    private Device device;
    private CastParams params;
    private CastParams playing;
    private State state = State.STOPPED;
    private boolean mute;
    private long playedMillis;
    private long resumedAt;

    private File frameDir;
    private int frames;
    private Bitmap frameBitmap;
    private File recordFile;
    private OnRecordListener recordListener;
    private final Runnable frameTask = this::drawFrame;

    public ScreenClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void connectDevice(Device target) {
        handler.post(() -> {
            if (ScreenManager.getInstance().isOnline(target)) {
                device = target;
                ScreenManager.log("connected " + target);
                if (connectionCallback != null) {
                    connectionCallback.onConnected(target, CONNECT_OK);
                }
            } else if (connectionCallback != null) {
                connectionCallback.onConnectFailed(target, CONNECT_FAILED, NO_DEVICE);
            }
        });
    }

    public void setPlayParams(CastParams castParams) {
        this.params = castParams;
    }

    public void startPlay(ProjectionListener listener) {
        CastParams p = params;
        answer(listener, () -> {
            if (p == null || TextUtils.isEmpty(p.getUrl()) || p.getMediaType() < 1 || p.getMediaType() > 3) {
                return fail(listener, INVALID_ARGS, "缺少投屏地址或媒体类型");
            }
            if (p.getUrl().startsWith("/") && !new File(p.getUrl()).exists()) {
                return fail(listener, RESOURCE_NOT_FOUND, "找不到要投屏的文件");
            }
            playing = p;
            playedMillis = 0;
            resumedAt = SystemClock.elapsedRealtime();
            state = State.PLAYING;
            return true;
        });
    }

    public void pause(ProjectionListener listener) {
        answer(listener, () -> {
            if (state != State.PLAYING) {
                return fail(listener, TRANSITION_NOT_AVAILABLE, "当前不在播放");
            }
            playedMillis += SystemClock.elapsedRealtime() - resumedAt;
            state = State.PAUSED;
            return true;
        });
    }

    public void play(ProjectionListener listener) {
        answer(listener, () -> {
            if (state != State.PAUSED) {
                return fail(listener, TRANSITION_NOT_AVAILABLE, "当前没有暂停的媒体");
            }
            resumedAt = SystemClock.elapsedRealtime();
            state = State.PLAYING;
            return true;
        });
    }

    public void setMute(boolean muted, ProjectionListener listener) {
        answer(listener, () -> {
            mute = muted;
            return true;
        });
    }

    public void getPositionInfo(ProjectionListener listener) {
        answer(listener, () -> {
            if (state == State.STOPPED) {
                return fail(listener, TRANSITION_NOT_AVAILABLE, "没有正在播放的媒体");
            }
            long millis = playedMillis + (state == State.PLAYING ? SystemClock.elapsedRealtime() - resumedAt : 0);
            String rel = hms(millis / 1000);
            // In this stub the track duration is always "00:00:00" and the metadata is the bare
            // title, and relTime and absTime both hold the elapsed play time. A UPnP renderer
            // answering GetPositionInfo reports the media's own duration and DIDL-Lite metadata.
            listener.onReceived(null, new PositionInfo(1, "00:00:00", playing.getTitle(), playing.getUrl(),
                    rel, rel, Integer.MAX_VALUE, Integer.MAX_VALUE));
            return true;
        });
    }

    public void stopPlay(ProjectionListener listener) {
        answer(listener, () -> {
            state = State.STOPPED;
            playing = null;
            playedMillis = 0;
            return true;
        });
    }

    /** Runs a command on the TV (main thread); a TV that is not connected fails every command. */
    private void answer(ProjectionListener listener, Command command) {
        handler.post(() -> {
            if (device == null || !ScreenManager.getInstance().isOnline(device)) {
                fail(listener, NO_DEVICE, "未连接设备");
            } else if (command.run()) {
                ScreenManager.log("state " + state + " mute " + mute);
                listener.onSuccess(null);
            }
        });
    }

    private boolean fail(ProjectionListener listener, int code, String message) {
        ScreenManager.log("failure " + code + " " + message);
        listener.onFailure(null, code, message);
        return false;
    }

    private interface Command {
        boolean run();
    }

    private static String hms(long s) {
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public boolean isRecording() {
        return frameDir != null;
    }

    public void startRecord(OnRecordListener listener) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        recordFile = new File(dir, "screen_" + System.currentTimeMillis() + ".mp4");
        frameDir = new File(context.getCacheDir(), "frames_" + System.currentTimeMillis());
        frameDir.mkdirs();
        frames = 0;
        int width = 720;
        int height = Math.round(width * (float) context.getResources().getDisplayMetrics().heightPixels
                / context.getResources().getDisplayMetrics().widthPixels) / 2 * 2;
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        recordListener = listener;
        drawFrame();
    }

    /** Encodes the frames on a worker thread; the listener hears (on the main thread) only of an mp4 made. */
    public void stopRecord() {
        if (frameDir == null) {
            return;
        }
        handler.removeCallbacks(frameTask);
        File dir = frameDir;
        File out = recordFile;
        OnRecordListener listener = recordListener;
        frameDir = null;
        new Thread(() -> {
            boolean ok;
            try {
                ok = new ProcessBuilder("ffmpeg", "-y", "-framerate", String.valueOf(1000 / FRAME_MILLIS), "-i",
                        new File(dir, "%05d.png").getPath(), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt",
                        "yuv420p", out.getPath()).redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0 && out.length() > 0;
            } catch (IOException | InterruptedException e) {
                ok = false;
            }
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
            if (ok && listener != null) {
                handler.post(() -> listener.onRecordComplete(out.getAbsolutePath()));
            }
        }, "ScreenRecord").start();
    }

    /** Draws the top activity's window into the next frame's PNG, ten times a second. */
    private void drawFrame() {
        if (frameDir == null) {
            return;
        }
        Canvas canvas = new Canvas(frameBitmap);
        canvas.drawColor(0xFF000000);
        Activity top = ActivityUtils.getTopActivity();
        if (top != null) {
            View root = top.getWindow().getDecorView();
            if (root.getWidth() > 0) {
                float scale = Math.min(canvas.getWidth() / (float) root.getWidth(),
                        canvas.getHeight() / (float) root.getHeight());
                canvas.scale(scale, scale);
                root.draw(canvas);
            }
        }
        File frame = new File(frameDir, String.format(Locale.US, "%05d.png", frames++));
        try (OutputStream out = new FileOutputStream(frame)) {
            frameBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A frame that cannot be written is left out of the video.
        }
        handler.postDelayed(frameTask, FRAME_MILLIS);
    }
}
