package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valbelor.xtremeplay.prp.Models.Past;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PastLoginStorage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PastActivityTest {

    /**
     * Builds one stored login; the date is fixed because only host, username and password are
     * checked.
     */
    private static Past past(String host, String username, String password) {
        Past past = new Past();
        past.setHost(host);
        past.setUsername(username);
        past.setPassword(password);
        past.setDate("01/02/2024");
        return past;
    }

    @Test
    public void choosingAPastLoginFillsTheLoginForm() {
        // Stored as LoginActivity stores them.
        new PastLoginStorage(RuntimeEnvironment.getApplication()).write(new Gson().toJson(Arrays.asList(
                past("http://one.example/", "anna", "a1"), past("http://two.example/", "ben", "b2"))));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.pastButton).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Building from the intent the button started keeps whatever extras the login screen
        // passed.
        PastActivity past = Robolectric.buildActivity(PastActivity.class, next).setup().get();

        ListView list = past.findViewById(R.id.pastListView);
        assertEquals(2, list.getAdapter().getCount());
        // The title of row 1 shows the username of the second login.
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.pastTitle);
        assertEquals("ben", title.getText().toString());

        // Position 1 is passed as both the position and the id.
        list.performItemClick(null, 1, 1);
        assertEquals("http://two.example/", login.<TextView>findViewById(R.id.hostEditText).getText().toString());
        assertEquals("ben", login.<TextView>findViewById(R.id.usernameEditText).getText().toString());
        assertEquals("b2", login.<TextView>findViewById(R.id.passwordEditText).getText().toString());
        assertTrue(past.isFinishing());
    }
}
