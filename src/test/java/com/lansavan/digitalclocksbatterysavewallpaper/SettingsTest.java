/*
 * Drives the wallpaper settings screen and checks each preference's effect on the renderer's
 * static state, on what a frame draws, and on the activities and dialogs it starts. Gl extends
 * GlRecorder to also keep the clear colour and count background strips. Each test has the engine
 * started in @Before, opens LiveWallpaperSettings, changes preferences by calling their change
 * listeners or clicking their rows, then draws a frame on the test thread with frame() and reads
 * hours and layers back from the recorded draws. @After destroys the activity and the engine and
 * puts the statics back to the values the other tests begin from; lite tests run with
 * externalStorageReady false and the full-version ones set it true before open().
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import unnamed.ClockfaceState;
import unnamed.Renderer;
import unnamed.TimeProvider;
import unnamed.WallpaperBackground;

import static com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAssetList.class, SettingsTest.Gl.class})
public class SettingsTest {

    /** Also records the clear colour and the background's full-screen strips. */
    @Implements(GLES20.class)
    public static class Gl extends LiveWallpaperTest.GlRecorder {
        /**
         * The last clear colour as r, g, b, a; for example 0, 1, 1, 1 is opaque cyan.
         */
        static float[] clear;
        /**
         * Triangle-strip draws, which these tests count as background passes; tests zero it before
         * the frame they check.
         */
        static int strips;

        @Implementation
        protected static void glClearColor(float r, float g, float b, float a) {
            clear = new float[] {r, g, b, a};
        }

        /**
         * Strips are counted and kept out of drawn; every other draw goes to GlRecorder and is
         * recorded as a clock region.
         */
        @Implementation
        protected static synchronized void glDrawArrays(int mode, int first, int count) {
            if (mode == GLES20.GL_TRIANGLE_STRIP) {
                strips++;
            } else {
                LiveWallpaperTest.GlRecorder.glDrawArrays(mode, first, count);
            }
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    OpenGLES2WallpaperService.WallpaperEngine engine;
    ActivityController<LiveWallpaperSettings> controller;
    LiveWallpaperSettings activity;

    @Before
    public void startWallpaper() throws InterruptedException {
        // Waits out seconds 56 to 59 of minute 59, so the hour cannot roll over between reading
        // the expected hour and drawing it.
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(200);
        }
        // Cleared so the first frame() sets up a 1080×1920 surface before drawing.
        surfaceCreated = false;
        engine = PacksSelectionTest.startWallpaper();
    }

    @After
    public void restore() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        engine.onDestroy();
        externalStorageReady = false;
        quickSettings = daylightSavingTime = true;
        launchStandalone = standaloneTransparentBackground = standalonePackShifting = surfaceCreated = false;
        TimeProvider.secondsTimeout = 5000;
        TimeProvider.pressed = false;
        TimeProvider.releasedAt = -1;
        WallpaperBackground.loadAttempts = 0;
        TimeProvider.zones.currentId = "";
        TimeProvider.clock.timeZone = TimeZone.getDefault();
        ClockfaceState.secondsArrow = 1;
        ClockfaceState.dateEnabled = ClockfaceState.alarmEnabled = ClockfaceState.batteryLevelEnabled = true;
        ClockfaceState.time12Hours = false;
        ClockfaceState.colorValues = new int[] {-1, -1, -1, -1, -1, -1};
        ClockfaceState.colorSources = new int[6];
        WallpaperBackground.imageScale = 0.25f;
        WallpaperBackground.backgroundType = 1;
        WallpaperBackground.backgroundIndex = 0;
        WallpaperBackground.backgroundColor = 0xFF000000;
        WallpaperBackground.backgroundUrl = "";
    }

    // Drains the starts made while opening, so next() sees only what the test itself triggers.
    void open() {
        controller = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        activity = controller.get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Calls the preference's change listener with value as a pick from the screen would; the
    // result tells whether the value is kept, and the idle runs work posted by it.
    boolean change(String key, Object value) {
        Preference p = activity.findPreference(key);
        boolean kept = p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        idle();
        return kept;
    }

    // Finds each row holding this exact Preference object and clicks it through the screen's item
    // click, the path a tap on the row takes.
    void click(Preference p) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == p) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        idle();
    }

    // Matching by key returns every row that shares it; the lite screen has ten rows keyed
    // prefFullVersionKey.
    List<Preference> entries(String key) {
        List<Preference> found = new ArrayList<>();
        ListAdapter items = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                found.add((Preference) items.getItem(i));
            }
        }
        return found;
    }

    void click(String key) {
        click(activity.findPreference(key));
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    // Draws one frame on the test thread with null GL arguments; the recorded calls come from the
    // shadowed static GLES20 methods.
    void frame() {
        LansaVanRenderer r = getInstance();
        if (!surfaceCreated) {
            r.onSurfaceReady(null);
            r.onResize(null, 1080, 1920);
        }
        r.drawFrame(null, 0);
    }

    boolean drawn(int region) {
        return LiveWallpaperTest.GlRecorder.drawn.containsKey(region);
    }

    int digit(int region) {
        return Math.round(-LiveWallpaperTest.GlRecorder.drawn.get(region) / Renderer.hour1Region.getHeight());
    }

    // The leading hour digit counts only when drawn: 07 drawn as a single 7 reads 7, and 15 reads
    // 1 × 10 + 5.
    int drawnHour() {
        frame();
        return (drawn(Renderer.hour1Index) ? digit(Renderer.hour1Index) * 10 : 0) + digit(Renderer.hour2Index);
    }

    // Depth-first, so bars are collected in layout order.
    static List<SeekBar> bars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    // The picker's first three bars in layout order are set to 0, 255 and 255; once confirmed, the
    // asserts that follow expect 0xFF00FFFF.
    void pickCyan() {
        AlertDialog picker = dialog();
        List<SeekBar> rgb = bars(picker.getWindow().getDecorView(), new ArrayList<>());
        rgb.get(0).setProgress(0);
        rgb.get(1).setProgress(255);
        rgb.get(2).setProgress(255);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    // Builds the preference's row view and takes its second child as the bar.
    SeekBar seekBar(String key) {
        Preference p = activity.findPreference(key);
        return (SeekBar) ((ViewGroup) p.getView(null, activity.getListView())).getChildAt(1);
    }

    // The zone list has one entry per zone id. Etc ids carry the inverted sign: Etc/GMT-3 is UTC+3
    // and Etc/GMT+7 is UTC−7, and each change must be kept, drawn and stored.
    @Test
    public void timeZoneListMovesTheDrawnHour() {
        open();
        Preference zone = activity.findPreference(prefTimeZoneKey);
        assertEquals(TimeProvider.zones.getEntryValues().length, ((android.preference.ListPreference) zone).getEntries().length);
        for (String id : new String[] {"Etc/GMT-3", "Etc/GMT+7"}) {
            assertTrue(change(prefTimeZoneKey, id));
            assertEquals(Calendar.getInstance(TimeZone.getTimeZone(id)).get(Calendar.HOUR_OF_DAY), drawnHour());
            assertEquals(id, prefs.getString(prefTimeZoneKey, ""));
        }
    }

    @Test
    public void daylightSavingOffDrawsTheZonesStandardHour() {
        open();
        // Sydney is taken when it is in daylight time now, otherwise New York. Turning daylight
        // saving off is expected to draw one hour less, wrapping 0 to 23.
        String id = TimeZone.getTimeZone("Australia/Sydney").inDaylightTime(new java.util.Date()) ? "Australia/Sydney" : "America/New_York";
        change(prefTimeZoneKey, id);
        int summer = drawnHour();
        change(prefDaylightSavingTimeKey, false);
        assertFalse(daylightSavingTime);
        assertEquals((summer + 23) % 24, drawnHour());
        change(prefDaylightSavingTimeKey, true);
        assertEquals(summer, drawnHour());
    }

    // In 12-hour format the hour is taken modulo 12 with 0 shown as 12: 0 → 12, 13 → 1, 12 → 12,
    // with AM before noon and PM from noon.
    @Test
    public void twelveHourFormatDrawsAmOrPm() {
        open();
        change(prefTimeZoneKey, "Etc/GMT");
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        change(prefTimeFormat12HoursEnabledKey, true);
        assertEquals(hour % 12 == 0 ? 12 : hour % 12, drawnHour());
        assertTrue(drawn(hour < 12 ? Renderer.amIndex : Renderer.pmIndex));
        change(prefTimeFormat12HoursEnabledKey, false);
        assertEquals(hour, drawnHour());
        assertFalse(drawn(Renderer.amIndex) || drawn(Renderer.pmIndex));
    }

    // First pass turns the three switches off, the second on; each pass draws a frame and checks
    // the date digits, the alarm and battery layers, and the battery receiver flag.
    @Test
    public void dateAlarmAndBatterySwitchesHideAndShowTheirLayers() {
        open();
        for (boolean on : new boolean[] {false, true}) {
            change(prefDateEnabledKey, on);
            change(prefAlarmEnabledKey, on);
            change(prefBatteryLevelEnabledKey, on);
            frame();
            assertEquals(on, drawn(Renderer.month1Index) && drawn(Renderer.monthDayIndex));
            assertEquals(on, drawn(Renderer.alarmIndex));
            assertEquals(on, drawn(Renderer.batteryIndex));
            assertEquals(on, batteryReceiverRegistered);
        }
    }

    // After the switch, launching StartActivity is expected to start StandaloneActivity.
    @Test
    public void launchStandaloneMakesTheLauncherOpenTheStandaloneClock() {
        open();
        change(prefLaunchStandaloneKey, true);
        assertTrue(launchStandalone);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(StandaloneActivity.class.getName(), next().getComponent().getClassName());
    }

    // With pluginLoaded set for one frame, the standalone options give a fully transparent clear,
    // no background strip, and a moved pan or scale; the pan and scale are put back afterwards.
    @Test
    public void standaloneTransparentBackgroundAndPackShiftingApplyToTheStandaloneClock() {
        open();
        change(prefStandaloneTransparentBackgroundKey, true);
        change(prefStandalonePackShiftingKey, true);
        assertTrue(prefs.getBoolean(prefStandalonePackShiftingKey, false) && prefs.getBoolean(prefStandaloneTransparentBackgroundKey, false));
        float panX = ClockfaceState.panX, scale = ClockfaceState.baseScale;
        pluginLoaded = true;
        // −1 matches no real minute, so the frame sees the shown time as changed.
        TimeProvider.current.minute = -1;
        Gl.strips = 0;
        frame();
        pluginLoaded = false;
        assertArrayEquals(new float[] {0, 0, 0, 0}, Gl.clear, 0f);
        assertEquals(0, Gl.strips);
        assertTrue(ClockfaceState.panX != panX || ClockfaceState.baseScale != scale);
        ClockfaceState.setPan(panX, 0);
        ClockfaceState.setBaseScale(scale);
    }

    // A one-second pause first, then two taps at (20, 20), the corner that opens the settings in
    // LiveWallpaperTest.
    void doubleTap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            engine.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
            engine.renderer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        }
    }

    @Test
    public void quickSettingsDecidesWhetherADoubleTapOpensTheSettings() {
        open();
        // A frame first, so the surface exists before the taps.
        frame();
        change(prefQuickSettingsKey, false);
        doubleTap();
        assertNull(next());
        change(prefQuickSettingsKey, true);
        doubleTap();
        assertEquals(LiveWallpaperSettings.class.getName(), next().getComponent().getClassName());
    }

    // Each of the ten rows keyed prefFullVersionKey opens the full-version dialog. The lite build
    // keeps 5 fps, and the four seek bars are disabled, so setting their progress leaves the
    // stored values and baseScale 0.85 as they were.
    @Test
    public void liteLocksTenEntriesBehindTheBuyDialogAndTheFourSeekBars() {
        open();
        List<Preference> locked = entries(prefFullVersionKey);
        assertEquals(10, locked.size());
        for (Preference p : locked) {
            ShadowAlertDialog.reset();
            click(p);
            assertEquals(activity.getString(R.string.full_version_dialog_title),
                    shadowOf(dialog()).getTitle().toString());
        }
        assertEquals(5, fps, 0f);
        for (String key : new String[] {prefClocksSizeKey, prefClockXPositionKey, prefClockYPositionKey, prefTransparencyKey}) {
            SeekBar bar = seekBar(key);
            float before = prefs.getFloat(key, 0.5f);
            assertFalse(bar.isEnabled());
            bar.setProgress(3);
            idle();
            assertEquals(before, prefs.getFloat(key, 0.5f), 0f);
        }
        assertEquals(0.85f, ClockfaceState.baseScale, 0f);
    }

    // Confirming the purchase ends in the unpaid toast, with externalStorageReady still false and
    // Neon still locked.
    @Test
    public void buyingTheFullVersionIsAnsweredUnpaid() {
        open();
        click(activity.findPreference(prefFullVersionKey));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(externalStorageReady);
        assertEquals("Purchase not completed: full_version", ShadowToast.getTextOfLatestToast());
        assertFalse(((unnamed.ClockfacePack) ClockfaceState.clockfaces.get(1)).unlocked);
    }

    // The full build shows one performance row; 30 fps gives a 33 ms frame interval, 1000/30
    // rounded down.
    @Test
    public void fullVersionFpsSetsTheFrameInterval() {
        externalStorageReady = true;
        open();
        assertEquals(1, entries(prefPerformanceKey).size());
        assertTrue(change(prefPerformanceKey, "30"));
        assertEquals(33, frameInterval);
    }

    // A texture quality of 0.5 sets imageScale and reloads the background, after which the
    // loader's width is expected at 80.
    @Test
    public void fullVersionTextureQualityReloadsTheBackgroundAtThatScale() {
        externalStorageReady = true;
        open();
        frame();
        change(prefTexturesQualityKey, "0.5");
        assertEquals(0.5f, WallpaperBackground.imageScale, 0f);
        assertEquals(80, (int) ReflectionHelpers.getField(WallpaperBackground.imageLoader, "width"));
    }

    // A timeout of 0 draws seconds without any press, secondsArrow "0" hides them, and "1" brings
    // them back before the timeout is set to "3", read as 3000 ms.
    @Test
    public void fullVersionSecondsAndTheirTimeoutDecideWhenSecondsShow() {
        externalStorageReady = true;
        open();
        change(prefSecTimeoutKey, "0");
        assertEquals(0, TimeProvider.secondsTimeout);
        frame();
        assertTrue(drawn(Renderer.second2Index));
        change(prefSecondsArrowEnabledKey, "0");
        frame();
        assertFalse(drawn(Renderer.second2Index));
        change(prefSecondsArrowEnabledKey, "1");
        // A timeout's seconds show while pressed and until it runs out: LiveWallpaperTest's frames test.
        change(prefSecTimeoutKey, "3");
        assertEquals(3000, TimeProvider.secondsTimeout);
    }

    @Test
    public void fullVersionInvertInvertsTheClockface() {
        externalStorageReady = true;
        open();
        change(prefInvertClockfaceKey, true);
        frame();
        assertEquals(1f, ClockfaceState.renderer.invertValue, 0f);
    }

    // Clock size starts at 83 and 50 gives baseScale 0.55, with scale = baseScale × scaleFactor. X
    // at 100 puts offsetX at scaleX − scale·halfWidth, Y at 0 gives the negated counterpart, and
    // transparency 40 gives 0.4.
    @Test
    public void fullVersionSeekBarsScaleMoveAndFadeTheClock() {
        externalStorageReady = true;
        open();
        frame();
        assertEquals(83, seekBar(prefClocksSizeKey).getProgress());
        seekBar(prefClocksSizeKey).setProgress(50);
        seekBar(prefClockXPositionKey).setProgress(100);
        seekBar(prefClockYPositionKey).setProgress(0);
        seekBar(prefTransparencyKey).setProgress(40);
        idle();
        assertEquals(0.55f, ClockfaceState.baseScale, 1e-6f);
        assertEquals(0.55f * ClockfaceState.scaleFactor, ClockfaceState.scale, 1e-6f);
        assertEquals(scaleX - ClockfaceState.scale * Renderer.halfWidth(), ClockfaceState.offsetX, 1e-6f);
        assertEquals(-(scaleY - ClockfaceState.scale * Renderer.halfHeight()), ClockfaceState.offsetY, 1e-6f);
        assertEquals(0.4f, ClockfaceState.transparency, 1e-6f);
    }

    // Colour source 1 with cyan picked stores source 1 and 0xFF00FFFF, and digitsColor holds 0 and
    // 1; switching back to source 0 sets its x to −0.5.
    @Test
    public void fullVersionColourListAppliesItsSourceAndThePickedColour() {
        externalStorageReady = true;
        open();
        change(prefDigitsColorKey, "1");
        pickCyan();
        assertEquals(1, ClockfaceState.getColorSource(1));
        assertEquals(0xFF00FFFF, ClockfaceState.getColor(1));
        assertEquals(0f, ClockfaceState.digitsColor.getX(), 0f);
        assertEquals(1f, ClockfaceState.digitsColor.getY(), 0f);
        change(prefDigitsColorKey, "0");
        assertEquals(-0.5f, ClockfaceState.digitsColor.getX(), 0f);
    }

    // With two backgrounds, the chooser starts at index 0, background1.jpg; Next, Prev, Prev go 0
    // → 1 → 0 → 1, showing background2.jpg. Choosing stores index 1 and closes, and the next frame
    // draws one strip.
    @Test
    public void builtInBackgroundOpensTheChooserWhichStoresAndReloadsTheChoice() {
        open();
        change(prefBackgroundKey, "0");
        assertEquals(ChooseBackgroundActivity.class.getName(), next().getComponent().getClassName());
        ChooseBackgroundActivity chooser = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
        TextView name = chooser.findViewById(R.id.backgroundNameTextView);
        assertEquals("background1.jpg", name.getText().toString());
        chooser.findViewById(R.id.nextBackgroundButton).performClick();
        chooser.findViewById(R.id.prevBackgroundButton).performClick();
        chooser.findViewById(R.id.prevBackgroundButton).performClick();
        assertEquals("background2.jpg", name.getText().toString());
        // Cleared so the assert below shows that the choose button sets it.
        restartPending = false;
        chooser.findViewById(R.id.chooseBackgroundButton).performClick();
        assertTrue(chooser.isFinishing() && restartPending);
        assertEquals(1, prefs.getInt(prefBackgroundImageKey, -1).intValue());
        assertEquals(1, WallpaperBackground.getBackgroundType());
        Gl.strips = 0;
        frame();
        assertEquals(1, Gl.strips);
    }

    // The picker is a chooser intent wrapping ACTION_OPEN_DOCUMENT. A 40×20 PNG gives type 2, its
    // URI stored and an aspect ratio of 40/20 = 2. A URI whose stream throws SecurityException is
    // logged and starts the load timer, and after 10 s one load attempt is counted.
    @Test
    public void ownImageBecomesTheBackgroundAndAnUnreadableOneIsRetried() throws Exception {
        open();
        frame();
        change(prefBackgroundKey, "1");
        Intent picker = next();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://images/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(2, WallpaperBackground.getBackgroundType());
        assertEquals(image.toString(), prefs.getString(prefBackgroundPathKey, ""));
        assertEquals(2f, WallpaperBackground.imageLoader.getAspectRatio(), 1e-6f);

        // Cleared so the first LansaVan log line comes from this failed load.
        ShadowLog.clear();
        Uri revoked = Uri.parse("content://images/2");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(revoked, () -> {
            throw new SecurityException("revoked");
        });
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(revoked));
        assertTrue(ShadowLog.getLogsForTag("LansaVan").get(0).msg.startsWith("Background image content://images/2"));
        assertTrue(timeProvider.background.loadTimer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, WallpaperBackground.getLoadAttempts());
    }

    // A colour background is type 3; cyan becomes the clear colour 0, 1, 1, 1 and no background
    // strip is drawn.
    @Test
    public void colourBackgroundBecomesTheClearColour() {
        open();
        change(prefBackgroundKey, "2");
        assertEquals(3, WallpaperBackground.getBackgroundType());
        pickCyan();
        assertEquals(0xFF00FFFF, WallpaperBackground.getBackgroundColor());
        Gl.strips = 0;
        frame();
        assertArrayEquals(new float[] {0, 1, 1, 1}, Gl.clear, 0f);
        assertEquals(0, Gl.strips);
    }

    // Clicking the clock type row starts PacksSelectionActivity.
    @Test
    public void clockTypeOpensThePackChooser() {
        open();
        click(prefClockTypeKey);
        assertEquals(PacksSelectionActivity.class.getName(), next().getComponent().getClassName());
    }

    // The help text in the about dialog starts with the description followed by " (lite)".
    @Test
    public void aboutShowsTheHelpWithTheLiteLabel() {
        open();
        click(prefAboutKey);
        TextView help = dialog().findViewById(R.id.helpTextView);
        assertTrue(help.getText().toString().startsWith(activity.getString(R.string.description) + " (lite)"));
    }

    // Rating opens this app's store page and shows the vote toast; sharing starts a chooser
    // wrapping ACTION_SEND; the other rows open their store search or link strings.
    @Test
    public void rateShareMorePrivacyAndPluginPagesStartTheirIntents() {
        open();
        click(prefVersionKey);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        assertEquals(activity.getString(R.string.vote_string), ShadowToast.getTextOfLatestToast());
        click(prefShareKey);
        assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(prefMoreKey);
        assertEquals("market://search?q=All%20apps", next().getDataString());
        click(prefPrivacyKey);
        assertEquals(activity.getString(R.string.privacy_link), next().getDataString());
        click(prefPluginDevKey);
        assertEquals(activity.getString(R.string.for_plugins_developers_link), next().getDataString());
    }

    // The first recommended row opens the store page of an app not installed. Once that app is
    // installed and the screen resumes, the recommended entry is gone while About stays.
    @Test
    public void recommendedListsAppsNotInstalledAndHidesWhenNoneIsLeft() {
        open();
        click("prefLink1");
        assertEquals("market://details?id=com.example.analogclock", next().getDataString());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.analogclock";
        shadowOf(app.getPackageManager()).installPackage(installed);
        controller.pause().resume();
        assertNull(activity.findPreference("recommended"));
        assertNotNull(activity.findPreference(prefAboutKey));
    }
}
