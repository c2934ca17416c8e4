/*
 * Keeps a preference locked unless its lock flag is cleared or a temporary unlock is still in
 * force. A temporary unlock stores the current time as a string in the default shared preferences,
 * under the preference key plus "St", and lasts UNLOCKED_TIME. A revert intent to the receiver
 * class is scheduled for the expiry time, and processReverting lets that receiver test and clear
 * an expired stamp. While locked, onBindView swaps the preference key for the full-version key and
 * draws the row as locked.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.R;
import com.lansavan.ads.core.util.AlarmController;

/**
 * Controls the locked / temporarily unlocked state of a rewarded preference.
 */
public class RewardedController {

    private static final String PACKAGE_SOURCE = "http://schemas.android.com/apk/res-auto";
    private static final String STAMP_POSTFIX = "St";
    private static String PACKAGE;
    /**
     * Unlock length in milliseconds: 60,000 in debug mode and 86,400,000 (one day) otherwise. It
     * is fixed when the class loads, so a later change of debug mode has no effect on it.
     */
    private static long UNLOCKED_TIME;

    static {
        UNLOCKED_TIME = 1000 * (AdManagerBase.isDebugMode() ? 60 : 24*60*60);
    }

    private int alarmId;
    private int backgroundColor;
    private boolean mLocked = true;

    /**
     * Cached result of updateTemporaryLocked, which onBindView reads; it is only as current as the
     * last update.
     */
    private boolean tempLocked = true;

    private long mTimeStamp;

    private CheckBox checkbox;
    private Class<?> receiverClass;

    private Context mContext;

    private ImageView icon;
    private SharedPreferences prefs;

    private Preference linkedPreference;

    /**
     * Saved at init, because onBindView overwrites the preference key while the row is locked.
     */
    private String mOriginalKey;

    private String mStampKey;

    public RewardedController(Preference linkedPreference) {
        this.linkedPreference = linkedPreference;
        this.mContext = linkedPreference.getContext();
        backgroundColor = 0;
    }

    public static RewardedController create(Preference linkedPreference) {
        return new RewardedController(linkedPreference);
    }

    private final boolean getTemporaryLocked() {
        return tempLocked;
    }

    /** Returns true if the unlock time stamp is expired or lies in the future. */
    @SuppressWarnings("unused")
    public final boolean isTemporaryLocked() {
        // Example outside debug mode: a stamp of 1,000,000 stays unlocked until now passes
        // 87,400,000. A stamp of 0 (none stored) counts as locked, and so does a stamp later than
        // now, as after a clock change.
        long now = System.currentTimeMillis();
        return now - mTimeStamp > UNLOCKED_TIME || now < mTimeStamp;
    }

    /**
     * Returns true only when a stamp exists and has expired or lies in the future; that stamp is
     * then removed. A stamp still in force returns false and, when a receiver class is given, asks
     * AlarmController to deliver a revert intent at stamp + UNLOCKED_TIME. A missing stamp also
     * returns false. A stored value that is not a decimal number makes Long.valueOf throw
     * NumberFormatException.
     */
    public static boolean processReverting(Context context, SharedPreferences prefs, String prefName, long currentTimeStamp, int alarmId, Class<?> receiverClass) {
        boolean result = false;
        String prefStampName = prefName + STAMP_POSTFIX;

        if(prefs.contains(prefStampName)) {
            long stamp = Long.valueOf(prefs.getString(prefStampName, "0"));

            if (currentTimeStamp - stamp > UNLOCKED_TIME || currentTimeStamp < stamp) {
                prefs.edit().remove(prefStampName).apply();
                result = true;
            } else if (receiverClass != null) {
                Intent intent = new Intent(context, receiverClass);
                intent.setAction("ACTION_REVERT_REWARDED");
                intent.putExtra("preference_name", prefName);
                AlarmController.sendIntent(context, intent, alarmId, stamp + UNLOCKED_TIME);
            }
        }
        return result;
    }

    public void init(Context context, AttributeSet attributeSet) {
        PACKAGE = PACKAGE_SOURCE;

        mContext = context;
        // With no attribute set the field defaults stand: locked, alarm ID 0 and background color
        // 0.
        if(attributeSet != null) {
            // -1 marks a missing integer value; only then is the attribute read as a color
            // resource reference and resolved to its color, defaulting to 0.
            int lolPipBackgroundId = attributeSet.getAttributeIntValue(PACKAGE_SOURCE, "backgroundColor", -1);
            if (lolPipBackgroundId != -1) {
                backgroundColor = lolPipBackgroundId;
            } else {
                int colorId = attributeSet.getAttributeResourceValue(PACKAGE, "backgroundColor", 0);
                backgroundColor = colorId != 0 ? ResourcesCompat.getColor(context.getResources(), colorId, context.getTheme()) : 0;
            }
            mLocked = attributeSet.getAttributeBooleanValue(PACKAGE, "locked", true);
            alarmId = attributeSet.getAttributeIntValue(PACKAGE, "id", 0);
        }
        mOriginalKey = linkedPreference.getKey();
        mStampKey = mOriginalKey + STAMP_POSTFIX;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // "0" when nothing is stored, which isTemporaryLocked treats as expired.
        mTimeStamp = Long.valueOf(prefs.getString(mStampKey, "0"));

    }

