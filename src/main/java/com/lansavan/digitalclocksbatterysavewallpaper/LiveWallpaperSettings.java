/*
 * Builds and runs the wallpaper's settings screen. onCreate checks that a LansaVanRenderer exists
 * and creates the three preference listeners. Each onResume clears and re-inflates the preference
 * tree, adds links for apps that are not installed, wires the listeners through setupPreferences
 * and registers for preference changes; onPause undoes that registration. A user edit goes from a
 * Preference listener into LansaVanRenderer.prefs, and the change callback passes it to
 * applyPreferenceChange. That method copies the value into static renderer, clock face or
 * background state and sets restartPending, so LansaVanGLSurfaceView draws a fresh frame. Pictures
 * picked in the system document picker come back through onActivityResult and setBackgroundImage.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lansavan.deprecated_preferences.IconPreference;
import com.lansavan.deprecated_preferences.SeekBarPreference;
import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import unnamed.ClockfaceState;
import unnamed.ClockUpdater;
import unnamed.LiteVersionHelper;
import unnamed.ActivityLauncher;
import unnamed.P2;
import unnamed.MessageHub;
import unnamed.WallpaperBackground;
import unnamed.TimeProvider;

/**
 * Settings screen for the wallpaper. It rebuilds its whole preference tree on every resume, writes
 * changes into LansaVanRenderer.prefs, and applies them to the running renderer through
 * onSharedPreferenceChanged.
 */
@SuppressWarnings("deprecation")
public class LiveWallpaperSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, LansaVanRenderer.Listener {

    /**
     * Set true in onPostCreate and back to false in onCreate and onDestroy. It is therefore true
     * only from the end of creation until destruction. Being static, it reflects whichever
     * activity instance changed it last.
     */
    public static boolean activityCreated = false;

    /**
     * Filled by createListeners in onCreate. onDestroy clears changeListener and clickListener,
     * and setupPreferences does nothing while either of them is null.
     */
    public Preference.OnPreferenceChangeListener changeListener = null;
    public Preference.OnPreferenceChangeListener intChangeListener = null;
    public Preference.OnPreferenceClickListener clickListener = null;

    /**
     * Looked up again on each setupPreferences run. It stays null when the inflated tree has no
     * preference under prefLaunchStandaloneKey, and the standalone preferences then get no
     * listeners.
     */
    public Preference launchStandalonePreference = null;
    public Preference standaloneTransparentPreference = null;

    /**
     * Builds the listeners that setupPreferences and addRecommendedLinks hand out. clickListener
     * runs actions for button-like keys, changeListener stores plain values, and intChangeListener
     * parses list values as ints and applies side effects before storing them. Must run before the
     * tree is set up in onResume.
     */
    public void createListeners() {

        clickListener = null;
        clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Keys are tested in a fixed order. A key that matches nothing returns false,
                // which leaves the click to the framework's default handling.
                String key = preference.getKey();

                if (key.equals(LansaVanRenderer.prefMoreKey)) {
                    LansaVanRenderer.appActions.openDeveloperApps(BaseRenderer.context.getString(R.string.all_apps), getApplicationContext(), true);
                    return true;
                }

                // Matches the IconPreference entries added by addRecommendedLinks, whose keys are
                // prefLink1, prefLink2 and so on. The store link is the string resource named key
                // plus _url, for example prefLink2_url. This branch ends at the final return
                // false.
                if (key.contains("prefLink")) {

                    LansaVanRenderer.appActions.openStoreLink(
                            getString(getResources().getIdentifier(key + "_url", "string", getPackageName())), getApplicationContext());

                } else {

                    // Vote
                    if (key.equals(LansaVanRenderer.prefVersionKey)) {
                        LansaVanRenderer.appActions.rateApp(getApplicationContext());
                        Toast.makeText(getApplicationContext(), getString(R.string.vote_string), Toast.LENGTH_LONG).show();

                        return true;
                    }

                    //Share
                    if (key.equals(LansaVanRenderer.prefShareKey)) {
                        LansaVanRenderer.appActions.share(getApplicationContext(), getString(R.string.shared_name), getString(R.string.shared_text)
                                + " https://play.google.com/store/apps/details?id=com.lansavan.digitalclocksbatterysavewallpaperlite");
                        return true;
                    }

                    if (key.equals(LansaVanRenderer.prefPluginDevKey)) {
                        //Plugin
                        try {
                            // A failure to start the browser is only printed, and the analytics
                            // event below is still logged.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.for_plugins_developers_link)));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            ActivityLauncher.startIntent(getApplicationContext(), browserIntent, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle params = new Bundle();
                        params.putString("content_type", "Open for plugins developers");
                        params.putString("item_id", "Plugin development");
                        LansaVanRenderer.analytics.logEvent("select_content", params);

                        return true;
                    }

                    //Privacy policy open
                    if (key.equals(LansaVanRenderer.prefPrivacyKey)) {
                        //Privacy
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            ActivityLauncher.startIntent(getApplicationContext(), browserIntent, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle params = new Bundle();
                        params.putString("content_type", "Open privacy policy");
                        params.putString("item_id", "Privacy");
                        LansaVanRenderer.getInstance();
                        LansaVanRenderer.analytics.logEvent("select_content", params);

                        return true;
                    }


                    // This creates about dialog
                    if (key.equals(LansaVanRenderer.prefAboutKey)) {

                        showHelpDialog();

                        return true;
                    }

                    if (key.equals(LansaVanRenderer.prefFullVersionKey)) {
                        // Receives the activity itself, while the other actions here are given the
                        // application context.
                        LansaVanRenderer.showBuyFullDialog(LiveWallpaperSettings.this);
                        return true;
                    }

                    if (key.equals(LansaVanRenderer.prefClockTypeKey)) {

                        // NEW_TASK goes with the application context passed here. CLEAR_TOP closes
                        // activities above an existing PacksSelectionActivity instead of stacking
                        // a second one.
                        ActivityLauncher.startWithFlags(getApplicationContext(),
                                PacksSelectionActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        return true;
                    }
                }


                return false;
            }
        };


        changeListener = null;
        // Writes Boolean and String values into LansaVanRenderer.prefs. Returning true also lets the
        // Preference keep the new value. Any other value type is rejected by returning false.
        changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();

                if (newValue instanceof Boolean) {
                    LansaVanRenderer.prefs.putBoolean(key, (Boolean) newValue);
                    return true;
                }


                if (newValue instanceof String) {
                    LansaVanRenderer.prefs.putString(key, (String) newValue);

                    return true;
                }

                return false;
            }
        };


