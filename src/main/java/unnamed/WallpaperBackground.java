package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.lansavan.digitalclocksbatterysavewallpaper.BaseRenderer;
import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

/**
 * Most state is static, so every instance shares one loader, logger, colour and index, and the
 * last constructor run replaces them.
 */
public class WallpaperBackground extends BaseRenderable implements Renderable, ImageLoader.TextureLoadCallback {
    public static int backgroundCount = 1;
    public static int backgroundIndex;
    public static String backgroundUrl = "";
    /**
     * Default colour is 0xFF000000 as a signed int, which is opaque black.
     */
    public static int backgroundColor = -16777216;
    public static int backgroundType = 1;
    public static TaggedLogger log;
    public static int loadAttempts;
    public static int maxLoadAttempts = 2;
    public static ImageLoader imageLoader;
    public static String[] backgroundPaths;
    public ShaderVariable textureUniform = ShaderVariable.EMPTY;
    public ShaderVariable aspectRatioUniform = ShaderVariable.EMPTY;
    public RepeatingTimer loadTimer;
    public static float imageScale = 0.25f;

    public WallpaperBackground() {
        super();
        WallpaperBackground.log = TaggedLogger.forTag("Background");
        WallpaperBackground.log.debug("Background()", false);
        this.setDepth(10.0f);
        setLayer(8);
        WallpaperBackground.imageLoader = new ImageLoader(this);
        WallpaperBackground.imageLoader.setRotation(0);
        WallpaperBackground.imageLoader.setLoadCallback(this);
        WallpaperBackground.imageLoader.setErrorListener(new ImageLoader.ImageLoadListener() {
            @Override
            public void onError(int code, final String url, final String message) {
                // Code 2 also sends an analytics event. A URL of at most one character is reported
                // as "empty_url" so the item id is never blank.
                if (2 == code) {
                    String item_id = url;
                    if (url.length() <= 1) {
                        item_id = "empty_url";
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putString("content_type", "Loading own image error");
                    bundle.putString("item_id", item_id);
                    LansaVanRenderer.getInstance();
                    LansaVanRenderer.analytics.logEvent("select_content", bundle);
                    AppLog.log("Background image " + message);
                }
                else if (4 == code) {
                    AppLog.log("Not enough memory to load background image: " + message);
                }
                else {
                    AppLog.log("Background image: " + message);
                }
            }
        });
        // Retries a failed image load every 10 seconds until the attempt limit is reached
        this.loadTimer = new RepeatingTimer(10000L).setListener(new RepeatingTimer.TimerListener() {
            @Override
            public void onTick(final RepeatingTimer repeatingTimer, final long elapsed) {
                // Reloads only while no load is in progress. Otherwise the timer stops and the
                // count resets to 0. With the default limit of 2, each failure gets at most two
                // retries.
                if (getLoadAttempts() < getMaxLoadAttempts() && !WallpaperBackground.imageLoader.isLoading()) {
                    WallpaperBackground.imageLoader.reload();
                    WallpaperBackground.incrementLoadAttempts();
                }
                else {
                    repeatingTimer.stop();
                    setLoadAttempts(0);
                }
            }
        });
    }

    public static int getMaxLoadAttempts() {
        return WallpaperBackground.maxLoadAttempts;
    }

    public static final int getBackgroundIndex() {
        return WallpaperBackground.backgroundIndex;
    }

    public static int getBackgroundColor() {
        return WallpaperBackground.backgroundColor;
    }

    public static int loadBackgroundColor(final boolean reload) {
        if (reload) {
            LansaVanRenderer.getInstance();
            WallpaperBackground.backgroundColor = LansaVanRenderer.prefs.getInt("backgroundColor", WallpaperBackground.backgroundColor);
            // Extracts 8-bit RGB channels into 0..1 floats, e.g. 0xFF336699 gives 0.2, 0.4, 0.6.
            // Alpha is forced to 1 here, unlike setBackgroundColor.
            BaseRenderer.clearColor[0] = (WallpaperBackground.backgroundColor >> 16 & 0xFF) / 255.0f;
            BaseRenderer.clearColor[1] = (WallpaperBackground.backgroundColor >> 8 & 0xFF) / 255.0f;
            BaseRenderer.clearColor[2] = (WallpaperBackground.backgroundColor & 0xFF) / 255.0f;
            BaseRenderer.clearColor[3] = 1.0f;
        }
        return WallpaperBackground.backgroundColor;
    }

    public static final String getBackgroundUrl() {
        return WallpaperBackground.backgroundUrl;
    }

    public static int getBackgroundType() {
        return WallpaperBackground.backgroundType;
    }

    public static int loadBackgroundType(final boolean reload) {
        if (reload) {
            LansaVanRenderer.getInstance();
            WallpaperBackground.backgroundType = LansaVanRenderer.prefs.getInt("backgroundType", WallpaperBackground.backgroundType);
        }
        return WallpaperBackground.backgroundType;
    }

    public static void cycleBackgroundIndex(final boolean forward) {
        if (forward) {
            // Wraps at both ends. With 3 backgrounds, forward from 2 gives 0 and backward from 0
            // gives 2.
            if (++WallpaperBackground.backgroundIndex > WallpaperBackground.backgroundCount - 1) {
                WallpaperBackground.backgroundIndex = 0;
            }
        }
        else if (--WallpaperBackground.backgroundIndex < 0) {
            WallpaperBackground.backgroundIndex = WallpaperBackground.backgroundCount - 1;
        }
    }

    public static void setBackgroundPaths(final String[] backgroundPaths) {
        // The count always follows the array length. A null array throws NullPointerException
        // before anything changes.
        WallpaperBackground.backgroundCount = (WallpaperBackground.backgroundPaths = backgroundPaths).length;
    }

    public static void setBackgroundIndex(final int backgroundIndex) {
        WallpaperBackground.backgroundIndex = backgroundIndex;
    }

    public static void setBackgroundColor(final int backgroundColor) {
        WallpaperBackground.backgroundColor = backgroundColor;
        LansaVanRenderer.getInstance();
        LansaVanRenderer.prefs.putInt("backgroundColor", WallpaperBackground.backgroundColor);
        final int backgroundColor2 = WallpaperBackground.backgroundColor;
        BaseRenderer.clearColor[0] = (backgroundColor2 >> 16 & 0xFF) / 255.0f;
        BaseRenderer.clearColor[1] = (backgroundColor2 >> 8 & 0xFF) / 255.0f;
        BaseRenderer.clearColor[2] = (backgroundColor2 & 0xFF) / 255.0f;
        // Alpha comes from the colour's top byte, so 0x80336699 clears with about 0.5 opacity.
        BaseRenderer.clearColor[3] = (backgroundColor2 >> 24 & 0xFF) / 255.0f;
    }

    public static void setBackgroundUrl(final String backgroundUrl) {
        WallpaperBackground.backgroundUrl = backgroundUrl;
        backgroundUrl.length();
    }

    public static void setBackgroundType(final int backgroundType) {
        WallpaperBackground.backgroundType = backgroundType;
        LansaVanRenderer.getInstance();
        LansaVanRenderer.prefs.putInt("backgroundType", WallpaperBackground.backgroundType);
        // Type 3 persists no path. Type 1 clears the URL first, so an empty path is stored. Any
        // other type stores the current URL.
        if (3 != WallpaperBackground.backgroundType) {
            if (1 == WallpaperBackground.backgroundType) {
                setBackgroundUrl("");
            }
            LansaVanRenderer.getInstance();
            LansaVanRenderer.prefs.putString(LansaVanRenderer.backgroundPathKey, WallpaperBackground.backgroundUrl);
        }
    }

    public static int getLoadAttempts() {
        return WallpaperBackground.loadAttempts;
    }

    public static int setLoadAttempts(final int loadAttempts) {
        return WallpaperBackground.loadAttempts = loadAttempts;
    }

    public static int incrementLoadAttempts() {
        return ++WallpaperBackground.loadAttempts;
    }

    public final boolean loadBackgroundImage(String backgroundUrl) {
        LansaVanRenderer.getInstance();
        if (imageLoader.loadFromUri(BaseRenderer.context, backgroundUrl, WallpaperBackground.imageScale)) {
            this.loadTimer.stop();
            return true;
        }
        // A failure while the timer is already running does not restart it, so the attempt count
        // built up by the retries is kept.
        if (!this.loadTimer.isRunning()) {
            setLoadAttempts(0);
            this.loadTimer.start();
            AppLog.log("Background loading failed. Loading will repeat after 10 seconds");
        }
        return false;
    }

    public void initializeShader() {
        this.loadShader("background");
        final ShaderProgram program = this.getShaderProgram();
        // Without a program the uniforms stay EMPTY. Drawing then returns early because there is
        // no texture attribute.
        if (program == null) {
            return;
        }
        program.prepare();
        // These names must match the variables in the "background" shader source.
        program.setTextureAttribute(program.declareAttribute("vec2", "a_Texture"));
        this.aspectRatioUniform = program.declareUniform("vec2", "u_AspectRatio");
        this.textureUniform = program.declareUniform("sampler2D", "u_TextureDiffuse");
    }

    @Override
    public void onTextureRequested(final TextureRequest textureRequest) {
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        if (bitmap != null) {
            // Rotation is copied before the bitmap is handed over. The restart flag is set even
            // when decoding gave null.
            this.setRotation(WallpaperBackground.imageLoader.rotation);
            WallpaperBackground.imageLoader.setBitmap(bitmap, false, false);
        }
        LansaVanRenderer.restartPending = true;
    }

    @Override
    public boolean prepareTexture(final TextureRequest textureRequest) {
        WallpaperBackground.log.debug("Background.change", false);
        final int length = getBackgroundUrl().length();
        final int width = LansaVanRenderer.surfaceWidth;
        final int height = LansaVanRenderer.surfaceHeight;
        int largerSide;
        if (width > height) {
            largerSide = LansaVanRenderer.surfaceWidth;
        }
        else {
            largerSide = height;
        }
        // Only a negative surface size fails here. For a zero size, loading still goes ahead.
        if (largerSide < 0) {
            return false;
        }
        if (2 == getBackgroundType()) {
            return this.loadBackgroundImage(getBackgroundUrl());
        }
        // Asset names are 1-based, e.g. index 0 loads "textures/background/background1.jpg". Types
        // other than 1 and 2 load nothing and still report success.
        if (1 == getBackgroundType()) {
            final ImageLoader imageLoader = WallpaperBackground.imageLoader;
            LansaVanRenderer.getInstance();
            imageLoader.loadFromAssets(BaseRenderer.context.getAssets(), "textures/background/background" + (WallpaperBackground.backgroundIndex + 1) + ".jpg", WallpaperBackground.imageScale, false);
        }
        else {
            getBackgroundType();
        }
        return true;
    }

    @Override
    public void onTextureLoadFailed(final TextureRequest textureRequest) {
        Log.d("Background", "Background loading error");
    }

    @Override
    public void onDrawFrame(final ContextHolder contextHolder) {
        final ShaderProgram program = this.getShaderProgram();
        // Drawing is skipped until the texture attribute has a valid (non-negative) location.
        if (WallpaperBackground.imageLoader == null || program == null || program.textureAttribute.getLocation() <= -1) {
            return;
        }
        program.use();
        WallpaperBackground.imageLoader.bindTexture(this.textureUniform.getLocation(), TextureUnit.PRIMARY);
        program.getAttribute(program.textureAttribute.getLocation()).setBuffer(contextHolder.textureCoordinates);
        final float textureRatio = WallpaperBackground.imageLoader.getAspectRatio();
        ShaderVariable shaderVariable = null;
        float width;
        // An odd rotation swaps surface width and height so the ratio is measured against the
        // rotated image.
        if (WallpaperBackground.imageLoader.rotation % 2 == 0) {
            width = LansaVanRenderer.surfaceWidth;
        }
        else {
            width = LansaVanRenderer.surfaceHeight;
        }
        float height;
        if (WallpaperBackground.imageLoader.rotation % 2 == 0) {
            height = LansaVanRenderer.surfaceHeight;
        }
        else {
            height = LansaVanRenderer.surfaceWidth;
        }
        // A zero height gives Infinity or NaN in float division rather than an exception.
        final float screenRatio = width / height;
        final ShaderVariable aspectRatioUniform = this.aspectRatioUniform;
        float scale = 1.0f;
        // Scale the texture so it covers the screen without distorting its aspect ratio
        if (aspectRatioUniform != null) {
            // Landscape, ratio 16:9 ≈ 1.78 with a 2.0 texture: scale = 0.889, uniform (0.889,
            // 1.0). A ratio of exactly 1.0 takes the portrait branch.
            if (screenRatio > 1.0f) {
                shaderVariable = aspectRatioUniform;
                if (textureRatio > screenRatio) {
                    scale = screenRatio / textureRatio;
                }
                shaderVariable.setVec2(scale, (scale / screenRatio) * textureRatio);
            }
            else {
                shaderVariable = aspectRatioUniform;
                if (textureRatio < screenRatio) {
                    scale = textureRatio / screenRatio;
                }
                shaderVariable.setVec2(screenRatio * scale / textureRatio, scale);
            }
        }
    }
}
