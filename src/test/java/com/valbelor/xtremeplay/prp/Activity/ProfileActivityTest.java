/*
 * Drives the profile screen against the server that ServerBackedTest starts and points the saved
 * account at. The bottom navigation of the options screen yields the intent that opens the
 * profile. After loading, the test checks the four account lines, then both ways out: the day
 * counter button and the options tab. The account texts are read through static view fields of
 * ProfileActivity, so they reflect whichever profile screen set them last.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends ServerBackedTest {

    /**
     * Robolectric records an activity start instead of launching it, so the recorded intent is
     * returned for the caller to build the next screen from; it is null if selecting the item
     * started nothing.
     */
    private static Intent select(android.app.Activity from, int item) {
        from.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(item);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void showsTheAccountFromTheServerAndOpensTheDayCounter() throws InterruptedException {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                select(options, R.id.action_profile)).setup().get();
        // The account arrives through the main looper after setup; waiting for the bar to be
        // hidden keeps the text checks from running before the response is shown.
        waitFor(() -> ProfileActivity.progressBar.getVisibility() == View.GONE);

        // demo's account expires in 335 days (stubs/xtream/sample.json).
        String expiry = new SimpleDateFormat("dd/MM/yyyy", Locale.US)
                .format(new Date(System.currentTimeMillis() + 335 * 86400000L));
        assertEquals("Username: demo", ProfileActivity.usernameView.getText().toString());
        assertEquals("Status: Active", ProfileActivity.statusView.getText().toString());
        // The expected date is today plus 335 days of 86,400,000 ms, formatted as dd/MM/yyyy, so
        // the screen must use the same pattern for this to match.
        assertEquals("Expires: " + expiry, ProfileActivity.expiryView.getText().toString());
        assertEquals("Connections: 0 of 2", ProfileActivity.connectionsView.getText().toString());

        // The click records a start on the profile's shadow; the next started activity must name
        // DayCounterActivity.
        profile.findViewById(R.id.dayCounterButton).performClick();
        assertEquals(DayCounterActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(OptionsActivity.class.getName(),
                select(profile, R.id.action_options).getComponent().getClassName());
    }
}
