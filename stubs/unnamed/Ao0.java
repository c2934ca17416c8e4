// Stand-in for OkHttp's ResponseBody under a shrunk name; hands on to the real okhttp3.ResponseBody.
package unnamed;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.ResponseBody;

public class Ao0 implements Closeable {
    private final ResponseBody body;

    public Ao0(ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String i() throws IOException {
        return body.string();
    }

    @Override
    public void close() {
        body.close();
    }
}
