package com.lansavan.ads.core.rewarded;

/**
 * Receives rewarded ad events; AdManagerBase holds the one set with setRewardedEventsListener.
 */
public interface RewardedEventsListener {
}
