/*
 * Coordinates ad networks through static state: registered adapters keyed by network name, an
 * ordered queue of active adapters, and a map of placements. initialize fetches a JSON
 * configuration with OkHttp, or uses the stored base response in test mode or when the fetch
 * fails, and parses it into the active queue and per-placement queues. Lifecycle, cache and show
 * calls are forwarded to the first active adapter. Calls made before initialization are held and
 * replayed: pendingOperations in checkNetworksInitialized, pendingCreate after the request loads,
 * and pendingShow on the next onResume. preInit or preInitNoContext must run before
 * addNetworkAdapter, and setAdsURL must run before initialize unless test mode is on.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.lansavan.ads.core.rewarded.RewardedEventsListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class AdManagerBase {

    /**
     * These values equal AdPlacement's TYPE_ constants, 1 to 5, so the two sets can be compared
     * directly.
     */
    public static final int AD_TYPE_BANNER = 1;
    public static final int AD_TYPE_INTERSTITIAL = 2;
    public static final int AD_TYPE_REWARDED = 3;
    public static final int AD_TYPE_NATIVE = 4;
    public static final int AD_TYPE_MREC = 5;

    private static final String TAG = "AdManagerBase";
    private static final String CACHE_FOLDER = "http-cache";
    /**
     * 1024 * 300 = 307200 bytes is the maximum size of the OkHttp disk cache built in preInit.
     */
    private static final int CACHE_SIZE = 1024 * 300;
    private static final int DEFAULT_CACHE_FRESH_INTERVAL = 900;

    /**
     * A copy-on-write list, so checkNetworksInitialized can iterate a snapshot while replayed
     * calls run, without a ConcurrentModificationException.
     */
    private static final List<Runnable> pendingOperations = new CopyOnWriteArrayList<>();
    private static String adsURL;
    /**
     * Gates onCreate, unlike the other lifecycle calls, which check isInitialized. initialize
     * resets it to false and sets it to true only after a successful parse.
     */
    private static boolean requestLoaded = false;
    /**
     * Each slot holds one deferred call, so a later onCreate or show made before readiness
     * replaces the earlier one.
     */
    private static Runnable pendingCreate;
    private static Runnable pendingShow;
    private static String applicationID;
    private static ArrayMap<String, AdViewAdapter> networkAdapters;
    private static AdViewAdapterQueueManager networkAdaptersActive;
    private static boolean isInitialized;
    private static boolean preInitialized;
    /**
     * A weak reference, so this static field does not keep an Activity alive. getContext returns
     * null once the context is collected.
     */
    private static WeakReference<Context> mContext;
    private static ArrayMap<String, AdPlacement> placements;
    private static boolean debugMode = false;
    private static String baseResponse;
    private static OkHttpClient okHttpClient;
    private static String country;
    private static RewardedEventsListener rewardedEventsListener;
    protected static String testedAdapter;
    /**
     * When test mode is on, both parseRequest methods keep only providers whose key equals this
     * name.
     */
    protected static String testedAdapterName;
    private static boolean testMode;
    /**
     * setDebugMode sets this to 0 in debug mode and back to the default otherwise.
     */
    protected static int CACHE_FRESH_INTERVAL = DEFAULT_CACHE_FRESH_INTERVAL;

    /**
     * A later adapter with the same network name replaces the earlier one. Before preInitNoContext
     * has created the map, the adapter is dropped and only an error is logged.
     */
    public static void addNetworkAdapter(AdViewAdapter adapter) {
        if (networkAdapters != null) {
            networkAdapters.put(adapter.getNetworkName(), adapter);
        } else {
            Log.e(TAG, "Error adding network adapter " + adapter.getNetworkName() + ": networkAdapters is null!");
        }
    }

    /**
     * Returns the existing placement for the key, or creates one whose split must succeed before
     * it is stored. A key such as "x_1" is rejected, returns null, and is never cached.
     */
    private static AdPlacement addPlacement(String placement) {
        AdPlacement adPlacement = getPlacement(placement);
        if (adPlacement == null) {
            adPlacement = new AdPlacement(placement);
            if (!adPlacement.split()) {
                Log.e(TAG, "Error adding placement: splitting failed");
                return null;
            }
            placements.put(placement, adPlacement);
        }
        return adPlacement;
    }

    public static boolean cache(final Activity activity, final int adType) {
        // The call is re-queued with the same arguments and returns false. It is replayed from
        // checkNetworksInitialized.
        if (checkNotInitialized("caching ads")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    cache(activity, adType);
                }
            });
            return false;
        }
        Log.d(TAG, "cache()");
        if (networkAdaptersActive != null) {
            // Only the head of the active queue gets the call. The method still returns true when
            // the queue is empty.
            AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
            if (adViewAdapter != null) adViewAdapter.onCache(activity, adType);
        }
        return true;
    }

    /**
     * When the active queue reports that it is initialized, this marks the SDK as initialized and
     * replays queued calls in the order they were added. networkAdaptersActive must already exist,
     * so preInitNoContext must have run.
     */
    public static void checkNetworksInitialized() {
        if (networkAdaptersActive.checkInitialized()) {
            if (!isInitialized()) setInitialized(true);
            for (Runnable operation : pendingOperations) {
                if (operation != null)
                    operation.run();
            }
            // Replayed calls now see isInitialized as true and run directly instead of re-queuing,
            // so clearing afterwards drops only calls that have already run.
            pendingOperations.clear();
        }
    }

    private static boolean checkNotInitialized(String methodName) {
        return checkNotInitialized(methodName, true);
    }

    /**
     * Returns true while uninitialized. isPendingCall only changes the log wording; the caller
     * decides whether to queue anything.
     */
    private static boolean checkNotInitialized(String methodName, boolean isPendingCall) {
        if (isInitialized()) return false;
        Log.d(TAG, methodName + (isPendingCall ? " call pending" : " warning") + ": SDK is not initialized");
        return true;
    }

    /**
     * Tears down the head adapter, the queue manager and every registered adapter, then resets
     * both flags so the next initialize runs preInit again.
     */
    public static void destroy(Activity activity) {
        // This only logs; teardown continues even when uninitialized.
        checkNotInitialized("destroy()", false);
        // Queued calls are dropped so none of them replay against destroyed adapters.
        pendingOperations.clear();
        if (networkAdaptersActive != null) {
            AdViewAdapter aa = networkAdaptersActive.getFirst();
            if (aa != null) {
                aa.onDestroy(activity);
            }
            networkAdaptersActive.destroy();
        }
        if (networkAdapters != null) {
            for (AdViewAdapter aa : networkAdapters.values()) {
                aa.onDestroy(activity);
            }
            // The map is emptied but not nulled, so preInitNoContext will not recreate it, and
            // adapters must be added again before the next initialize.
            networkAdapters.clear();
        }
        setInitialized(false);
        preInitialized = false;
    }

    public static String getApplicationID() {
        return applicationID;
    }

    public static Context getContext() {
        return (mContext == null) ? null : mContext.get();
    }

    public static AdViewAdapter getNetworkAdapter(String network) {
        return networkAdapters != null ? networkAdapters.get(network) : null;
    }

    public static int getNetworkAdaptersCount() {
        return networkAdapters != null ? networkAdapters.size() : 0;
    }

    /**
     * Lazily runs preInit with the stored context if needed. Returns null for a key that no parsed
     * response has registered.
     */
    public static AdPlacement getPlacement(String plc) {
        if (!preInitialized)
            preInit(getContext());
        if (placements.containsKey(plc)) {
            return placements.get(plc);
        }
        return null;
    }

    public static RewardedEventsListener getRewardedEventsListener() {
        return rewardedEventsListener;
    }

    /**
     * Reuses the ID from the last setApplicationID or initialize call. It is null if neither has
     * run.
     */
    public static void initialize(final Context context) {
        initialize(context, getApplicationID());
    }

    public static void initialize(final Context context, final String applicationID) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // On a television UI mode the SDK stays uninitialized and no request is made, unless test
        // mode is on.
        if (!isTestMode()) {
            if (uiModeManager != null && Configuration.UI_MODE_TYPE_TELEVISION == uiModeManager.getCurrentModeType()) {
                Log.w(TAG, "AdManager is disabled for Android TV");
                return;
            }
        }
        if (!preInitialized)
            preInit(context);
        setApplicationID(applicationID);
        // Reset before loading so that onCreate calls made during the reload are deferred into
        // pendingCreate.
        requestLoaded = false;
        loadRequest(new EventListener() {
            @Override
            public void onEvent(boolean success) {
                // requestLoaded stays false here, so any pendingCreate remains stored for a later
                // successful initialize.
                if (!success) {
                    Log.e(TAG, "Initialization failed: not all requests are loaded");
                    return;
                }
                // Only the head adapter is initialized here. isInitialized is changed only in
                // checkNetworksInitialized, not in this listener.
                AdViewAdapter aa = networkAdaptersActive.getFirst();
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (aa != null)
                                aa.onInit(context);
                        }
                    });
                } else {
                    Log.w(TAG, "Context in not an Activity. " +
                            "Ads adapters usually needs an activity context to initialize in the UI thread");
                    if (aa != null)
                        aa.onInit(context);
                }
                // When the listener runs off the UI thread, onInit is only posted, so
                // pendingCreate can run before the adapter's onInit does.
                requestLoaded = true;
                if (pendingCreate != null) {
                    pendingCreate.run();
                    pendingCreate = null;
                }
            }
        }, applicationID);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Calls the listener once with the parse result in test mode and on every HTTP path. If adsURL
     * is missing it returns without calling the listener at all.
     */
    public static void loadRequest(@NonNull final EventListener listener, String applicationID) {
        if (isTestMode()) {
            tryParseRequest(baseResponse, listener);
            return;
        }
        if (adsURL == null) {
            Log.e(TAG, "Ads URL was not set! Call setAdsURL(String) before AdManager initialization");
            return;
        }
        Request request = new Request.Builder()
                .url(adsURL + "?app=" + applicationID + "&c=" + country)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        // enqueue runs the callbacks on an OkHttp background thread, so the listener and parsing
        // run off the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (e != null) {
                    Log.e(TAG, "Failure on loading request: " + e.getMessage());
                    e.printStackTrace();
                }
                // Falls back to the stored base response. If none was set, tryParseRequest reports
                // false.
                tryParseRequest(baseResponse, listener);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Both checks can log for the same response when a cached entry is revalidated
                // over the network.
                if (response.networkResponse() != null) {
                    Log.i(TAG, "network response with code " + response.code());
                }
                if (response.cacheResponse() != null) {
                    Log.i(TAG, "cached response with code " + response.code());
                }
                // try-with-resources closes the body. The finally block also closes the response.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && null != body) {
                        String strBody = null;
                        try {
                            strBody = body.string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // strBody is null when reading the body failed, which tryParseRequest
                        // turns into a false result.
                        tryParseRequest(strBody, listener);
                    } else {
                        Log.e(TAG, "Response error when loading request: " + response);
                        tryParseRequest(baseResponse, listener);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns false when the call was queued or there is no head adapter. When the queued call is
     * replayed, its result is discarded.
     */
    public static boolean onBackPressed(final Activity activity) {
        if (checkNotInitialized("onBackPressed()")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onBackPressed(activity);
                }
            });
            return false;
        }
        Log.d(TAG, "onBackPressed()");
        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        return adViewAdapter != null && adViewAdapter.onBackPressed(activity);
    }

    /**
     * Gated on the loaded request rather than on isInitialized, and only the most recent deferred
     * onCreate is kept.
     */
    public static void onCreate(final Activity activity) {
        if (!requestLoaded) {
            pendingCreate = new Runnable() {
                @Override
                public void run() {
                    onCreate(activity);
                }
            };
            return;
        }
        Log.d(TAG, "onCreate()");
        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        if (adViewAdapter != null) adViewAdapter.onCreate(activity);
    }

    public static void onPause(final Activity activity) {
        if (checkNotInitialized("onPause()")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onPause(activity);
                }
            });
            return;
        }

        Log.d(TAG, "onPause()");
        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        if (adViewAdapter != null) adViewAdapter.onPause(activity);
    }

    public static void onRestart(final Activity activity) {
        if (checkNotInitialized("onRestart()")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onRestart(activity);
                }
            });
            return;
        }
        Log.d(TAG, "onRestart()");
        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        if (adViewAdapter != null) adViewAdapter.onRestart(activity);
    }

    public static void onResume(final Activity activity) {
        if (checkNotInitialized("onResume()")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onResume(activity);
                }
            });
            return;
        }

        Log.d(TAG, "onResume()");

        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        if (adViewAdapter != null) adViewAdapter.onResume(activity);

        // pendingShow is retried only here, so a show made before initialization runs on the first
        // onResume after initialization.
        if (null != pendingShow) {
            pendingShow.run();
            pendingShow = null;
        }
    }

    public static void onStart(final Activity activity) {
        if (checkNotInitialized("onStart()")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onStart(activity);
                }
            });
            return;
        }
        Log.d(TAG, "onStart()");
        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        if (adViewAdapter != null) adViewAdapter.onStart(activity);
    }

    public static void onStop(final Activity activity) {
        if (checkNotInitialized("onStop()")) {
            pendingOperations.add(new Runnable() {
                @Override
                public void run() {
                    onStop(activity);
                }
            });
            return;
        }

        Log.d(TAG, "onStop()");
        AdViewAdapter adViewAdapter = networkAdaptersActive.getFirst();
        if (adViewAdapter != null) adViewAdapter.onStop(activity);
    }

    /**
     * The "app" key fills the active queue in array order, and every other key is treated as a
     * placement key. Each provider entry's first key is the adapter name and its string value is
     * the ID. For example, {"app":[{"net":"42","testIDs":"a,b"}],"b_1":[...]} activates adapter
     * "net" with ID "42" and test IDs a and b.
     */
    private static boolean parseRequest(String baseResponse, ArrayMap<String, AdViewAdapter> networkAdapters) {
        JSONObject base;
        try {
            base = new JSONObject(baseResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Parsing response failed: " + e.getMessage());
            return false;
        }
        // names() is null for an empty object. The NullPointerException from length() is caught by
        // the outer handler, and the method returns false.
        JSONArray keysList = base.names();

        // The queue is cleared before parsing, so a failure partway through leaves only the
        // adapters added so far.
        networkAdaptersActive.clear();
        try {
            int count = keysList.length();
            for (int i = 0; i < count; i++) {
                final String key = keysList.getString(i);
                if (key.equals("app")) {
                    JSONArray appQueue = base.getJSONArray(key);
                    int count2 = appQueue.length();
                    for (int j = 0; j < count2; j++) {
                        JSONObject providerInfo;
                        try {
                            providerInfo = appQueue.getJSONObject(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Parsing an object of the providers queue failed: " + e.getMessage());
                            return false;
                        }

                        JSONArray providerKeys = providerInfo.names();

                        if (providerKeys.length() > 0) {
                            String adapterID = providerKeys.getString(0);
                            if (isTestMode() && !adapterID.equals(testedAdapterName))
                                continue;
                            String appID = providerInfo.getString(adapterID);
                            AdViewAdapter adViewAdapter = networkAdapters.get(adapterID);
                            // Provider names with no registered adapter are skipped silently.
                            if (adViewAdapter != null) {
                                adViewAdapter.setActive(true);
                                adViewAdapter.setApplicationID(appID);
                                if (providerInfo.has("testIDs")) {
                                    String ts = providerInfo.getString("testIDs");
                                    // Entries are not trimmed, so "a, b" yields "a" and " b".
                                    List<String> list = Arrays.asList(ts.split(","));
                                    adViewAdapter.setTestIDs(list);
                                }
                                networkAdaptersActive.add(adViewAdapter);
                            }
                        }
                    }
                } else {
                    // Keys that fail split, such as "z_1", are skipped without failing the whole
                    // parse. Existing placements are reused, and their queues are rebuilt.
                    AdPlacement adPlacement = addPlacement(key);
                    if (adPlacement != null) {
                        JSONArray adPlacementQueue;
                        try {
                            adPlacementQueue = base.getJSONArray(key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Parsing ad placement queue failed: " + e.getMessage());
                            return false;
                        }
                        // The placement's result is ignored, so a bad placement queue does not
                        // fail the overall parse.
                        adPlacement.parseRequest(adPlacementQueue, networkAdapters);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error while parsing the request: " + e.getMessage());
            // Any "error" field in the response is logged on both the failure path and the success
            // path.
            processError(base);
            return false;
        }
        processError(base);
        return true;
    }

    /**
     * Runs once until destroy resets preInitialized. The OkHttp client, with its disk cache under
     * cacheDir/http-cache, is built once and survives destroy.
     */
    public static void preInit(@NonNull Context context) {
        if (preInitialized) return;
        preInitialized = true;
        preInitNoContext();

        mContext = new WeakReference<>(context);

        if (okHttpClient == null) {
            File httpCacheDir = new File(context.getCacheDir(), CACHE_FOLDER);
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new ForceCacheInterceptor())
                    .addNetworkInterceptor(new CacheInterceptor())
                    .cache(new Cache(httpCacheDir, CACHE_SIZE))
                    .build();
        }
    }

    public static void preInitNoContext() {
        if (networkAdapters == null) {
            networkAdapters = new ArrayMap<>();
            networkAdaptersActive = new AdViewAdapterQueueManager();
            placements = new ArrayMap<>();

            // Read once, when the maps are first created. A locale with no country sends
            // "unknown".
            country = Locale.getDefault().getCountry().toLowerCase();
            if (country.length() == 0) {
                country = "unknown";
            }
        }
    }

    private static void processError(JSONObject responseObject) {
        if (responseObject.has("error")) {
            Log.e(TAG, "Error " + responseObject.optString("error"));
        }
    }

    public static void setAdsURL(String adsURL) {
        AdManagerBase.adsURL = adsURL;
    }

    public static void setApplicationID(String id) {
        applicationID = id;
    }

    public static void setBaseResponse(String resp) {
        baseResponse = resp;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        // Set cached response freshness interval based on debug mode.
        CACHE_FRESH_INTERVAL = debug ? 0 : DEFAULT_CACHE_FRESH_INTERVAL;
    }

    private static void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    public static void setRewardedEventsListener(RewardedEventsListener rewardedListener) {
        rewardedEventsListener = rewardedListener;
    }

    public static boolean show(Activity activity, String placement) {
        return show(activity, placement, null, null);
    }

    /**
     * Returns false on every path. The placement loads asynchronously on the UI thread, and an
     * unknown placement does nothing.
     */
    public static boolean show(final Activity activity, final String placement,
                               final AttributeSet attrs, final AdContainer adContainer) {
        // Only the latest deferred show is kept, and it is replayed by onResume rather than by
        // checkNetworksInitialized.
        if (checkNotInitialized("show()")) {
            pendingShow = new Runnable() {
                @Override
                public void run() {
                    show(activity, placement, attrs, adContainer);
                }
            };
            return false;
        }
        Log.d(TAG, "show()");
        if (placements == null)
            return false;
        final AdPlacement adPlacement = placements.get(placement);
        if (adPlacement != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adPlacement.load(activity, attrs, adContainer);
                }
            });
        }
        return false;
    }

    /**
     * Has effect only when debug mode is already on, and nothing here turns test mode off again.
     * In test mode, initialize skips the television check and loadRequest parses the base response
     * instead of making a network request.
     */
    public static void testAdapter(String adapter) {
        if (isDebugMode()) {
            AdManagerBase.testedAdapterName = adapter;
            testMode = true;
            Log.i(TAG, "Test mode enabled for adapter \"" + adapter + "\"");
        }
    }

    /**
     * Calls the listener exactly once: false for a null string or an exception, and otherwise the
     * parse result.
     */
    private static boolean tryParseRequest(String request, @NonNull EventListener listener) {
        boolean successful = false;
        if (request != null) {
            try {
                successful = parseRequest(request, networkAdapters);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onEvent(false);
                return false;
            }
            listener.onEvent(successful);
        } else {
            listener.onEvent(false);
        }
        return successful;
    }

    public interface EventListener {
        void onEvent(boolean successful);
    }
}
