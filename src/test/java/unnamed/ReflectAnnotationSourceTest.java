/*
 * Wraps the @Test annotation read from this very method in ReflectAnnotationSource. It checks that
 * the same instance comes back, that NO_SOURCE_FILE is its containing file, and that a null
 * annotation is rejected with NullPointerException.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.lang.annotation.Annotation;

import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile;

import org.junit.Test;

public class ReflectAnnotationSourceTest {
    @Test
    public void holdsItsAnnotationAndHasNoSourceFile() throws Exception {
        Annotation annotation = getClass().getMethod("holdsItsAnnotationAndHasNoSourceFile").getAnnotation(Test.class);
        ReflectAnnotationSource source = new ReflectAnnotationSource(annotation);
        assertSame(annotation, source.getAnnotation());
        assertSame(SourceFile.NO_SOURCE_FILE, source.getContainingFile());
        assertThrows(NullPointerException.class, () -> new ReflectAnnotationSource(null));
    }
}
