/*
 * Drives ImageLoader through its load callback: prepareTexture decodes a bundled asset at scale
 * 0.3, and onBitmapLoaded hands the bitmap back to the loader. All of this happens before load()
 * returns, since the result is checked right after it. A missing asset and a missing file are then
 * each expected to return false and to report their own error code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void loadDecodesAtTheScaleAndReportsWhatCantLoad() {
        final Application app = RuntimeEnvironment.getApplication();
        final AssetManager assets = app.getAssets();
        final ImageLoader loader = new ImageLoader(null);
        final Bitmap[] loaded = new Bitmap[1];
        final List<Integer> errors = new ArrayList<>();
        // Keeps only each error's code, in the order reported, so the whole sequence can be
        // compared at the end.
        loader.setErrorListener((code, url, message) -> errors.add(code));
        loader.setLoadCallback(new ImageLoader.TextureLoadCallback() {
            public void onTextureRequested(TextureRequest request) {
            }

            public boolean prepareTexture(TextureRequest request) {
                return loader.loadFromAssets(assets, "textures/background/background1.jpg", 0.3f, false);
            }

            public void onTextureLoadFailed(TextureRequest request) {
                fail();
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                loaded[0] = bitmap;
                loader.setBitmap(bitmap, false, false);
            }
        });
        loader.load();
        // 160 x 240 subsampled by 2, then scaled the rest of the way.
        assertEquals(48, loaded[0].getWidth());
        assertEquals(72, loaded[0].getHeight());
        assertEquals(48f / 72f, loader.getAspectRatio(), 1e-5f);

        assertFalse(loader.loadFromAssets(assets, "textures/background/background9.jpg", 0.3f, false));
        assertFalse(loader.loadFromUri(app, "file:///no/such/image.jpg", 0.3f));
        // The successful load reported nothing, so the list holds just the asset error and then
        // the URI error.
        assertEquals(Arrays.asList(ImageLoader.ERROR_ASSET, ImageLoader.ERROR_URI), errors);
    }
}
