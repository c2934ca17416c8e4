// Stand-in for OkHttp's Request (and its Builder as i.a) under shrunk names; hands on to the real okhttp3.Request.
package okhttp3;

import unnamed.q8;

public class i {
    final Request request;

    i(Request request) {
        this.request = request;
    }

    /** newBuilder */
    public a h() {
        return new a(request.newBuilder());
    }

    public static class a {
        private final Request.Builder builder;

        public a() {
            this(new Request.Builder());
        }

        a(Request.Builder builder) {
            this.builder = builder;
        }

        /** url */
        public a h(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader */
        public a a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** cacheControl */
        public a c(q8 cacheControl) {
            builder.cacheControl(cacheControl.cacheControl);
            return this;
        }

        /** build */
        public i b() {
            return new i(builder.build());
        }
    }
}
