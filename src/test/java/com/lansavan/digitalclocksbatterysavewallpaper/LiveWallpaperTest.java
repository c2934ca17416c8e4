/*
 * Drives the live wallpaper engine under Robolectric and checks what the renderer reads from
 * stored preferences, what a frame draws, and how it reacts to time, touches, sensors and
 * broadcasts. GlRecorder stands in for GLES20 and keeps, for the latest frame, each drawn vertex
 * region with the texture offset it used, so digits can be read back from offsets. Each test gets
 * its static state reset in resetStaticState, builds the engine with start(), may create a
 * 1080×1920 surface with surface(), and advances time with tick(), which runs the main looper and
 * then drains the GL thread's looper. Any engine built is destroyed after the test.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import unnamed.ClockfaceState;
import unnamed.MessageHub;
import unnamed.Renderer;
import unnamed.TimeProvider;
import unnamed.WallpaperBackground;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAssetList.class, LiveWallpaperTest.GlRecorder.class})
public class LiveWallpaperTest {

    /** Records which regions the GL thread drew, with the texture offset each was drawn at. */
    @Implements(GLES20.class)
    public static class GlRecorder extends ShadowGLES20 {
        /**
         * Uniform names in the order they were first looked up; a name's position doubles as its
         * location, which is how glUniform2f tells which uniform is being set.
         */
        static final List<String> uniforms = new ArrayList<>();
        /**
         * Region index mapped to the x texture offset it was drawn with; emptied on every glClear,
         * so it holds only the draws since the last clear, that is, the latest frame.
         */
        static final Map<Integer, Float> drawn = new HashMap<>();
        /**
         * The x of the last u_TextureOffset set; glDrawArrays pairs it with the region drawn next.
         */
        static float textureOffset;
        /**
         * Counts glClear calls, one per frame drawn; reset before each test.
         */
        static int clears;

        /**
         * Locations follow first appearance: the first name gets 0, the second 1, and a repeated
         * name gets its earlier location back.
         */
        @Implementation
        protected static synchronized int glGetUniformLocation(int program, String name) {
            if (!uniforms.contains(name)) uniforms.add(name);
            return uniforms.indexOf(name);
        }

        /**
         * Only the x of u_TextureOffset is kept; every other uniform write is ignored.
         */
        @Implementation
        protected static synchronized void glUniform2f(int location, float x, float y) {
            if (location == uniforms.indexOf("u_TextureOffset")) textureOffset = x;
        }

        /**
         * Maps the draw's first vertex back to a region by binary search over the renderer's
         * firstVertex, leaving out its last entry; an exact match gives that region's index, any
         * other start gives a negative key.
         */
        @Implementation
        protected static synchronized void glDrawArrays(int mode, int first, int count) {
            int[] firsts = ReflectionHelpers.getField(ClockfaceState.renderer, "firstVertex");
            drawn.put(Arrays.binarySearch(firsts, 0, firsts.length - 1, first), textureOffset);
        }

        /**
         * Each frame starts with a clear, so counting clears counts frames and dropping drawn
         * keeps earlier frames out.
         */
        @Implementation
        protected static synchronized void glClear(int mask) {
            clears++;
            drawn.clear();
        }
    }

    // Settings is the preferences file the code under test reads; tests write to it before start()
    // so the renderer sees the values when it is created.
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    OpenGLES2WallpaperService.WallpaperEngine engine;
    LansaVanRenderer renderer;

    // Renderer, clock and hub fields are static and outlive a single test, so each test begins
    // from these values.
    @Before
    public void resetStaticState() throws Exception {
        LansaVanRenderer.surfaceCreated = false;
        LansaVanRenderer.batteryReceiverRegistered = false;
        LansaVanRenderer.needToRestart = false;
        LansaVanRenderer.restartPending = false;
        TimeProvider.pressed = false;
        TimeProvider.releasedAt = -1;
        TimeProvider.lastShown = -1;
        TimeProvider.secondsTimeout = 5000;
        TimeProvider.zones.currentId = "";
        ClockfaceState.time12Hours = false;
        ClockfaceState.secondsArrow = 1;
        Renderer.appliedScale = 0.0f;
        MessageHub.instance = null;
        GlRecorder.clears = 0;
        // A test started at second 57 or later waits for the next minute, so the minute the test
        // reads and the minute drawn stay the same while it runs.
        while (Calendar.getInstance().get(Calendar.SECOND) > 56) {
            Thread.sleep(200);
        }
    }

    @After
    public void stop() {
        // Only tests that called start() have an engine to destroy.
        if (engine != null) {
            engine.onDestroy();
        }
    }

    void start() throws Exception {
        // The accelerometer is added to the shadow sensor manager before the engine is built, so
        // it is already present when the engine and the shake test look it up.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        engine = (OpenGLES2WallpaperService.WallpaperEngine) Robolectric.setupService(OpenGLES2WallpaperService.class).onCreateEngine();
        renderer = engine.renderer;
        // isPreview() reads the connection the system attaches; a blank one says "not a preview".
        Class<?> wrapper = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance creates the wrapper without running any constructor, so all its fields
        // keep default values.
        Object connection = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(wrapper);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", connection);
    }

    // Calls the engine in the order the system does, on a fresh SurfaceView holder, then drains
    // the GL thread so the surface work queued there is done before the test checks.
    void surface(int width, int height) {
        SurfaceHolder holder = new SurfaceView(app).getHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        gl();
    }

    void gl() {
        // Runs the tasks queued on the engine's GL looper at the current clock time.
        shadowOf(engine.getGLThread().getLooper()).idle();
    }

    // Moves the main looper's clock forward by ms, running timers due in that span, then drains
    // the GL looper so any frame they asked for is drawn.
    void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        gl();
    }

    // True while a registered receiver matches ACTION_BATTERY_CHANGED.
    boolean batteryReceiver() {
        return shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED));
    }

    // Values stored before start() are applied at creation: size "0.5" becomes baseScale, timeout
    // "3" is read as 3000 ms, and retro_pack true selects that pack. Two backgrounds are expected
    // from the assets, which DeviceAssetList lists by their direct names.
    @Test
    public void rendererReadsStoredPrefsAndListsPacksAndBackgrounds() throws Exception {
        settings.edit().putString("prefClocksSize", "0.5").putBoolean("prefTimeFormat12HoursEnabled", true)
                .putString("prefSecTimeout", "3").putBoolean("retro_pack", true).commit();
        start();
        assertSame(renderer, LansaVanRenderer.getInstance());
        assertEquals(0.5f, ClockfaceState.baseScale, 0.0f);
        assertTrue(ClockfaceState.time12Hours);
        assertEquals(3000, TimeProvider.secondsTimeout);
        assertEquals(2, WallpaperBackground.backgroundCount);
        List<String> names = new ArrayList<>();
        for (Object pack : ClockfaceState.clockfaces) {
            names.add(((unnamed.ClockfacePack) pack).name);
            // the lite build unlocks the free pack only
            assertEquals(((unnamed.ClockfacePack) pack).name.equals("default_pack"), ((unnamed.ClockfacePack) pack).unlocked);
        }
        assertTrue(names.containsAll(Arrays.asList("default_pack", "neon_pack", "retro_pack")));
        assertEquals("retro_pack", ClockfaceState.getSelectedPack().name);
        // the full version and the pack sold alone are for sale
        assertEquals(Arrays.asList("full_version", "retro_pack"), LansaVanRenderer.skuList);
    }

    // StartActivity given set_plugin answers RESULT_OK; after start() the selected pack belongs to
    // the plugin and no plugin_package key is left, so the choice is not applied again at the next
    // start.
    @Test
    public void aPluginGivenBySetPluginIsSelectedOnce() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.lansavan.bsclocks.plugins.digital.sample";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(app.getPackageManager()).installPackage(plugin);
        // the plugin's resources hold packs, as this app's do
        ShadowPackageManager.resources.put(plugin.packageName, app.getResources());
        StartActivity answered = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class).putExtra("set_plugin", plugin.packageName)).setup().get();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(answered).getResultCode());
        start();
        assertEquals(plugin.packageName, ClockfaceState.getSelectedPack().pluginPackage);
        assertFalse(settings.contains("plugin_package"));
    }

    // At 1080×1920 the width is the unit: scaleX is 1 and scaleY is 1920/1080 ≈ 1.778. scaleFactor
    // takes the smaller of 1/halfWidth and 1.778/halfHeight, so the clock fits in both directions.
    @Test
    public void surfaceCreatedAndChangedSetTheScale() throws Exception {
        start();
        surface(1080, 1920);
        assertTrue(LansaVanRenderer.surfaceCreated);
        assertEquals(1080, LansaVanRenderer.surfaceWidth);
        assertEquals(1.0f, LansaVanRenderer.scaleX, 0.0f);
        assertEquals(1920f / 1080f, LansaVanRenderer.scaleY, 1e-5f);
        assertEquals(Math.min(1.0f / Renderer.halfWidth(), 1920f / 1080f / Renderer.halfHeight()), ClockfaceState.scaleFactor, 1e-5f);
        assertEquals("default_pack", ClockfaceState.getSelectedPack().name);
    }

    // A digit n is drawn at a texture offset of −n hour-digit heights, so −3 heights reads back as
    // 3.
    int digit(int region) {
        return Math.round(-GlRecorder.drawn.get(region) / Renderer.hour1Region.getHeight());
    }

    // At 15 o'clock in 12-hour format the frame shows PM and not AM, leaves the leading hour digit
    // out and draws 3 in the second one; month, day and minute digits follow the same offset rule.
    @Test
    public void aFrameDrawsTheTimeDateAndWeekdayIn12HoursAsPm() throws Exception {
        // a zone where it is now 15 o'clock
        int offset = Math.floorMod(15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
        // Worked case: at 20 UTC floorMod(−5, 24) is 19, which is over 14 and becomes −5. Offsets
        // therefore stay within −9..14.
        offset = offset > 14 ? offset - 24 : offset;
        // Etc ids carry the inverted sign, so offset −5 gives Etc/GMT+5, which is UTC−5, and 20 −
        // 5 = 15; offset 0 gives plain Etc/GMT.
        String zone = "Etc/GMT" + (offset > 0 ? "-" + offset : offset < 0 ? "+" + -offset : "");
        settings.edit().putString("prefTimeZone", zone).putBoolean("prefTimeFormat12HoursEnabled", true).commit();
        start();
        surface(1080, 1920);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
        assertEquals(zone, TimeProvider.zones.getCurrentId());
        assertEquals(15, TimeProvider.current.hour);
        assertEquals(now.get(Calendar.MINUTE), TimeProvider.current.minute);
        assertTrue(GlRecorder.drawn.containsKey(Renderer.pmIndex));
        assertFalse(GlRecorder.drawn.containsKey(Renderer.amIndex));
        assertFalse(GlRecorder.drawn.containsKey(Renderer.hour1Index));
        assertEquals(3, digit(Renderer.hour2Index));
        assertEquals(now.get(Calendar.MINUTE) / 10, digit(Renderer.minute1Index));
        assertEquals(now.get(Calendar.MINUTE) % 10, digit(Renderer.minute2Index));
        assertEquals((now.get(Calendar.MONTH) + 1) / 10, digit(Renderer.month1Index));
        assertEquals((now.get(Calendar.MONTH) + 1) % 10, digit(Renderer.month2Index));
        assertEquals(now.get(Calendar.DAY_OF_MONTH) / 10, digit(Renderer.day1Index));
        assertEquals(now.get(Calendar.DAY_OF_MONTH) % 10, digit(Renderer.day2Index));
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 counts Sunday 0 to Saturday 6 in
        // weekStepRegion heights.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, Math.round(-GlRecorder.drawn.get(Renderer.weekIndex) / Renderer.weekStepRegion.getHeight()));
    }

    // Once the first frame is drawn, three more frame intervals bring no new clear because the
    // shown time has not changed. A press starts animating and draws exactly one more frame, with
    // the second digit; after release, the full seconds timeout plus a frame clears it again.
    @Test
    public void framesComeOnlyWhenTheShownTimeChangesAndSecondsShowWhilePressed() throws Exception {
        start();
        surface(1080, 1920);
        tick(LansaVanRenderer.frameInterval);
        int frames = GlRecorder.clears;
        assertTrue(frames > 0);
        tick(LansaVanRenderer.frameInterval * 3);
        assertEquals(frames, GlRecorder.clears);
        assertFalse(LansaVanRenderer.timeProvider.isAnimating());

        renderer.onPressStart();
        tick(LansaVanRenderer.frameInterval);
        assertEquals(frames + 1, GlRecorder.clears);
        assertTrue(LansaVanRenderer.timeProvider.isAnimating());
        assertTrue(GlRecorder.drawn.containsKey(Renderer.second2Index));

        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Waits the whole seconds timeout and one frame interval beyond it, so the frame after the
        // timeout is drawn before the asserts.
        tick(TimeProvider.secondsTimeout + LansaVanRenderer.frameInterval);
        assertFalse(LansaVanRenderer.timeProvider.isAnimating());
        assertFalse(GlRecorder.drawn.containsKey(Renderer.second2Index));
    }

    // Hiding leaves no battery receiver; showing registers it and the accelerometer listener;
    // hiding again drops both.
    @Test
    public void visibilityRegistersAndDropsTheBatteryReceiverAndTheAccelerometer() throws Exception {
        start();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        engine.onVisibilityChanged(false);
        assertFalse(batteryReceiver());
        engine.onVisibilityChanged(true);
        assertTrue(batteryReceiver());
        assertTrue(shadowOf(sensors).hasListener(engine.sensorListener));
        engine.onVisibilityChanged(false);
        assertFalse(batteryReceiver());
        assertFalse(shadowOf(sensors).hasListener(engine.sensorListener));
    }

    // Level 70 of scale 100 gives 0.7, applied as Renderer.appliedScale. Sticky and ordinary
    // broadcasts reach receivers through the main looper, hence the idle before the asserts.
    @Test
    public void aBatteryBroadcastSetsTheLevelBar() throws Exception {
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 70).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.7f, Renderer.appliedScale, 1e-6f);
        assertTrue(LansaVanRenderer.restartPending);
    }

    @Test
    public void aShakeIsSeen() throws Exception {
        start();
        engine.onVisibilityChanged(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // z rises from 9.8 to 14.8 between two readings, a change of 5, which the engine is
        // expected to count as a shake with shakeRise 0.005.
        for (float z : new float[] {9.8f, 14.8f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).build());
        }
        assertTrue(engine.shakeDetected);
        assertEquals(0.005f, renderer.shakeRise, 1e-6f);
    }

    // A drag from x 200 to 100 moves the offset by 100 px as a fraction of the display width.
    @Test
    public void dragsMoveTheOffsetUntilTheLauncherReportsOffsets() throws Exception {
        start();
        float width = app.getResources().getDisplayMetrics().widthPixels;
        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals(100 / width, renderer.offset, 1e-6f);
        // The first launcher report, at 0.5, leaves the dragged offset where it was.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        assertEquals(100 / width, renderer.offset, 1e-6f);
        // After a later report at 0.75, the drag below no longer moves the offset, which stays at
        // the reported 0.75.
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 100, 0));
        assertEquals(0.75f, renderer.offset, 0.0f);
    }

    // A down and an up at the same point with zero event times, so the two count as a tap.
    void tap(float x, float y) {
        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    // The first pair lands at the screen centre and opens nothing. After a second passes, a single
    // tap at (20, 20) opens nothing either; the second tap there starts LiveWallpaperSettings.
    @Test
    public void aQuickDoubleTapOffTheClockOpensTheSettings() throws Exception {
        start();
        surface(1080, 1920);
        tick(1000);
        tap(540, 960);
        tap(540, 960);
        assertNull(shadowOf(app).getNextStartedActivity());
        tick(1000);
        tap(20, 20);
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(20, 20);
        assertEquals(LiveWallpaperSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
