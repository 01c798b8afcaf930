// Stand-in for giraffeplayer2's GiraffePlayer (tcking.github.com.giraffeplayer2), which is not
// served. No renderer is rebuilt: it keeps the state the app sets and plays and draws nothing.
package tcking.github.com.giraffeplayer2;

/**
 * The player of one VideoView. Display models: 0 normal, 1 full window, 2 float.
 */
public class GiraffePlayer {
    private final VideoInfo videoInfo;
    private int displayModel = 0;
    private int aspectRatio = 0;
    private boolean playing = false;
    private boolean released = false;

    GiraffePlayer(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    // A released player does not start again
    public void start() {
        playing = !released;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        released = true;
        playing = false;
    }

    public int getDisplayModel() {
        return displayModel;
    }

    public void setDisplayModel(int displayModel) {
        this.displayModel = displayModel;
    }

    public void aspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
