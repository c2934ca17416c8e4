/*
 * Robolectric tests of the static AdManagerBase, driven through a MockWebServer set as the ads URL
 * and a recording TestAdapter registered as "net". Each test first resets the static state, then
 * calls preInit, starts the server and registers the adapter; since destroy empties the adapter
 * list, every re-initialization registers a fresh adapter before initialize. initialize fetches a
 * JSON configuration whose "app" entries give an adapter its application and test IDs and whose
 * other keys become placements. The tests check the request, the replay of lifecycle calls made
 * before initialization, the HTTP cache, the fallback to the base response, test mode, and a
 * deferred onCreate.
 */
package com.lansavan.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerBaseTest {

    /**
     * Only "b_12" is expected to become a placement; "b_1_2", "B_12" and "b_x" are expected to be
     * rejected. "testIDs" is a comma-separated string that the adapter should expose as the list
     * [t1, t2].
     */
    private static final String CONFIG = "{\"app\":[{\"net\":\"app-1\",\"testIDs\":\"t1,t2\"}],"
            + "\"b_12\":[{\"net\":\"plc-7\"}],\"b_1_2\":[{\"net\":\"x\"}],\"B_12\":[{\"net\":\"x\"}],\"b_x\":[{\"net\":\"x\"}]}";

    /** Records the calls the chain brings; counts down on onInit. */
    static class TestAdapter extends AdViewAdapter {
        /**
         * Calls may be added off the test thread while the test reads them, as the latch wait
         * suggests; a copy-on-write list allows that.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch initialized = new CountDownLatch(1);

        TestAdapter(String name) {
            super(name);
        }

        @Override
        public void onInit(Context context) {
            calls.add("init");
            super.onInit(context);
            // Counting down after super.onInit means a waiting test sees the application and test
            // IDs the base class has already set.
            initialized.countDown();
        }

        @Override
        public void onCreate(Activity activity) {
            calls.add("create");
        }

        @Override
        public void onResume(Activity activity) {
            calls.add("resume");
        }

        @Override
        public void onPause(Activity activity) {
            calls.add("pause");
        }

        @Override
        public void onLoad(Activity activity, AdPlacement adPlacement) {
            // Records the placement name with the ID the base class resolves for this network, for
            // example "load b_12 plc-7".
            calls.add("load " + adPlacement.getPlacement() + " " + getPlacementID(adPlacement));
        }

        @Override
        public void onDestroy(Activity activity) {
            calls.add("destroy");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private TestAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Resetting first clears anything a previous test left in the static fields.
        reset();
        AdManagerBase.preInit(context);
        server.start();
        // Set after start(), because server.url needs the port the server was given.
        AdManagerBase.setAdsURL(server.url("/ads").toString());
        adapter = register("net");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        reset();
    }

    /** AdManagerBase is all static: back to its first state (these flags have no setter). */
    private static void reset() throws Exception {
        AdManagerBase.destroy(null);
        AdManagerBase.setDebugMode(false);
        AdManagerBase.setBaseResponse(null);
        AdManagerBase.setAdsURL(null);
        // The names must match the private static fields exactly, or getDeclaredField throws and
        // every test fails in setUp.
        for (String name : new String[] {"testMode", "requestLoaded"}) {
            Field flag = AdManagerBase.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.setBoolean(null, false);
        }
    }

    private static TestAdapter register(String name) {
        TestAdapter a = new TestAdapter(name);
        AdManagerBase.addNetworkAdapter(a);
        return a;
    }

    /**
     * Goes through destroy, preInit, register and initialize in that order, and returns only once
     * the new adapter's onInit has run.
     */
    private TestAdapter initializeAgain(String app) throws InterruptedException {
        AdManagerBase.destroy(null);
        AdManagerBase.preInit(context);
        TestAdapter again = register("net");
        AdManagerBase.initialize(context, app);
        await(again);
        return again;
    }

    private static void await(TestAdapter a) throws InterruptedException {
        // The 10-second bound makes a stalled initialization fail the test instead of blocking it.
        assertTrue("adapter not initialized in time", a.initialized.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void initializeLoadsParsesAndCachesTheConfiguration() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.enqueue(new MockResponse().setBody(CONFIG));
        // Lifecycle calls made before initialize must reach no adapter yet.
        AdManagerBase.onResume(activity);
        AdManagerBase.onPause(activity);
        assertEquals(0, adapter.calls.size());

        AdManagerBase.initialize(context, "demo");
        await(adapter);

        // The configuration request is expected to be a GET carrying the app name and a non-empty
        // "c" parameter.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("demo", request.getRequestUrl().queryParameter("app"));
        assertFalse(request.getRequestUrl().queryParameter("c").isEmpty());
        assertTrue(AdManagerBase.isInitialized());
        // The resume and pause made before initialize are replayed after init, in their original
        // order.
        assertEquals(Arrays.asList("init", "resume", "pause"), adapter.calls);
        assertEquals("app-1", adapter.getApplicationID());
        assertEquals(Arrays.asList("t1", "t2"), adapter.getTestIDs());

        assertEquals(AdPlacement.TYPE_BANNER, AdManagerBase.getPlacement("b_12").getType());
        assertNull(AdManagerBase.getPlacement("b_1_2"));
        assertNull(AdManagerBase.getPlacement("B_12"));
        assertNull(AdManagerBase.getPlacement("b_x"));
        AdManagerBase.show(activity, "b_12");
        // Index 3 follows the three entries init, resume and pause.
        assertEquals("load b_12 plc-7", adapter.calls.get(3));

        AdManagerBase.destroy(activity);
        assertFalse(AdManagerBase.isInitialized());
        // destroy removes every adapter, so the following onResume must add nothing to the old
        // adapter's calls.
        assertEquals(0, AdManagerBase.getNetworkAdaptersCount());
        assertEquals("destroy", adapter.calls.get(4));
        int count = adapter.calls.size();
        AdManagerBase.onResume(activity);
        assertEquals(count, adapter.calls.size());

        // CacheInterceptor gave the response a max-age: the same request is answered from the cache.
        TestAdapter again = initializeAgain("demo");
        assertEquals(1, server.getRequestCount());
        assertEquals("app-1", again.getApplicationID());
    }

    @Test
    public void initializeFallsBackToTheBaseResponseWhenTheServerFails() throws Exception {
        AdManagerBase.setBaseResponse("{\"app\":[{\"net\":\"base-app\"}]}");
        // A server error (500) should make initialize use the base response.
        server.enqueue(new MockResponse().setResponseCode(500));
        AdManagerBase.initialize(context, "demo");
        await(adapter);
        assertEquals("base-app", adapter.getApplicationID());

        // Connection refused.
        server.shutdown();
        // A different app name ensures the cache cannot answer this request, so the base response
        // must serve again.
        TestAdapter again = initializeAgain("refused");
        assertEquals("base-app", again.getApplicationID());
    }

    @Test
    public void withoutNetworkTheCachedConfigurationServes() throws Exception {
        AdManagerBase.setDebugMode(true); // max-age=0: with a network every load asks the server
        server.enqueue(new MockResponse().setBody(CONFIG));
        AdManagerBase.initialize(context, "offline");
        await(adapter);
        // Clearing the active network makes the cached response, though it has max-age 0, the only
        // source.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("app-1", initializeAgain("offline").getApplicationID());
        // Only the first initialize reached the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void testModeParsesTheBaseResponseForTheTestedAdapterOnly() throws Exception {
        TestAdapter other = register("other");
        AdManagerBase.setBaseResponse("{\"app\":[{\"other\":\"o\"},{\"net\":\"n\"}]}");
        AdManagerBase.setDebugMode(true);
        // In test mode only the tested adapter is configured from the base response, and no
        // request is sent.
        AdManagerBase.testAdapter("net");
        AdManagerBase.initialize(context, "demo");
        await(adapter);
        assertEquals("n", adapter.getApplicationID());
        // The "other" entry of the base response is ignored, so that adapter stays inactive.
        assertFalse(other.isActive());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anOnCreateDeferredUntilTheConfigurationLoadsRunsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManagerBase.setBaseResponse("{\"app\":[{\"net\":\"n\"}]}");
        AdManagerBase.setDebugMode(true);
        AdManagerBase.testAdapter("net"); // parses synchronously
        AdManagerBase.onCreate(activity);
        AdManagerBase.initialize(context, "demo");
        // The onCreate called before initialize runs once the configuration is in place.
        assertEquals(Arrays.asList("init", "create"), adapter.calls);
        AdManagerBase.initialize(context, "demo");
        // A second initialize runs init again but does not replay the onCreate.
        assertEquals(Arrays.asList("init", "create", "init"), adapter.calls);
    }
}
