// Stand-in for OkHttp's Interceptor (and its Chain as f.a) under shrunk names; g hands them on to real OkHttp.
package okhttp3;

import java.io.IOException;

public interface f {
    j intercept(a chain) throws IOException;

    interface a {
        /** Chain.proceed */
        j b(i request) throws IOException;

        /** Chain.request */
        i c();
    }
}
