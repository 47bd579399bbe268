// Stand-in for the phone's microphone (the host has none): a Robolectric shadow of android.media.MediaRecorder
// that keeps Robolectric's own state checks and, on stop(), writes the output file as silent AAC audio in an
// m4a, as long as the recording ran on the app's clock, with the machine's ffmpeg. Registered for every test
// and the start example in src/test/resources/robolectric.properties.
package com.belnevel.tou.screen;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

@Implements(MediaRecorder.class)
public class MicrophoneStandIn extends ShadowMediaRecorder {
    private long started;

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.elapsedRealtime();
    }

    /** Fails, as the real recorder does, when no audio could be written. */
    @Override
    @Implementation
    protected void stop() {
        super.stop();
        String seconds = String.valueOf((SystemClock.elapsedRealtime() - started) / 1000.0);
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono",
                    "-t", seconds, "-c:a", "aac", getOutputPath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (ffmpeg.waitFor() != 0) {
                throw new RuntimeException("stop failed: no audio written");
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("stop failed", e);
        }
    }
}
