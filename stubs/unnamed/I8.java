// Stand-in for OkHttp's Callback under a shrunk name; C8 calls it from the real okhttp3.Callback.
package unnamed;

import java.io.IOException;

import okhttp3.j;

public interface I8 {
    void onFailure(C8 call, IOException e);

    void onResponse(C8 call, j response);
}
