/*
 * Implements t8 with two p8 array factories: the no-argument form returns l.c(), and the URI form
 * passes itself, the URI and the map to ExtractorsFactoryHelper.
 */
package unnamed;

import android.net.Uri;

import com.applovin.impl.l;
import com.applovin.impl.p8;
import com.applovin.impl.t8;

import java.util.Map;

public final class DefaultExtractorsFactory implements t8
{
    @Override
    public final p8[] a() {
        return l.c();
    }
    
    @Override
    public p8[] a(final Uri uri, final Map map) {
        return ExtractorsFactoryHelper.createExtractors(this, uri, map);
    }
}
