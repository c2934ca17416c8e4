package unnamed;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A clockface skin: the named regions ModelLoader reads from a pack's OBJ, their triangles, and
 * the pack's texture (the OBJ's path with .png). Regions are drawn one at a time with the
 * variables the subclass declares.
 */
public class SkinBase {
    public ShaderVariable positionAttribute = ShaderVariable.EMPTY;
    public ShaderVariable texCoordAttribute = ShaderVariable.EMPTY;
    public ShaderVariable projectionViewUniform = ShaderVariable.EMPTY;
    public ShaderVariable rotationUniform = ShaderVariable.EMPTY;
    public ShaderVariable positionUniform = ShaderVariable.EMPTY;

    /** This frame's transform, rebuilt from baseTransform by the subclass. */
    public ColorVector transform = new ColorVector();
    public ColorVector baseTransform = new ColorVector();
    public ColorVector scaleVector = new ColorVector(1.0f, 1.0f, 1.0f);

    public final List<String> regionNames = new ArrayList<>();
    public final List<TextureRegion> modelRegions = new ArrayList<>();
    public final List<TextureRegion> textureRegions = new ArrayList<>();
    private final List<float[]> regionPositions = new ArrayList<>();
    private final List<float[]> regionTexCoords = new ArrayList<>();
    private int[] firstVertex = new int[0];
    private FloatBuffer positions;
    private FloatBuffer texCoords;

    public String modelPath;
    public final ImageLoader texture = new ImageLoader(this);

    /**
     * Adds a region from its triangles: x, y, z and u, v per vertex.
     */
    public void addRegion(String name, float[] regionPositions, float[] regionTexCoords) {
        regionNames.add(name);
        modelRegions.add(bounds(regionPositions, 3));
        textureRegions.add(bounds(regionTexCoords, 2));
        this.regionPositions.add(regionPositions);
        this.regionTexCoords.add(regionTexCoords);
    }

    private static TextureRegion bounds(float[] values, int stride) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < values.length; i += stride) {
            minX = Math.min(minX, values[i]);
            maxX = Math.max(maxX, values[i]);
            minY = Math.min(minY, values[i + 1]);
            maxY = Math.max(maxY, values[i + 1]);
        }
        return new TextureRegion(minX, minY, maxX - minX, maxY - minY);
    }

    /** The index of the named region, or -1; report logs a missing one. */
    public int findRegionIndex(String name, boolean report) {
        int index = regionNames.indexOf(name);
        if (index < 0 && report) {
            Log.d("SkinBase", "No region " + name + " in " + modelPath);
        }
        return index;
    }

    /** Drops the regions and the texture of the previous model. */
    public void clear() {
        regionNames.clear();
        modelRegions.clear();
        textureRegions.clear();
        regionPositions.clear();
        regionTexCoords.clear();
        firstVertex = new int[0];
        positions = null;
        texCoords = null;
        modelPath = null;
    }

    public void loadTextures(AssetManager assetManager) {
        if (modelPath != null && !texture.loadFromAssets(assetManager, modelPath.replaceAll("\\.obj$", ".png"), 1.0f, true)) {
            Log.e("SkinBase", "No texture for " + modelPath);
        }
    }

    /** Packs the regions' triangles, one after another, into the vertex buffers. */
    public void updateLayout() {
        int count = 0;
        firstVertex = new int[regionPositions.size() + 1];
        for (int i = 0; i < regionPositions.size(); i++) {
            firstVertex[i] = count;
            count += regionPositions.get(i).length / 3;
        }
        firstVertex[regionPositions.size()] = count;
        positions = allocate(count * 3);
        texCoords = allocate(count * 2);
        for (int i = 0; i < regionPositions.size(); i++) {
            positions.put(regionPositions.get(i));
            texCoords.put(regionTexCoords.get(i));
        }
    }

    private static FloatBuffer allocate(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Draws one region with the pack's texture; an index of -1 draws nothing. The packs have no
     * mask texture, so the mask flag is 0.
     */
    public void drawRegion(int index, ShaderProgram program, int diffuseLocation, int maskLocation, int hasMaskLocation) {
        if (index < 0 || index >= firstVertex.length - 1) {
            return;
        }
        texture.bindTexture(diffuseLocation, TextureUnit.PRIMARY);
        GLES20.glUniform1f(hasMaskLocation, 0.0f);
        positionAttribute.setBuffer(positions);
        texCoordAttribute.setBuffer(texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, firstVertex[index], firstVertex[index + 1] - firstVertex[index]);
    }

    /**
     * Releases what the previous draw left bound (the vertex arrays and the texture), so other
     * layers start clean; the next draw binds them again.
     */
    public void release() {
        if (positionAttribute.getLocation() > -1) {
            GLES20.glDisableVertexAttribArray(positionAttribute.getLocation());
        }
        if (texCoordAttribute.getLocation() > -1) {
            GLES20.glDisableVertexAttribArray(texCoordAttribute.getLocation());
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
