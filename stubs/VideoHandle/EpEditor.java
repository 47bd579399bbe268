// Stand-in for EpMedia's VideoHandle (not served): EpEditor.exec renders an EpVideo (trim and
// picture overlays) into an mp4 by running the machine's ffmpeg on a worker thread, and reports to
// the listener from that thread.
package VideoHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(\\.\\d+)?)");

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /**
     * EpMedia's OutputOption also takes width, height, frame rate and bit rate; this one holds
     * only the output path, so this stub always encodes at the source size with libx264.
     */
    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        if (video.clipStart >= 0) {
            cmd.add("-ss");
            cmd.add(String.valueOf(video.clipStart));
            cmd.add("-t");
            cmd.add(String.valueOf(video.clipLength));
        }
        cmd.add("-i");
        cmd.add(video.videoPath);
        StringBuilder filter = new StringBuilder();
        String last = "[0:v]";
        for (int i = 0; i < video.draws.size(); i++) {
            EpDraw draw = video.draws.get(i);
            if (draw.animation) {
                cmd.add("-ignore_loop");
                cmd.add("0");
            }
            cmd.add("-i");
            cmd.add(draw.picPath);
            filter.append('[').append(i + 1).append(":v]scale=").append(Math.round(draw.width)).append(':')
                    .append(Math.round(draw.height)).append("[p").append(i).append("];")
                    .append(last).append("[p").append(i).append("]overlay=").append(draw.x).append(':')
                    .append(draw.y).append(draw.animation ? ":shortest=1" : "").append("[v").append(i).append("];");
            last = "[v" + i + "]";
        }
        if (filter.length() > 0) {
            cmd.add("-filter_complex");
            cmd.add(filter.substring(0, filter.length() - 1));
            cmd.add("-map");
            cmd.add(last);
            cmd.add("-map");
            cmd.add("0:a?");
        }
        cmd.addAll(List.of("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                output.outPath));
        new Thread(() -> run(cmd, video.clipLength, output.outPath, listener), "EpEditor").start();
    }

    private static void run(List<String> cmd, float clipLength, String outPath, OnEditorListener listener) {
        File parent = new File(outPath).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        int code;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            readProgress(process.getInputStream(), clipLength, listener);
            code = process.waitFor();
        } catch (IOException e) {
            code = -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = -1;
        }
        if (code == 0 && new File(outPath).length() > 0) {
            listener.onProgress(1f);
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /** ffmpeg's log: "Duration:" gives the total (unless clipped), "time=" the part written. */
    private static void readProgress(InputStream in, float clipLength, OnEditorListener listener) throws IOException {
        double total = clipLength > 0 ? clipLength : -1;
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            Matcher m = TIME.matcher(line);
            while (m.find()) {
                double seconds = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
                        + Double.parseDouble(m.group(4));
                if (m.group(1).startsWith("Duration")) {
                    if (total < 0) {
                        total = seconds;
                    }
                } else if (total > 0) {
                    listener.onProgress((float) Math.min(1, seconds / total));
                }
            }
            line.setLength(0);
        }
    }
}
