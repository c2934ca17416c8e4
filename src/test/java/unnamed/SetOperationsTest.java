/*
 * Checks SetOperations.minus and plus against a three-element insertion-ordered set. Results keep
 * the receiver's order and plus appends only new elements. Each operation accepts a collection, a
 * plain Iterable or a single element, and the receiver itself stays unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SetOperationsTest {
    /**
     * JUnit makes a new instance for each test, so each test starts from a, b, c.
     */
    private final Set<String> abc = new LinkedHashSet<>(Arrays.asList("a", "b", "c"));

    @Test
    public void minusKeepsOrderAndLeavesReceiver() {
        assertEquals(Arrays.asList("a", "c"), list(SetOperations.minus(abc, Arrays.asList("b", "z"))));
        assertEquals(Arrays.asList("b", "c"), list(SetOperations.minus(abc, Collections.singleton("a"))));
        Iterable<String> notCollection = () -> Arrays.asList("c").iterator();
        assertEquals(Arrays.asList("a", "b"), list(SetOperations.minus(abc, notCollection)));
        Set nothingRemoved = SetOperations.minus(abc, Collections.emptyList());
        assertEquals(abc, nothingRemoved);
        // Even with nothing removed, minus returns a new set rather than the receiver.
        assertNotSame(abc, nothingRemoved);
        // A separate String instance equal to "b" still removes it, so matching is by equals.
        assertEquals(Arrays.asList("a", "c"), list(SetOperations.minus(abc, new String("b"))));
        assertEquals(Arrays.asList("a", "b", "c"), list(abc));
    }

    @Test
    public void plusAppendsNewElementsOnly() {
        assertEquals(Arrays.asList("a", "b", "c", "d"), list(SetOperations.plus(abc, Arrays.asList("d", "a"))));
        Iterable<String> notCollection = () -> Arrays.asList("e").iterator();
        assertEquals(Arrays.asList("a", "b", "c", "e"), list(SetOperations.plus(abc, notCollection)));
        assertEquals(abc, SetOperations.plus(abc, "a"));
        assertEquals(Arrays.asList("a", "b", "c", "z"), list(SetOperations.plus(abc, "z")));
        assertEquals(3, abc.size());
    }

    private static List<Object> list(Set set) {
        // toArray follows the set's iteration order, so the list comparisons check order as well
        // as content.
        return Arrays.asList(set.toArray());
    }
}
