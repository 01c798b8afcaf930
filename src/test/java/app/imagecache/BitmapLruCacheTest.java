/*
 * Checks that BitmapLruCache measures entries by their bitmap bytes and drops the earlier image
 * once a new one overflows the budget.
 */
package app.imagecache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {

    @Test
    public void aLoadedImageIsKeptUntilTheCacheIsFull() {
        // Room for 16 KB: two 64x64 ARGB images of 16 KB each don't fit together.
        BitmapLruCache cache = new BitmapLruCache(16);
        // 64 x 64 pixels x 4 bytes per ARGB_8888 pixel = 16384 bytes, which is the whole 16 KB
        // budget.
        Bitmap first = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cache.putBitmap("http://h/a.png", first);
        assertSame(first, cache.getBitmap("http://h/a.png"));

        cache.putBitmap("http://h/b.png", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // The budget holds only one such image, so adding the second evicts the first.
        assertNull(cache.getBitmap("http://h/a.png"));
    }
}
