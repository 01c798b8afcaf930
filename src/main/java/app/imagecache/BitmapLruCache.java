package app.imagecache;

import android.graphics.Bitmap;

import b.e.e;

import com.android.volley.toolbox.k;

public class BitmapLruCache extends e<String, Bitmap> implements k.e {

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
    protected int b(String key, Bitmap value) {
        // For example, 1000x500 ARGB_8888 is 4000 bytes per row times 500 = 2,000,000 bytes, or
        // 1953 KB. Entries under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap a(String url) {
        return b(url);
    }

    @Override
    public void a(String url, Bitmap bitmap) {
        a(url, bitmap);
    }

    // Returns a cache size in kilobytes equal to one eighth of the maximum memory.
    public static int defaultCacheSize() {
        // For example, a 256 MB heap is 262144 KB, divided by 8 = 32768 KB.
        return (int)(Runtime.getRuntime().maxMemory()/1024) / 8;
    }

}
