// Stands in for the Kotlin compiler's source file (shrunk library internals); `a` is the "no source file" marker.
package unnamed;

public final class Ys0 {
    public static final Ys0 a = new Ys0();
}
