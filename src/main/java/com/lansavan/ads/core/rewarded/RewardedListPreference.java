package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

/** List preference that can be temporarily unlocked through a {@link RewardedController}. */
public class RewardedListPreference extends ListPreference {

    private RewardedController rewardedController;

    public RewardedListPreference(Context context) {
        super(context);
        init(context, null);
    }

    public RewardedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RewardedController getController() {
        return rewardedController;
    }

    public void init(Context context, AttributeSet attrs) {
        rewardedController = RewardedController.create(this);
        rewardedController.init(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (rewardedController != null) {
            rewardedController.updateTemporaryLocked();
            rewardedController.onBindView(view);
        }
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (rewardedController != null)
            rewardedController.removeReferences();
        rewardedController = null;
    }
}
