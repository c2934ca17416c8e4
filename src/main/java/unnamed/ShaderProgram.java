package unnamed;

import android.opengl.GLES20;
import android.util.SparseArray;

/**
 * A linked GL program and the variables declared on it; ShaderManager builds it.
 */
public class ShaderProgram {
    public final int programId;
    public ShaderVariable textureAttribute = ShaderVariable.EMPTY;
    private final SparseArray<ShaderVariable> attributes = new SparseArray<>();

    public ShaderProgram(int programId) {
        this.programId = programId;
    }

    /** type is the GLSL type; it gives the number of floats per vertex. */
    public ShaderVariable declareAttribute(String type, String name) {
        ShaderVariable attribute = new ShaderVariable(GLES20.glGetAttribLocation(programId, name), sizeOf(type));
        attributes.put(attribute.getLocation(), attribute);
        return attribute;
    }

    public ShaderVariable declareUniform(String type, String name) {
        return new ShaderVariable(GLES20.glGetUniformLocation(programId, name), sizeOf(type));
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    /** Makes the program current, so the set-up that follows applies to it. */
    public void prepare() {
        use();
    }

    public void setTextureAttribute(ShaderVariable attribute) {
        textureAttribute = attribute;
    }

    /** The attribute declared at that location, or EMPTY. */
    public ShaderVariable getAttribute(int location) {
        return attributes.get(location, ShaderVariable.EMPTY);
    }

    private static int sizeOf(String type) {
        switch (type) {
            case "vec2":
                return 2;
            case "vec3":
                return 3;
            case "vec4":
                return 4;
            default:
                return 1;
        }
    }
}
