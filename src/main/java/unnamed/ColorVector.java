package unnamed;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix whose translation column doubles as a colour: x, y and z are the
 * translation as a transform and red, green and blue as a colour. A negative red (the default
 * -0.5) tells the shader to keep the texture's own colour.
 */
public class ColorVector {
    public final float[] matrix = new float[16];
    private final float[] temp = new float[16];

    public ColorVector() {
        Matrix.setIdentityM(matrix, 0);
    }

    public ColorVector(float x, float y, float z) {
        this();
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        matrix[12] = x;
        matrix[13] = y;
        matrix[14] = z;
    }

    public void set(ColorVector other) {
        System.arraycopy(other.matrix, 0, matrix, 0, 16);
    }

    /**
     * Takes the red, green and blue bytes of an ARGB colour, for example 0xFF336699 gives 0.2,
     * 0.4, 0.6.
     */
    public void setColor(int color) {
        set((color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f, (color & 0xFF) / 255.0f);
    }

    public void setTranslation(float x, float y) {
        matrix[12] = x;
        matrix[13] = y;
    }

    public void setTranslation(float x, float y, float z) {
        set(x, y, z);
    }

    /**
     * With before set the other matrix applies after this one (this = other * this, as a camera
     * after a model transform); otherwise this = this * other.
     */
    public void multiply(ColorVector other, boolean before) {
        if (before) {
            Matrix.multiplyMM(temp, 0, other.matrix, 0, matrix, 0);
        } else {
            Matrix.multiplyMM(temp, 0, matrix, 0, other.matrix, 0);
        }
        System.arraycopy(temp, 0, matrix, 0, 16);
    }

    public float getX() {
        return matrix[12];
    }

    public float getY() {
        return matrix[13];
    }

    public float getZ() {
        return matrix[14];
    }
}
