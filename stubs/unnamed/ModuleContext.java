// Stand-in for a compiler's module context (shrunk library internals): holds the class it describes.
package unnamed;

public class ModuleContext {
    private final ClassDescriptor classDescriptor;

    public ModuleContext(ClassDescriptor classDescriptor) {
        this.classDescriptor = classDescriptor;
    }

    public ClassDescriptor getClassDescriptor() {
        return classDescriptor;
    }
}
