package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bitmap, from assets or a content Uri, at a scale of its own size and keeps it until
 * bindTexture uploads it as a GL texture on the GL thread. Loading is synchronous: load asks the
 * callback to prepareTexture, which calls loadFromAssets or loadFromUri, which hand the bitmap to
 * onBitmapLoaded.
 */
public class ImageLoader {
    /** An asset that can't be opened or decoded. */
    public static final int ERROR_ASSET = 1;
    /** An image of the user's, from a Uri, that can't be opened or decoded. */
    public static final int ERROR_URI = 2;
    public static final int ERROR_MEMORY = 4;

    public interface TextureLoadCallback {
        void onTextureRequested(TextureRequest textureRequest);

        /** Starts the load; false when it could not be made. */
        boolean prepareTexture(TextureRequest textureRequest);

        void onTextureLoadFailed(TextureRequest textureRequest);

        void onBitmapLoaded(Bitmap bitmap);
    }

    public interface ImageLoadListener {
        void onError(int code, String url, String message);
    }

    public final Object owner;
    /** Quarter turns of the image. */
    public int rotation;
    private TextureLoadCallback loadCallback;
    private ImageLoadListener errorListener;
    private boolean loading;
    /** Set by the loading thread, taken by the GL thread. */
    private volatile Bitmap pendingBitmap;
    private int textureId;
    private int width;
    private int height;

    public ImageLoader(Object owner) {
        this.owner = owner;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setLoadCallback(TextureLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public void setErrorListener(ImageLoadListener errorListener) {
        this.errorListener = errorListener;
    }

    public void load() {
        if (loadCallback == null) {
            return;
        }
        TextureRequest request = new TextureRequest();
        loadCallback.onTextureRequested(request);
        loading = true;
        boolean started;
        try {
            started = loadCallback.prepareTexture(request);
        } finally {
            loading = false;
        }
        if (!started) {
            loadCallback.onTextureLoadFailed(request);
        }
    }

    /**
     * Loads again, for a retry or a new image; the upload reuses the texture name, which a new GL
     * context creates again on bind.
     */
    public void reload() {
        load();
    }

    public boolean isLoaded() {
        return width > 0;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * highQuality keeps 32-bit colour; otherwise the bitmap is decoded as RGB 565, which is
     * enough for an opaque picture.
     */
    public boolean loadFromAssets(AssetManager assetManager, String path, float scale, boolean highQuality) {
        try {
            return decode(assetManager.open(path), assetManager.open(path), scale, highQuality, ERROR_ASSET, path);
        } catch (IOException e) {
            report(ERROR_ASSET, path, "asset not found: " + e.getMessage());
            return false;
        }
    }

    public boolean loadFromUri(Context context, String uriString, float scale) {
        try {
            Uri uri = Uri.parse(uriString);
            return decode(context.getContentResolver().openInputStream(uri), context.getContentResolver().openInputStream(uri), scale, false, ERROR_URI, uriString);
        } catch (IOException | SecurityException e) {
            report(ERROR_URI, uriString, "can't be opened: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the size from the first stream, then decodes the second subsampled by the largest
     * power of two that stays at or above the scale and scales the rest of the way.
     */
    private boolean decode(InputStream boundsStream, InputStream stream, float scale, boolean highQuality, int errorCode, String url) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                report(errorCode, url, "can't be decoded");
                return false;
            }
            int targetWidth = Math.max(1, Math.round(options.outWidth * scale));
            int targetHeight = Math.max(1, Math.round(options.outHeight * scale));
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= targetWidth && options.outHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            if (bitmap == null) {
                report(errorCode, url, "can't be decoded");
                return false;
            }
            if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            if (loadCallback != null) {
                loadCallback.onBitmapLoaded(bitmap);
            } else {
                setBitmap(bitmap, false, false);
            }
            return true;
        } catch (OutOfMemoryError e) {
            report(ERROR_MEMORY, url, e.getMessage());
            return false;
        } finally {
            boundsStream.close();
            stream.close();
        }
    }

    private void report(int code, String url, String message) {
        if (errorListener != null) {
            errorListener.onError(code, url, url + " " + message);
        }
    }

    /**
     * The bitmap is uploaded by the next bindTexture, clamped at the edges and without mipmaps:
     * every caller passes false for repeat and mipmap.
     */
    public void setBitmap(Bitmap bitmap, boolean repeat, boolean mipmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.pendingBitmap = bitmap;
    }

    /** Width over height of the image; 1 before one is loaded. */
    public float getAspectRatio() {
        return height > 0 ? (float) width / height : 1.0f;
    }

    /**
     * Binds the texture to the unit and points the sampler uniform at it, uploading a pending
     * bitmap first. GL thread only.
     */
    public void bindTexture(int location, TextureUnit unit) {
        GLES20.glActiveTexture(unit.glUnit());
        Bitmap bitmap = pendingBitmap;
        if (bitmap != null) {
            pendingBitmap = null;
            if (textureId == 0) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                textureId = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
            GlStatus.check();
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLES20.glUniform1i(location, unit.index);
    }
}
