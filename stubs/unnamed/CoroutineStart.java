// Stands in for kotlinx-coroutines' CoroutineStart (shrunk library internals); the names match it.
package unnamed;

public enum CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED
}
