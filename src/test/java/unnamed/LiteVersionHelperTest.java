/*
 * Creates the wallpaper service's engine, opens the lite settings activity and polls until the ads
 * library has put a banner view into its ad container. One test reads the banner text both without
 * and with a local configuration server on port 18080. The other chains a recording adapter after
 * the placeholder network's adapter. It checks which lifecycle and back-press calls reach that
 * adapter and whether a press finishes the activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.AdViewAdapter;
import com.lansavan.digitalclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.digitalclocksbatterysavewallpaper.OpenGLES2WallpaperService;
import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen shows the banner placement that the ads configuration names, and its
 * lifecycle and back press go through the ads library.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteVersionHelperTest {

    @Before
    public void startWallpaper() {
        AdManagerBase.destroy(null);
        Robolectric.setupService(OpenGLES2WallpaperService.class).onCreateEngine();
    }

    ActivityController<LiveWallpaperSettings> settingsWithBanner() throws InterruptedException {
        ActivityController<LiveWallpaperSettings> settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        AdContainer container = settings.get().findViewById(R.id.adContainer);
        // Runs up to 100 rounds of a 50 ms sleep plus the queued main-looper tasks, about five
        // seconds in all, until the container gets a child. If none arrives it returns anyway, and
        // reading child 0 then fails.
        for (int i = 0; i < 100 && container.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return settings;
    }

    String bannerTextOfNewSettings() throws InterruptedException {
        ActivityController<LiveWallpaperSettings> settings = settingsWithBanner();
        AdContainer container = settings.get().findViewById(R.id.adContainer);
        String text = ((TextView) container.getChildAt(0)).getText().toString();
        // The activity is destroyed here so that the next call builds a fresh one.
        settings.pause().stop().destroy();
        return text;
    }

    @Test
    public void bannerComesFromTheBuiltInConfigurationUntilTheServerAnswers() throws Exception {
        // Nothing is listening on the port yet, so the banner shows the built-in placement
        // banner_1.
        assertEquals("Ad: banner_1", bannerTextOfNewSettings());

        MockWebServer server = new MockWebServer();
        // The served b_1 entry names the placement served, and a banner showing it proves the new
        // settings screen used this answer.
        server.enqueue(new MockResponse().setBody("{\"app\": [{\"placeholder\": \"srv\"}], \"b_1\": [{\"placeholder\": \"served\"}]}"));
        server.start(InetAddress.getByName("127.0.0.1"), 18080);
        try {
            assertEquals("Ad: served", bannerTextOfNewSettings());
            // takeRequest gives the first recorded request; its query names the lite package as
            // app.
            assertTrue(server.takeRequest().getPath().startsWith("/ads?app=com.lansavan.digitalclocksbatterysavewallpaperlite"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void settingsLifecycleAndBackPressGoThroughTheAdapterChain() throws Exception {
        ActivityController<LiveWallpaperSettings> settings = settingsWithBanner();
        final List<String> calls = new ArrayList<>();
        // A one-element array, so the anonymous adapter sees the value that the test flips between
        // the two presses.
        final boolean[] consume = {true};
        AdManagerBase.getNetworkAdapter(BannerPlaceholderAdapter.NETWORK_NAME).setNext(new AdViewAdapter("next") {
            public void onPause(Activity a) { calls.add("pause"); }
            public void onStop(Activity a) { calls.add("stop"); }
            public void onRestart(Activity a) { calls.add("restart"); }
            public void onStart(Activity a) { calls.add("start"); }
            public void onResume(Activity a) { calls.add("resume"); }
            public boolean onBackPressed(Activity a) { calls.add("back"); return consume[0]; }
        });
        // The controller's restart also starts the activity, which is why both restart and start
        // appear before resume.
        settings.pause().stop().restart().resume();
        settings.get().onBackPressed();
        // The adapter returned true, so it consumed the first press and the activity is not
        // finishing.
        assertFalse(settings.get().isFinishing());
        consume[0] = false;
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "back", "back"), calls);
        settings.pause().stop().destroy();
    }
}
