// Stand-in for EpMedia's VideoHandle (not served): a picture drawn over a video at x,y scaled to
// width x height pixels; an animated picture (gif) loops.
package VideoHandle;

public class EpDraw {
    final String picPath;
    final int x, y;
    final float width, height;
    final boolean animation;

    public EpDraw(String picPath, int x, int y, float width, float height, boolean animation) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.animation = animation;
    }
}
