// Stand-in for a compiler's type mapper (shrunk library internals): maps a type name to its related one.
package unnamed;

public class TypeMapper {
    /** Nothing is mapped in this build, so a name maps to itself. */
    public TypeName map(TypeName typeName) {
        return typeName;
    }
}
