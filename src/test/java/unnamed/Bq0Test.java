package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class Bq0Test {
    private final Set<String> abc = new LinkedHashSet<>(Arrays.asList("a", "b", "c"));

    @Test
    public void minusKeepsOrderAndLeavesReceiver() {
        assertEquals(Arrays.asList("a", "c"), list(Bq0.j(abc, Arrays.asList("b", "z"))));
        assertEquals(Arrays.asList("b", "c"), list(Bq0.j(abc, Collections.singleton("a"))));
        Iterable<String> notCollection = () -> Arrays.asList("c").iterator();
        assertEquals(Arrays.asList("a", "b"), list(Bq0.j(abc, notCollection)));
        Set nothingRemoved = Bq0.j(abc, Collections.emptyList());
        assertEquals(abc, nothingRemoved);
        assertNotSame(abc, nothingRemoved);
        assertEquals(Arrays.asList("a", "c"), list(Bq0.k(abc, new String("b"))));
        assertEquals(Arrays.asList("a", "b", "c"), list(abc));
    }

    @Test
    public void plusAppendsNewElementsOnly() {
        assertEquals(Arrays.asList("a", "b", "c", "d"), list(Bq0.l(abc, Arrays.asList("d", "a"))));
        Iterable<String> notCollection = () -> Arrays.asList("e").iterator();
        assertEquals(Arrays.asList("a", "b", "c", "e"), list(Bq0.l(abc, notCollection)));
        assertEquals(abc, Bq0.m(abc, "a"));
        assertEquals(Arrays.asList("a", "b", "c", "z"), list(Bq0.m(abc, "z")));
        assertEquals(3, abc.size());
    }

    private static List<Object> list(Set set) {
        return Arrays.asList(set.toArray());
    }
}
