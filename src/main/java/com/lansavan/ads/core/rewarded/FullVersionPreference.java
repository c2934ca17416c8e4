/*
 * Static helpers that lock preference rows behind a full version or a rewarded unlock. initialize
 * stores the key, summary and layout that block applies, so it must run before block.
 * processFullRewarded passes a preference of the expected rewarded type to its RewardedController,
 * which stays locked unless the app is the full version. Any other preference either keeps working
 * with the change listener or is blocked outright.
 */
package com.lansavan.ads.core.rewarded;

import android.content.BroadcastReceiver;
import android.preference.Preference;

import com.lansavan.ads.core.R;
import com.lansavan.deprecated_lockable_preferences.ColourfulDescriptionPreference;
import com.lansavan.deprecated_lockable_preferences.DynamicListPreference;
import com.lansavan.deprecated_lockable_preferences.FullVersionCheckPreference;

@SuppressWarnings("unused")
public class FullVersionPreference {
    private static String fullKey;
    private static String fullKeySummary;
    private static int fullLayout;

    public FullVersionPreference() {
    }

    /**
     * Turns the preference into a full-version placeholder by replacing its key, layout, widget
     * layout and summary; clicks go to clickListener. The class checks are exact, so subclasses of
     * the listed types skip their type-specific calls.
     */
    public static void block(Preference pref, Preference.OnPreferenceClickListener clickListener) {
        if (pref != null) {
            pref.setKey(fullKey);
            pref.setLayoutResource(fullLayout);
            pref.setWidgetLayoutResource(fullLayout);
            Class clazz = pref.getClass();
            if (clazz == ColourfulDescriptionPreference.class)
                ((ColourfulDescriptionPreference)pref).c(false);
            else if (clazz == FullVersionCheckPreference.class)
                ((FullVersionCheckPreference)pref).c(true);
            pref.setOnPreferenceClickListener(clickListener);
            pref.setSummary(fullKeySummary);
            if (clazz == DynamicListPreference.class)
                ((DynamicListPreference)pref).a(false);
        }
    }
    public static void initialize(String fullVersionTitleKey, String summary) {
        fullKeySummary = summary;
        fullKey = fullVersionTitleKey;
        fullLayout = R.layout.com_lansavan_ads_fullversion_preference;
    }
    /**
     * Only a preference whose class is exactly classCheck takes the controller branch, and it gets
     * a controller only if that class is RewardedListPreference or RewardedCheckPreference. The
     * controller is locked when isFullVersion is false.
     */
    public static void processFullRewarded(Preference pref, Class<?> classCheck, Preference.OnPreferenceClickListener clickListener, Preference.OnPreferenceChangeListener changeListener, Class<? extends BroadcastReceiver> receiver, boolean isFullVersion) {
        if (pref != null) {
            Class clazz = pref.getClass();
            if (clazz == classCheck) {
                RewardedController controller = null;
                if (clazz == RewardedListPreference.class)
                    controller = ((RewardedListPreference)pref).getController();
                else if (clazz == RewardedCheckPreference.class)
                    controller = ((RewardedCheckPreference)pref).getController();
                if (controller != null) {
                    controller.setListeners(clickListener, changeListener);
                    controller.setLocked(!isFullVersion);
                    controller.setReceiverClass(receiver);
                }
            } else {
                if (isFullVersion)
                    pref.setOnPreferenceChangeListener(changeListener);
                else
                    block(pref, clickListener);
            }
        }
    }

}
