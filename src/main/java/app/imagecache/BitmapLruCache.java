package app.imagecache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    /**
     * The size is in kilobytes, the same unit that the entry size below returns.
     */
    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);

    }

    // Size of an entry in kilobytes.
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // For example, 1000x500 ARGB_8888 is 4000 bytes per row times 500 = 2,000,000 bytes, or
        // 1953 KB. Entries under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    // Returns a cache size in kilobytes equal to one eighth of the maximum memory.
    public static int defaultCacheSize() {
        // For example, a 256 MB heap is 262144 KB, divided by 8 = 32768 KB.
        return (int)(Runtime.getRuntime().maxMemory()/1024) / 8;
    }

}
