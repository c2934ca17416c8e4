package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.lang.annotation.Annotation;

import org.junit.Test;

public class Bm0Test {
    @Test
    public void holdsItsAnnotationAndHasNoSourceFile() throws Exception {
        Annotation annotation = getClass().getMethod("holdsItsAnnotationAndHasNoSourceFile").getAnnotation(Test.class);
        Bm0 source = new Bm0(annotation);
        assertSame(annotation, source.d());
        assertSame(Ys0.a, source.b());
        assertThrows(NullPointerException.class, () -> new Bm0(null));
    }
}
