// Stand-in for a compiler's class descriptor (shrunk library internals): a class and its type name.
package unnamed;

public class ClassDescriptor {
    private final TypeName typeName;

    public ClassDescriptor(TypeName typeName) {
        this.typeName = typeName;
    }

    public TypeName getTypeName() {
        return typeName;
    }
}
