/*
 * Checks that the help screen lists six topics and that picking one opens the viewer with that
 * topic's text, also under a French locale. openTopic clicks the list, then replays the recorded
 * intent into a new HelpViewActivity. englishTopic reads the expected text straight from the
 * assets, so the two can be compared.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    // Opens the help topic at position i from the topics list and returns the text it shows.
    private static String openTopic(int i) throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView topics = help.findViewById(R.id.helpListView);
        // Both tests run this count check, so adding or removing a topic breaks both.
        assertEquals(6, topics.getAdapter().getCount());
        shadowOf(topics).performItemClick(i);
        // The click only records the intent; nothing opens until that intent is handed to a new
        // HelpViewActivity controller below.
        Intent intent = shadowOf(help).getNextStartedActivity();
        HelpViewActivity view = Robolectric.buildActivity(HelpViewActivity.class, intent).setup().get();
        assertEquals("Programme guide", view.getTitle().toString());
        return view.<TextView>findViewById(R.id.helpTextView).getText().toString();
    }

    private static String englishTopic(int i) throws Exception {
        // The tests assume list position i shows asset i; for example, position 2 is compared with
        // help/en/2.help, decoded whole as UTF-8.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("help/en/" + i + ".help")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aTopicShowsItsHelpText() throws Exception {
        assertEquals(englishTopic(2), openTopic(2));
    }

    // No help/fr: the English text stands in.
    @Test
    @Config(qualifiers = "fr")
    public void anotherLanguageFallsBackToEnglish() throws Exception {
        assertEquals(englishTopic(2), openTopic(2));
    }
}
