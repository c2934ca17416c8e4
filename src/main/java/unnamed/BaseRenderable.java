package unnamed;

import android.opengl.GLES20;

/**
 * A full-screen layer: its shader, depth, layer and rotation. draw sets the layer up through
 * onDrawFrame and covers the screen with the context's texture coordinates.
 */
public abstract class BaseRenderable {
    public float depth;
    public int layer;
    public int rotation;
    private ShaderProgram shaderProgram;

    public abstract void onDrawFrame(ContextHolder contextHolder);

    /**
     * Draws only when onDrawFrame could go ahead, that is when the program has a texture
     * attribute.
     */
    public void draw(ContextHolder contextHolder) {
        onDrawFrame(contextHolder);
        if (shaderProgram != null && shaderProgram.textureAttribute.getLocation() > -1) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, contextHolder.textureCoordinates.capacity() / 2);
        }
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void loadShader(String name) {
        shaderProgram = ShaderManager.getInstance().loadShader(name);
    }

    public ShaderProgram getShaderProgram() {
        return shaderProgram;
    }
}
