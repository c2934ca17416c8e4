// Stands in for the Kotlin runtime's parameter not-null check (kotlin.jvm.internal.Intrinsics) under a shrunk name.
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    public static void checkNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
