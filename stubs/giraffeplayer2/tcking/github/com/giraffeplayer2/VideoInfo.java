// Stand-in for giraffeplayer2's VideoInfo (tcking.github.com.giraffeplayer2), which is not served.
// No renderer is rebuilt: it only keeps what the app sets.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The video a player plays: its address and the options given for it.
 */
public class VideoInfo {
    private final Uri uri;
    private final List<Option> options = new ArrayList<>();

    VideoInfo(Uri uri) {
        this.uri = uri;
    }

    public void addOption(Option option) {
        options.add(option);
    }
}
