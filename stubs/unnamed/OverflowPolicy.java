// Stands in for kotlinx-coroutines' BufferOverflow (shrunk library internals); the names match it.
package unnamed;

public enum OverflowPolicy {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
