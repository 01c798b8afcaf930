/*
 * Checks the film category screen against the test server. The shared helper waits for the list to
 * fill and lays it out. It then checks one row's name, taps that row, and checks the intent it
 * starts for the target class, id and name. The helper is static so another category screen's test
 * can reuse it.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieCategoryActivityTest extends ServerBackedTest {

    /**
     * A category screen lists the server's two categories; tapping the one in row opens the next
     * screen with its id and name. Also used by SeriesCategoryActivityTest.
     */
    static void listsTwoAndOpens(Activity categories, int row, int id, String name, Class<?> next)
            throws InterruptedException {
        RecyclerView list = categories.findViewById(R.id.card_recycler_view);
        // No row can be laid out or tapped until the adapter holds both categories.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out at 1000 by 2000 pixels turns the rows into child views, so
        // getChildAt(row) returns one.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(name, ((TextView) list.getChildAt(row).findViewById(R.id.category_name)).getText().toString());

        list.getChildAt(row).performClick();
        Intent opened = shadowOf(categories).getNextStartedActivity();
        assertEquals(next.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("id", 0));
        assertEquals(name, opened.getStringExtra("name"));
    }

    @Test
    public void listsTheFilmCategoriesAndOpensTheFilmsOfOne() throws InterruptedException {
        listsTwoAndOpens(Robolectric.buildActivity(MovieCategoryActivity.class).setup().get(),
                1, 12, "Comedy", MoviesActivity.class);
    }
}
