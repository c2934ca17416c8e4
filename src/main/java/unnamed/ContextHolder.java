package unnamed;

public class ContextHolder {

    public ModuleContext moduleContext;
    public ClassDescriptor classDescriptor;
    public TypeName typeName;
    public TypeName relatedTypeName;
    public DescriptorContext descriptorContext;


    public final DescriptorContext getDescriptorContext() {
        return descriptorContext;
    }

    /**
     * Each lookup uses the result of the previous one, so this order is fixed and init must run
     * before the other fields are read.
     */
    public void init(DescriptorContext context){
        descriptorContext = context;
        moduleContext = descriptorContext.getModuleContext();
        classDescriptor = moduleContext.getClassDescriptor();
        typeName = classDescriptor.getTypeName();
        relatedTypeName = descriptorContext.getTypeMapper().map(typeName);
    }
}
