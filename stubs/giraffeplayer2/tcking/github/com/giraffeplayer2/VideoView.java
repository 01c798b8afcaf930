// Stand-in for giraffeplayer2's VideoView (tcking.github.com.giraffeplayer2), which is not served.
// No renderer is rebuilt: the view holds a player that keeps the app's settings and draws nothing.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view for layouts that plays one video at a time through its player.
 */
public class VideoView extends FrameLayout {
    private GiraffePlayer player = new GiraffePlayer(new VideoInfo(Uri.EMPTY));

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Each new path gets a new player, as the last one may have been released
    public VideoView setVideoPath(String path) {
        player = new GiraffePlayer(new VideoInfo(Uri.parse(path)));
        return this;
    }

    public GiraffePlayer getPlayer() {
        return player;
    }
}
