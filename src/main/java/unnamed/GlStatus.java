package unnamed;

import android.opengl.GLES20;
import android.util.Log;

public class GlStatus {
    /** Logs and clears every pending GL error. */
    public static void check() {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GlStatus", "GL error 0x" + Integer.toHexString(error));
        }
    }
}
