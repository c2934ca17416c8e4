package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class Bq0 extends Aq0 {
    /**
     * Returns a new set in the receiver's order without the given elements. When nothing is to be
     * removed, the result comes from pb.N0 instead. A non-Set collection goes through removeAll on
     * a copy.
     */
    public static Set j(Set $this$minus, Iterable elements) {
        YW.h($this$minus, "<this>");
        YW.h(elements, "elements");
        Collection other = mb.A(elements);
        if (other.isEmpty()) {
            return pb.N0((Iterable) $this$minus);
        }
        Collection collection = other;
        if (!(collection instanceof Set)) {
            Set result = new LinkedHashSet((Collection) $this$minus);
            result.removeAll(collection);
            return result;
        }

        Iterable $this$filterNotTo$iv = (Iterable) $this$minus;
        Collection destination$iv = new LinkedHashSet();
        for (Object element$iv : $this$filterNotTo$iv) {
            Object it = element$iv;
            if (!other.contains(it)) {
                destination$iv.add(element$iv);
            }
        }
        return (Set) destination$iv;
    }

    /**
     * Drops only the first element matching under YW.d and keeps the rest in order.
     */
    public static Set k(Set $this$minus, Object element) {
        YW.h($this$minus, "<this>");
        Iterable $this$filterNotTo$iv = $this$minus;
        Collection destination$iv = new LinkedHashSet(X40.e($this$minus.size()));
        boolean removed$iv = false;
        for (Object element$iv : $this$filterNotTo$iv) {
            Object it = element$iv;
            boolean it2 = true;
            if (!removed$iv && YW.d(it, element)) {
                removed$iv = true;
                it2 = false;
            }

            if (it2) {
                destination$iv.add(element$iv);
            }
        }

        return (Set) destination$iv;
    }

    /**
     * The capacity hint adds both sizes when elements has a known size, for example 3 + 4 = 7.
     * Otherwise it doubles the receiver's size, for example 3 → 6.
     */
    public static Set l(Set $this$plus, Iterable elements) {
        YW.h($this$plus, "<this>");
        YW.h(elements, "elements");
        Number size = ib.u(elements);
        int capacity;
        if (size != null) {
            capacity = $this$plus.size() + size.intValue();
        } else {
            capacity = $this$plus.size() * 2;
        }
        Set result = new LinkedHashSet(X40.e(capacity));
        result.addAll((Collection) $this$plus);
        mb.y(result, elements);
        return result;
    }

    /**
     * The receiver is not modified. Adding an element already present keeps the size.
     */
    public static Set m(Set $this$plus, Object element) {
        YW.h($this$plus, "<this>");
        Set result = new LinkedHashSet(X40.e($this$plus.size() + 1));
        result.addAll((Collection) $this$plus);
        result.add(element);
        return result;
    }
}
