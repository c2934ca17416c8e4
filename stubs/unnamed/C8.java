// Stand-in for OkHttp's Call under a shrunk name; hands on to the real okhttp3.Call.
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.j;

public class C8 {
    private final Call call;

    public C8(Call call) {
        this.call = call;
    }

    /** enqueue: the callback runs on OkHttp's own thread. */
    public void b(final I8 callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(C8.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                callback.onResponse(C8.this, new j(response));
            }
        });
    }
}
