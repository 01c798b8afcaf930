/*
 * Writes a small XMLTV guide into the app's files directory, points EpgStoreImpl at it, and checks
 * how the loaded programmes are grouped by channel, filtered by time and converted to UTC. The
 * load runs in the background, so the test polls the shared FavoritesFlags.epgLoaded flag before
 * reading anything. FavoritesFlags.filesDir is set to the directory the guide was written to
 * before load is called. Every time is an offset from the clock at run time.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbelor.xtremeplay.prp.Models.Programme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EpgStoreImplTest {

    /**
     * One hour in milliseconds. Every offset passed to at() below is a multiple of it.
     */
    private static final long HOUR = 3600 * 1000;

    // XMLTV time of now + offset, written in GMT+01:00 as guides often are.
    private static String at(long offset) {
        // The trailing Z writes the numeric zone offset, so the store must apply that offset to
        // get back the same instant.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        return format.format(new Date(System.currentTimeMillis() + offset));
    }

    private static String programme(String channel, long start, long stop, String title) {
        // Builds one programme element. Start and stop are offsets from now, so a pair of -HOUR
        // and HOUR spans the present moment.
        return "<programme start=\"" + at(start) + "\" stop=\"" + at(stop) + "\" channel=\"" + channel
                + "\"><title lang=\"en\">" + title + "</title><desc>About it</desc></programme>";
    }

    @Test
    public void theLastProgrammeOfAChannelIsTheOneOnNow() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        try (FileWriter guide = new FileWriter(new File(dir, "epg.xml"))) {
            guide.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>"
                    + "<channel id=\"one.uk\"><display-name>Channel One</display-name></channel>"
                    + "<channel id=\"two.uk\"><display-name>Channel Two</display-name></channel>"
                    + programme("one.uk", -3 * HOUR, -HOUR, "Morning")
                    + programme("one.uk", -HOUR, HOUR, "Noon")
                    + programme("one.uk", HOUR, 2 * HOUR, "Evening")
                    + programme("two.uk", -HOUR, HOUR, "Other")
                    + "</tv>");
        }
        // Set before load is called, to the directory that now holds epg.xml.
        FavoritesFlags.filesDir = dir.toString();

        EpgStoreImpl store = new EpgStoreImpl();
        store.setUrl("http://127.0.0.1/xmltv.php?username=u&password=p");
        store.load(RuntimeEnvironment.getApplication(), 0);
        // Polls at most 500 times at 10 ms each, about five seconds, for the background load to
        // set the shared flag.
        for (int i = 0; i < 500 && !FavoritesFlags.epgLoaded; i++) Thread.sleep(10);
        assertTrue(FavoritesFlags.epgLoaded);

        // Channel rows name the channel by its display name; the future programme is left out.
        List<Programme> programmes = store.getProgrammes("Channel One");
        // Of channel one's three entries only Morning, which ended an hour ago, and Noon, which is
        // on now, are counted. Evening starts in an hour and is left out.
        assertEquals(2, store.countProgrammes("Channel One"));
        // The test relies on the list ending with the programme that is on now.
        Programme now = programmes.get(programmes.size() - 1);
        assertEquals("Noon", now.getTitle());

        // Times are kept in UTC, the form AppUtils.formatTime reads.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Noon's start was written as now minus one hour in GMT+01:00. Parsed as UTC, it lands
        // within a minute of that instant only if the offset was applied on load.
        long start = utc.parse(now.getStart()).getTime();
        assertTrue(Math.abs(start - (System.currentTimeMillis() - HOUR)) < 60 * 1000);

        // An unknown display name gives a count of zero and an empty list, not null or an
        // exception.
        assertEquals(0, store.countProgrammes("Unknown"));
        assertTrue(store.getProgrammes("Unknown").isEmpty());
    }
}
