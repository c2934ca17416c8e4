// Stand-in for a compiler's type name (shrunk library internals): a dotted, fully qualified name.
package unnamed;

public class TypeName {
    public final String name;

    public TypeName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypeName && ((TypeName) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
