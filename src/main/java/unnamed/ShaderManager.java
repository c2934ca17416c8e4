/*
 * Builds GL programs from asset text through a lazily created shared instance. loadShader reads
 * both sources with read, compiles each with compile, links them and wraps the program id in a
 * ShaderProgram. Because it issues GL calls, it must run on a thread with a current GL context. It
 * reaches the assets through ContextHolder.instance, so that must be set before the first call.
 */
package unnamed;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds programs from assets/shaders/name.vert and name.frag. A source that can't be read gives
 * null; a compile or link failure is logged and the program's variables then resolve to -1.
 */
public class ShaderManager {
    private static ShaderManager instance;

    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();
        }
        return instance;
    }

    public ShaderProgram loadShader(String name) {
        AssetManager assets = ContextHolder.instance.context.getAssets();
        String vertexSource;
        String fragmentSource;
        try {
            // Both sources are read before any GL object is created, so a missing file returns
            // null without creating a program.
            vertexSource = read(assets, "shaders/" + name + ".vert");
            fragmentSource = read(assets, "shaders/" + name + ".frag");
        } catch (IOException e) {
            Log.e("ShaderManager", "Shader " + name + " not found: " + e.getMessage());
            return null;
        }
        int program = GLES20.glCreateProgram();
        // compile returns the shader id whether or not compilation succeeded, so a shader that
        // failed is still attached and the link step then reports the failure.
        GLES20.glAttachShader(program, compile(name, GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(name, GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A zero link status is only logged, and a ShaderProgram is returned all the same.
        if (status[0] == 0) {
            Log.e("ShaderManager", "Shader " + name + " link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        GlStatus.check();
        return new ShaderProgram(program);
    }

    private static int compile(String name, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("ShaderManager", "Shader " + name + " compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static String read(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not positive.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once the whole file is collected, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
