// Stands in for the ad SDK's default extractor list (shrunk name); this build plays no media, so it holds no extractor.
package com.applovin.impl;

public final class l {
    /** A new array on every call. */
    public static p8[] c() {
        return new p8[0];
    }
}
