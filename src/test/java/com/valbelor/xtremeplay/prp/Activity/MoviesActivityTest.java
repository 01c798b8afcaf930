package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoviesActivityTest extends ServerBackedTest {

    private MoviesActivity movies;

    private RecyclerView list() {
        return movies.findViewById(R.id.movies);
    }

    private void open(int categoryId, int count) throws InterruptedException {
        Intent intent = new Intent().putExtra("id", categoryId).putExtra("name", "Films");
        movies = Robolectric.buildActivity(MoviesActivity.class, intent).setup().get();
        // The adapter count is the sign that the films have arrived from the server.
        waitFor(() -> list().getAdapter().getItemCount() == count);
    }

    // The names shown, in order, grid or list.
    private List<String> names() {
        RecyclerView list = list();
        // Layout is forced so the loop below has child views to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView grid = list.getChildAt(i).findViewById(R.id.movie_grid_name);
            TextView linear = list.getChildAt(i).findViewById(R.id.movie_linear_name);
            // A row holds one of the two name views, depending on the layout mode, so whichever is
            // found is used.
            names.add((grid != null ? grid : linear).getText().toString());
        }
        return names;
    }

    @Test
    public void listsTheCategorysFilmsSearchedInGridOrListAndOpensOne() throws InterruptedException {
        open(11, 2);
        // The total label is set from the film count: two films give "2 movies".
        assertEquals("2 movies", MoviesActivity.totalCountView.getText().toString());
        assertEquals(Arrays.asList("The Long Road", "Night Run"), names());
        assertEquals(GridLayoutManager.class, list().getLayoutManager().getClass());

        shadowOf(movies).clickMenuItem(R.id.action_linear);
        // The switch refills the adapter, so the test waits for both films again before searching.
        waitFor(() -> list().getAdapter().getItemCount() == 2);
        assertEquals(LinearLayoutManager.class, list().getLayoutManager().getClass());
        // The query is upper case yet still matches Night Run, so the search ignores case.
        movies.onQueryTextSubmit("NIGHT");
        assertEquals(Arrays.asList("Night Run"), names());

        list().getChildAt(0).performClick();
        Intent info = shadowOf(movies).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), info.getComponent().getClassName());
        // The tap passes the film's id, title and container format, plus the full icon address
        // built on the server url.
        assertEquals(202, info.getIntExtra("id", 0));
        assertEquals("Night Run", info.getStringExtra("title"));
        assertEquals("mkv", info.getStringExtra("format"));
        assertEquals(server.url() + "images/night-run.png", info.getStringExtra("icon"));
    }

    // The resource that row 0's cover shows: -1 for an image not from one, 0 for none.
    private int cover(int logo) {
        ImageView cover = list().getChildAt(0).findViewById(logo);
        return cover.getDrawable() == null ? 0 : shadowOf(cover.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowReusedForAFilmWithoutCoverShowsTheNoCoverImage() throws InterruptedException {
        // names() is called first only to lay out and bind all three rows. The search that follows
        // then reuses a row that had been showing a cover.
        open(0, 3);
        names();
        // Laugh Lines has no icon; its row is the one that was given The Long Road's cover.
        movies.onQueryTextSubmit("laugh");
        assertEquals(Arrays.asList("Laugh Lines"), names());
        waitFor(() -> true);
        assertEquals(R.drawable.bg_cover_not, cover(R.id.movie_grid_logo));

        shadowOf(movies).clickMenuItem(R.id.action_linear);
        // Changing the layout brings back all three films, so the rows are bound again before the
        // search is repeated for the list's own logo view.
        waitFor(() -> list().getAdapter().getItemCount() == 3);
        names();
        movies.onQueryTextSubmit("laugh");
        assertEquals(Arrays.asList("Laugh Lines"), names());
        waitFor(() -> true);
        assertEquals(R.drawable.bg_cover_not, cover(R.id.movie_linear_logo));
    }

    @Test
    public void eachSortOrderOfTheDialogOrdersAsItsLabelSays() throws InterruptedException {
        open(0, 3);
        // The labels come from the app's sort string array. The expected list holds one order per
        // label, in the same index order.
        String[] labels = movies.getResources().getStringArray(R.array.movie_sort_arraylist);
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("The Long Road", "Night Run", "Laugh Lines"),  // as sent
                Arrays.asList("Laugh Lines", "Night Run", "The Long Road"),  // name A-Z
                Arrays.asList("The Long Road", "Night Run", "Laugh Lines"),  // name Z-A
                Arrays.asList("Laugh Lines", "The Long Road", "Night Run"),  // newest added
                Arrays.asList("Night Run", "The Long Road", "Laugh Lines"),  // oldest added
                Arrays.asList("Laugh Lines", "The Long Road", "Night Run"),  // best rated
                Arrays.asList("Night Run", "The Long Road", "Laugh Lines")); // worst rated
        assertEquals(expected.size(), labels.length);
        for (int order = 0; order < labels.length; order++) {
            shadowOf(movies).clickMenuItem(R.id.action_sort);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Passes order as both the position and the id of the clicked dialog entry.
            dialog.getListView().performItemClick(null, order, order);
            waitFor(() -> list().getAdapter().getItemCount() == 3);
            // The label is the failure message, so a wrong order names the sort that broke.
            assertEquals(labels[order], expected.get(order), names());
        }
        // The dialog marks the order in use.
        shadowOf(movies).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the loop the last sort, index 6, is in use, and its entry is shown with a leading
        // asterisk and space.
        assertEquals("* " + labels[6], dialog.getListView().getItemAtPosition(6));
    }
}
