package unnamed;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A uniform or attribute location of a linked program. EMPTY (location -1) stands for a variable
 * that is not declared yet or not found: GL ignores uniform writes to -1 and the attribute calls
 * skip it.
 */
public class ShaderVariable {
    public static final ShaderVariable EMPTY = new ShaderVariable(-1, 0);

    private final int location;
    /** Number of floats per vertex for an attribute (2 for vec2, 3 for vec3). */
    private final int size;

    public ShaderVariable(int location, int size) {
        this.location = location;
        this.size = size;
    }

    public int getLocation() {
        return location;
    }

    public void setFloat(float value) {
        GLES20.glUniform1f(location, value);
    }

    public void setVec2(float x, float y) {
        GLES20.glUniform2f(location, x, y);
    }

    public void setVec2(Vector2 value) {
        GLES20.glUniform2f(location, value.getX(), value.getY());
    }

    public void setVec3(float x, float y, float z) {
        GLES20.glUniform3f(location, x, y, z);
    }

    public void setVec3(ColorVector value) {
        GLES20.glUniform3f(location, value.getX(), value.getY(), value.getZ());
    }

    public void setMatrix(ColorVector value) {
        GLES20.glUniformMatrix4fv(location, 1, false, value.matrix, 0);
    }

    /**
     * Points this attribute at the buffer, read from its start, and enables it.
     */
    public void setBuffer(FloatBuffer buffer) {
        if (location < 0) {
            return;
        }
        buffer.position(0);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(location);
    }
}