        intChangeListener = null;
        intChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();

                // Boolean values take the same path as in changeListener, with no side effects.
                if (newValue instanceof Boolean) {
                    LansaVanRenderer.prefs.putBoolean(key, (Boolean) newValue);
                    return true;
                }

                if (newValue instanceof String) {
                    String strNewValue = (String) newValue;
                    // List values arrive as strings, for example "2", and are parsed before the
                    // key decides what happens. The original string is still stored at the end for
                    // every key.
                    int intValue = Integer.valueOf(strNewValue);

                    if (key.equals(LansaVanRenderer.prefBackgroundKey)) {
                        // Value 0 opens ChooseBackgroundActivity and sets background type 1 at
                        // once, before that activity returns anything.
                        if (intValue == 0) {


                            ActivityLauncher.startWithFlags(LiveWallpaperSettings.this, ChooseBackgroundActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            WallpaperBackground.setBackgroundType(1);

                        } else if (intValue == 1) {
                            // True when either storage permission is missing. The request is
                            // asynchronous and not awaited, so the document picker below opens in
                            // the same call. The answer arrives in onRequestPermissionsResult
                            // under request code 120.
                            boolean needToRequestPermissions = (ContextCompat.checkSelfPermission(LiveWallpaperSettings.this,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(LiveWallpaperSettings.this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

                            if (needToRequestPermissions) {
                                ActivityCompat.requestPermissions(LiveWallpaperSettings.this,
                                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
                            }


                            // Builds a local-only picker for a single image. The chosen Uri comes
                            // back to onActivityResult under request code 200, which takes the
                            // persistable grant so the path can still be opened after a restart.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            intent.setType("image/*");
                            Intent in = Intent.createChooser(intent, getString(R.string.background));

                            startActivityForResult(in, 200);

                        } else {


                            // Any other value, for example 2, selects background type 3 and shows
                            // a P2 started with the current background color. Only its b callback
                            // stores a color; a does nothing.
                            WallpaperBackground.setBackgroundType(3);

                            new P2(LiveWallpaperSettings.this, WallpaperBackground.getBackgroundColor(), new P2.h() {
                                @Override
                                public void a(P2 dialog) {
                                }

                                @Override
                                public void b(P2 dialog, int color) {
                                    WallpaperBackground.setBackgroundColor(color);
                                }
                            }).u();
                        }
                    } else if (key.equals(LansaVanRenderer.prefDigitsColorKey)) {
                        // Each color list key calls applyMode with a fixed target number: digits
                        // 1, date 2, week day 3, alarm 4 and battery 5.
                        applyModeFromPreference(LiveWallpaperSettings.this, intValue, 1);
                    } else if (key.equals(LansaVanRenderer.prefDateColorKey)) {
                        applyModeFromPreference(LiveWallpaperSettings.this, intValue, 2);
                    } else if (key.equals(LansaVanRenderer.prefBatteryColorKey)) {
                        applyModeFromPreference(LiveWallpaperSettings.this, intValue, 5);
                    } else if (key.equals(LansaVanRenderer.prefWeekDayColorKey)) {
                        applyModeFromPreference(LiveWallpaperSettings.this, intValue, 3);
                    } else if (key.equals(LansaVanRenderer.prefAlarmColorKey)) {
                        applyModeFromPreference(LiveWallpaperSettings.this, intValue, 4);
                    }

                    // Reached for every key whose value parsed, including the background and color
                    // keys after their side effects.
                    LansaVanRenderer.prefs.putString(key, strNewValue);

                    return true;
                }

                return false;
            }
        };


    }

    // Apply changed preferences
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        applyPreferenceChange(key);

    }


    public void setupPreferences() {
        // Both listeners are null before createListeners and after onDestroy. Returning here then
        // leaves the freshly inflated tree without listeners.
        if (changeListener == null || clickListener == null) {

            return;
        }


        PreferenceGroup preferenceScreen = getPreferenceScreen();

        ListPreference patternPref = (ListPreference) findPreference(LansaVanRenderer.prefBackgroundKey);
        // The background list gets intChangeListener in either branch below.
        patternPref.setOnPreferenceChangeListener(intChangeListener);

        //Find and replace by click listener preferences which is not supported in lite and light version

        final String notFullFeatures[] =
                {LansaVanRenderer.prefInvertClockfaceKey, LansaVanRenderer.prefPerformanceKey, LansaVanRenderer.prefTexturesQualityKey
                        , LansaVanRenderer.prefSecTimeoutKey, LansaVanRenderer.prefSecondsArrowEnabledKey, LansaVanRenderer.prefDigitsColorKey, LansaVanRenderer.prefDateColorKey, LansaVanRenderer.prefBatteryColorKey, LansaVanRenderer.prefWeekDayColorKey, LansaVanRenderer.prefAlarmColorKey};


        // With externalStorageReady false, each preference of notFullFeatures that exists is
        // passed to LiteVersionHelper.lockPreference together with clickListener. Otherwise those
        // preferences get normal change listeners.
        if (!LansaVanRenderer.externalStorageReady) {

            for (String optionKey : notFullFeatures) {

                Preference option = preferenceScreen.findPreference(optionKey);
                if (option != null) {
                    LiteVersionHelper.lockPreference(option, clickListener);
                }

            }


        } else {


            // Runs only when adsLayout exists and has children. The layout is hidden and its
            // parent's views are removed.
            RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.adsLayout);

            if (adsLayout != null && adsLayout.getChildCount() > 0) {

                adsLayout.setVisibility(View.GONE);

                // Detached so that no change callbacks run while the views are removed. It is
                // registered again straight after.
                LansaVanRenderer.prefs.unregisterListener(this);


                ViewGroup viewGroup = (ViewGroup) adsLayout.getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViewsInLayout();
                }



                LansaVanRenderer.prefs.registerListener(this);

            }


            // Every key of notFullFeatures gets changeListener here first. The five color keys are
            // given intChangeListener further down, which replaces it, so this loop has to come
            // before those lines.
            for (String optionKey : notFullFeatures) {

                Preference option = preferenceScreen.findPreference(optionKey);
                if (option != null) {
                    option.setOnPreferenceChangeListener(changeListener);
                }

            }

            ListPreference fpsPreference = (ListPreference) findPreference(LansaVanRenderer.prefPerformanceKey);
            if (fpsPreference != null) {
                // Compares rounded values, so a small float difference does not rewrite the list.
                // For example, fps 29.6 and list value "30" both round to 30, so nothing
                // changes. A real mismatch stores the rounded value, e.g. "30", as the entries do.
                int chosedValueFromPreferences = Math.round(LansaVanRenderer.fps);
                int currentValueFromPreferences = Math.round(Float.valueOf(fpsPreference.getValue()));

                if (chosedValueFromPreferences != currentValueFromPreferences) fpsPreference.setValue(String.valueOf(chosedValueFromPreferences));
            }



            Preference secondsArrowPreference = (Preference) findPreference(LansaVanRenderer.prefSecondsArrowEnabledKey);
            secondsArrowPreference.setOnPreferenceChangeListener(changeListener);

            //For digits, date and battery chose color


            Preference digitsColorPreference = (Preference) findPreference(LansaVanRenderer.prefDigitsColorKey);
            digitsColorPreference.setOnPreferenceChangeListener(intChangeListener);

            Preference dateColorPreference = (Preference) findPreference(LansaVanRenderer.prefDateColorKey);
            dateColorPreference.setOnPreferenceChangeListener(intChangeListener);

            Preference batteryColorPreference = (Preference) findPreference(LansaVanRenderer.prefBatteryColorKey);
            batteryColorPreference.setOnPreferenceChangeListener(intChangeListener);

            Preference weekDayColorPreference = (Preference) findPreference(LansaVanRenderer.prefWeekDayColorKey);
            weekDayColorPreference.setOnPreferenceChangeListener(intChangeListener);

            Preference alarmColorPreference = (Preference) findPreference(LansaVanRenderer.prefAlarmColorKey);
            alarmColorPreference.setOnPreferenceChangeListener(intChangeListener);

        }


