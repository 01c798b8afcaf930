/*
 * Single-method callback that receives one Episode, so a lambda can implement it.
 */
package app.callbacks;

import com.valbelor.xtremeplay.prp.Models.Episode;

public interface EpisodeCallback {
    void accept(Episode episode);
}
