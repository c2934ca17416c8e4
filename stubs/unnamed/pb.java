// Stands in for the Kotlin runtime's Iterable.toSet (kotlin.collections.CollectionsKt) under a shrunk name.
package unnamed;

import java.util.Set;

import kotlin.collections.CollectionsKt;

public final class pb {
    /** A new read-only set of the elements, in their order. */
    public static Set N0(Iterable elements) {
        return CollectionsKt.toSet(elements);
    }
}
