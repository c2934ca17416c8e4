// Stands in for the Kotlin runtime's set helpers base class (kotlin.collections.SetsKt's parts) under a shrunk name.
package unnamed;

public abstract class Aq0 {
}
