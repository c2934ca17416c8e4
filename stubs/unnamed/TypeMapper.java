// Stand-in for a compiler's type mapper (shrunk library internals): maps a type name to its related one.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TypeMapper {
    private final Map<TypeName, TypeName> mappings = new HashMap<>();

    public void put(TypeName from, TypeName to) {
        mappings.put(from, to);
    }

    /** The mapped name, or the name itself when nothing is mapped for it. */
    public TypeName map(TypeName typeName) {
        TypeName mapped = mappings.get(typeName);
        return mapped != null ? mapped : typeName;
    }
}
