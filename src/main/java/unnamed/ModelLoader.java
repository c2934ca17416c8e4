package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a Wavefront OBJ into a skin: v (x y z) and vt (u v) lines, and f lines of vertex/texture
 * index pairs (polygons are split into a fan of triangles). Each g or o line starts a region of
 * that name. A line that can't be read is logged and skipped; a missing file leaves the skin
 * empty.
 */
public class ModelLoader {
    private static final String TAG = "ModelLoader";

    /** flipV turns the OBJ's upward v into GL's downward texture rows. */
    public static boolean load(AssetManager assetManager, String path, SkinBase skin, boolean flipV) {
        skin.modelPath = path;
        try (Reader reader = new InputStreamReader(assetManager.open(path), "UTF-8")) {
            read(new BufferedReader(reader), skin, flipV);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Model " + path + " can't be read: " + e.getMessage());
            return false;
        }
    }

    static void read(BufferedReader reader, SkinBase skin, boolean flipV) throws IOException {
        List<float[]> vertices = new ArrayList<>();
        List<float[]> texCoords = new ArrayList<>();
        String name = null;
        List<Float> positions = new ArrayList<>();
        List<Float> coords = new ArrayList<>();
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            String[] parts = line.trim().split("\\s+");
            try {
                switch (parts[0]) {
                    case "v":
                        vertices.add(new float[] {Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
                        break;
                    case "vt":
                        float v = Float.parseFloat(parts[2]);
                        texCoords.add(new float[] {Float.parseFloat(parts[1]), flipV ? 1.0f - v : v});
                        break;
                    case "g":
                    case "o":
                        add(skin, name, positions, coords);
                        name = parts[1];
                        break;
                    case "f":
                        if (parts.length < 4) {
                            throw new IllegalArgumentException("a face needs three corners");
                        }
                        float[][] corners = new float[parts.length - 1][];
                        for (int i = 1; i < parts.length; i++) {
                            String[] pair = parts[i].split("/");
                            float[] vertex = vertices.get(index(pair[0], vertices.size()));
                            float[] coord = texCoords.get(index(pair[1], texCoords.size()));
                            corners[i - 1] = new float[] {vertex[0], vertex[1], vertex[2], coord[0], coord[1]};
                        }
                        if (name == null) {
                            name = "default";
                        }
                        for (int i = 1; i + 1 < corners.length; i++) {
                            for (float[] corner : new float[][] {corners[0], corners[i], corners[i + 1]}) {
                                positions.add(corner[0]);
                                positions.add(corner[1]);
                                positions.add(corner[2]);
                                coords.add(corner[3]);
                                coords.add(corner[4]);
                            }
                        }
                        break;
                    default:
                        // Comments, blank lines, materials and normals are not used.
                        break;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Line " + number + " skipped: " + line + " (" + e + ")");
            }
        }
        add(skin, name, positions, coords);
    }

    /** OBJ indices count from 1; negative ones count back from the last. */
    private static int index(String value, int size) {
        int index = Integer.parseInt(value);
        return index < 0 ? size + index : index - 1;
    }

    private static void add(SkinBase skin, String name, List<Float> positions, List<Float> coords) {
        if (name != null && !positions.isEmpty()) {
            skin.addRegion(name, toArray(positions), toArray(coords));
        }
        positions.clear();
        coords.clear();
    }

    private static float[] toArray(List<Float> values) {
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
