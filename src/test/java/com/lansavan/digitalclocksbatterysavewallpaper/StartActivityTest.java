/*
 * Tests for the launcher activity and its TV variant. With nothing resolvable, both start no
 * activity and show a toast. Each candidate action is then made resolvable in turn, and the test
 * checks which intent is started and what accompanies it. A separate test switches the UI mode to
 * television and expects the standalone clock to start in a new task.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers a ResolveInfo for a bare intent carrying this action, so the action counts as
     * resolvable once checkActivities(true) is on.
     */
    void resolvable(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.wallpaper";
        info.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /**
     * Takes the activity through setup and returns the first intent it started, or null if it
     * started none.
     */
    Intent started(Class<? extends Activity> start) {
        return shadowOf(Robolectric.setupActivity(start)).getNextStartedActivity();
    }

    @Test
    public void opensThisWallpapersPreviewElseTheChooserElseTheOwnActionElseAToast() {
        // With checking on, an intent that resolves to nothing is not recorded as started. This is
        // why the first loop expects null together with the fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        List<Class<? extends Activity>> starts = Arrays.asList(StartActivity.class, StartTVActivity.class);
        for (Class<? extends Activity> start : starts) {
            assertEquals(null, started(start));
            assertEquals("No wallpaper finded! Try to find it manually!", ShadowToast.getTextOfLatestToast());
        }
        // The routes run from lowest to highest preference. Registrations accumulate, so each
        // round checks that the newly added route wins over those already resolvable.
        String[] routes = {app.getPackageName() + ".CHANGE_WALLPAPER", WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER};
        for (String route : routes) {
            resolvable(route);
            for (Class<? extends Activity> start : starts) {
                Intent intent = started(start);
                assertEquals(route, intent.getAction());
                // Only the change-live-wallpaper route carries this wallpaper service's component
                // as an extra; the other routes instead show the "Choose" toast.
                if (route.equals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)) {
                    assertEquals(new ComponentName(app, OpenGLES2WallpaperService.class),
                            intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
                } else {
                    assertEquals("Choose Digital Clocks Battery Save Wallpaper Lite", ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    @Test
    public void aTvStartsTheStandaloneClock() {
        // The stored standalone choice takes this path too: SettingsTest's launchStandalone test.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Robolectric.setupActivity(StartActivity.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StandaloneActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK must be set on the started intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
