/*
 * Shows the clock full screen as an ordinary activity. A settings button appears on any key or
 * touch and hides again, together with the system bars, 2 s after the last input. Both timers use
 * one static handler: hideUiRunnable for the UI, and ScreenTimeoutRunnable, which holds the
 * activity weakly and drops the keep-screen-on flag after the number of minutes stored in prefs.
 * Key events are turned into actions by InputActionMapper, and touches are forwarded to the
 * renderer. onResume and onStop toggle static renderer flags, so the wallpaper engine redraws once
 * this activity stops.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import java.lang.ref.WeakReference;

import unnamed.ActivityLauncher;
import unnamed.ClockfaceState;
import unnamed.InputActionMapper;
import unnamed.TaggedLogger;

public class StandaloneActivity extends Activity {
    /**
     * Static, so posted runnables can outlive any one activity instance; this is why the timeout
     * runnable holds the activity only weakly.
     */
    public static final StandaloneHandler uiHandler = new StandaloneHandler();
    public ScreenTimeoutRunnable timeoutRunnable;
    public HideUiRunnable hideUiRunnable;
    public TaggedLogger logger = null;
    public LansaVanGLSurfaceView surfaceView;
    public SharedPreferences prefs;
    public ImageButton settingsButton;
    public int screenTimeout = 0; // minutes to keep the screen on; 0 lets it turn off normally
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.settings) {
                openLiveWallpaperSettings();
            }
        }
    };

    public static StandaloneHandler getHandler() {
        return uiHandler;
    }

    public static void setUiFlags(StandaloneActivity activity, int flags, boolean on) {
        activity.setSystemUi(flags, on);
    }

    public static void openSettings(StandaloneActivity activity) {
        activity.openLiveWallpaperSettings();
    }

    /**
     * Exits without touching views if the button was never found or the activity is finishing or
     * destroyed, since a post can still run after that. Otherwise it hides the button and switches
     * the window to immersive full screen.
     */
    public class HideUiRunnable implements Runnable {
        @Override
        public void run() {
            if (settingsButton == null)
                return;
            uiHandler.removeCallbacks(this);
            if (StandaloneActivity.this.isFinishing())
                return;
            if (StandaloneActivity.this.isDestroyed()) {
                return;
            }
            StandaloneActivity.this.settingsButton.setVisibility(View.GONE);
            setUiFlags(StandaloneActivity.this, View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Uses the same "Settings" preference file that StartActivity writes.
        prefs = getApplicationContext().getSharedPreferences("Settings", MODE_PRIVATE);
        setContentView(R.layout.activity_standalone);
        if (logger == null) {
            logger = TaggedLogger.create("StandaloneActivity", this);
        }
        surfaceView = (LansaVanGLSurfaceView) findViewById(R.id.packSelectionSurfaceView);
        settingsButton = (ImageButton) findViewById(R.id.settings);
        settingsButton.setOnClickListener(clickListener);
        timeoutRunnable = new ScreenTimeoutRunnable(this);
        hideUiRunnable = new HideUiRunnable();
    }


    public final void openLiveWallpaperSettings() {
        ActivityLauncher.start(getApplicationContext(), LiveWallpaperSettings.class);
    }


    @Override
    public void onDestroy() {
        // Settings are reloaded only when a renderer exists and standalonePackShifting is set.
        if (LansaVanRenderer.getInstance() != null && LansaVanRenderer.standalonePackShifting) {
            ClockfaceState.loadSettings();
        }
        surfaceView.stopRendering();
        surfaceView = null;
        // Clears the weak reference, so a timeout run that is still queued finds no activity and
        // does nothing.
        timeoutRunnable.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that handleInput consumes never reach the default key handling.
        return handleInput(event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Every input first shows the UI and, when a renderer exists, calls onPressStart. Mapped value
     * 1 finishes the activity, 2 opens the wallpaper settings, 4 is consumed with no action, and
     * anything else returns false so the caller falls back to default handling.
     */
    public final boolean handleInput(InputEvent event) {
        showUi();
        LansaVanRenderer r = LansaVanRenderer.getInstance();
        if (r != null)
            r.onPressStart();
        // the mapped action decides whether the input closes the activity or opens the settings
        switch (InputActionMapper.map(event)) {
            case 1:
                finish();
                return true;
            case 2:
                openLiveWallpaperSettings();
                return true;
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets or clears only the given bits of the current visibility and keeps the rest. For
     * example, on with FULLSCREEN ORs that bit in; off ANDs with its complement.
     */
    public final void setSystemUi(int visibility, boolean on) {
        final Window window = getWindow();
        if (window != null) {
            int vis = window.getDecorView().getWindowSystemUiVisibility();
            if (on) {
                vis |= visibility;
            } else {
                vis &= ~visibility;
            }
            window.getDecorView().setSystemUiVisibility(vis);
        }
    }

    public final void showUi() {
        setUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, false);
        if (settingsButton != null) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.requestFocus();
        }
        // Removing before reposting moves the hide to 2000 ms after the latest input, not the
        // first one.
        uiHandler.removeCallbacks(hideUiRunnable);
        uiHandler.postDelayed(hideUiRunnable, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LansaVanRenderer.getInstance() != null) {
            LansaVanRenderer.pluginLoaded = true;
        }
        surfaceView.scheduleRender();
        // The timeout is stored as a string. A missing value reads as "0", and an unparsable value
        // leaves screenTimeout at 0 after printing the trace.
        String s = prefs.getString(getString(R.string.prefStandaloneScreenTimeout), "0");
        screenTimeout = 0;
        if (s != null) {
            try {
                screenTimeout = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (screenTimeout == 0) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Only positive values arm the timer; for example, 5 minutes posts the runnable after
            // 1000 × 60 × 5 = 300000 ms. Negative values keep the screen on with no timer.
            if (screenTimeout > 0)
                uiHandler.postDelayed(timeoutRunnable, 1000 * 60 * screenTimeout);
        }
        uiHandler.postDelayed(hideUiRunnable, 2000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending timeout is dropped. surfaceHandled makes the wallpaper engine's next tick
        // set needToRestart and redraw.
        uiHandler.removeCallbacks(timeoutRunnable);
        if (LansaVanRenderer.getInstance() != null) {
            LansaVanRenderer.pluginLoaded = false;
            LansaVanRenderer.surfaceHandled = true;
        }
        surfaceView.stopRendering();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (LansaVanRenderer.getInstance() != null)
            LansaVanRenderer.getInstance().onTouchEvent(event);
        showUi();
        return super.onTouchEvent(event);
    }

    /**
     * Static with a weak reference, so a run still queued on the static handler does not keep a
     * destroyed activity reachable.
     */
    public static class ScreenTimeoutRunnable implements Runnable {
        public final WeakReference activityRef;

        public ScreenTimeoutRunnable(Activity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void clear() {
            this.activityRef.clear();
        }

        @Override
        public void run() {
            uiHandler.removeCallbacks(this);
            Activity a = (Activity) this.activityRef.get();
            if (a != null) {
                a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    public static class StandaloneHandler extends Handler {
    }
}
