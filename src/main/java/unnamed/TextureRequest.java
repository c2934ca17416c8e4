package unnamed;

/** One load asked of a TextureLoadCallback. */
public class TextureRequest {
}
