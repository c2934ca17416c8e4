// Stands in for the Kotlin runtime's mutable-collection helpers (kotlin.collections.CollectionsKt) under a shrunk name.
package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class mb {
    /** The elements as a collection: the same object when it is one, else a list of them. */
    public static Collection A(Iterable elements) {
        return CollectionsKt.convertToListIfNotCollection(elements);
    }

    /** Adds all elements to the collection. */
    public static boolean y(Collection collection, Iterable elements) {
        return CollectionsKt.addAll(collection, elements);
    }
}
