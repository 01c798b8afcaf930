/*
 * Exercises the series list of category 21, "Drama", against the server. The first test waits for
 * its two rows and checks the initial order and grid layout. It then checks sorting through the
 * sort dialog, the switch to a list layout, a text search, and that a click opens a series'
 * details. The second test checks that a recycled row reused for a series without a cover shows
 * the no-cover drawable rather than the previous cover. The field series holds the screen under
 * test, and the helpers read rows only after forcing a layout.
 */
package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest extends ServerBackedTest {

    private SeriesActivity series;

    /**
     * Looked up on every call so that each read sees the recycler's current adapter and layout
     * manager after a sort or layout switch.
     */
    private RecyclerView list() {
        return series.findViewById(R.id.movies);
    }

    // The name shown in row i, grid or list.
    private String name(int i) {
        // Robolectric does not lay views out by itself; measuring and laying out into 1000 by 2000
        // pixels makes the recycler create child rows, so getChildAt(i) returns a row only for
        // rows that fit.
        RecyclerView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView grid = list.getChildAt(i).findViewById(R.id.movie_grid_name);
        TextView linear = list.getChildAt(i).findViewById(R.id.movie_linear_name);
        // A grid row holds only the grid name view and a list row only the linear one, so
        // whichever lookup found a view is read.
        return (grid != null ? grid : linear).getText().toString();
    }

    @Test
    public void listsTheCategorysSeriesSortedSearchedAndOpensOne() throws InterruptedException {
        Intent intent = new Intent().putExtra("id", 21).putExtra("name", "Drama");
        series = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        // The category holds two series; waiting on the adapter count makes sure the server's
        // answer has been bound before any row is read.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("2 series", SeriesActivity.totalCountView.getText().toString());
        assertEquals("Harbour Lights", name(0));
        assertEquals(GridLayoutManager.class, list().getLayoutManager().getClass());

        // Sort: Name A-Z.
        shadowOf(series).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the sort dialog is the Name A-Z entry, after which Deep Blue comes before
        // Harbour Lights.
        dialog.getListView().performItemClick(null, 1, 1);
        // The sorted list is delivered through the main looper, so the check waits until the
        // adapter again holds both series.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("Deep Blue", name(0));

        // List layout, then a search.
        shadowOf(series).clickMenuItem(R.id.action_linear);
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(LinearLayoutManager.class, list().getLayoutManager().getClass());
        // The query is submitted directly rather than typed. The count is checked with no wait, so
        // the filter must apply at once: "harb" leaves only Harbour Lights.
        series.onQueryTextSubmit("harb");
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Harbour Lights", name(0));

        // Clicking the only remaining row must start SeriesInfoActivity with that series' id, 301,
        // as its "id" extra.
        list().getChildAt(0).performClick();
        Intent info = shadowOf(series).getNextStartedActivity();
        assertEquals(SeriesInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(301, info.getIntExtra("id", 0));
    }

    // The resource that row 0's cover shows: -1 for an image not from one, 0 for none.
    private int cover(int view) {
        ImageView cover = list().getChildAt(0).findViewById(view);
        // getCreatedFromResId gives the drawable resource id the image was made from, which the
        // test compares with bg_cover_not.
        return cover.getDrawable() == null ? 0 : shadowOf(cover.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowReusedForASeriesWithoutCoverShowsTheNoCoverImage() throws InterruptedException {
        Intent intent = new Intent().putExtra("id", 21).putExtra("name", "Drama");
        series = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        // Laying out first binds row 0 to Harbour Lights, so that after the search the same row
        // view is rebound to Deep Blue.
        name(0);
        // Deep Blue has no cover; its row is the one that was given Harbour Lights' cover.
        series.onQueryTextSubmit("deep");
        assertEquals("Deep Blue", name(0));
        // A condition that is already true still idles the main looper once more, letting any
        // pending cover delivery run; a late load of the old cover would then show up in the
        // check.
        waitFor(() -> true);
        assertEquals(R.drawable.bg_cover_not, cover(R.id.movie_grid_logo));

        // The same reuse is repeated in the list layout, whose rows use the linear logo view
        // instead of the grid one.
        shadowOf(series).clickMenuItem(R.id.action_linear);
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        name(0);
        series.onQueryTextSubmit("deep");
        assertEquals("Deep Blue", name(0));
        waitFor(() -> true);
        assertEquals(R.drawable.bg_cover_not, cover(R.id.movie_linear_logo));
    }
}
