/*
 * Check box preference that owns a RewardedController, which every constructor builds. The
 * controller's temporary lock is recomputed before each view creation and bind, and the controller
 * then draws the row either as locked or as a normal check box. unlockTemporary records a new
 * unlock time and calls notifyChanged, so the row is rebound in its unlocked state.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.ads.core.R;

/** Check box preference that can be temporarily unlocked through a {@link RewardedController}. */
public class RewardedCheckPreference extends CheckBoxPreference {

    private RewardedController rewardedController;

    public RewardedCheckPreference(Context context) {
        super(context);
        init(context, null);
    }

    public RewardedCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RewardedCheckPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public RewardedController getController() {
        return rewardedController;
    }
    public void init(Context context, AttributeSet attrs) {
        rewardedController = RewardedController.create(this);
        rewardedController.init(context, attrs);
    }


    /**
     * Overridden only to make notifyChanged public, since Preference declares it protected.
     */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Must run before the controller binds, because the controller reads its cached lock state
        // rather than the clock.
        updateTemporaryLocked();
        if (rewardedController != null)
            rewardedController.onBindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        final Context context = getContext();
        updateTemporaryLocked();

        // The superclass view is built but discarded; the row always uses this library's own
        // layout, inflated without a parent.
        super.onCreateView(parent);

        return LayoutInflater.from(context).inflate(R.layout.com_lansavan_ads_rewarded_checkpreference_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        // After removal the controller is null, so unlockTemporary must not be called on this
        // preference again.
        if (rewardedController != null)
            rewardedController.removeReferences();
        rewardedController = null;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }


    public void unlockTemporary() {
        rewardedController.onUnlockTemporary();
        notifyChanged();
    }

    public void updateTemporaryLocked() {
        if (rewardedController != null)
            rewardedController.updateTemporaryLocked();
    }

}
