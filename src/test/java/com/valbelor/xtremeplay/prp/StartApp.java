package com.valbelor.xtremeplay.prp;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): the launcher screen in its host, Robolectric, with the stand-in server
 * running on this machine and the saved Host pointing at it. Prints the texts the screen shows.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerBackedTest {

    @Test
    public void start() throws InterruptedException {
        System.out.println("Server: " + server.url() + " (user demo)");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The licence check answers on the main looper.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("Start screen:");
        print(main.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Dialog:");
        print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