    public void onBindView(View view) {
        Context context = view.getContext();
        // Uses the cached state, so updateTemporaryLocked must run first, as
        // RewardedCheckPreference.onBindView does.
        final boolean locked = getTemporaryLocked();
        if (locked)
            linkedPreference.setKey(context.getString(R.string.com_lansavan_ads_prefRewardedFullVersion));
        else
            linkedPreference.setKey(mOriginalKey);

        icon = view.findViewById(R.id.icon);
        if (icon != null)
            icon.setImageDrawable(linkedPreference.getIcon());
        checkbox = view.findViewById(android.R.id.checkbox);
        if (checkbox != null) {
            checkbox.setVisibility(locked ? View.GONE : View.VISIBLE);
            // The cast assumes the linked preference is a RewardedCheckPreference whenever the row
            // has a check box and is unlocked.
            if (!locked)
                checkbox.setChecked(((RewardedCheckPreference)linkedPreference).isChecked());
        }

        Resources resources = context.getResources();
        TextView text = view.findViewById(android.R.id.title);

        int color;
        int drawableResId;

        if (text != null) {
            text.setText(linkedPreference.getTitle());
            color = android.R.color.primary_text_dark;

            if (locked) {
                color = R.color.com_lansavan_ads_rewarded_version_title_text_color;
            }
            text.setTextColor(resources.getColor(color));
        }
        text = view.findViewById(android.R.id.summary);
        CharSequence sequence;
        if (text != null) {
            if (locked)
                sequence = context.getString(R.string.com_lansavan_ads_rewarded_summary);
            else
                sequence = linkedPreference.getSummary();
            // A null or empty summary hides the summary view; a locked row always shows the
            // rewarded summary on the highlight background.
            if (sequence != null && sequence.length() != 0) {
                drawableResId = locked ? R.drawable.com_lansavan_ads_sandy_colored_rectangle : 0;
                text.setBackground(drawableResId != 0 ? ResourcesCompat.getDrawable(resources, drawableResId, context.getTheme()) : null);

                color = android.R.color.secondary_text_dark;
                if (locked) {
                    color = R.color.com_lansavan_ads_full_version_summary_text_color;
                }
                text.setTextColor(resources.getColor(color));
                text.setText(sequence);
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }
        }
        view.setBackgroundColor(backgroundColor);
    }

    public void onUnlockTemporary() {
        long stamp = System.currentTimeMillis();
        // Stored as a string because init and processReverting read it with getString. tempLocked
        // is not recomputed here; the following bind recomputes it.
        prefs.edit().putString(mStampKey, String.valueOf(stamp)).apply();
        mTimeStamp = stamp;

        // With no receiver class no revert intent is scheduled, and the unlock only ends when the
        // lock is next recomputed.
        if (receiverClass != null) {
            Intent intent = new Intent(linkedPreference.getContext(), receiverClass);
            intent.setAction("ACTION_REVERT_REWARDED");
            intent.putExtra("preference_name", mOriginalKey);
            AlarmController.sendIntent(linkedPreference.getContext(), intent, alarmId, stamp + UNLOCKED_TIME);
        }
    }

    public void removeReferences() {
        icon = null;
        mContext = null;
        // Listeners are cleared while linkedPreference is still set, because setListeners
        // dereferences it.
        setListeners(null, null);
        linkedPreference = null;
        prefs = null;
    }

    public void setIconResource(int fullVersionIconResource) {
        // Needs an earlier onBindView that found the icon view; otherwise icon is null.
        icon.setImageResource(fullVersionIconResource);
    }

    public void setListeners(Preference.OnPreferenceClickListener clickListener, Preference.OnPreferenceChangeListener changeListener) {
        linkedPreference.setOnPreferenceClickListener(clickListener);
        linkedPreference.setOnPreferenceChangeListener(changeListener);
    }
    public void setLocked(boolean locked) {
        mLocked = locked;
        updateTemporaryLocked();
    }

    public void setReceiverClass(Class<?> receiverClass) {
        this.receiverClass = receiverClass;
    }

    public final boolean updateTemporaryLocked() {
        // Never locked once mLocked is false; otherwise locked exactly when the stamp has expired
        // or lies in the future.
        tempLocked = mLocked && isTemporaryLocked();
        return tempLocked;
    }
}
