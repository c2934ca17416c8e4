// Stands in for the Kotlin runtime's Iterable.collectionSizeOrNull (kotlin.collections.CollectionsKt) under a shrunk name.
package unnamed;

import kotlin.collections.CollectionsKt;

public final class ib {
    /** The size when the elements are a collection, else null. */
    public static Integer u(Iterable elements) {
        return CollectionsKt.collectionSizeOrNull(elements);
    }
}
