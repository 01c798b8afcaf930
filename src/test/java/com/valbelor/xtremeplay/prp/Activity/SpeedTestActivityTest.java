/*
 * Reaches the speed test through row 1 of the options screen, starts a measurement against the
 * server and waits until the speed text ends in "Mbit/s". It then checks that the number before
 * the first space is above zero.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest extends ServerBackedTest {

    @Test
    public void measuresTheDownloadSpeedFromTheServer() throws InterruptedException {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        RecyclerView rows = options.findViewById(R.id.card_recycler_view);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        SpeedTestActivity speedTest = Robolectric.buildActivity(SpeedTestActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();

        speedTest.findViewById(R.id.startButton).performClick();
        TextView speed = speedTest.findViewById(R.id.speedText);
        // waitFor gives up with "timed out" after about 1000 idle rounds of 10 ms if the text
        // never gets its unit.
        waitFor(() -> speed.getText().toString().endsWith("Mbit/s"));
        // The displayed text is the assertion message, so a failure shows it; a leading token that
        // is not a number makes parseDouble throw, which also fails the test.
        assertTrue(speed.getText().toString(), Double.parseDouble(speed.getText().toString().split(" ")[0]) > 0);
    }
}