        //Find and make available or non available preferences depending on version

        SeekBarPreference sizePreference = (SeekBarPreference) (findPreference(LansaVanRenderer.prefClocksSizeKey));
        // Each seek bar is locked exactly when externalStorageReady is false, matching the branch
        // above.
        sizePreference.setLocked(!LansaVanRenderer.externalStorageReady);

        SeekBarPreference rightLeftPreference = (SeekBarPreference) (findPreference(LansaVanRenderer.prefClockXPositionKey));
        rightLeftPreference.setLocked(!LansaVanRenderer.externalStorageReady);

        SeekBarPreference topDownPreference = (SeekBarPreference) (findPreference(LansaVanRenderer.prefClockYPositionKey));
        topDownPreference.setLocked(!LansaVanRenderer.externalStorageReady);

        SeekBarPreference transparencyPreference = (SeekBarPreference) (findPreference(LansaVanRenderer.prefTransparencyKey));
        transparencyPreference.setLocked(!LansaVanRenderer.externalStorageReady);


        //end modification of deprecated preferences


        ListPreference timeZonePreference = (ListPreference) findPreference(LansaVanRenderer.prefTimeZoneKey);
        // The entries are reloaded from TimeProvider.zones on every rebuild. The value shown is
        // the current zone id, not the stored string.
        timeZonePreference.setOnPreferenceChangeListener(changeListener);

