package unnamed;

/** One load asked of a TextureLoadCallback by the loader that will take the bitmap. */
public class TextureRequest {
    public final ImageLoader loader;

    public TextureRequest(ImageLoader loader) {
        this.loader = loader;
    }
}
