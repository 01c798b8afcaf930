/*
 * Declares an EPG source that is loaded by index after setting a URL, and answers programme counts
 * and lists per channel EPG id.
 */
package app.data;

import android.content.Context;

import com.valbelor.xtremeplay.prp.Models.ChannelGuide;
import com.valbelor.xtremeplay.prp.Models.GuideProv;
import com.valbelor.xtremeplay.prp.Models.Programme;

import java.util.ArrayList;
import java.util.List;

public interface EpgStore
{

    void load (Context context, int index);

    void setUrl (String url);

    int countProgrammes (String channelEpgId);

    List<Programme> getProgrammes (String channelEpgId);
    /**
     * Interface fields are implicitly public static final, so these lists are single shared
     * instances seen by every implementor.
     */
    List<GuideProv> guideProviders = new ArrayList<>();

    List<ChannelGuide> channelGuides = new ArrayList<>();

    List<Programme> programmes = new ArrayList<>();
}
