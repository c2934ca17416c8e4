/*
 * Entry activity that finishes after one pass. With a "set_plugin" extra it stores that package
 * name in the Settings preferences and sets RESULT_OK. Without the extra, it opens
 * StandaloneActivity and returns when the user's preference asks for it or the device is in
 * television mode. Every other path, including the set_plugin one, then tries three ways to let
 * the user pick this app's wallpaper service, each used only when the previous intent has no
 * handler. The order is the live wallpaper preview for OpenGLES2WallpaperService, then the generic
 * chooser, then a package-specific CHANGE_WALLPAPER action, and finally a toast.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Activity;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import unnamed.ActivityLauncher;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String plugin_package = getIntent().getStringExtra("set_plugin");
        if (plugin_package != null) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the plugin choice is stored before the activity
            // finishes.
            prefs.edit().putString("plugin_package", plugin_package).commit();
            setResult(RESULT_OK);
        } else {
            // launch the standalone clock if the user chose it
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            if (prefs.getBoolean(getApplicationContext().getString(R.string.prefLaunchStandalone), false)) {
                // NEW_TASK is required because the start goes through the application context
                // rather than an activity.
                ActivityLauncher.startWithFlags(getApplicationContext(), StandaloneActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                return;
            } else{
                UiModeManager manager = (UiModeManager)getSystemService(UI_MODE_SERVICE);            
                // A null UiModeManager skips the television check and falls through to the
                // wallpaper picker.
                if(manager!= null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                {
                    ActivityLauncher.startWithFlags(getApplicationContext(), StandaloneActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    finish();
                    return;
                }
            }

        }


        try {
            // first try the live wallpaper preview for this service
            String packageName = getPackageName();
            String className = OpenGLES2WallpaperService.class.getCanonicalName();

            ComponentName component = new ComponentName(packageName, className);

            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            startActivityForResult(intent, 1);

        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(intent, 1);
                // The generic chooser lists every live wallpaper, so a toast tells the user which
                // one to pick.
                Toast.makeText(getApplicationContext(), getString(R.string.choose_word) + " " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException e1) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".CHANGE_WALLPAPER");
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), getString(R.string.choose_word) + " " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(getApplicationContext(), "No wallpaper finded! Try to find it manually!", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Reached on every path that did not return early, including after each failed attempt.
        finish();
    }

}
