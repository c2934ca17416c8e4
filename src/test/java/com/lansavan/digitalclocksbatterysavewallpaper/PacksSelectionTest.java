/*
 * Checks the pack chooser: browsing with buttons and swipes, selecting an owned pack, the buy
 * dialogs for locked ones, running without OpenGL ES 2.0, and plugin packs joining and leaving the
 * list. Each test first starts the wallpaper engine through startWallpaper(), after which
 * ClockfaceState holds the pack list, and then opens PacksSelectionActivity through its full
 * start-up. The selected index and the pending-purchase flags are static, so restore() puts them
 * back after every test.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.MotionEvent;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ClockfacePack;
import unnamed.ClockfaceState;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAssetList.class)
public class PacksSelectionTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);

    /**
     * Read when JUnit builds the instance for a test, before the test changes anything, so
     * restore() can put it back.
     */
    final int selected = ClockfaceState.selectedIndex;

    @After
    public void restore() {
        LansaVanRenderer.pendingPackage = "";
        ClockfaceState.forceReload = false;
        ClockfaceState.selectedIndex = selected;
    }

    /** Also reports OpenGL ES 2.0, which the screens' clock view needs. */
    static OpenGLES2WallpaperService.WallpaperEngine startWallpaper() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion carries the major version in its high 16 bits and the minor in the low
        // ones, so 0x20000 is 2.0; it is set before the engine is created.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        return (OpenGLES2WallpaperService.WallpaperEngine) Robolectric.setupService(OpenGLES2WallpaperService.class).onCreateEngine();
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    ActivityController<PacksSelectionActivity> open() {
        return Robolectric.buildActivity(PacksSelectionActivity.class).setup();
    }

    /**
     * Owned packs show the bought word with a green checkbox, locked ones a price line with a lock
     * image.
     */
    void shows(PacksSelectionActivity activity, int index, String title, String price, int image) {
        assertEquals(index, activity.currentIndex);
        assertEquals(title, activity.titleText.getText().toString());
        assertEquals(price, activity.priceText.getText().toString());
        assertEquals(image, shadowOf(activity.chooseButton.getDrawable()).getCreatedFromResId());
    }

    /**
     * Every touch is at y 500; only time and x vary, so a gesture's length and speed come from
     * these two.
     */
    MotionEvent touch(int action, long time, float x) {
        return MotionEvent.obtain(0, time, action, x, 500, 0);
    }

    /**
     * Default is owned, Neon offers the upgrade and Retro shows an empty price. Next past the last
     * pack wraps to 0 and Prev from 0 wraps to 2.
     */
    @Test
    public void nextPreviousAndASwipeStepThroughThePacksAndWrapAtBothEnds() {
        startWallpaper();
        PacksSelectionActivity activity = open().get();
        String bought = activity.getString(R.string.bought_word);
        shows(activity, 0, "Default", bought, R.drawable.green_checkbox);
        activity.nextButton.performClick();
        shows(activity, 1, "Neon", activity.getString(R.string.upgrade), R.drawable.ic_lock_lock);
        // a right-to-left swipe goes to the next pack
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 600));
        // x falls from 600 to 300 over 40 ms, 150 px per step.
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 450));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 300));
        shows(activity, 2, "Retro", "", R.drawable.ic_lock_lock);
        activity.nextButton.performClick();
        shows(activity, 0, "Default", bought, R.drawable.green_checkbox);
        activity.prevButton.performClick();
        shows(activity, 2, "Retro", "", R.drawable.ic_lock_lock);
    }

    /**
     * has_retro_pack makes Retro owned, so the choose button stores retro_pack and closes. A
     * reopened chooser starts on the stored pack 2; Next wraps to 0 and a tap is a down and an up
     * at the same x 50 ms apart, which selects Default and closes.
     */
    @Test
    public void theButtonOrATapOnAnOwnedPackSelectsAndStoresItAndCloses() {
        settings.edit().putBoolean("has_retro_pack", true).commit();
        startWallpaper();
        PacksSelectionActivity activity = open().get();
        activity.prevButton.performClick();
        shows(activity, 2, "Retro", activity.getString(R.string.bought_word), R.drawable.green_checkbox);
        activity.chooseButton.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(settings.getBoolean("retro_pack", false));

        ActivityController<PacksSelectionActivity> controller = open();
        activity = controller.get();
        assertEquals(2, activity.currentIndex);
        assertEquals("Retro", activity.titleText.getText().toString());
        activity.nextButton.performClick();
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 300));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 50, 300));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(0, ClockfaceState.getSelectedIndex());
        assertTrue(settings.getBoolean("default_pack", false));
        // With a default of true this passes only when retro_pack is stored as false, not when it
        // is merely absent.
        assertFalse(settings.getBoolean("retro_pack", true));
    }

    /**
     * Choosing locked Neon opens the full-version dialog; choosing Retro opens a dialog with the
     * buy-clocks button, records retro_pack as pending and keeps the chooser open with index 2
     * shown. Leaving without buying puts back index 0, stored as default_pack, with Neon still
     * locked and no forced reload.
     */
    @Test
    public void lockedPacksOpenTheirBuyingDialogsAndLeavingRestoresThePackChosenBefore() {
        startWallpaper();
        ActivityController<PacksSelectionActivity> controller = open();
        PacksSelectionActivity activity = controller.get();
        activity.nextButton.performClick();
        activity.chooseButton.performClick();
        AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.full_version_dialog_title), shadowOf(full).getTitle().toString());

        activity.nextButton.performClick();
        activity.chooseButton.performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buyClocksButton));
        assertEquals("retro_pack", LansaVanRenderer.pendingPackage);
        assertFalse(activity.isFinishing());
        assertEquals(2, ClockfaceState.getSelectedIndex());

        controller.pause().stop().destroy();
        assertEquals(0, ClockfaceState.getSelectedIndex());
        assertTrue(settings.getBoolean("default_pack", false));
        assertFalse(((ClockfacePack) ClockfaceState.clockfaces.get(1)).unlocked);
        assertFalse(ClockfaceState.forceReload);
    }

    /**
     * The plugin gets resources whose getIdentifier answers from this app's package whatever
     * package is asked, so lookups under the plugin's name find this app's packs and titles.
     */
    void install(String name) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = name;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(plugin);
        // the plugin's resources hold the same packs and titles as this app's
        Resources own = app.getResources();
        ShadowPackageManager.resources.put(name, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String pack, String type, String pkg) {
                return super.getIdentifier(pack, type, app.getPackageName());
            }
        });
    }

    /**
     * A match for the pack intent that names only a package.
     */
    ResolveInfo answer(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        return info;
    }

    /**
     * The engine starts with OpenGL ES 2.0, then the device configuration is replaced by an empty
     * one reporting version 0, so the chooser's clock view runs without GL. Pausing, resuming and
     * idling must still pass, and browsing still works.
     */
    @Test
    public void withoutOpenGlEs2TheChooserRunsWithAnEmptyClockView() {
        startWallpaper();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(new ConfigurationInfo());
        ActivityController<PacksSelectionActivity> controller = open();
        PacksSelectionActivity activity = controller.get();
        assertFalse(activity.surfaceView.glEnabled);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        activity.nextButton.performClick();
        shows(activity, 1, "Neon", activity.getString(R.string.upgrade), R.drawable.ic_lock_lock);
    }

    /**
     * byIntent answers the pack intent; byName is installed but not returned for the intent;
     * com.example.removed answers but has no installed package, and a "Plugin has no resources!"
     * log is expected. The count 9 is three own packs plus three per plugin, byIntent's from index
     * 3 and byName's ending at 8.
     */
    @Test
    public void pluginPacksJoinAndAGonePluginFallsBackToTheDefaultPack() {
        String byIntent = "com.example.clockfaces";
        String byName = "com.lansavan.bsclocks.plugins.digital.sample";
        Intent packs = new Intent("com.lansavan.DIGITAL_CLOCKFACE_PACK");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addResolveInfoForIntent(packs, answer(byIntent));
        pm.addResolveInfoForIntent(packs, answer("com.example.removed"));
        install(byIntent);
        install(byName);
        startWallpaper();
        assertEquals(9, ClockfaceState.getPackCount());
        assertEquals(byIntent, ((ClockfacePack) ClockfaceState.clockfaces.get(3)).pluginPackage);
        assertEquals(byName, ((ClockfacePack) ClockfaceState.clockfaces.get(8)).pluginPackage);
        assertTrue(ShadowLog.getLogsForTag("LansaVan").stream().anyMatch(l -> l.msg.equals("Plugin has no resources!")));

        PacksSelectionActivity activity = open().get();
        // Prev from 0 wraps to the last pack, byName's Retro, shown as owned.
        activity.prevButton.performClick();
        shows(activity, 8, "Retro", activity.getString(R.string.bought_word), R.drawable.green_checkbox);
        // both plugins are removed (their packs share names with this app's)
        pm.deletePackage(byName);
        pm.deletePackage(byIntent);
        // Moving away and back after both plugins are deleted shows the plugin_deleted toast and
        // falls back to Default at 0; Prev then wraps to 2, so the list is down to the three own
        // packs.
        activity.nextButton.performClick();
        activity.prevButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.plugin_deleted)));
        shows(activity, 0, "Default", activity.getString(R.string.bought_word), R.drawable.green_checkbox);
        activity.prevButton.performClick();
        shows(activity, 2, "Retro", "", R.drawable.ic_lock_lock);
    }
}
