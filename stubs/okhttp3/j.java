// Stand-in for OkHttp's Response (and its Builder as j.a) under shrunk names; hands on to the real okhttp3.Response.
package okhttp3;

import unnamed.Ao0;

public class j {
    final Response response;

    public j(Response response) {
        this.response = response;
    }

    private static j of(Response response) {
        return response == null ? null : new j(response);
    }

    /** body */
    public Ao0 a() {
        ResponseBody body = response.body();
        return body == null ? null : new Ao0(body);
    }

    /** cacheResponse */
    public j c() {
        return of(response.cacheResponse());
    }

    /** code */
    public int e() {
        return response.code();
    }

    /** isSuccessful */
    public boolean k() {
        return response.isSuccessful();
    }

    /** networkResponse */
    public j m() {
        return of(response.networkResponse());
    }

    /** newBuilder */
    public a n() {
        return new a(response.newBuilder());
    }

    public void close() {
        response.close();
    }

    @Override
    public String toString() {
        return response.toString();
    }

    public static class a {
        private final Response.Builder builder;

        a(Response.Builder builder) {
            this.builder = builder;
        }

        /** header: sets the header, replacing any of that name */
        public a i(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** build */
        public j c() {
            return new j(builder.build());
        }
    }
}