        timeZonePreference.setEntries(TimeProvider.zones.getEntries());
        timeZonePreference.setEntryValues(TimeProvider.zones.getEntryValues());
        timeZonePreference.setValue(TimeProvider.zones.getCurrentId());

        //batteryLevelEnabledKey
        Preference batteryEnabledPreference = (Preference) findPreference(LansaVanRenderer.prefBatteryLevelEnabledKey);
        batteryEnabledPreference.setOnPreferenceChangeListener(changeListener);


        Preference alarmEnabledPreference = (Preference) findPreference(LansaVanRenderer.prefAlarmEnabledKey);
        alarmEnabledPreference.setOnPreferenceChangeListener(changeListener);

        Preference dateEnabledPreference = (Preference) findPreference(LansaVanRenderer.prefDateEnabledKey);
        dateEnabledPreference.setOnPreferenceChangeListener(changeListener);

        Preference time12HoursPreference = (Preference) findPreference(LansaVanRenderer.prefTimeFormat12HoursEnabledKey);
        time12HoursPreference.setOnPreferenceChangeListener(changeListener);


        Preference clockTypePreference = (Preference) findPreference(LansaVanRenderer.prefClockTypeKey);

        clockTypePreference.setOnPreferenceClickListener(clickListener);

        Preference daylightPreference = (Preference) findPreference(LansaVanRenderer.prefDaylightSavingTimeKey);

        daylightPreference.setOnPreferenceChangeListener(changeListener);

        //Standalone

        launchStandalonePreference = findPreference(LansaVanRenderer.prefLaunchStandaloneKey);
        // The standalone preferences are wired only when the launch preference exists, and the
        // pack shifting preference must then exist too, since it is used without a null check.
        if (launchStandalonePreference != null) {
            launchStandalonePreference.setOnPreferenceChangeListener(changeListener);

            standaloneTransparentPreference = findPreference(LansaVanRenderer.prefStandaloneTransparentBackgroundKey);
            if (standaloneTransparentPreference != null) {
                standaloneTransparentPreference.setOnPreferenceChangeListener(changeListener);
            }

            Preference packShiftingPreference = findPreference(LansaVanRenderer.prefStandalonePackShiftingKey);
            packShiftingPreference.setOnPreferenceChangeListener(changeListener);
        }

