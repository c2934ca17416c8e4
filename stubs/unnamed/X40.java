// Stands in for the Kotlin runtime's map capacity hint (kotlin.collections.MapsKt.mapCapacity) under a shrunk name.
package unnamed;

import kotlin.collections.MapsKt;

public final class X40 {
    /** The hash capacity that holds expectedSize entries without growing. */
    public static int e(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
