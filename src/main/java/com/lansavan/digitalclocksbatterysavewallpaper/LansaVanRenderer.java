/*
 * Drives the clock wallpaper's GL rendering and keeps the app state around it, mostly in static
 * fields that other classes share. The constructor stores the context and this instance, then runs
 * onInit. onInit registers the media receiver, loads the preference keys and saved settings into
 * TimeProvider, WallpaperBackground and ClockfaceState, and lists the asset packs. drawFrame does
 * nothing until onInit has finished and onSurfaceReady has run. onSurfaceReady resets the surface
 * size to -1, so the next onResize computes the scale and restarts the time provider. Touch,
 * offset, media and battery callbacks update the shared state, and onPause and release unregister
 * the receivers.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import unnamed.ActivityLauncher;
import unnamed.AppActions;
import unnamed.AppLog;
import unnamed.BatteryReader;
import unnamed.ClockfacePack;
import unnamed.ClockfaceState;
import unnamed.ContextHolder;
import unnamed.GlStatus;
import unnamed.KnownPacks;
import unnamed.MessageHub;
import unnamed.PrefsStore;
import unnamed.Renderer;
import unnamed.TimeProvider;
import unnamed.WallpaperBackground;

public class LansaVanRenderer extends BaseRenderer {

    /**
     * The constructor sets this to the renderer it builds, so a second construction replaces the
     * first; getInstance returns it.
     */
    public static LansaVanRenderer instance = null;
    /**
     * onSurfaceReady sets this to true and this class never clears it. drawFrame draws nothing
     * until it is true, and onResize needs it before it can skip a resize that repeats the same
     * size.
     */
    public static boolean surfaceCreated = false;
    public static AppActions appActions = null;
    /**
     * Each preference key below stays null until loadPreferenceKeys, called from onInit, reads it
     * from the string resources.
     */
    public static String prefRatedKey = null;
    public static String prefFpsKey = null;
    public static String prefBackgroundKey = null;
    public static String prefBackgroundPathKey = null;
    public static String prefClocksSizeKey = null;
    public static String prefClockYPositionKey = null;
    public static String prefClockXPositionKey = null;
    public static String prefTransparencyKey = null;
    public static String prefInvertClockfaceKey = null;
    public static String prefTimeZoneKey = null;
    public static String prefDaylightSavingTimeKey = null;
    public static String prefSecondsArrowEnabledKey = null;
    public static String prefDateEnabledKey = null;
    public static String prefAlarmEnabledKey = null;
    public static String prefBatteryLevelEnabledKey = null;
    public static String prefTimeFormat12HoursEnabledKey = null;
    public static String prefClockTypeKey = null;
    public static String prefLaunchStandaloneKey = null;
    public static String prefStandaloneTransparentBackgroundKey = null;
    public static String prefQuickSettingsKey = null;
    public static String prefPerformanceKey = null;
    public static  String prefTexturesQualityKey = null;
    public static String prefSecTimeoutKey = null;
    public static String prefPluginDevKey = null;
    public static String prefAboutKey = null;
    public static String prefVersionKey = null;
    public static String prefShareKey = null;
    public static String prefMoreKey = null;
    public static String prefPrivacyKey = null;
    public static String prefBackgroundImageKey = null;
    public static String prefFullVersionKey = null;
    public static String prefUpdateIntervalKey = null;
    public static String prefStandalonePackShiftingKey = null;
    public static String prefDigitsColorKey = null;
    public static String prefDateColorKey = null;
    public static String prefBatteryColorKey = null;
    public static String prefWeekDayColorKey = null;
    public static String prefAlarmColorKey = null;
    /**
     * Assembled at the end of onInit from KnownPacks.data; it is null before then.
     */
    public static String billingKey = null;
    public static List skuList = null;
    public static String fullVersionSku = "full_version";
    public static boolean updateIntervalEnabled = false;
    public static String pendingPackage = "";
    public static byte pendingByte = 0;
    public static FirebaseAnalytics analytics = null;
    /**
     * Display size in pixels, read once in onInit; touchSlop is derived from the width.
     */
    public static float screenWidth = 0;// width
    public static float screenHeight = 0;// height
    /**
     * -1 means no onResize has happened yet for the current surface. onInit and onSurfaceReady set
     * -1, and onResize replaces it with the real size.
     */
    public static int surfaceWidth = 0;
    public static int surfaceHeight = 0;
    /**
     * width/height, set by onResize. Together with scaleX and scaleY, the shorter side maps to 1
     * and the longer side to the ratio.
     */
    public static float aspectRatio = 1.0f;
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;
    public static float touchStartX = 0.0f;
    public static float touchStartY = 0.0f;
    public static float touchX = 0.0f;
    public static float touchY = 0.0f;
    public static boolean touching = false;
    /**
     * startSeconds is taken modulo this value; at Long.MAX_VALUE the modulo leaves the uptime
     * seconds unchanged.
     */
    public static long timeModulus = Long.MAX_VALUE;
    public static float refreshRate = 0.0f;
    /**
     * onInit overwrites the 30 with 5 before it reads the performance preference, so 5 is the
     * fallback that takes effect.
     */
    public static float fps = 30.0f;
    /**
     * Milliseconds per frame, computed in onInit as 1000/fps, or 0 when fps is negative. Example:
     * fps 5 gives 200. fps 0 divides to infinity, and the cast turns that into Long.MAX_VALUE.
     */
    public static long frameInterval = 0;
    public static long startSeconds = 0;
    public static float spareFloat = 0.0f;
    /**
     * Stays -1 unless the rated preference holds a value.
     */
    public static float rated = -1.0f;
    public static boolean launchStandalone = false;
    public static boolean standaloneTransparentBackground = false;
    public static boolean standalonePackShifting = false;
    public static boolean quickSettings = true;
    public static boolean daylightSavingTime = true;
    public static boolean pendingFlag = false;
    /**
     * When drawFrame finds this set, it clears it and restarts the time provider before drawing.
     * onResize and onInit clear it without restarting.
     */
    public static boolean needToRestart = false;
    public static int clockType = 0;
    /**
     * Set to true whenever this class restarts the time provider; nothing here clears it.
     */
    public static boolean restarted = false;
    public static boolean extraFlag = false;
    public static boolean spareFlag = false;
    public static boolean auxFlag = false;
    public static boolean surfaceReady = false;
    /**
     * True for the whole of onInit. While it is set, drawFrame returns at once and onMediaIntent
     * does not start a background load.
     */
    public static boolean initializing = false;
    public static boolean storageMounted = false;
    /**
     * Created in onInit. onResize reads a string from it, so it must exist before the first
     * resize; the constructor ensures this.
     */
    public static PrefsStore prefs = null;
    public static TimeProvider timeProvider = null;
    public static GL10 currentGl = null;
    public static Listener listener = null;
    /**
     * Tracks whether batteryReceiver is registered, so that unregister runs only once. Android
     * throws IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    public static boolean batteryReceiverRegistered = false;
    /**
     * One forced render: the frame loops consume it.
     */
    public static boolean restartPending = false;
    /**
     * Set when a screen gave the surface back; the wallpaper then reloads its scene.
     */
    public static boolean surfaceHandled = false;
    /**
     * The full version. False in this lite build; only a purchase the billing answers as paid
     * sets it.
     */
    public static boolean externalStorageReady = false;
    public static int textureMode = 0;
    public static boolean pluginLoaded = false;
    public static boolean aspectFitted = false;
    /**
     * The clock's half size until a clockface is loaded.
     */
    public static float defaultHalfWidth = 1.0f;
    public static float defaultHalfHeight = 1.0f;
    /**
     * Static, so one receiver object serves every renderer. Each battery broadcast is parsed by
     * BatteryReader and handed to Renderer.setBatteryState.
     */
    public static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Renderer.setBatteryState(BatteryReader.read(context, intent));
        }
    };


    /**
     * Horizontal pan fraction. Until offsetsReceived is set, it is the finger's drag as a fraction
     * of the screen width; after that it is the launcher's xOffset.
     */
    public float offset = 0.0f;
    /**
     * Copy of offset taken at each touch down and touch up.
     */
    public float lastOffset = 0.0f;

    /**
     * Placeholder only; onInit replaces it with a tenth of the screen width.
     */
    public float touchSlop = 10.0f;

    /**
     * Set by the first xOffset that is neither 0 nor 0.5, and never cleared afterwards.
     */
    public boolean offsetsReceived = false;

    /**
     * Uptime in milliseconds of the last touch up; the double-tap check compares against it with a
     * 200 ms window.
     */
    public long lastTouchUpTime = 0;

    /**
     * The rise of the last shake, set by the wallpaper's accelerometer listener.
     */
    public float shakeRise = 0.0f;

    /**
     * onInit registers this receiver and release unregisters it; its only job is to forward to
     * onMediaIntent.
     */
    public BroadcastReceiver mediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onMediaIntent(intent);
        }
    };

    /**
     * The assignment writes the static context, so every renderer and every static helper uses the
     * context of the latest renderer. onInit runs before the constructor returns, so all loading
     * happens during construction.
     */
    public LansaVanRenderer(Context context) {
        this.context = context;
        instance = this;
        onInit();
    }

    /**
     * Needs the static context to be set. onInit calls this before it creates PrefsStore and reads
     * any preference.
     */
    public static void loadPreferenceKeys(){
        Resources e = context.getResources();
        prefRatedKey = e.getString(R.string.prefRated);

        prefClocksSizeKey = e.getString(R.string.prefClocksSize);
        prefTransparencyKey = e.getString(R.string.prefTransparency);
        prefInvertClockfaceKey = e.getString(R.string.prefInvertClockface);
        prefTimeZoneKey = e.getString(R.string.prefTimeZone);
        prefDaylightSavingTimeKey = e.getString(R.string.prefDaylightSavingTime);
        prefSecondsArrowEnabledKey = e.getString(R.string.prefSecondsArrowEnabled);
        prefDateEnabledKey = e.getString(R.string.prefDateEnabled);
        prefAlarmEnabledKey = e.getString(R.string.prefAlarmEnabled);
        prefBatteryLevelEnabledKey = e.getString(R.string.prefBatteryLevelEnabled);
        prefTimeFormat12HoursEnabledKey = e.getString(R.string.prefTimeFormat12HoursEnabled);
        prefClockXPositionKey = e.getString(R.string.prefClockXPosition);
        prefClockYPositionKey = e.getString(R.string.prefClockYPosition);

        prefFpsKey = e.getString(R.string.prefFPS);
        prefBackgroundKey = e.getString(R.string.prefBackground);
        prefDigitsColorKey = e.getString(R.string.prefDigitsColor);
        prefDateColorKey = e.getString(R.string.prefDateColor);
        prefBatteryColorKey = e.getString(R.string.prefBatteryColor);
        prefWeekDayColorKey = e.getString(R.string.prefWeekDayColor);
        prefAlarmColorKey = e.getString(R.string.prefAlarmColor);
        prefBackgroundImageKey = e.getString(R.string.prefBackgroundImage);
        prefBackgroundPathKey = e.getString(R.string.prefBackgroundPath);
        prefClockTypeKey = e.getString(R.string.prefClockType);
        prefLaunchStandaloneKey = e.getString(R.string.prefLaunchStandalone);

        prefStandaloneTransparentBackgroundKey = e.getString(R.string.prefStandaloneTransparentBackground);
        prefStandalonePackShiftingKey = e.getString(R.string.prefStandalonePackShifting);

        prefQuickSettingsKey = e.getString(R.string.prefQuickSettings);
        prefPerformanceKey = e.getString(R.string.prefPerformance);
        prefTexturesQualityKey =e.getString(R.string.prefTexturesQuality);
        prefSecTimeoutKey = e.getString(R.string.prefSecTimeout);
        prefPluginDevKey = e.getString(R.string.prefPluginDev);
        prefAboutKey = e.getString(R.string.prefAbout);
        prefVersionKey = e.getString(R.string.prefVersion);
        prefShareKey = e.getString(R.string.prefShare);
        prefMoreKey = e.getString(R.string.prefMore);
        prefPrivacyKey = e.getString(R.string.prefPrivacy);
        prefFullVersionKey = e.getString(R.string.prefFullVersion);
        prefUpdateIntervalKey = e.getString(R.string.prefUpdateInterval);

    }

    public static LansaVanRenderer create(Context context)
    {
        return new LansaVanRenderer(context);
    }

    /**
     * Returns null until the first renderer has been constructed.
     */
    public static LansaVanRenderer getInstance() { return instance; }

    /**
     * The int argument is not used. Each frame updates the time provider, performs any requested
     * restart, then draws, so a restart already shows in that same frame.
     */
    @Override
    public void drawFrame(GL10 gl, int i)
    {
        // Frames are skipped during onInit and until onSurfaceReady has run.
        if (initializing)
            return;
        if (!surfaceCreated)
            return;
        timeProvider.update();

        if (needToRestart)
        {
            needToRestart = false;
            MessageHub.getInstance().logDebug("onDrawFrame(): NeedToRestart",false);
            timeProvider.restart();
            restarted = true;
        }
        timeProvider.draw();
    }

    public AppActions getAppActions()
    {
        return appActions;
    }

    /**
     * Called by BaseRenderer.onSurfaceChanged. When no time zone is saved, it reads the device
     * zone again on every resize, so a zone change on the device is picked up.
     */
    @Override
    public void onResize(GL10 gl, int width, int height)
    {
        if (prefs.getString(prefTimeZoneKey, "").length() == 0)
        {
            Calendar calendar = Calendar.getInstance();
            TimeProvider.clock.setTimeZone(calendar.getTimeZone());
        }
        MessageHub.getInstance().logDebug("onSurfaceChanging()",false);
        timeProvider.surfaceChanged();
        // An unchanged size on a surface that was already created returns here.
        // timeProvider.surfaceChanged above has still run.
        if ((surfaceCreated) && (width == surfaceWidth) && (height == surfaceHeight))
        {
            MessageHub.getInstance().logWarning("Surface changed but already handled",false);
            return;
        }
        // onSurfaceReady and onInit set both sizes to -1, so this is true only for the first
        // resize of a new surface.
        boolean initial = (-1 == surfaceWidth) && (-1 == surfaceHeight);
        surfaceWidth = width;
        surfaceHeight = height;

        aspectRatio = (float) width / height;

        // Portrait 1080x1920 gives a ratio of 0.5625, scaleX 1 and scaleY about 1.778. Landscape
        // 1920x1080 gives scaleX about 1.778 and scaleY 1. The shorter axis always spans 1.
        if (aspectRatio < 1.0F)
        {
            scaleX = 1.0F;
            scaleY = (1.0F / aspectRatio);
        }
        else
        {
            scaleX = aspectRatio;
            scaleY = 1.0F;
        }
        // The restart happens only on the first resize after onInit or onSurfaceReady.
        if (initial)
        {
            timeProvider.restart();
            restarted = true;
        }
        // Takes the smaller of the two axis ratios, so the clock fits both axes. Example: portrait
        // 1080x1920 with half sizes 1 and 0.5 gives min(1/1, 1.778/0.5) = 1.
        ClockfaceState.setScaleFactor(Math.min(scaleX / Renderer.halfWidth(), scaleY / Renderer.halfHeight()));
        ClockfaceState.updateTransform();
        // Clears any pending restart request, even when no restart ran above.
        needToRestart = false;
    }

    /**
     * Called by BaseRenderer.onSurfaceCreated after the clear color is set, once for each new GL
     * surface. It resets the size to -1 and the scales to 1, so the next onResize treats the
     * surface as new and restarts the time provider.
     */
    @Override
    public void onSurfaceReady(GL10 gl)
    {
        MessageHub.getInstance().logDebug("onSurfaceCreated()",false);
        currentGl = gl;
        surfaceWidth = -1;
        surfaceHeight = -1;
        aspectRatio = 1.0F;
        scaleX = 1.0F;
        scaleY = 1.0F;
        MessageHub.getInstance().logDebug("onSurfaceCreated(): !SurfaceCreated == true",false);
        timeProvider.surfaceCreated();
        surfaceCreated = true;
        surfaceReady = true;

        // Standard alpha blending: result = source × alpha + destination × (1 − alpha). It applies
        // to all later drawing on this context.
        GLES20.glEnable(GL10.GL_BLEND);
        GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GlStatus.check();
    }

    public static void setListener(Listener newListener)
    {
        listener = newListener;
    }


    /**
     * Enabling reads the battery intent that registerReceiver returns right away, so the battery
     * state is set without waiting for the next broadcast. Disabling does nothing when the
     * receiver is not registered.
     */
    public static void setBatteryReceiverEnabled(boolean enabled)
    {
        if (enabled)
        {
            // Because ACTION_BATTERY_CHANGED is sticky, registerReceiver returns its current
            // intent, or null.
            Intent batteryIntent = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            batteryReceiverRegistered = true;
            Renderer.setBatteryState(BatteryReader.read(context, batteryIntent));
            return;
        }
        if (batteryReceiverRegistered)
        {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

    /**
     * Needs analytics and appActions from onInit. A view_item event is logged when the dialog is
     * shown, and again on Buy before the purchase starts.
     */
    public static AlertDialog showBuyFullDialog(Activity activity)
    {
        AlertDialog.Builder builder = MessageHub.getInstance().createDialogBuilder(activity,context.getString(R.string.full_version_dialog_title), context.getString(R.string.full_version_dialog_text));
        builder.setCancelable(true);
        builder.setPositiveButton(context.getString(R.string.buy_word), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int param) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "full_version");
                bundle.putString("item_name", "Buy FULL clicked in showBuyFullDialog()");
                bundle.putString("item_category", "interaction");
                analytics.logEvent("view_item", bundle);
                // The product id passed to purchase comes from the full_id string resource.
                appActions.purchase(context.getString(R.string.full_id), context);

            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel_word), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "full_version");
        bundle.putString("item_name", "showBuyFullDialog() clicked");
        bundle.putString("item_category", "interaction");
        analytics.logEvent("view_item", bundle);
        // builder.show creates the dialog, shows it and returns it.
        return builder.show();
    }

    /**
     * Shows the pack_buying_dialog layout. Its More button closes the dialog and opens
     * showBuyFullDialog on the same activity, and the layout's buyClocksButton only dismisses it.
     * Returns null if inflation yields null.
     */
    public static AlertDialog showPackBuyingDialog(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.pack_buying_dialog, null);
        if (null == dialogView) {
            return null;
        }
        builder.setCancelable(true);
        builder.setPositiveButton(context.getString(R.string.more_word), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                showBuyFullDialog(activity);
            }
        });
        // The custom view is attached to the created dialog before show, and the buyClocksButton
        // listener is bound on that view.
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(dialogView);
        dialogView.findViewById(R.id.buyClocksButton).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Order matters: the constructor has already set the static context, loadPreferenceKeys must
     * run before PrefsStore is read, and all settings are applied before the packs are reloaded.
     * The initializing flag covers the whole method.
     */
    public void onInit(){
        MessageHub.getInstance().logDebug("LansaVanRenderer: onInit()",false);
        this.initializing = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        // Listens for storage mounts and unmounts on the file scheme, so a background image from
        // storage can load once it becomes available.
        context.registerReceiver(mediaReceiver, filter);
        analytics = FirebaseAnalytics.getInstance(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: a screen 1080 px wide gives a touch slop of 108 px.
        touchSlop = screenWidth / 10.0f;
        refreshRate = display.getRefreshRate();
        fps = 5;
        ContextHolder.init(context);
        loadPreferenceKeys();

        prefs = new PrefsStore(context);
        timeProvider = new TimeProvider();
        appActions = new AppActions(MessageHub.getInstance(), prefs){
            @Override
            public void onGoGooglePlay(String link)
            {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "goGooglePlay");
                bundle.putString("item_name", link);
                bundle.putString("item_category", "interaction");
                analytics.logEvent("view_item", bundle);
            }

            @Override
            public void onRate(Context context)
            {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "rating");
                bundle.putString("item_name", AppActions.getRatingLabel());
                bundle.putString("item_category", "interaction");
                analytics.logEvent("view_item", bundle);
            }

            @Override
            public void onShare(Context context, String name, String text)
            {
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "app_link");
                bundle.putString("item_id", "com.example.digitalclocksbatterysavewallpaperlite");
                analytics.logEvent("share", bundle);
            }
        };
        fps = prefs.getFloat(prefPerformanceKey, fps);
        rated = prefs.getFloat(prefRatedKey, rated);
        // The preference is stored in seconds and the field holds milliseconds, so the default is
        // divided by 1000 and the result multiplied by 1000. A stored 15 gives 15000; a 1500 ms
        // default would come back as 1000 through integer division.
        TimeProvider.secondsTimeout = 1000 * prefs.getInt(prefSecTimeoutKey, TimeProvider.secondsTimeout / 1000).intValue();

        WallpaperBackground.imageScale = prefs.getFloat(prefTexturesQualityKey, WallpaperBackground.imageScale);
        WallpaperBackground.loadBackgroundType(true);
        WallpaperBackground.setBackgroundIndex(prefs.getInt(prefBackgroundImageKey, WallpaperBackground.getBackgroundIndex()));
        WallpaperBackground.setBackgroundUrl(prefs.getString(prefBackgroundPathKey, WallpaperBackground.getBackgroundUrl()));
        WallpaperBackground.loadBackgroundColor(true);

        clockType = prefs.getInt(prefClockTypeKey, clockType);

        ClockfaceState.setBaseScale(prefs.getFloat(prefClocksSizeKey, ClockfaceState.baseScale));
        ClockfaceState.setTransparency(prefs.getFloat(prefTransparencyKey, ClockfaceState.transparency));
        ClockfaceState.setInverted(prefs.getBoolean(prefInvertClockfaceKey, ClockfaceState.inverted));
        // The preference is stored as an int and narrowed to a byte.
        ClockfaceState.setSecondsArrow(prefs.getInt(prefSecondsArrowEnabledKey, ClockfaceState.secondsArrow).byteValue());
        ClockfaceState.dateEnabled = prefs.getBoolean(prefDateEnabledKey, ClockfaceState.dateEnabled);
        ClockfaceState.alarmEnabled = prefs.getBoolean(prefAlarmEnabledKey, ClockfaceState.alarmEnabled);
        // The assignment both stores the preference in ClockfaceState.batteryLevelEnabled and turns the
        // battery receiver on or off to match.
        setBatteryReceiverEnabled(ClockfaceState.batteryLevelEnabled = prefs.getBoolean(prefBatteryLevelEnabledKey, ClockfaceState.batteryLevelEnabled));
        ClockfaceState.time12Hours = prefs.getBoolean(prefTimeFormat12HoursEnabledKey, ClockfaceState.time12Hours);

        // For each index from 1 to 5, the color source is resolved before the color.
        ClockfaceState.resolveColorSource(1, true);
        ClockfaceState.resolveColor(1, true);

        ClockfaceState.resolveColorSource(2, true);
        ClockfaceState.resolveColor(2, true);

        ClockfaceState.resolveColorSource(3, true);
        ClockfaceState.resolveColor(3, true);

        ClockfaceState.resolveColorSource(4, true);
        ClockfaceState.resolveColor(4, true);

        ClockfaceState.resolveColorSource(5, true);
        ClockfaceState.resolveColor(5, true);

        // An empty id means the device's default zone, taken from Calendar; otherwise the stored
        // id is used.
        String zoneId = prefs.getString(prefTimeZoneKey, "");
        if (zoneId.length() == 0)
        {
            Calendar calendar = Calendar.getInstance();
            TimeProvider.clock.setTimeZone(calendar.getTimeZone());
        }
        else
        {
            TimeProvider.clock.setTimeZoneId(zoneId);
        }

        // The saved X and Y positions become the pan, and updateTransform then applies it.
        ClockfaceState.setPan(prefs.getFloat(prefClockXPositionKey, ClockfaceState.panX), prefs.getFloat(prefClockYPositionKey, ClockfaceState.panY));
        ClockfaceState.updateTransform();

        launchStandalone = prefs.getBoolean(prefLaunchStandaloneKey, launchStandalone);
        standaloneTransparentBackground = prefs.getBoolean(prefStandaloneTransparentBackgroundKey, standaloneTransparentBackground);
        standalonePackShifting = prefs.getBoolean(prefStandalonePackShiftingKey, standalonePackShifting);
        quickSettings = prefs.getBoolean(prefQuickSettingsKey, quickSettings);
        daylightSavingTime = prefs.getBoolean(prefDaylightSavingTimeKey, daylightSavingTime);
        updateIntervalEnabled = prefs.getBoolean(prefUpdateIntervalKey, false);
        frameInterval = (fps < 0.0F ? 0L : (long)(1000.0F / fps));
        // Marks that no surface has been sized yet, so the first onResize restarts the time
        // provider.
        surfaceWidth = -1;
        surfaceHeight = -1;

        // If the first listing throws, the second one is skipped. Either failure only prints the
        // stack trace, and onInit goes on.
        try {
            ClockfaceState.setPackNames(context.getAssets().list("textures/packs"));
            WallpaperBackground.setBackgroundPaths(context.getAssets().list("textures/background"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        ClockfaceState.reloadPacks(prefs);

        // A one-time key: the pack is selected and the key is removed, so it takes effect only
        // once.
        String pluginPackage = prefs.getString("plugin_package", null);
        if (null != pluginPackage) {
            ClockfaceState.selectPackByPlugin(pluginPackage);
            prefs.remove("plugin_package");
        }

        // Example: an uptime of 123456 ms gives 123.
        startSeconds = SystemClock.uptimeMillis() / 1000L % timeModulus;
        MessageHub.getInstance().logDebug("end onInit()",false);
        // initializing is cleared before billingKey and skuList are built, so drawFrame can
        // already run while the method finishes.
        initializing = false;
        needToRestart = false;
        // reassemble the key from its shuffled parts
        billingKey = KnownPacks.data.substring(49, 89) + KnownPacks.data.substring(0, 49) + KnownPacks.data.substring(97);
        // fullVersionSku comes first, followed by the name of each clockface pack whose license is
        // neither "free" nor "full".
        skuList = new ArrayList<String>();
        skuList.add(fullVersionSku);
        for (ClockfacePack pack : (Vector<ClockfacePack>) ClockfaceState.clockfaces) {
            if ((!pack.license.equals("free")) && (!pack.license.equals("full"))) {
                skuList.add(pack.name);
            }
        }

    }

    /**
     * Tracks touch state and the drag-driven offset, and detects a double tap. A tap opens
     * LiveWallpaperSettings when it lands within 200 ms and within touchSlop of the last touch up,
     * outside TimeProvider's hit area, and quickSettings or launchStandalone is set.
     */
    public void onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // Dragging left gives a positive offset. Example: start at 800, now at 500, width
                // 1080 gives 300/1080 ≈ 0.278.
                if (!this.offsetsReceived) {this.offset = ((this.touchStartX - event.getX()) / context.getResources().getDisplayMetrics().widthPixels);}
                this.touchX = event.getX();
                this.touchY = event.getY();
                break;

            case MotionEvent.ACTION_DOWN:
                this.touching = true;
                this.touchX = event.getX();
                this.touchY = event.getY();

                // a quick second tap near the previous one opens the settings
                if ((quickSettings) || (launchStandalone) || (ClockfaceState.alarmEnabled))
                {
                    if (SystemClock.uptimeMillis() - this.lastTouchUpTime < 200L)
                    {
                        // At this point touchStartX and touchStartY still hold the previous
                        // touch-up point. Example with a slop of 108: a previous up at (500,900)
                        // and a down at (560,930) counts as near.
                        if ((Math.abs(this.touchX - this.touchStartX) < this.touchSlop) && (Math.abs(this.touchY - this.touchStartY) < this.touchSlop) && (!TimeProvider.hitTest(this.touchX, this.touchY)))
                        {
                            // ClockfaceState.alarmEnabled lets the check run, but on its own it never
                            // opens settings.
                            if ((quickSettings) || (launchStandalone))
                            {
                                ActivityLauncher.start(context, LiveWallpaperSettings.class);
                            }
                        }
                    }
                }
                // The drag offset is now measured from this down point.
                this.touchStartX = this.touchX;
                this.touchStartY = this.touchY;
                this.lastOffset = this.offset;
                break;
            case MotionEvent.ACTION_UP:
                this.touching = false;

                // Only when secondsTimeout is positive, matching onPressStart.
                if (TimeProvider.secondsTimeout > 0) {
                    TimeProvider.setPressed(false);
                }
                // The up point is stored as the start point so the next touch down can compare
                // against it.
                this.touchStartX = (this.touchX = event.getX());
                this.touchStartY = (this.touchY = event.getY());
                // A drag-driven offset snaps back to 0 when the finger lifts.
                if (!offsetsReceived) {this.offset = 0.0F;}
                this.lastOffset = this.offset;
                this.lastTouchUpTime = SystemClock.uptimeMillis();
                break;
        }
    }

    /**
     * The first xOffset that is neither 0 nor 0.5 switches the pan source from touch drag to
     * launcher offsets for good. Example: 0.5 followed by 0.25 ignores the first value and sets
     * offset to 0.25.
     */
    public void onOffsetChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        if ((!offsetsReceived) && (xOffset != 0.0F) && (xOffset != 0.5F)) {
            offsetsReceived = true;
        }
        if (offsetsReceived) {
            offset = xOffset;
        }
    }

    /**
     * MOUNTED and BOOT_COMPLETED are handled alike. The background image loads only when onInit
     * has finished, a background URL is set, and the image is not loaded yet. Unmounting only
     * clears the flag and logs a message.
     */
    public void onMediaIntent(Intent intent)
    {
        if (intent != null) {
            String action = intent.getAction();
            if (null != action)
            {
                boolean mounted = action.equals(Intent.ACTION_MEDIA_MOUNTED);
                if ((mounted) || (action.equals(Intent.ACTION_BOOT_COMPLETED)))
                {
                    storageMounted = true;
                    if ((!initializing) && (WallpaperBackground.getBackgroundUrl().length() > 0) && (!WallpaperBackground.imageLoader.isLoaded()))
                    {
                        AppLog.log((mounted ? "External storage is ready" : "Boot completed") + ". Loading the background image...");
                        WallpaperBackground.imageLoader.load();
                    }
                }
                else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
                {
                    storageMounted = false;
                    if (WallpaperBackground.getBackgroundUrl().length() > 0)
                    {
                        AppLog.log("External storage is unmounted. Background image could be unavailable");
                    }
                }
            }
        }
    }

    /**
     * Pairs with the setPressed(false) on touch up; both run only while secondsTimeout is
     * positive.
     */
    public void onPressStart()
    {
        if (TimeProvider.secondsTimeout > 0) {
            TimeProvider.setPressed(true);
        }
    }

    /**
     * The media receiver stays registered until release; updateBatteryMonitoring(true) can
     * register the battery receiver again.
     */
    public void onPause()
    {
        timeProvider.pause();
        if (batteryReceiverRegistered)
        {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

    /**
     * true registers only while ClockfaceState.batteryLevelEnabled is set, which onInit loads from the
     * battery-level preference. false unregisters only if the receiver is registered.
     */
    public void updateBatteryMonitoring(boolean enabled)
    {
        if (enabled)
        {
            if (ClockfaceState.batteryLevelEnabled)
            {
                // Unlike setBatteryReceiverEnabled, this ignores the intent that registerReceiver
                // returns, so the battery state waits for the next broadcast.
                context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                batteryReceiverRegistered = true;
            }
        }
        else if (batteryReceiverRegistered)
        {
            context.unregisterReceiver(batteryReceiver);
            batteryReceiverRegistered = false;
        }
    }

    /**
     * Undoes what onInit registered.
     */
    public void release()
    {
        // A second call throws IllegalArgumentException, because mediaReceiver would no longer be
        // registered.
        context.unregisterReceiver(mediaReceiver);
        setBatteryReceiverEnabled(false);
    }

    /**
     * Declares no methods; setListener only stores the instance.
     */
    public static abstract interface Listener {}
}
