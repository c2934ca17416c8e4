// Stand-in for OkHttpClient (and its Builder as g.b) under shrunk names; hands on to the real OkHttpClient.
package okhttp3;

import unnamed.C8;

public class g {
    private final OkHttpClient client;

    g(OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public C8 s(i request) {
        return new C8(client.newCall(request.request));
    }

    static Interceptor wrap(final f interceptor) {
        return chain -> interceptor.intercept(new f.a() {
            @Override
            public j b(i request) throws java.io.IOException {
                return new j(chain.proceed(request.request));
            }

            @Override
            public i c() {
                return new i(chain.request());
            }
        }).response;
    }

    public static class b {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** addInterceptor */
        public b a(f interceptor) {
            builder.addInterceptor(wrap(interceptor));
            return this;
        }

        /** addNetworkInterceptor */
        public b b(f interceptor) {
            builder.addNetworkInterceptor(wrap(interceptor));
            return this;
        }

        /** cache */
        public b d(okhttp3.b cache) {
            builder.cache(cache.cache);
            return this;
        }

        /** build */
        public g c() {
            return new g(builder.build());
        }
    }
}
