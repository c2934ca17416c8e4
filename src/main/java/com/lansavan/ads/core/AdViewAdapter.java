/*
 * Base class for ad network adapters that are linked into chains. Each adapter has a default
 * successor, which receives forwarded init, lifecycle, cache and back-press calls, and one
 * successor per placement key, which onLoad uses. A subclass does its network work in an override
 * and calls super to pass the call along; the chain stops at the first override that does not call
 * super. Each adapter also keeps the network's application ID, a map from placement key to network
 * placement ID, test ID lists and active/initialized flags. Marking an adapter initialized reports
 * to AdManagerBase. The attachLayoutParams overloads size and align a holder view to suit its
 * parent's layout type.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.List;

public abstract class AdViewAdapter {
    /** Network name */
    private String networkName;

    /**
     * Both flags start false in creation(). initialized changes only through setInitialized, which
     * can also notify AdManagerBase.
     */
    private boolean active, initialized;

    /**
     * Default successor for every forwarded call except onLoad; null ends the chain.
     */
    private AdViewAdapter next;

    /**
     * Keyed by the string from AdPlacement.getPlacement(); both maps are emptied in onDestroy.
     */
    private ArrayMap<String, String> placementIds;
    /**
     * Placement successors used by loadNext. A placement with no entry has no successor, even when
     * next is set.
     */
    private ArrayMap<String, AdViewAdapter> nextPlacementAdapters;

    private List<String> testIDs;

    /** Network application ID */
    private String appID;

    /**
     * Set in creation() to the runtime subclass's simple name, so each subclass logs under its own
     * name.
     */
    protected String TAG;

    private List<String> testUmp;

    /**
     * creation() runs inside the constructor, so an override of it runs before the subclass's own
     * field initializers.
     */
    public AdViewAdapter() {
        creation();
    }

    /**
     * The name is set before creation(), so an overridden creation() can already read it.
     */
    public AdViewAdapter(String networkName) {
        setNetworkName(networkName);
        creation();
    }

    /** This method allows to change layout parameters depending on the type of the holder's parent.
     * Uses {@code MATCH_PARENT} width, {@code WRAP_CONTENT} height and top | center_horizontal gravity.
     * @param layoutHolder - {@link ViewGroup} with layout parameters to set
     */
    @SuppressWarnings("unused")
    public void attachLayoutParams(ViewGroup layoutHolder) {
        attachLayoutParams(layoutHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    @SuppressWarnings("unused")
    public void attachLayoutParams(ViewGroup layoutHolder, int gravity) {
        attachLayoutParams(layoutHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
    }
    /** @see #attachLayoutParams(ViewGroup layoutHolder, int gravity)
     * @param width new layout width ({@code ViewGroup.LayoutParams.[...]})
     * @param height new layout height ({@code ViewGroup.LayoutParams.[...]})*/
    @SuppressWarnings("unused")
    public void attachLayoutParams(ViewGroup layoutHolder, int width, int height) {
        attachLayoutParams(layoutHolder, width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }
    /** @see #attachLayoutParams(ViewGroup layoutHolder, int gravity)
     * @param width new layout width ({@code ViewGroup.LayoutParams.[...]})
     * @param height new layout height ({@code ViewGroup.LayoutParams.[...]})
     * @param gravity set of {@link Gravity Gravity} parameters to pass to {@link ViewGroup#setLayoutParams(ViewGroup.LayoutParams) setLayoutParams}()*/
    public void attachLayoutParams(ViewGroup layoutHolder, int width, int height, int gravity) {
        // Nothing happens for a null holder or for one with no parent yet, because the parameter
        // class must match the parent layout.
        if (layoutHolder != null && layoutHolder.getParent() != null) {
            final Class clazz = layoutHolder.getParent().getClass();
            // Only the parent class and its direct superclass are compared. A layout two levels
            // below FrameLayout, LinearLayout or RelativeLayout falls to the last branch, which
            // sets plain ViewGroup params and drops gravity.
            final Class clazz_sup = (clazz.getSuperclass() == null? clazz : clazz.getSuperclass());
            if (clazz.equals(FrameLayout.class) || clazz_sup.equals(FrameLayout.class)) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = gravity;
                layoutHolder.setLayoutParams(layoutParams);
            } else if (clazz.equals(LinearLayout.class) || clazz_sup.equals(LinearLayout.class)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.gravity = gravity;
                layoutHolder.setLayoutParams(layoutParams);
            } else if (clazz.equals(RelativeLayout.class) || clazz_sup.equals(RelativeLayout.class)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                // rules without an anchor fall back to the parent
                layoutParams.alignWithParent = true;
                // RelativeLayout params have no gravity field, so matching Gravity constants are
                // turned into layout rules instead.
                addRelativeLayoutGravities(layoutParams, gravity, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL,
                        Gravity.CENTER, Gravity.START, Gravity.END, Gravity.LEFT, Gravity.RIGHT, Gravity.TOP, Gravity.BOTTOM);
                layoutHolder.setLayoutParams(layoutParams);
                layoutHolder.setLayoutParams(layoutParams);
            } else if (layoutHolder.getParent() instanceof ViewGroup)
                layoutHolder.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    /**
     * Adds one rule for each constant in gravities whose bits are all set in gravity, so constants
     * that share bits can match together. For example, gravity Gravity.CENTER (17) matches
     * CENTER_HORIZONTAL (1), CENTER_VERTICAL (16) and CENTER (17), which adds CENTER_HORIZONTAL,
     * CENTER_VERTICAL and CENTER_IN_PARENT. LEFT (3) and TOP (48) fail because bits 2 and 32 are
     * missing.
     */
    private void addRelativeLayoutGravities(RelativeLayout.LayoutParams lp, int gravity, int... gravities) {
        for (int gravityChecker : gravities) {
            if (sourceHasAttribute(gravity, gravityChecker)) {
                int i = 0;
                switch (gravityChecker) {
                    case Gravity.START:
                        i = RelativeLayout.ALIGN_START;
                        break;
                    case Gravity.END:
                        i = RelativeLayout.ALIGN_END;
                        break;
                    case Gravity.LEFT:
                        i = RelativeLayout.ALIGN_LEFT;
                        break;
                    case Gravity.RIGHT:
                        i = RelativeLayout.ALIGN_RIGHT;
                        break;
                    case Gravity.TOP:
                        i = RelativeLayout.ALIGN_TOP;
                        break;
                    case Gravity.BOTTOM:
                        i = RelativeLayout.ALIGN_BOTTOM;
                        break;
                    case Gravity.CENTER:
                        i = RelativeLayout.CENTER_IN_PARENT;
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        i = RelativeLayout.CENTER_HORIZONTAL;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        i = RelativeLayout.CENTER_VERTICAL;
                        break;
                }
                lp.addRule(i);
            }
        }
    }

    /**
     * True only when every bit of attribute is set in source, not just some of them.
     */
    private boolean sourceHasAttribute(int source, int attribute) {
        return (source & attribute) == attribute;
    }

    /** This method is invoked once to initialize adapter  */
    public void creation() {
        // A second call empties both maps and resets both flags, while next, appID and the test
        // lists are kept.
        TAG = getClass().getSimpleName();
        placementIds = new ArrayMap<>();
        nextPlacementAdapters = new ArrayMap<>();
        active = false;
        initialized = false;
    }

    public final String getApplicationID() {
        return appID;
    }
    public final String getNetworkName() {
        return networkName;
    }
    public AdViewAdapter getNext() {
        return next;
    }
    /**
     * Returns null for a placement with no successor, and for every placement after onDestroy.
     */
    public AdViewAdapter getNext(String placement) {
        return nextPlacementAdapters.get(placement);
    }
    public String getPlacementID(AdPlacement placement) {
        return getPlacementID(placement, null);
    }
    /**
     * The debug ID is used only while AdManagerBase reports debug mode and the ID is non-null.
     * Otherwise the placement key is looked up in placementIds, which gives null when
     * setPlacementID never mapped it.
     */
    public String getPlacementID(AdPlacement placement, String debugModePlacementID) {
        return AdManagerBase.isDebugMode()  && debugModePlacementID != null ? debugModePlacementID : placementIds.get(placement.getPlacement());
    }
    public ArrayMap<String, String> getPlacements() {
        return placementIds;
    }

    public List<String> getTestIDs() {
        return testIDs;
    }

    /**
     * onInit calls this after marking the adapter initialized, so each adapter is initialized
     * before its successor.
     */
    public void initializeNext(Context context) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onInit(context);
    }

    public final boolean isActive() {
        return active;
    }
    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * Uses the placement successor rather than next, so each placement can have its own fallback
     * order, as AdViewAdapterQueueManager builds it.
     */
    public void loadNext(Activity activity, AdPlacement placement) {
        AdViewAdapter next = getNext(placement.getPlacement());
        if (next != null)
            next.onLoad(activity, placement);
    }

    public void onAdContainerInteract(@NonNull AdPlacement adPlacement, int callbackType) {
        AdContainer container = adPlacement.getAdContainer();
        if (container != null)
            container.onInteract(callbackType);
    }

    public boolean onBackPressed(Activity activity) {
        AdViewAdapter next = getNext();
        // True when some later adapter in the default chain handled the press; false at the end of
        // the chain.
        return next != null && next.onBackPressed(activity);
    }
    public void onCache(Activity activity, int cacheType) {
        AdViewAdapter next = getNext();
        if (next != null) next.onCache(activity, cacheType);
    }

    public void onCreate(Activity activity) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onCreate(activity);
    }

    public void onDestroy(Activity activity) {
        // Placement data is dropped before the call is forwarded. After destroy, getPlacementID
        // and getNext(placement) return null, but next stays set.
        placementIds.clear();
        nextPlacementAdapters.clear();
        AdViewAdapter next = getNext();
        if (next != null)
            next.onDestroy(activity);
    }

    public void onInit(Context context) {
        // AdManagerBase is notified before the successor starts its own init.
        setInitialized(true);
        initializeNext(context);
    }

    public void onLoad(Activity activity, AdPlacement adPlacement) {
        // The base behaviour only hands the load to the placement successor; a loading subclass
        // calls super to fall through to the next network.
        loadNext(activity, adPlacement);
    }

    public void onPause(Activity activity) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onPause(activity);
    }

    public void onRestart(Activity activity) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onRestart(activity);
    }

    public void onResume(Activity activity) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onResume(activity);
    }

    public void onStart(Activity activity) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onStart(activity);
    }

    public void onStop(Activity activity) {
        AdViewAdapter next = getNext();
        if (next != null)
            next.onStop(activity);
    }

    @SuppressWarnings("unused")
    public final void setActive(boolean active) {
        this.active = active;
    }

    @SuppressWarnings("unused, WeakerAccess")
    public final void setApplicationID(String appID) {
        this.appID = appID;
    }

    public final void setInitialized(boolean initialized) {
        // Only setting true triggers checkNetworksInitialized; clearing the flag does not.
        this.initialized = initialized;
        if (initialized)
            AdManagerBase.checkNetworksInitialized();
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNext(AdViewAdapter adViewAdapter) {
        next = adViewAdapter;
    }
    public void setNext(String placement,  AdViewAdapter adViewAdapter) {
        // A null placement sets the default successor. A non-null placement replaces any earlier
        // successor stored for that key.
        if (placement == null)
            setNext(adViewAdapter);
        else
            nextPlacementAdapters.put(placement, adViewAdapter);
    }
    /**
     * Maps a placement to the unique identifier provided by the network. */
    @SuppressWarnings("unused, WeakerAccess")
    public void setPlacementID(String prefPlacement, String placementID) {
        // The same keys are later looked up by getPlacementID; a repeated key overwrites the
        // earlier ID.
        placementIds.put(prefPlacement, placementID);
    }

    public void setTestIDs(List<String> testIDs) {
        this.testIDs = testIDs;
    }

    public List<String> getTestUmp() {
        return testUmp;
    }

    @SuppressWarnings("WeakerAccess")
    public void setTestUmp(List<String> testUmp) {
        this.testUmp = testUmp;
    }
}
