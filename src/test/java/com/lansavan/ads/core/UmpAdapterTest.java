/*
 * Checks that UmpAdapter.requestConsent, run on a Robolectric activity, reports success to its
 * listener exactly once, during the call itself, without reporting a failure.
 */
package com.lansavan.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmpAdapterTest {

    @Test
    public void requestConsentReportsSuccessAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 counts success callbacks and index 1 counts failure callbacks; failure keeps the
        // last error message.
        final int[] calls = new int[2];
        final String[] failure = new String[1];
        new UmpAdapter().requestConsent(activity, new UmpAdapter.OnAdapterInitializationRequestListener() {
            @Override
            public void OnAdapterInitializationRequest() {
                calls[0]++;
            }

            @Override
            public void OnConsentGatheringFailed(String errorMessage) {
                calls[1]++;
                failure[0] = errorMessage;
            }
        });
        // The assertions run right after the call returns, so success has to be reported
        // synchronously.
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        assertNull(failure[0]);
    }
}
