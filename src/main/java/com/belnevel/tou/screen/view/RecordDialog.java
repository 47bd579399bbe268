/*
 * Drives a MediaRecorder through a two-state button. With no recorder, a tap prepares and starts
 * one writing AAC into an .m4a file named from the current time. With one, a tap stops it, posts
 * the file's name, path and formatted length, and closes. recorder doubles as the state flag, so
 * stop, failure and discard all go through release, which nulls it and cancels the once-a-second
 * timer tick. Failures and closing mid-recording also go through discard, which deletes the file.
 */
package com.belnevel.tou.screen.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.R;
import com.belnevel.tou.screen.entity.RecordEvent;
import com.belnevel.tou.screen.util.MediaLoader;
import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.core.BasePopupView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records from the microphone into App's music folder (RECORD_AUDIO is granted by the caller).
 * The button starts, then stops; stopping posts a RecordEvent and closes. Closing while recording
 * discards the file.
 */
public class RecordDialog extends BasePopupView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private TextView tvTime;
    private TextView tvRecord;

    /**
     * Redraws the elapsed time since startTime and reposts itself every second until release
     * removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tvTime.setText(MediaLoader.formatDuration(SystemClock.elapsedRealtime() - startTime));
            handler.postDelayed(this, 1000);
        }
    };

    public RecordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_record;
    }

    @Override
    protected void onCreate() {
        tvTime = findViewById(R.id.tv_record_time);
        tvRecord = findViewById(R.id.tv_record);
        tvRecord.setOnClickListener(v -> {
            if (recorder == null) {
                start();
            } else {
                stop();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    private void start() {
        File dir = new File(App.getContext().getMusicDir());
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The stamp is yyyyMMdd_HHmmss in the default locale, so names in the folder sort by start
        // time.
        file = new File(dir, "录音_" + stamp + ".m4a");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        // prepare or start can throw; discard then releases the recorder and deletes the file,
        // leaving recorder null so the next tap tries again from scratch.
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            discard();
            ToastUtils.showShort(R.string.audio_record_failed);
            return;
        }
        // The clock starts only once recording has begun, so prepare time is excluded from the
        // shown and reported durations.
        startTime = SystemClock.elapsedRealtime();
        tvRecord.setText(R.string.audio_record_stop);
        handler.post(tick);
    }

    private void stop() {
        // Taken before recorder.stop, so the reported length ends at the tap.
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            discard();
            ToastUtils.showShort(R.string.audio_record_failed);
            dismiss();
            return;
        }
        // Done before posting and dismissing, so recorder is already null when onDismiss runs and
        // the finished file is kept.
        release();
        EventBus.getDefault().post(new RecordEvent(file.getName(), file.getAbsolutePath(), MediaLoader.formatDuration(duration)));
        dismiss();
    }

    private void release() {
        handler.removeCallbacks(tick);
        recorder.release();
        recorder = null;
    }

    private void discard() {
        release();
        file.delete();
    }

    @Override
    protected void onDismiss() {
        // recorder is non-null only while recording, so cancel or any other close mid-recording
        // deletes the unfinished file; after a stop or a failed start nothing happens.
        if (recorder != null) {
            discard();
        }
    }

}
