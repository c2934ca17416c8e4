package unnamed;

import java.lang.annotation.Annotation;

/**
 * Holds one annotation, and b() always returns Ys0.a.
 */
public final class Bm0 implements Xs0 {
    public final Annotation b;

    @Override
    public Ys0 b() {
        Ys0 noSourceFile = Ys0.a;
        YW.g(noSourceFile, "NO_SOURCE_FILE");
        return noSourceFile;
    }

    public Bm0(Annotation annotation) {
        YW.h(annotation, "annotation");
        this.b = annotation;
    }

    public final Annotation d() {
        return this.b;
    }
}
