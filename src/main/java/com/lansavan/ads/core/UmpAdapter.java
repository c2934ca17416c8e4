/*
 * Default consent adapter with no consent flow: it reports that no privacy options are required,
 * answers requestConsent by calling OnAdapterInitializationRequest at once, and its privacy form
 * does nothing.
 */
package com.lansavan.ads.core;

import android.app.Activity;

import java.util.List;

@SuppressWarnings("unused")
public class UmpAdapter {
    private List<String> testDevices;
    public boolean isPrivacyOptionsRequired() {
        return false;
    }
    public List<String> getTestDevices() {
        return testDevices;
    }
    public void requestConsent(Activity activity, OnAdapterInitializationRequestListener onAdapterInitializationRequestListener) {
        onAdapterInitializationRequestListener.OnAdapterInitializationRequest();
    }
    public void setTestDevices(List<String> testDevices) {
        this.testDevices = testDevices;
    }
    public void showPrivacyOptionsForm(Activity activity) {

    }
    /**
     * Callback for requestConsent; this class calls only OnAdapterInitializationRequest, never the
     * failure method.
     */
    public interface OnAdapterInitializationRequestListener {
        void OnAdapterInitializationRequest();
        void OnConsentGatheringFailed(String errorMessage);
    }
}
