// Stands in for the Kotlin compiler's source element (shrunk library internals): tells the file an element comes from.
package unnamed;

public interface Xs0 {
    Ys0 b();
}
