/*
 * Presents one Java annotation as a Kotlin reflection SourceElement. The field and getAnnotation
 * expose the same object.
 */
package unnamed;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.descriptors.SourceFile;

/**
 * Holds one annotation, and getContainingFile() always returns SourceFile.NO_SOURCE_FILE.
 */
public final class ReflectAnnotationSource implements SourceElement {
    public final Annotation annotation;

    @Override
    public SourceFile getContainingFile() {
        return SourceFile.NO_SOURCE_FILE;
    }

    public ReflectAnnotationSource(Annotation annotation) {
        // checkNotNullParameter throws when annotation is null and names the parameter in its
        // message.
        Intrinsics.checkNotNullParameter(annotation, "annotation");
        this.annotation = annotation;
    }

    public final Annotation getAnnotation() {
        return this.annotation;
    }
}
