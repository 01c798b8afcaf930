package com.valbelor.xtremeplay.prp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteStores;

import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlActivityTest extends ServerBackedTest {

    private ParentalControlActivity parental;

    // The locks live in one store for the whole process: each test starts and leaves it empty.
    @Before
    @After
    public void unlockAll() {
        FavoriteStores.favoriteCategories.clear();
    }

    private void open(String savedPassword) {
        // The password is stored before the screen is built, since answer() expects the matching
        // dialog to be up right after setup.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("ParentPassword", savedPassword);
        parental = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
    }

    /**
     * Walks the view tree depth first, so the fields are gathered in layout order.
     */
    private static void collectFields(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectFields(((ViewGroup) view).getChildAt(i), fields);
    }

    // Types the entries into the password dialog on top and presses OK or Cancel; returns it.
    private AlertDialog answer(int button, String... entries) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collectFields(dialog.getWindow().getDecorView(), fields);
        // The count check makes each call state which dialog it expects: one entry for the gate,
        // two for creating or changing.
        assertEquals(entries.length, fields.size());
        for (int i = 0; i < entries.length; i++) fields.get(i).setText(entries[i]);
        dialog.getButton(button).performClick();
        // Idling lets the click's toasts, saves and follow-up dialogs happen before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String savedPassword() {
        return PreferenceStore.getInstance(parental).getString("ParentPassword");
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        // Layout is forced so findViewHolderForAdapterPosition finds a holder for row i.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(i);
    }

    // Waits for the category list of the chosen kind, then taps the lock of row i.
    private void toggleLock(int i, int count) throws InterruptedException {
        RecyclerView list = parental.findViewById(R.id.parental_recyclerview);
        // The adapter can still be null while the categories load, which is why it is checked
        // before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        row(list, i).itemView.findViewById(R.id.parental_icon).performClick();
    }

    @Test
    public void aLockedFilmCategoryIsHiddenFromTheFilmCategories() throws Exception {
        open("");
        // With no saved password, two equal entries create one.
        answer(DialogInterface.BUTTON_POSITIVE, "1234", "1234");
        assertEquals("1234", savedPassword());
        assertEquals("Password created", ShadowToast.getTextOfLatestToast());

        // Live categories come first; the spinner's second entry lists the film ones.
        toggleLock(0, 3);
        parental.<Spinner>findViewById(R.id.parental_spinner).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The film kind has two categories, and its first row is locked too.
        toggleLock(0, 2);
        // The all switch is turned on and saved under ParentAllSwitch.
        parental.findViewById(R.id.parent_all_switch).performClick();
        assertTrue(PreferenceStore.getInstance(parental).getBoolean("ParentAllSwitch"));

        // The locks are saved for this user.
        assertTrue(parental.getFileStreamPath("parentalcontol_demo.xml").exists());
        // Clearing and then reloading for user demo shows that the two locks come from the saved
        // file, not from memory.
        FavoriteStores.favoriteCategories.clear();
        FavoriteStores.favoriteCategories.load(parental, "demo");
        assertEquals(2, FavoriteStores.favoriteCategories.size());

        MovieCategoryActivity movies = Robolectric.buildActivity(MovieCategoryActivity.class).setup().get();
        RecyclerView list = movies.findViewById(R.id.card_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The film screen shows two rows, All and Comedy, and leaves out the locked film category.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("All", ((TextView) row(list, 0).itemView.findViewById(R.id.category_name)).getText().toString());
        assertEquals("Comedy", ((TextView) row(list, 1).itemView.findViewById(R.id.category_name)).getText().toString());
    }

    @Test
    public void aFailedCategoryRequestShowsNoListStopsTheProgressAndSaysSo() throws InterruptedException {
        // Pointing the host at a gone/ path makes the category request fail.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putString("Host", server.url() + "gone/");
        open("");
        RecyclerView list = parental.findViewById(R.id.parental_recyclerview);
        waitFor(() -> parental.findViewById(R.id.parental_progressbar).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGateRefusesAWrongPasswordAndCancelLeaves() {
        open("1234");
        // A wrong entry gives a toast and a fresh gate dialog, so the next answer() fills the new
        // one.
        AlertDialog first = answer(DialogInterface.BUTTON_POSITIVE, "0000");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        // An empty entry is refused the same way.
        answer(DialogInterface.BUTTON_POSITIVE, "");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(parental.isFinishing());

        // Cancel on the gate closes the whole screen.
        answer(DialogInterface.BUTTON_NEGATIVE, "");
        assertTrue(parental.isFinishing());
    }

    @Test
    public void changingThePasswordTakesTheOldOneThenTwoEqualEntries() {
        open("1234");
        AlertDialog gate = answer(DialogInterface.BUTTON_POSITIVE, "1234");
        // The right password closes the gate.
        assertFalse(gate.isShowing());

        parental.findViewById(R.id.parental_password_change).performClick();
        // Two different entries are refused, and the stored password stays 1234.
        answer(DialogInterface.BUTTON_POSITIVE, "5678", "5679");
        assertEquals("The two passwords are empty or differ", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", savedPassword());
        answer(DialogInterface.BUTTON_POSITIVE, "5678", "5678");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", savedPassword());
    }

    @Test
    public void unlockingALiveCategoryLeavesAFilmCategoryOfTheSameNameLocked() throws InterruptedException {
        open("");
        answer(DialogInterface.BUTTON_POSITIVE, "1234", "1234");
        toggleLock(0, 3);
        // A film category named News, with id 11 and type vod, is locked directly in the store.
        FavoriteStores.favoriteCategories.add(new Category(11, "News", 0, "vod"));

        // Tapping the same live row again unlocks it.
        toggleLock(0, 3);
        assertFalse(FavoriteStores.favoriteCategories.hasCategoryId(new Category(1, "live")));
        // Lookups match on id and type, so the live category with id 1 is gone while the vod one
        // with id 11 remains.
        assertTrue(FavoriteStores.favoriteCategories.hasCategoryId(new Category(11, "vod")));
    }
}
