package unnamed;

import android.opengl.GLES20;

/** The GL texture unit a texture is bound to. */
public enum TextureUnit {
    PRIMARY(0);

    public final int index;

    TextureUnit(int index) {
        this.index = index;
    }

    public int glUnit() {
        return GLES20.GL_TEXTURE0 + index;
    }
}
