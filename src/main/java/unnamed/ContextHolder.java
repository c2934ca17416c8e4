package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ContextHolder {

    /**
     * The draw context made by init(Context): the app's context, the camera, the projection that
     * DescriptorContext.setSurfaceSize sets for the surface, and a full-screen quad's texture
     * coordinates (a triangle strip).
     */
    public static ContextHolder instance;
    public Context context;
    public final Camera camera = new Camera();
    public final ColorVector projection = new ColorVector();
    public final FloatBuffer textureCoordinates = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /** The view; it stays at the origin, so its combined matrix is the identity. */
    public static class Camera {
        private final ColorVector combined = new ColorVector();

        public ColorVector getCombined() {
            return combined;
        }
    }

    public static void init(Context context) {
        instance = new ContextHolder();
        instance.context = context.getApplicationContext();
        instance.textureCoordinates.put(new float[] {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f}).position(0);
    }

    public Camera getCamera() {
        return camera;
    }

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
