/*
 * Builds new insertion-ordered sets from a receiver set plus or minus one element or a group of
 * elements, and never changes the receiver. Each method checks its non-null parameters through
 * Intrinsics, then either copies into a LinkedHashSet and adds or removes, or filters the receiver
 * element by element.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class SetOperations {
    /**
     * Returns a new set in the receiver's order without the given elements. When nothing is to be
     * removed, the result comes from CollectionsKt.toSet instead. A non-Set collection goes
     * through removeAll on a copy.
     */
    public static Set minus(Set set, Iterable elements) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        // A plain Iterable becomes a list here, so it can be both tested for emptiness and
        // searched; a Collection is used as it is.
        Collection other = CollectionsKt.convertToListIfNotCollection(elements);
        if (other.isEmpty()) {
            return CollectionsKt.toSet(set);
        }
        if (!(other instanceof Set)) {
            Set result = new LinkedHashSet(set);
            // Example: {a, b, c} minus the list [b, b] gives {a, c}, since duplicates in the list
            // remove nothing extra.
            result.removeAll(other);
            return result;
        }

        Set result = new LinkedHashSet();
        for (Object element : set) {
            if (!other.contains(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Drops only the first element matching under Intrinsics.areEqual and keeps the rest in order.
     */
    public static Set minus(Set set, Object element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        // mapCapacity turns the expected count into a capacity that holds it without rehashing.
        Set result = new LinkedHashSet(MapsKt.mapCapacity(set.size()));
        boolean removed = false;
        for (Object candidate : set) {
            boolean keep = true;
            if (!removed && Intrinsics.areEqual(candidate, element)) {
                removed = true;
                keep = false;
            }

            if (keep) {
                result.add(candidate);
            }
        }

        return result;
    }

    public static Set plus(Set set, Iterable elements) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        Integer size = CollectionsKt.collectionSizeOrNull(elements);
        int capacity;
        if (size != null) {
            capacity = set.size() + size;
        } else {
            // A size is unknown only for an Iterable that is not a Collection; then twice the
            // receiver's size is a guess. Example: 3 elements plus a known 4 reserves room for 7.
            capacity = set.size() * 2;
        }
        Set result = new LinkedHashSet(MapsKt.mapCapacity(capacity));
        result.addAll(set);
        CollectionsKt.addAll(result, elements);
        return result;
    }

    public static Set plus(Set set, Object element) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        Set result = new LinkedHashSet(MapsKt.mapCapacity(set.size() + 1));
        result.addAll(set);
        // Adding an element already present keeps its old position, so the result equals a copy.
        result.add(element);
        return result;
    }
}
