/*
 * Opens DayCounterActivity from the profile screen's button, as a user would. The test then reads
 * the static views the screen fills, either from the account's dates on the test server or from
 * updateDayCounter called directly with no dates.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DayCounterActivityTest extends ServerBackedTest {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static DayCounterActivity openFromProfile() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.dayCounterButton).performClick();
        return Robolectric.buildActivity(DayCounterActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    @Test
    public void countsTheDaysOfTheSubscriptionFromTheServer() throws InterruptedException {
        openFromProfile();
        // The test waits until the screen's static day progress bar is hidden before reading the
        // counts.
        waitFor(() -> DayCounterActivity.dayProgressBar.getVisibility() == View.GONE);

        // demo was created 30 days ago and expires in 335 (stubs/xtream/sample.json).
        assertEquals("30 days", text(DayCounterActivity.subTimeView));
        assertEquals("335 days", text(DayCounterActivity.remTimeView));
        assertEquals("365 days", text(DayCounterActivity.totTimeView));
        assertEquals("335", text(DayCounterActivity.personDateView));
        // 335 * 100 / 365 = 91 left, so the bar shows 9 used.
        assertEquals(9, DayCounterActivity.progressBar.getProgress());
    }

    @Test
    public void anAccountWithoutDatesCountsAsATrial() {
        DayCounterActivity counter = openFromProfile();
        // Called directly with the text "null" and an empty string as the two dates. Neither may
        // cause a parse failure.
        DayCounterActivity.updateDayCounter(counter, "null", "");
        assertEquals("Trial", text(DayCounterActivity.personDateView));
        assertEquals("0 days", text(DayCounterActivity.totTimeView));
        // With no dates the total is 0 days and the bar is full, at 100.
        assertEquals(100, DayCounterActivity.progressBar.getProgress());
    }
}
