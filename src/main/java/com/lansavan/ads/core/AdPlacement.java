/*
 * Holds one placement, parsed from a key of the form "<type>_<number>". split derives the ad type
 * and numeric ID, parseRequest builds the placement's provider names and adapter queue and hands
 * each adapter its placement ID, and load remembers the container and attributes weakly before
 * passing this placement to the first adapter's onLoad. Instances are created and parsed by
 * AdManagerBase.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPlacement {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    public static final int TYPE_REWARDED = 3;
    public static final int TYPE_NATIVE = 4;
    public static final int TYPE_MREC = 5;

    public static final byte LOADING_MODE_DEFAULT = 0;
    public static final byte LOADING_MODE_ONLY_LOAD = 1;
    public static final byte LOADING_MODE_TRY_TO_SHOW = 2;

    private static final String TAG = "AdPlacement";
    /**
     * split maps these codes to the TYPE_ values. "U" is not among its cases, so a key such as
     * "U_1" takes the default branch and fails.
     */
    private static final String REQUEST_TYPE_UNKNOWN = "U";
    private static final String REQUEST_TYPE_BANNER = "b";
    private static final String REQUEST_TYPE_INTERSTITIAL = "i";
    private static final String REQUEST_TYPE_REWARDED = "r";
    private static final String REQUEST_TYPE_NATIVE = "n";
    private static final String REQUEST_TYPE_MREC = "m";
    /**
     * Records every provider name in response order, including names with no registered adapter,
     * whereas callbacksQueue holds only adapters that were found.
     */
    private ArrayList<String> adProvidersQueue = new ArrayList<>();
    private AdViewAdapterQueueManager callbacksQueue;
    /**
     * Weak references, so this placement does not keep views alive. Both getters return null once
     * the objects are collected.
     */
    private WeakReference<AdContainer> viewContainer;
    private WeakReference<AttributeSet> attributeSet;
    private int placementID;
    private int adType;
    private String plc;
    private byte loadingMode;

    public AdPlacement(String plc) {
        this.callbacksQueue = new AdViewAdapterQueueManager(plc);
        this.adType = TYPE_UNKNOWN;
        this.plc = plc;
    }

    public void clearView() {
        ViewGroup container = getAdContainer();
        if (container != null)
            container.removeAllViews();
    }

    public AdContainer getAdContainer() {
        return viewContainer != null ? viewContainer.get() : null;
    }

    public AttributeSet getAttributes() {
        return attributeSet != null ? attributeSet.get() : null;
    }

    public final String getPlacement() {
        return plc;
    }

    public ArrayList<String> getProviders() {
        return adProvidersQueue;
    }

    public final int getType() {
        return adType;
    }

    /**
     * Children are set to GONE but stay attached, unlike clearView, which removes them.
     */
    public void hideViews() {
        ViewGroup container = getAdContainer();
        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = container.getChildAt(i);
                if (child != null)
                    child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing a null container keeps the previously stored one, while the attributes are always
     * replaced, even with null.
     */
    public void load(Activity activity, AttributeSet attrs, AdContainer adContainer) {
        if (adContainer != null)
            viewContainer = new WeakReference<>(adContainer);
        AdContainer container = getAdContainer();
        // The width is calculated before the adapter's onLoad, so the adapter can use it.
        if (container != null)
            container.calcContainerOrScreenWidthDP(activity);
        attributeSet = new WeakReference<>(attrs);

        AdViewAdapter adViewAdapter = callbacksQueue.getFirst();
        if (adViewAdapter != null)
            adViewAdapter.onLoad(activity, this);
    }

    public boolean parseRequest(JSONArray queue, ArrayMap<String, AdViewAdapter> networkAdapters) {
        callbacksQueue.clear();
        int count = queue.length();
        for (int i = 0; i < count; i++) {
            JSONObject providerInfo;
            try {
                providerInfo = queue.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Parsing an object of the providers queue failed: " + e.getMessage());
                return false;
            }
            JSONArray providerKeys = providerInfo.names();
            try {
                if (providerKeys.length() > 0) {
                    String adapterID = providerKeys.getString(0);
                    if (AdManagerBase.isTestMode() && !adapterID.equals(AdManagerBase.testedAdapterName))
                        continue;
                    String placementID = providerInfo.getString(adapterID);
                    // The name is recorded before the adapter lookup, so unknown providers still
                    // appear in getProviders.
                    adProvidersQueue.add(adapterID);

                    AdViewAdapter adViewAdapter = networkAdapters.get(adapterID);
                    if (adViewAdapter != null) {
                        adViewAdapter.setActive(true);
                        // The ID is keyed by this placement's string, so one adapter can serve
                        // several placements with different IDs.
                        adViewAdapter.setPlacementID(getPlacement(), placementID);
                        callbacksQueue.add(adViewAdapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Parsing an object of the providers queue failed: " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    public void setLoadingMode(byte mode) {
        loadingMode = mode;
    }

    /**
     * Splits on "_" and requires exactly two parts. "i_12" gives TYPE_INTERSTITIAL with ID 12,
     * while "b_1_2" (three parts) and "b_" (trailing empty string dropped, one part) both fail.
     */
    public boolean split() {
        String[] spl = plc.split("_");
        if (spl.length != 2) {
            Log.e(TAG, "Parsing PLC failed");
            return false;
        }
        switch (spl[0]) {
            case REQUEST_TYPE_BANNER:
                adType = TYPE_BANNER;
                break;
            case REQUEST_TYPE_INTERSTITIAL:
                adType = TYPE_INTERSTITIAL;
                break;
            case REQUEST_TYPE_REWARDED:
                adType = TYPE_REWARDED;
                break;
            case REQUEST_TYPE_NATIVE:
                adType = TYPE_NATIVE;
                break;
            case REQUEST_TYPE_MREC:
                adType = TYPE_MREC;
                break;
            default:
                adType = TYPE_UNKNOWN;
                Log.e(TAG, "Non matching PLC type");
                return false;
        }
        try {
            // "-3" is accepted as -3. An out-of-range value such as "99999999999" throws and
            // returns false, although adType has already been set.
            placementID = Integer.parseInt(spl[1]);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Parsing ID failed");
            return false;
        }
        return true;
    }

}
