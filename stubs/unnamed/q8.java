// Stand-in for OkHttp's CacheControl (and its Builder as q8.a) under shrunk names; hands on to the real okhttp3.CacheControl.
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

public class q8 {
    /** FORCE_CACHE */
    public static final q8 o = new q8(CacheControl.FORCE_CACHE);

    public final CacheControl cacheControl;

    q8(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    /** The header value, such as "max-age=900". */
    @Override
    public String toString() {
        return cacheControl.toString();
    }

    public static class a {
        private final CacheControl.Builder builder = new CacheControl.Builder();

        /** maxAge */
        public a b(int maxAge, TimeUnit timeUnit) {
            builder.maxAge(maxAge, timeUnit);
            return this;
        }

        /** build */
        public q8 a() {
            return new q8(builder.build());
        }
    }
}
