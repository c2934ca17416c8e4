package unnamed;

import android.content.ComponentCallbacks2;
import android.util.LruCache;

/**
 * A byte-sized cache for decoded images, kept for the life of the wallpaper service.
 */
public class MemoryCache {
    public static LruCache<String, byte[]> cache = null;

    public static void init(int size) {
        cache = new LruCache<String, byte[]>(size) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    /**
     * A moderate or worse trim empties the cache; a lighter one halves it.
     */
    public static void onTrimMemory(int level) {
        if (cache == null) {
            return;
        }
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            cache.evictAll();
        } else {
            cache.trimToSize(cache.maxSize() / 2);
        }
    }

    public static void release() {
        if (cache != null) {
            cache.evictAll();
        }
        cache = null;
    }
}
