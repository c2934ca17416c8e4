/*
 * Robolectric tests of the rewarded preferences that FullVersionPreference.processFullRewarded
 * sets up. A temporary unlock stores its time in milliseconds, as a string, under the preference
 * key plus "St", and schedules an alarm one DAY later carrying ACTION_REVERT_REWARDED and the key
 * as "preference_name". RewardedController.processReverting drops a stamp older than a day and
 * re-arms the alarm for a newer one. The last argument of processFullRewarded decides whether a
 * non-rewarded preference is blocked behind the full-version key or left open.
 */
package com.lansavan.ads.core.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansavan.ads.core.R;
import com.lansavan.deprecated_lockable_preferences.FullVersionCheckPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RewardedControllerTest {

    /**
     * One day in milliseconds (86,400,000): the unlock period the alarm times and stamps are
     * checked against.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Only a target class for the alarm's PendingIntent; the tests read the saved intent and never
     * deliver it.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    /**
     * Both listeners are compared with assertSame, so each must stay one fixed instance.
     */
    private final Preference.OnPreferenceClickListener click = p -> true;
    private final Preference.OnPreferenceChangeListener change = (p, v) -> true;

    /**
     * Builds the preference from XML-style attributes; the background colour is expected to
     * resolve to 0xFFF4D58D on the locked row.
     */
    private RewardedCheckPreference rewarded(String key) {
        return new RewardedCheckPreference(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key)
                        .addAttribute(R.attr.backgroundColor, "@color/com_lansavan_ads_sandy_color").build());
    }

    private Intent alarmIntent(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the Intent the alarm's PendingIntent was created with.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void temporaryUnlockStoresItsStampAndLocksAgainAfterTheUnlockTime() {
        RewardedCheckPreference pref = rewarded("prefSeconds");
        FullVersionPreference.processFullRewarded(pref, RewardedCheckPreference.class, click, change, Receiver.class, false);
        RewardedController controller = pref.getController();
        assertSame(click, pref.getOnPreferenceClickListener());
        // A new rewarded preference with no stored stamp starts locked.
        assertTrue(controller.updateTemporaryLocked());
        View row = pref.getView(null, new FrameLayout(context));
        assertEquals(0xFFF4D58D, ((ColorDrawable) row.getBackground()).getColor());
        // While locked, the checkbox is hidden and the summary shows the rewarded text.
        assertEquals(View.GONE, row.findViewById(android.R.id.checkbox).getVisibility());
        assertEquals(context.getString(R.string.com_lansavan_ads_rewarded_summary),
                ((TextView) row.findViewById(android.R.id.summary)).getText().toString());

        pref.unlockTemporary();
        row = pref.getView(null, new FrameLayout(context));
        assertEquals(View.VISIBLE, row.findViewById(android.R.id.checkbox).getVisibility());
        assertEquals("prefSeconds", pref.getKey());
        // The stamp is stored as a decimal string, so parsing it also proves the key
        // "prefSecondsSt" was written.
        long stamp = Long.parseLong(prefs.getString("prefSecondsSt", null));
        assertFalse(controller.updateTemporaryLocked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // stamp + DAY: the lock comes back exactly one day after the unlock.
        assertEquals(stamp + DAY, alarm.triggerAtTime);
        assertEquals("ACTION_REVERT_REWARDED", alarmIntent(alarm).getAction());
        assertEquals("prefSeconds", alarmIntent(alarm).getStringExtra("preference_name"));

        // A day later (the stamp moved back a day), a new preference on the key is locked again.
        prefs.edit().putString("prefSecondsSt", String.valueOf(stamp - DAY - 1000)).apply();
        // The stamp is now DAY + 1000 ms old, past the one-day window, so a fresh controller reads
        // it as locked.
        assertTrue(rewarded("prefSeconds").getController().updateTemporaryLocked());

        // The list twin: its controller unlocks and binds the list row.
        RewardedListPreference list = new RewardedListPreference(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "prefTexture").build());
        FullVersionPreference.processFullRewarded(list, RewardedListPreference.class, click, change, Receiver.class, false);
        // Driving the controller directly must also work for the list type and leave the key
        // unchanged.
        list.getController().onUnlockTemporary();
        list.getView(null, new FrameLayout(context));
        assertEquals("prefTexture", list.getKey());

        // The full version never locks.
        controller.setLocked(false);
        assertFalse(controller.updateTemporaryLocked());
    }

    @Test
    public void processRevertingDropsAnExpiredStampAndReArmsAValidOne() {
        // "old" is one day and one second old, so it has expired; "new" is 30 seconds old and
        // still valid.
        long now = System.currentTimeMillis();
        prefs.edit().putString("oldSt", String.valueOf(now - DAY - 1000))
                .putString("newSt", String.valueOf(now - 30000)).apply();

        // Returns true when it removed an expired stamp, and then schedules no alarm.
        assertTrue(RewardedController.processReverting(context, prefs, "old", now, 7, Receiver.class));
        assertFalse(prefs.contains("oldSt"));
        assertNull(alarms.peekNextScheduledAlarm());

        // A valid stamp is kept and returns false, and an alarm is re-armed for its original
        // expiry, now - 30000 + DAY.
        assertFalse(RewardedController.processReverting(context, prefs, "new", now, 7, Receiver.class));
        assertTrue(prefs.contains("newSt"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now - 30000 + DAY, alarm.triggerAtTime);
        assertEquals("new", alarmIntent(alarm).getStringExtra("preference_name"));
        // A key with no stamp returns false and changes nothing.
        assertFalse(RewardedController.processReverting(context, prefs, "none", now, 7, Receiver.class));
    }

    @Test
    public void blockLocksOtherPreferencesUnlessFullVersion() {
        // Sets the key and the summary that blocked preferences take over.
        FullVersionPreference.initialize("fullKey", "Full version only");
        FullVersionCheckPreference locked = new FullVersionCheckPreference(context);
        locked.setKey("prefFps");
        FullVersionPreference.processFullRewarded(locked, RewardedCheckPreference.class, click, change, Receiver.class, false);
        // Without the full version, the preference's own key "prefFps" is replaced by the
        // full-version key and it gets the full-version layout and summary.
        assertEquals("fullKey", locked.getKey());
        assertEquals(R.layout.com_lansavan_ads_fullversion_preference, locked.getLayoutResource());
        assertEquals("Full version only", locked.getSummary());
        assertSame(click, locked.getOnPreferenceClickListener());

        CheckBoxPreference open = new CheckBoxPreference(context);
        open.setKey("prefFps");
        // With true, the preference keeps its key and layout, and only the change listener is
        // attached.
        FullVersionPreference.processFullRewarded(open, RewardedCheckPreference.class, click, change, Receiver.class, true);
        assertEquals("prefFps", open.getKey());
        assertSame(change, open.getOnPreferenceChangeListener());
        assertNotEquals(R.layout.com_lansavan_ads_fullversion_preference, open.getLayoutResource());
    }
}
