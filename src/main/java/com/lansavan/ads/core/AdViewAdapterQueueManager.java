/*
 * Builds a chain of adapters for one placement key, or the default chain when the key is null, by
 * linking each added adapter after the previous one through setNext. getFirst returns the head of
 * the chain, checkInitialized tells whether every queued adapter is initialized, and clear unlinks
 * them all.
 */
package com.lansavan.ads.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AdViewAdapterQueueManager {

    @Nullable
    private String placement;
    private ArrayList<AdViewAdapter> callbacks;

    public AdViewAdapterQueueManager() {
        init(null);
    }

    public AdViewAdapterQueueManager(@Nullable String prefPlacement) {
        init(prefPlacement);
    }
    private void init(String prefPlacement) {
        callbacks = new ArrayList<>(0);
        placement = prefPlacement;
    }

    /**
     * The new adapter's own link is cleared first so that it ends the chain, and then the current
     * tail is pointed at it: adding A and then B gives A → B → none. Null adapters are skipped.
     */
    public AdViewAdapterQueueManager add(AdViewAdapter adViewAdapter) {
        synchronized (callbacks) {
            if (adViewAdapter != null) {
                adViewAdapter.setNext(placement, null);
                int size = callbacks.size();
                if (size > 0) {
                    callbacks.get(size-1).setNext(placement, adViewAdapter);
                }

                callbacks.add(adViewAdapter);
            }
        }
        return this;
    }
    /**
     * Counts down once for each initialized adapter; an empty queue counts as initialized.
     */
    public final boolean checkInitialized() {
        int size = callbacks.size();
        boolean init = true;
        if (size > 0) {
            for (AdViewAdapter cb : callbacks)
                if (cb.isInitialized()) size--;
            init = size == 0;
        }
        return init;
    }
    public void clear() {
        for (AdViewAdapter cb : callbacks)
            cb.setNext(placement, null);
        callbacks.clear();
    }
    public void destroy() {
        clear();
    }

    @Nullable
    public final AdViewAdapter getFirst() {
        return callbacks.size() > 0 ? callbacks.get(0) : null;
    }
}
