package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoActivityTest extends ServerBackedTest {

    /**
     * Kept so a test can destroy the screen and then check that it stops drawing.
     */
    private ActivityController<MovieInfoActivity> controller;
    private MovieInfoActivity info;

    // Opens film row of a category from the films screen, as a tap does, and waits for its details.
    private void open(int categoryId, int count, int row) throws InterruptedException {
        Intent intent = new Intent().putExtra("id", categoryId).putExtra("name", "Films");
        MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class, intent).setup().get();
        RecyclerView list = movies.findViewById(R.id.movies);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(row).performClick();
        // Building from the intent the tap started carries the film's extras over unchanged.
        controller = Robolectric.buildActivity(MovieInfoActivity.class, shadowOf(movies).getNextStartedActivity()).setup();
        info = controller.get();
        // The progress bar going GONE is the sign that the details request has finished and the
        // views are filled.
        waitFor(() -> MovieInfoActivity.progressBar.getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) info.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    // Download, then the dialog's button.
    private void download(int button) {
        info.findViewById(R.id.download).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The button constant picks the answer: BUTTON_POSITIVE confirms the download and
        // BUTTON_NEGATIVE cancels it.
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, so any download or permission
        // request exists before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheFilmWithBackdropsAndCoverTintAndPlaysDownloadsAndShowsItsTrailer() throws InterruptedException {
        open(11, 2, 0);
        assertEquals("The Long Road", text(R.id.name));
        assertEquals("7.4", text(R.id.rating));
        // The rating bar shows half the rating: 7.4 / 2 = 3.7, checked to within 0.01.
        assertEquals(3.7f, MovieInfoActivity.ratingBar.getRating(), 0.01f);
        assertEquals("Action, Drama", text(R.id.genre));
        assertEquals("Ana Field", text(R.id.director));
        assertEquals("Two drivers cross a continent.", text(R.id.plot));

        // Two backdrops: the flipper shows them, with a dot each.
        assertEquals(2, MovieInfoActivity.coverFlipper.getChildCount());
        assertEquals(View.VISIBLE, MovieInfoActivity.backdropDots.getVisibility());
        // Dots are counted only after the main looper has run 500 ms of posted work, and the count
        // matches the two backdrops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, MovieInfoActivity.backdropDots.getChildCount());

        // The cover's colour tints the lines and the dots.
        View line = info.findViewById(R.id.row_line_featured);
        int accent = info.getResources().getColor(R.color.colorAccent);
        // The line starts in the accent colour, so a change of colour shows that the cover's
        // colour has been applied; that colour must then equal the dots' colour.
        waitFor(() -> ((ColorDrawable) line.getBackground()).getColor() != accent);
        assertEquals(MovieInfoActivity.dotColor, ((ColorDrawable) line.getBackground()).getColor());

        info.findViewById(R.id.play).performClick();
        Intent play = shadowOf(info).getNextStartedActivity();
        String url = server.url() + "movie/demo/demo/201.mp4";
        // The play intent may carry the stream address as its data or as a url extra. Either way
        // it must be the server's film 201 with its mp4 extension.
        assertEquals(url, play.getData() != null ? play.getDataString() : play.getStringExtra("url"));

        // Both storage permissions are granted first, so the confirmed download is sent at once
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, downloads().getRequestCount());
        assertEquals(url, shadowOf(downloads().getRequest(0)).getUri().toString());
        // The download is titled with the film name plus the file extension.
        assertEquals("The Long Road.mp4", shadowOf(downloads().getRequest(0)).getTitle().toString());

        info.findViewById(R.id.trailer).performClick();
        Intent trailer = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("https://www.youtube.com/watch?v=XtrEamDemo1", trailer.getDataString());

        // Closed, the screen no longer redraws its dots.
        controller.destroy();
        // Emptying the dots first means any dot found after the next 500 ms could only come from a
        // redraw after destroy.
        MovieInfoActivity.backdropDots.removeAllViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, MovieInfoActivity.backdropDots.getChildCount());
    }

    @Test
    public void aFilmWithOneOrNoBackdropShowsOneImageWithoutDotsAndNoTrailer() throws InterruptedException {
        // Two films are checked: row 1 of category 11, and the only film of category 12. Each gets
        // the single image view instead of the flipper, and the first also has a disabled trailer
        // button.
        open(11, 2, 1);
        assertEquals(0, MovieInfoActivity.coverFlipper.getChildCount());
        assertEquals(View.VISIBLE, MovieInfoActivity.backdropImage.getVisibility());
        assertEquals(View.GONE, MovieInfoActivity.backdropDots.getVisibility());
        assertFalse(info.findViewById(R.id.trailer).isEnabled());

        open(12, 1, 0);
        assertEquals("Laugh Lines", text(R.id.name));
        assertEquals(0, MovieInfoActivity.coverFlipper.getChildCount());
        assertEquals(View.VISIBLE, MovieInfoActivity.backdropImage.getVisibility());
        assertEquals(View.GONE, MovieInfoActivity.backdropDots.getVisibility());
        // Even after 500 ms of looper work no dots appear for a film without several backdrops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, MovieInfoActivity.backdropDots.getChildCount());
    }

    @Test
    public void cancelledOrWithoutStoragePermissionNothingIsDownloaded() throws InterruptedException {
        open(11, 2, 1);
        download(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, downloads().getRequestCount());

        // Without the permission it is asked for, and the download waits.
        download(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, downloads().getRequestCount());
        // A permission request is recorded on the screen's shadow instead of a download request.
        assertNotNull(shadowOf(info).getLastRequestedPermission());
    }
}
