// Stand-in for EpMedia's VideoHandle (not served): the edits to one video, run by EpEditor.exec
// with the machine's ffmpeg. Only the members the app calls.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String videoPath;
    float clipStart = -1;
    float clipLength = -1;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Keeps only length seconds from start (seconds). */
    public EpVideo clip(float start, float length) {
        clipStart = start;
        clipLength = length;
        return this;
    }

    /** Overlays a picture on every frame. */
    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }
}
