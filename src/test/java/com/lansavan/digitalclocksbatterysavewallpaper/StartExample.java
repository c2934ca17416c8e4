/*
 * A smoke run that prints its findings instead of asserting them. It calls the engine callbacks in
 * order (create, surface created, surface changed) and pumps a few frames. It then reports the
 * drawn time, pack and background, builds each screen and prints one fact about it, and destroys
 * the engine last.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import unnamed.ClockfaceState;
import unnamed.TimeProvider;
import unnamed.WallpaperBackground;

/**
 * Starts the app on the Robolectric host: the launcher, the wallpaper service's engine on a
 * 1080x1920 surface for a few frames, then each screen. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAssetList.class)
public class StartExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(StartActivity.class);
        System.out.println("StartActivity started: " + shadowOf(app).getNextStartedActivity());

        OpenGLES2WallpaperService.WallpaperEngine engine = PacksSelectionTest.startWallpaper();
        SurfaceView view = new SurfaceView(app);
        engine.onCreate(view.getHolder());
        engine.onSurfaceCreated(view.getHolder());
        engine.onSurfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        // Each of the five rounds advances the main looper by one frame interval, then drains the
        // engine's GL thread looper so the render work posted for that frame runs.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LansaVanRenderer.frameInterval));
            shadowOf(engine.getGLThread().getLooper()).idle();
        }
        // Read after the frames have run, this is the time the scene last drew.
        TimeProvider.Time time = TimeProvider.current;
        System.out.printf("The scene drew %02d:%02d on %02d.%02d, weekday %d (0 = Sunday), zone %s%n",
                time.hour, time.minute, time.day, time.month, time.weekday, TimeProvider.clock.timeZone.getID());
        // The background index starts at zero, so 1 is added to match the numbering of the texture
        // file names.
        System.out.println("Pack: " + ClockfaceState.getSelectedPack().name + ", background: textures/background/background"
                + (WallpaperBackground.getBackgroundIndex() + 1) + ".jpg (type " + WallpaperBackground.getBackgroundType() + ")");

        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        System.out.println("Settings: " + settings.getPreferenceScreen().getPreferenceCount() + " entries");
        PacksSelectionActivity packs = Robolectric.buildActivity(PacksSelectionActivity.class).setup().get();
        System.out.println("Pack chooser: " + packs.titleText.getText() + ", " + packs.priceText.getText());
        StandaloneActivity standalone = Robolectric.buildActivity(StandaloneActivity.class).setup().get();
        System.out.println("Standalone clock: settings button " + (standalone.settingsButton.isShown() ? "shown" : "hidden"));
        ChooseBackgroundActivity backgrounds = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
        System.out.println("Background chooser open: " + !backgrounds.isFinishing());
        engine.onDestroy();
    }
}
