package app.data;

import android.content.Context;

import com.valbelor.xtremeplay.prp.Models.ChannelGuide;
import com.valbelor.xtremeplay.prp.Models.GuideProv;
import com.valbelor.xtremeplay.prp.Models.Programme;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The programme guide read from the XMLTV file that GuideDownloader saves in the app's folder
 * (FavoritesFlags.filesDir + "/epg.xml"). load parses it on its own thread into the shared
 * lists of EpgStore and sets FavoritesFlags.epgLoaded when they are filled.
 */
public class EpgStoreImpl implements EpgStore
{

    /**
     * Records the guide's XMLTV url as the only guide source, saved to "epg.xml".
     */
    public void setUrl (String url)
    {
        guideProviders.clear();
        guideProviders.add(new GuideProv("EPGList", url, "epg.xml"));
    }

    /**
     * Reads the file of guide source index (the epg.xml one when no url was set). A missing or
     * malformed file keeps what was read before the fault; FavoritesFlags.epgLoaded is set either way.
     */
    public void load (Context context, int index)
    {
        final String file = FavoritesFlags.filesDir + "/"
                + (index < guideProviders.size() ? guideProviders.get(index).getFile() : "epg.xml");
        FavoritesFlags.epgLoaded = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChannelGuide> channels = new ArrayList<>();
                List<Programme> guide = new ArrayList<>();
                try {
                    parse(file, channels, guide);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (EpgStoreImpl.this) {
                    channelGuides.clear();
                    channelGuides.addAll(channels);
                    programmes.clear();
                    programmes.addAll(guide);
                }
                FavoritesFlags.epgLoaded = true;
            }
        }).start();
    }

    /**
     * <channel id> gives one ChannelGuide per display-name; <programme start stop channel> with
     * its <title> gives a Programme, its times turned from "20240101120000 +0100" into UTC.
     */
    private void parse (String file, List<ChannelGuide> channels, List<Programme> guide)
            throws XmlPullParserException, IOException, ParseException
    {
        SimpleDateFormat xmltvTime = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        SimpleDateFormat utcTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utcTime.setTimeZone(TimeZone.getTimeZone("UTC"));

        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
        try (FileInputStream input = new FileInputStream(file))
        {
            xpp.setInput(input, null);
            String id = null, start = null, stop = null;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next())
            {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = xpp.getName();
                if (tag.equals("channel")) id = xpp.getAttributeValue(null, "id");
                if (tag.equals("display-name")) channels.add(new ChannelGuide(id, xpp.nextText()));
                if (tag.equals("programme"))
                {
                    id = xpp.getAttributeValue(null, "channel");
                    start = utcTime.format(xmltvTime.parse(xpp.getAttributeValue(null, "start")));
                    stop = utcTime.format(xmltvTime.parse(xpp.getAttributeValue(null, "stop")));
                }
                // Only the first title of a programme counts.
                if (tag.equals("title") && start != null)
                {
                    guide.add(new Programme(id, start, stop, xpp.nextText()));
                    start = null;
                }
            }
        }
    }

    public int countProgrammes (String channelEpgId)
    {
        return getProgrammes(channelEpgId).size();
    }

    /**
     * The programmes of the channel with that display name (or guide id) that have begun, in
     * the guide's order, so the last one is the programme on now. Empty for an unknown channel.
     */
    public synchronized List<Programme> getProgrammes (String channelEpgId)
    {
        List<String> ids = new ArrayList<>();
        for (ChannelGuide channel : channelGuides)
        {
            if (channelEpgId.equals(channel.getName()) || channelEpgId.equals(channel.getId()))
                ids.add(channel.getId());
        }

        // The stored times are UTC "yyyy-MM-dd HH:mm:ss", so they compare as text.
        SimpleDateFormat utcTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utcTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = utcTime.format(new Date());

        List<Programme> started = new ArrayList<>();
        for (Programme programme : programmes)
        {
            if (ids.contains(programme.getChannel()) && programme.getStart().compareTo(now) <= 0)
                started.add(programme);
        }
        return started;
    }
}
