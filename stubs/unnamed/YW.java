// Stands in for the Kotlin runtime's null and equality checks (kotlin.jvm.internal.Intrinsics) under a shrunk name.
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class YW {
    /** Parameter not-null check. */
    public static void h(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /** Expression not-null check. */
    public static void g(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** Equality that accepts nulls. */
    public static boolean d(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