        Preference quickSettingsPreference = (Preference) findPreference(LansaVanRenderer.prefQuickSettingsKey);
        quickSettingsPreference.setOnPreferenceChangeListener(changeListener);

        // open plugin developer's site
        findPreference(LansaVanRenderer.prefPluginDevKey).setOnPreferenceClickListener(clickListener);

        // This creates about dialog
        findPreference(LansaVanRenderer.prefAboutKey).setOnPreferenceClickListener(clickListener);

        //Listeners for version, share and more preferences
        Preference versionPreference = (Preference) findPreference(LansaVanRenderer.prefVersionKey);
        versionPreference.setOnPreferenceClickListener(clickListener);

        // The summary is assembled here from the version word in the string resources and a fixed
        // number.
        versionPreference.setSummary(getString(R.string.version_word) + " 3.3");

        findPreference(LansaVanRenderer.prefShareKey).setOnPreferenceClickListener(clickListener);
        findPreference(LansaVanRenderer.prefMoreKey).setOnPreferenceClickListener(clickListener);
        findPreference(LansaVanRenderer.prefPrivacyKey).setOnPreferenceClickListener(clickListener);

        // Set to 1 while the settings screen is in use. onResume and onActivityResult also set it
        // to 1, and onDestroy sets it back to 0.
        LansaVanRenderer.textureMode = 1;


    }

    // Function to apply changes of specified preference key

    public void applyPreferenceChange(String key) {

        // Each branch reads its value back from LansaVanRenderer.prefs, with the current static
        // value as the default, so a missing entry leaves that state as it is. Unknown keys skip
        // every branch but still set restartPending at the end.
        if (key.equals(LansaVanRenderer.prefTimeZoneKey)) {

            TimeProvider.zones.setCurrentId(LansaVanRenderer.prefs.getString(key, TimeProvider.zones.getCurrentId()));

        } else if (key.equals(LansaVanRenderer.prefPerformanceKey)) {
            // frameInterval is the delay between frames in milliseconds: fps 30 gives (long)(1000
            // / 30) = 33. A negative fps stores 0, which LansaVanGLSurfaceView.scheduleRender
            // replaces with its 60 ms fallback.
            LansaVanRenderer.fps = LansaVanRenderer.prefs.getFloat(key, LansaVanRenderer.fps);
            if (LansaVanRenderer.fps < 0.0F) {
                LansaVanRenderer.frameInterval = 0L;
            } else {
                LansaVanRenderer.frameInterval = (long) (1000.0F / LansaVanRenderer.fps);
            }

        } else if (key.equals(LansaVanRenderer.prefTexturesQualityKey)) {
            WallpaperBackground.imageScale = LansaVanRenderer.prefs.getFloat(key, WallpaperBackground.imageScale);

            // Textures are rebuilt so the new scale takes effect.
            WallpaperBackground.imageLoader.reload();


        } else if (key.equals(LansaVanRenderer.prefSecTimeoutKey)) {
            // The value is stored in seconds and kept here in milliseconds, so 5 becomes 5000.
            TimeProvider.secondsTimeout = LansaVanRenderer.prefs.getInt(key, TimeProvider.secondsTimeout) * 1000;

        } else if (key.equals(LansaVanRenderer.prefInvertClockfaceKey)) {
            ClockfaceState.setInverted(LansaVanRenderer.prefs.getBoolean(key, ClockfaceState.inverted));
        } else if (key.equals(LansaVanRenderer.prefSecondsArrowEnabledKey)) {
            // The int is narrowed with byteValue, so only values from -128 to 127 keep their
            // number. For example, 300 becomes 44.
            ClockfaceState.setSecondsArrow(LansaVanRenderer.prefs.getInt(key, ClockfaceState.secondsArrow).byteValue());

        } else if (key.equals(LansaVanRenderer.prefDateEnabledKey)) {
            ClockfaceState.dateEnabled = LansaVanRenderer.prefs.getBoolean(key, ClockfaceState.dateEnabled);

        } else if (key.equals(LansaVanRenderer.prefAlarmEnabledKey)) {
            ClockfaceState.alarmEnabled = LansaVanRenderer.prefs.getBoolean(key, ClockfaceState.alarmEnabled);

        } else if (key.equals(LansaVanRenderer.prefBatteryLevelEnabledKey)) {
            ClockfaceState.batteryLevelEnabled = LansaVanRenderer.prefs.getBoolean(key, ClockfaceState.batteryLevelEnabled);
            // Besides updating the flag, this enables or disables the battery receiver to match
            // it.
            LansaVanRenderer.setBatteryReceiverEnabled(ClockfaceState.batteryLevelEnabled);


        } else if (key.equals(LansaVanRenderer.prefTimeFormat12HoursEnabledKey)) {
            ClockfaceState.time12Hours = LansaVanRenderer.prefs.getBoolean(key, ClockfaceState.time12Hours);

        } else if (key.equals(LansaVanRenderer.prefLaunchStandaloneKey)) {

            LansaVanRenderer.launchStandalone = LansaVanRenderer.prefs.getBoolean(key, LansaVanRenderer.launchStandalone);

        } else if (key.equals(LansaVanRenderer.prefStandaloneTransparentBackgroundKey)) {

            LansaVanRenderer.standaloneTransparentBackground = LansaVanRenderer.prefs.getBoolean(key, LansaVanRenderer.standaloneTransparentBackground);

        } else if (key.equals(LansaVanRenderer.prefStandalonePackShiftingKey)) {

            LansaVanRenderer.standalonePackShifting = LansaVanRenderer.prefs.getBoolean(key, LansaVanRenderer.standalonePackShifting);

        } else if (key.equals(LansaVanRenderer.prefQuickSettingsKey)) {

            LansaVanRenderer.quickSettings = LansaVanRenderer.prefs.getBoolean(key, LansaVanRenderer.quickSettings);

        } else if (key.equals(LansaVanRenderer.prefDaylightSavingTimeKey)) {

            LansaVanRenderer.daylightSavingTime = LansaVanRenderer.prefs.getBoolean(key, LansaVanRenderer.daylightSavingTime);
            // The clock updater is reset and updated at once, and the clock then takes its time
            // zone from TimeProvider.zones again.
            ClockUpdater.reset();
            ClockUpdater.update();
            TimeProvider.clock.timeZone = TimeProvider.zones.getTimeZone();


        } else if (key.equals(LansaVanRenderer.prefClocksSizeKey)) {
            // Each size, position or transparency change recomputes the transform straight after,
            // so the next frame uses the new value.
            ClockfaceState.setBaseScale(LansaVanRenderer.prefs.getFloat(key, ClockfaceState.baseScale));

            ClockfaceState.updateTransform();
        } else if (key.equals(LansaVanRenderer.prefClockXPositionKey)) {
            // Only the changed axis is read and the other axis keeps its current value. For
            // example, a new X of 0.2 with panY at 0.5 gives setPan(0.2, 0.5).
            ClockfaceState.setPan(LansaVanRenderer.prefs.getFloat(key, ClockfaceState.panX), ClockfaceState.panY);
            ClockfaceState.updateTransform();

        } else if (key.equals(LansaVanRenderer.prefClockYPositionKey)) {
            ClockfaceState.setPan(ClockfaceState.panX, LansaVanRenderer.prefs.getFloat(key, ClockfaceState.panY));
            ClockfaceState.updateTransform();

        } else if (key.equals(LansaVanRenderer.prefTransparencyKey)) {
            ClockfaceState.setTransparency(LansaVanRenderer.prefs.getFloat(key, ClockfaceState.transparency));
            ClockfaceState.updateTransform();
        }

        // Set for every key, so LansaVanGLSurfaceView.scheduleRender draws one frame even while
        // the scene is not animating, and then clears the flag.
        LansaVanRenderer.restartPending = true;

    }


    public final void addRecommendedLinks(PreferenceScreen root, Context context) {

        // Links go into the "recommended" category of the inflated tree. The category is removed
        // again when no link is added.
        PreferenceCategory prefCat = (PreferenceCategory) root.findPreference("recommended");

        PackageManager pm = context.getPackageManager();

        // i numbers the link resources starting at 1, and count is how many links were added.
        int i = 1, count = 0;

        while (true) {
            // i is post-incremented, so the first name tried is prefLink1.
            String moreLinkName = "prefLink" + String.valueOf(i++);

            int id = getResources().getIdentifier(moreLinkName + "_name", "string", this.getPackageName());

            // getIdentifier returns 0 for a missing resource, so the loop ends at the first gap.
            // If prefLink1_name and prefLink2_name exist but prefLink3_name does not, two apps are
            // checked.
            if (id == 0) {
                break;
            }

            String appName = getString(id);

            // the link without its first 11 characters is the package name
            String linkPackageName =
                    getString(getResources().getIdentifier(moreLinkName + "_url", "string", this.getPackageName())).substring(11);

            // Apps that are already installed are left out. Each of the others gets an
            // IconPreference whose key is the link name, and clickListener later matches that key
            // by its prefLink part.
            boolean installed = isPackageInstalled(linkPackageName, pm);

            if (!installed) {
                Preference linkPref = new IconPreference(context);
                linkPref.setKey(moreLinkName);
                linkPref.setTitle(appName);
                linkPref.setOnPreferenceClickListener(clickListener);
                prefCat.addPreference(linkPref);
                count++;

            }
        }

        if (count == 0) {
            root.removePreference(prefCat);
        }


    }


    // To check if app installed
    public final boolean isPackageInstalled(String packagename, PackageManager pm) {


        try {
            // Only the outcome is used: a found package returns true and NameNotFoundException
            // returns false. The GET_ACTIVITIES data itself is not read.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;

        }

    }

    /**
     * Static forwarder called from the anonymous intChangeListener, where this would refer to the
     * listener. The host activity is therefore passed in explicitly.
     */
    public static void applyModeFromPreference(LiveWallpaperSettings settingsHost, int intValue, int i) {
        settingsHost.applyMode(intValue, i);
    }

    public final void applyMode(int newMode, final int whose) {


        // Modes 0 and 1 both set the color source of target whose and resolve its color. Mode 1
        // also shows a P2 started with that target's current color, and its b callback stores the
        // picked color for the same target. Any other mode changes nothing.
        if (newMode == 0) {
            ClockfaceState.setColorSource(whose, 0);
            ClockfaceState.resolveColor(whose, false);

        } else if (newMode == 1) {
            ClockfaceState.setColorSource(whose, 1);
            ClockfaceState.resolveColor(whose, false);

            new P2(this, ClockfaceState.getColor(whose), new P2.h() {
                @Override
                public void a(P2 dialog) {
                }

                @Override
                public void b(P2 dialog, int color) {
                    ClockfaceState.setColor(whose, color);
                }
            }).u();

        }

    }

    // To set background by Uri - Picture path
    public void setBackgroundImage(String uriString) {

        // The path is stored before mode 2 is selected, so the mode never points at an old path.
        // It is also persisted under prefBackgroundPathKey, then textures are reloaded and a render is
        // forced.
        WallpaperBackground.setBackgroundUrl(uriString);
        WallpaperBackground.setBackgroundType(2);

        LansaVanRenderer.prefs.putString(LansaVanRenderer.prefBackgroundPathKey, uriString);

        Bundle params = new Bundle();
        params.putString("content_type", "Choose background");
        params.putString("item_id", "Own background image");
        LansaVanRenderer.getInstance();
        LansaVanRenderer.analytics.logEvent("select_content", params);

        WallpaperBackground.imageLoader.reload();
        LansaVanRenderer.restartPending = true;


    }


    //To show help info dialog


    public void showHelpDialog() {

        AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(this);

        // The help layout is inflated without a parent because the dialog attaches it through
        // setView.
        View view = LayoutInflater.from(this).inflate(R.layout.help, null);

        TextView versionTextView = (TextView) view.findViewById(R.id.helpTextView);


        // When externalStorageReady is false, the lite word is added in brackets after the
        // description, before the help text.
        if (LansaVanRenderer.externalStorageReady) {
            versionTextView.setText(getString(R.string.description) + "\n\n" + getString(R.string.help_text));
        } else {
            versionTextView.setText(getString(R.string.description) + " (" + getString(R.string.lite_word) + ")" + "\n\n" + getString(R.string.help_text));
        }

        helpDialogBuilder.setView(view);
        helpDialogBuilder.setTitle(getString(R.string.about_word));

        helpDialogBuilder.show();

        Bundle params = new Bundle();
        params.putString("item_id", "Help");
        params.putString("item_name", "Help");
        params.putString("item_category", "interaction");
        LansaVanRenderer.analytics.logEvent("view_item", params);

    }


    //To choose background from folder
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        // Set for every result, including a cancelled one or a different request code.
        LansaVanRenderer.textureMode = 1;

        if (requestCode == 200 && resultCode == RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            if (resultData != null) {
                Uri uri = resultData.getData();

                // Only the read and write grant bits of the result are kept for
                // takePersistableUriPermission. For example, result flags holding read plus
                // unrelated bits pass on just read.
                int takeFlags = resultData.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                ContentResolver resolver = getContentResolver();
                if (uri != null && resolver != null) {
                    try {
                        // A SecurityException only shows a toast, and the picture is still set as
                        // the background below.
                        resolver.takePersistableUriPermission(uri, takeFlags);
                    } catch (SecurityException e) {
                        Toast.makeText(getApplicationContext(), "Access not granted to " + uri.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                String pathToImage = null;

                // A null Uri makes toString throw. The exception is caught and pathToImage stays
                // null, so the first toast below is shown.
                try {
                    pathToImage = uri.toString();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

                if (pathToImage == null) {
                    Toast.makeText(getApplicationContext(), "Failed to get image", Toast.LENGTH_LONG).show();
                } else if (pathToImage.length() > 0) {

                    setBackgroundImage(pathToImage);

                } else {
                    Toast.makeText(getApplicationContext(), "Path of image has null length", Toast.LENGTH_LONG).show();
                }


            }
        }


        // Called for every request code, so the base class still receives results it handles
        // itself.
        super.onActivityResult(requestCode, resultCode, resultData);


    }

    @Override
    public void onBackPressed() {

        // When LiteVersionHelper handles the back press, the activity stays open.
        if (LiteVersionHelper.handleBackPressed(this)){
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        // The screen needs a running renderer. Without one it shows a toast and finishes before
        // any layout or listener exists, and onResume returns early for the same reason.
        if (LansaVanRenderer.getInstance() == null) {
            Toast.makeText(getApplicationContext(), "Please wait until wallpaper loaded", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Preferences are stored in the shared preferences file named Settings. This is set before
        // onResume inflates any preference.
        getPreferenceManager().setSharedPreferencesName("Settings");
        setContentView(R.layout.activity_settings);
        // Makes this activity the renderer's listener until onDestroy sets it back to null.
        LansaVanRenderer.setListener(LiveWallpaperSettings.this);
        LiteVersionHelper.setFullVersionMessage(LansaVanRenderer.prefFullVersionKey, getString(R.string.full_required));


        activityCreated = false;

        // The listeners must exist before onResume calls setupPreferences.
        createListeners();


        Bundle params = new Bundle();
        params.putString("destination", "Settings");
        LansaVanRenderer.analytics.logEvent("app_open", params);

        LiteVersionHelper.init(getApplicationContext());

        LiteVersionHelper.onCreate(this);

    }

    @Override
    public void onDestroy() {

        LansaVanRenderer.setListener(null);

        // With these null, any later setupPreferences call returns at once.
        clickListener = null;
        changeListener = null;

        LansaVanRenderer.textureMode = 0;

        LiteVersionHelper.onDestroy(this);

        activityCreated = false;

        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();

        LiteVersionHelper.onPause(this);
        LansaVanRenderer.getInstance();
        // Pairs with the registration at the end of onResume, so preference changes are applied
        // only while the screen is in the foreground.
        LansaVanRenderer.prefs.unregisterListener(this);

    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        activityCreated = true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 120: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //granted

                }

            }

        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        LiteVersionHelper.onRestart(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (LansaVanRenderer.getInstance() == null) {
            return;
        }

        if (getPreferenceScreen() != null) {
            // Clears the old tree so that addPreferencesFromResource, which inflates into the
            // existing screen, does not add a second copy of every preference.
            getPreferenceScreen().removeAll();
        }

        MessageHub.getInstance().refresh(getApplicationContext());

        LansaVanRenderer.textureMode = 1;

        // Order matters here: the tree is inflated, then the recommended links are added, then
        // setupPreferences looks up the inflated preferences and wires them.
        addPreferencesFromResource(R.xml.settings);


        addRecommendedLinks(getPreferenceScreen(), getApplicationContext());

        setupPreferences();


        LiteVersionHelper.attach(this, getApplicationContext());

        LiteVersionHelper.onResume(this);

        // Registered only after the tree is built and wired.
        if (LansaVanRenderer.getInstance() != null && LansaVanRenderer.prefs != null) {
            LansaVanRenderer.prefs.registerListener(this);
        }

        if (LansaVanRenderer.getInstance() != null && LansaVanRenderer.getInstance().getAppActions() != null) {
            // The app actions are given this activity on every resume.
            LansaVanRenderer.getInstance().getAppActions().attachActivity(this);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle step is forwarded to LiteVersionHelper, which receives onCreate, onStart,
        // onRestart, onResume, onPause, onStop and onDestroy from this activity.
        LiteVersionHelper.onStart(this);


    }

    @Override
    public void onStop() {
        super.onStop();
        LiteVersionHelper.onStop(this);

    }


}
