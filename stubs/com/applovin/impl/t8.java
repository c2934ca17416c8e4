// Stands in for the ad SDK's extractors factory (shrunk name: ExoPlayer's ExtractorsFactory).
package com.applovin.impl;

import android.net.Uri;

import java.util.Map;

public interface t8 {
    p8[] a();

    p8[] a(Uri uri, Map responseHeaders);
}
