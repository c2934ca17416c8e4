/*
 * Enumerates three inference modes, and allModes builds a new array holding all three in
 * declaration order on every call.
 */
package unnamed;

public enum InferenceMode {
    FOR_SUBTYPING,
    FOR_INCORPORATION,
    FROM_EXPRESSION;

    public static final InferenceMode[] allModes() {
        return new InferenceMode[] { InferenceMode.FOR_SUBTYPING, InferenceMode.FOR_INCORPORATION, InferenceMode.FROM_EXPRESSION };
    }
}
