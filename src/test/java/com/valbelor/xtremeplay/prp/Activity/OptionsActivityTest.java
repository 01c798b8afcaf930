package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest extends ServerBackedTest {

    /**
     * This is a field initializer, and JUnit makes a new instance for each test, so every test
     * method gets a freshly built screen.
     */
    private final OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();

    // Taps option row i and names the screen it started, or null.
    private String choose(int i) {
        RecyclerView rows = options.findViewById(R.id.card_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Idling runs the work the click posted, so a started screen or a dialog is in place
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(options).getNextStartedActivity();
        // getNextStartedActivity also consumes the intent, so each call sees only the screens
        // started since the previous one.
        return next == null ? null : next.getComponent().getClassName();
    }

    // Presses a button of the sign-out dialog.
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachOptionOpensItsScreen() {
        assertEquals(ParentalControlActivity.class.getName(), choose(2));
        assertEquals(HelpActivity.class.getName(), choose(3));
        assertEquals(AboutUsActivity.class.getName(), choose(4));
        assertFalse(options.isFinishing());
        assertEquals(MainActivity.class.getName(), choose(6));
        assertTrue(options.isFinishing());
    }

    @Test
    public void signOutClearsTheAccountOnlyWhenConfirmed() {
        PreferenceStore prefs = PreferenceStore.getInstance(options);

        assertEquals(null, choose(5));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancel starts nothing and keeps the signed-in username.
        assertEquals(null, shadowOf(options).getNextStartedActivity());
        assertEquals("demo", prefs.getString("Username"));
        assertFalse(options.isFinishing());

        choose(5);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming empties all three login keys instead of leaving the old values.
        assertEquals("", prefs.getString("Host"));
        assertEquals("", prefs.getString("Username"));
        assertEquals("", prefs.getString("Password"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.isFinishing());
    }
}
