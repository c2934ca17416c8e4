// Stand-in for a compiler's type name (shrunk library internals): a dotted, fully qualified name.
package unnamed;

public class TypeName {
    public final String name;

    public TypeName(String name) {
        this.name = name;
    }
}
