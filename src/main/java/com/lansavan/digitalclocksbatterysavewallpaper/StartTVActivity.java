/*
 * Opens a system screen for setting this app's OpenGLES2WallpaperService as the live wallpaper,
 * then finishes. It tries three intents in turn, each only if the previous one threw
 * ActivityNotFoundException: a preview of this exact component, the general live wallpaper
 * chooser, and an action named after the package plus ".CHANGE_WALLPAPER". The last two show a
 * toast asking the user to choose the app, and if all three fail, a toast says no wallpaper was
 * found.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

public class StartTVActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            String wallpaperService=getPackageName();
            String wallpaperClass= OpenGLES2WallpaperService.class.getCanonicalName();
            ComponentName wallpaperComponent=new ComponentName(wallpaperService, wallpaperClass);
            Intent intent=new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, wallpaperComponent);
            // The result for request code 1 is not handled in this class.
            startActivityForResult(intent, 1);
        }
        catch (ActivityNotFoundException e) {
            try {
                startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 1);
                Toast.makeText(getApplicationContext(), getString(R.string.choose_word) + " " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
            }
            catch(ActivityNotFoundException e2)
            {
                try {
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".CHANGE_WALLPAPER");
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), getString(R.string.choose_word) + " " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
                }
                catch(ActivityNotFoundException e3)
                {
                Toast.makeText(getApplicationContext(), "No wallpaper finded! Try to find it manually!", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Runs in every case right after the launch attempts, so this activity shows no screen of
        // its own.
        finish();
    }
}
