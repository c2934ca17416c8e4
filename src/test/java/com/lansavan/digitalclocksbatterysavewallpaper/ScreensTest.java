package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.WallpaperBackground;

/**
 * Each screen opens from its start with the wallpaper running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAssetList.class)
public class ScreensTest {

    SharedPreferences settings;

    @Before
    public void startWallpaper() {
        // the host reports OpenGL ES 2.0, as the GL views require
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        Robolectric.setupService(OpenGLES2WallpaperService.class).onCreateEngine();
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    @Test
    public void settingsLockLiteOptionsAndApplyChangesFromTheSettingsFile() {
        ActivityController<LiveWallpaperSettings> controller = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        LiveWallpaperSettings activity = controller.get();
        assertFalse(activity.isFinishing());
        // lite: the locked option now stands under the full-version key
        assertNull(activity.findPreference(LansaVanRenderer.prefPerformanceKey));
        assertNotNull(activity.findPreference(LansaVanRenderer.prefFullVersionKey));
        assertEquals(1, ((android.preference.PreferenceGroup) activity.findPreference("recommended")).getPreferenceCount());

        Preference quick = activity.findPreference(LansaVanRenderer.prefQuickSettingsKey);
        assertTrue(quick.getOnPreferenceChangeListener().onPreferenceChange(quick, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getBoolean(LansaVanRenderer.prefQuickSettingsKey, true));
        assertFalse(LansaVanRenderer.quickSettings);
        quick.getOnPreferenceChangeListener().onPreferenceChange(quick, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LansaVanRenderer.quickSettings);
        controller.pause().stop().destroy();
    }

    @Test
    public void chooseBackgroundStoresTheIndexItShows() {
        WallpaperBackground.setBackgroundIndex(0);
        ActivityController<ChooseBackgroundActivity> controller = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup();
        ChooseBackgroundActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.backgroundNameTextView);
        assertEquals("background1.jpg", name.getText().toString());

        activity.findViewById(R.id.nextBackgroundButton).performClick();
        assertEquals("background2.jpg", name.getText().toString());
        activity.findViewById(R.id.prevBackgroundButton).performClick();
        activity.findViewById(R.id.prevBackgroundButton).performClick();
        assertEquals("background2.jpg", name.getText().toString());
        activity.findViewById(R.id.chooseBackgroundButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, LansaVanRenderer.prefs.getInt(LansaVanRenderer.prefBackgroundImageKey, -1).intValue());
        controller.pause().stop().destroy();
        WallpaperBackground.setBackgroundIndex(0);
    }
}
