/*
 * Opens settings the way a user does, through row 0 of the options screen. It flips the three
 * switches, picks entries in three spinners and types a user agent, then pauses the activity and
 * reads the values back from PreferenceStore. Because every check runs after the pause, saving on
 * each change and saving on pause both satisfy it. Finally it has a channel played externally to
 * see the chosen stream format in the URL built from the saved account.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ChannelAdapter;

import com.valbelor.xtremeplay.prp.Models.Channel;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ServerBackedTest {

    private SettingsActivity settings;

    /**
     * setSelection alone leaves the spinner's selection callback pending on the main looper;
     * idling runs it before the next control is changed.
     */
    private void choose(int spinner, int position) {
        settings.<Spinner>findViewById(spinner).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void writesThePreferencesThatPlayAndGuideRead() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        RecyclerView rows = options.findViewById(R.id.card_recycler_view);
        // Row 0 of the options list is expected to start settings; its recorded intent is used to
        // build SettingsActivity, since Robolectric does not start it.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(options).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settings = controller.get();

        settings.<Switch>findViewById(R.id.epgAutoSwitch).performClick();
        settings.<Switch>findViewById(R.id.epgAutoTimeZoneSwitch).performClick();
        settings.<Switch>findViewById(R.id.playerModeSwitch).performClick();
        // Only the text before the first space of the saved time zone is compared, and it must
        // read GMT+01:00 for entry 15.
        choose(R.id.epgTimeZoneSpinner, 15);
        choose(R.id.streamFormatSpinner, 1);
        choose(R.id.playerSetModeSpinner, 1);
        settings.<EditText>findViewById(R.id.userAgentEditText).setText("TestAgent/1");
        // Pausing through the controller runs the activity's onPause before any preference is
        // read.
        controller.pause();

        PreferenceStore prefs = PreferenceStore.getInstance(settings);
        assertTrue(prefs.getBoolean("EPGAuto"));
        assertTrue(prefs.getBoolean("EPGAutoTimeZone"));
        assertTrue(prefs.getBoolean("PlayerMode"));
        // split(" ")[0] drops anything after the zone offset, so extra text in the saved value
        // does not matter.
        assertEquals("GMT+01:00", prefs.getString("EPGTimeZone").split(" ")[0]);
        assertEquals(1, prefs.getInt("InternalPlayerSetMode"));
        assertEquals("TestAgent/1", prefs.getString("UserAgent"));

        // The stream format goes into the URL that a channel's play builds.
        ChannelAdapter.playExternal(settings, new Channel("News One", 101, "", ""));
        assertEquals(server.url() + "live/demo/demo/101.m3u8",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
