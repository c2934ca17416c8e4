// Stands in for the ad SDK's extractors-factory default method (shrunk player internals): the Uri form falls back to the plain form.
package unnamed;

import android.net.Uri;

import com.applovin.impl.p8;
import com.applovin.impl.t8;

import java.util.Map;

public final class ExtractorsFactoryHelper {
    /** The uri and response headers do not narrow the choice: the factory's plain list. */
    public static p8[] createExtractors(t8 factory, Uri uri, Map responseHeaders) {
        return factory.a();
    }
}
