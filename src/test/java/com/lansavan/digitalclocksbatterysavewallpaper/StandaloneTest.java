/*
 * Robolectric tests for the full-screen standalone clock activity. Each test builds it through
 * start(), drives it with touches, keys, lifecycle steps and simulated main-looper time, then
 * checks window flags, the settings button, started intents and the shared clockface layout.
 * Before each test the wallpaper is started through PacksSelectionTest.startWallpaper().
 * Afterwards restore() clears the static LansaVanRenderer flags and puts back the ClockfaceState
 * scale and pan, because those statics outlive a single test and would otherwise leak into the
 * next one.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import unnamed.ClockfaceState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAssetList.class)
public class StandaloneTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the activity reads. Tests write to it with commit(), before
     * start() or between pause and resume, so each value is stored before the activity reads it on
     * setup or resume.
     */
    final SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    ActivityController<StandaloneActivity> controller;
    StandaloneActivity activity;

    @Before
    public void open() {
        PacksSelectionTest.startWallpaper();
    }

    /**
     * Field initializers run when JUnit builds the test instance, before open(). So this holds the
     * scale and pan as they were before the wallpaper started, and restore() writes them back.
     */
    final float[] layout = {ClockfaceState.baseScale, ClockfaceState.panX, ClockfaceState.panY};

    @After
    public void restore() {
        LansaVanRenderer.standalonePackShifting = false;
        LansaVanRenderer.surfaceHandled = false;
        LansaVanRenderer.pluginLoaded = false;
        ClockfaceState.setBaseScale(layout[0]);
        ClockfaceState.setPan(layout[1], layout[2]);
    }

    void start() {
        controller = Robolectric.buildActivity(StandaloneActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Advances the Robolectric main-looper clock by ms and runs the tasks that fall due in that
     * span. Delayed hides and screen timeouts fire only through this call.
     */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    boolean key(int code) {
        return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /**
     * Besides reporting whether the fullscreen flag is cleared, this asserts that the button's
     * visibility agrees with it. Every check therefore also catches the two getting out of step.
     */
    boolean buttonShown() {
        boolean full = (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        assertEquals(activity.settingsButton.getVisibility() == View.VISIBLE, !full);
        return !full;
    }

    @Test
    public void theSettingsButtonShowsOnATouchOrKeyForTwoSecondsOverTheFullScreenClock() {
        start();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(activity.surfaceView.glEnabled);
        // The button must stay hidden through a full 2000 ms of idle time before any input
        // arrives.
        idle(2000);
        assertFalse(buttonShown());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(buttonShown());
        // The touch shows the button at time 0. It is still shown after 1999 ms, and one more
        // millisecond (2000 in total) hides it.
        idle(1999);
        assertTrue(buttonShown());
        idle(1);
        assertFalse(buttonShown());
        // A key press restarts the same 2000 ms window that a touch does.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(buttonShown());
        idle(2000);
        assertFalse(buttonShown());
    }

    @Test
    public void backClosesTheMenuKeyAndTheButtonOpenTheSettingsAndArrowsAreConsumed() {
        start();
        // Arrow keys report themselves consumed (true), yet the check below shows they start no
        // activity.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
        assertNull(shadowOf(app).getNextStartedActivity());
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(LiveWallpaperSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.settingsButton.performClick();
        assertEquals(LiveWallpaperSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theScreenStaysOnForTheStoredMinutesOrAlwaysWhenNegative() {
        // A timeout of "0" leaves the keep-screen-on flag cleared right away.
        settings.edit().putString("prefStandaloneScreenTimeout", "0").commit();
        start();
        assertFalse(keepsScreenOn());
        controller.pause();
        // A negative value keeps the flag set indefinitely; ten simulated minutes do not clear it.
        settings.edit().putString("prefStandaloneScreenTimeout", "-1").commit();
        controller.resume();
        idle(10 * 60 * 1000);
        assertTrue(keepsScreenOn());
        controller.pause();
        settings.edit().putString("prefStandaloneScreenTimeout", "5").commit();
        controller.resume();
        // "5" means five minutes: the flag is still set at 299999 ms and cleared at 300000 ms.
        idle(5 * 60 * 1000 - 1);
        assertTrue(keepsScreenOn());
        idle(1);
        assertFalse(keepsScreenOn());
    }

    @Test
    public void leavingRestoresTheStoredSizeAndPositionAndRedrawsTheWallpaper() {
        // These stored values are what destroy() is expected to restore, whatever jitterPosition()
        // and setBaseScale(0.8f) changed in the meantime.
        settings.edit().putString("prefClocksSize", "0.5").putString("prefClockXPosition", "0.25").putString("prefClockYPosition", "0").commit();
        LansaVanRenderer.standalonePackShifting = true;
        start();
        ClockfaceState.jitterPosition();
        ClockfaceState.setBaseScale(0.8f);
        controller.pause().stop();
        // Stopping the activity, not destroying it, is what sets surfaceHandled.
        assertTrue(LansaVanRenderer.surfaceHandled);
        controller.destroy();
        assertEquals(0.5f, ClockfaceState.baseScale, 0.0f);
        assertEquals(0.25f, ClockfaceState.panX, 0.0f);
        assertEquals(0.0f, ClockfaceState.panY, 0.0f);
    }
}
