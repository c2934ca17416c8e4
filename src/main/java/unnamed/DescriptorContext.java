package unnamed;

import android.opengl.Matrix;

/**
 * Hands ContextHolder the module and the type mapper it looks up, and sets the draw context's
 * projection for a surface size.
 */
public class DescriptorContext {
    private final ModuleContext moduleContext;
    private final TypeMapper typeMapper;

    public DescriptorContext(ModuleContext moduleContext, TypeMapper typeMapper) {
        this.moduleContext = moduleContext;
        this.typeMapper = typeMapper;
    }

    public ModuleContext getModuleContext() {
        return moduleContext;
    }

    public TypeMapper getTypeMapper() {
        return typeMapper;
    }

    /**
     * The shorter side spans -1 to 1 and the longer one as far as the aspect ratio takes it, the
     * same extents as the renderer's scaleX and scaleY: 1080 by 1920 shows x in -1..1 and y in
     * about -1.78..1.78.
     */
    public static void setSurfaceSize(int width, int height) {
        if (ContextHolder.instance == null || width <= 0 || height <= 0) {
            return;
        }
        float aspectRatio = (float) width / height;
        float halfWidth = aspectRatio < 1.0f ? 1.0f : aspectRatio;
        float halfHeight = aspectRatio < 1.0f ? 1.0f / aspectRatio : 1.0f;
        Matrix.orthoM(ContextHolder.instance.projection.matrix, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, -10.0f, 10.0f);
    }
}
