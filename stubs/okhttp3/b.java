// Stand-in for OkHttp's Cache under its shrunk name; hands on to the real okhttp3.Cache.
package okhttp3;

import java.io.File;

public class b {
    final Cache cache;

    public b(File directory, long maxSize) {
        cache = new Cache(directory, maxSize);
    }
}
