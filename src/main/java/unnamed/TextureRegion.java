package unnamed;

/**
 * The bounds of one named region of a model: in model units, or in texture coordinates for the
 * alternate of a RegionCache. The draw width and height are where the region is drawn: its
 * lower-left corner, measured from the model's origin.
 */
public class TextureRegion {
    private final float drawWidth;
    private final float drawHeight;
    private final float width;
    private final float height;

    public TextureRegion(float left, float bottom, float width, float height) {
        this.drawWidth = left;
        this.drawHeight = bottom;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getDrawWidth() {
        return drawWidth;
    }

    public float getDrawHeight() {
        return drawHeight;
    }
}
