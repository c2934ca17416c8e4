package unnamed;

/**
 * Looks up one region of a skin: getRegion gives its bounds in model units, getAlternate in
 * texture coordinates. Both are null for an index the skin does not hold (-1).
 */
public class RegionCache {
    private final SkinBase skin;
    private int index = -1;

    public RegionCache(SkinBase skin) {
        this.skin = skin;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TextureRegion getRegion() {
        return index > -1 && index < skin.modelRegions.size() ? skin.modelRegions.get(index) : null;
    }

    public TextureRegion getAlternate() {
        return index > -1 && index < skin.textureRegions.size() ? skin.textureRegions.get(index) : null;
    }
}
