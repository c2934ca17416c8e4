// Stands in for kotlinx-coroutines' default dispatcher reference (shrunk library internals).
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class DefaultDispatcher {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getDefault();
}
