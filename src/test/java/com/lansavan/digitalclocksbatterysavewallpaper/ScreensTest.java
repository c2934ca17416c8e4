package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.ClockfacePack;
import unnamed.ClockfaceState;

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
    public void packsBrowseAndKeepLockedPacksUnselected() {
        ActivityController<PacksSelectionActivity> controller = Robolectric.buildActivity(PacksSelectionActivity.class).setup();
        PacksSelectionActivity activity = controller.get();
        assertEquals("Default", activity.titleText.getText().toString());
        assertEquals(activity.getString(R.string.bought_word), activity.priceText.getText().toString());

        int start = ClockfaceState.getSelectedIndex();
        do {
            activity.nextButton.performClick();
        } while (((ClockfacePack) ClockfaceState.clockfaces.get(activity.currentIndex)).unlocked);
        assertNotEquals(activity.getString(R.string.bought_word), activity.priceText.getText().toString());
        activity.chooseButton.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(start, activity.savedIndex);
        controller.pause().stop().destroy();
        assertEquals(start, ClockfaceState.getSelectedIndex());
    }

    @Test
    public void standaloneKeepsTheScreenOnAsTheSettingsFileSaysAndBackCloses() {
        settings.edit().putString("prefStandaloneScreenTimeout", "5").commit();
        ActivityController<StandaloneActivity> controller = Robolectric.buildActivity(StandaloneActivity.class).setup();
        StandaloneActivity activity = controller.get();
        assertEquals(5, activity.screenTimeout);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
