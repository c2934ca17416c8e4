/*
 * Callbacks for banner loading: an error message, or whether loading succeeded.
 */
package com.lansavan.ads.core.banner;

public interface BannerEventsListener {
    abstract public void onError(String message);
    abstract public void onLoadingFinished(boolean success);
}
