/*
 * Round-trips channel favourites and locked categories through their stores' save and load, keyed
 * by user name, and checks the two lookups that a category lock offers. Each test saves with one
 * store instance and reads back with a fresh one, so only what was persisted can satisfy the
 * assertions.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Models.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouriteChannelsReloadPerUserAndAnEmptyIconStaysEmpty() throws Exception {
        ChannelFavoritesStore saved = new ChannelFavoritesStore();
        // The arguments are name, stream id, icon URL and EPG channel id, in the order the
        // assertions below read them back.
        saved.add(new Channel("News", 7, "http://h/news.png", "news.uk"));
        // The empty icon must come back as an empty string after the round trip.
        saved.add(new Channel("Sport", 9, "", "sport.uk"));
        saved.save(context, "alice");

        ChannelFavoritesStore loaded = new ChannelFavoritesStore();
        loaded.load(context, "alice");
        assertEquals(2, loaded.size());
        assertEquals("News", loaded.getChannel(0).getName());
        assertEquals("http://h/news.png", loaded.getChannel(0).getStream_icon());
        assertEquals(9, loaded.getChannel(1).getStream_id());
        assertEquals("", loaded.getChannel(1).getStream_icon());
        assertEquals("sport.uk", loaded.getChannel(1).getEpg_channel_id());
        // Matches although the stream id is 0 instead of 9 and the EPG id is empty instead of
        // sport.uk, so this lookup does not compare those fields.
        assertTrue(loaded.contains(new Channel("Sport", 0, "", "")));

        // Another user's favourites are a separate file.
        ChannelFavoritesStore other = new ChannelFavoritesStore();
        // A user with nothing saved loads as an empty store rather than failing.
        other.load(context, "bob");
        assertEquals(0, other.size());
    }

    @Test
    public void lockedCategoriesReloadAndAnEmptyNameStaysEmpty() throws Exception {
        CategoryStore saved = new CategoryStore();
        saved.add(new Category(3, "Kids", 0, "live"));
        // The empty name must come back as an empty string, and the id and type of that entry must
        // still be read back.
        saved.add(new Category(5, "", 0, "vod"));
        saved.save(context, "alice");

        CategoryStore loaded = new CategoryStore();
        loaded.load(context, "alice");
        assertEquals(2, loaded.size());
        assertEquals("Kids", loaded.get(0).getCategory_name());
        assertEquals("", loaded.get(1).getCategory_name());
        assertEquals(5, loaded.get(1).getCategory_id());
        assertEquals("vod", loaded.get(1).getType());
    }

    @Test
    public void aLockMatchesByIdAndTypeOrByTheWholeEntry() {
        CategoryStore locks = new CategoryStore();
        // A lock entry holds an id, a name, a third value and a type. The two lookups below
        // compare different subsets of these.
        locks.add(new Category(3, "Kids", 0, "live"));

        // Stream lists know only the id and type of a stream's category.
        assertTrue(locks.hasCategoryId(new Category(3, "live")));
        // The same id under another type is not a match, so a live category and a vod category
        // with one id are kept apart.
        assertFalse(locks.hasCategoryId(new Category(3, "vod")));
        // Category lists compare the name too.
        assertTrue(locks.hasCategory(new Category(3, "Kids", 0, "live")));
        // hasCategory also requires the name to agree, so a category with the same id and type
        // under another name is not locked.
        assertFalse(locks.hasCategory(new Category(3, "Cartoons", 0, "live")));
        // Neither lookup adds an entry, so the size is still one.
        assertEquals(1, locks.size());
    }
}
