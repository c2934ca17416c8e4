package com.lansavan.ads.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Holds the views of one ad placement; AdPlacement.load sizes the ad from its width.
 */
public class AdContainer extends FrameLayout {

    private static final String TAG = "AdContainer";

    public AdContainer(Context context) {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width in dp of this container, or of the activity's screen while the container has not been
     * laid out yet.
     */
    public float calcContainerOrScreenWidthDP(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int widthPixels = getWidth();
        if (widthPixels == 0)
            widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        return widthPixels / density;
    }

    /**
     * An adapter reports a user interaction with the ad it shows here; the container's click
     * listener, if any, hears of it.
     */
    public void onInteract(int callbackType) {
        Log.d(TAG, "onInteract(" + callbackType + ")");
        callOnClick();
    }
}
