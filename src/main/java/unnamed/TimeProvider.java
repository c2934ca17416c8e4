package unnamed;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.lansavan.digitalclocksbatterysavewallpaper.BaseRenderer;
import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The scene: the background and the clockface, and the time they show. To save battery the
 * seconds show only while the screen is pressed and for secondsTimeout ms after the release (always
 * when secondsTimeout is 0, or while the pack chooser forces them), so a frame is needed only when
 * the shown time changes.
 */
public class TimeProvider {

    /**
     * The zone the clock shows. With daylight saving turned off, the zone's raw offset is used.
     */
    public static class Clock {
        public TimeZone timeZone = TimeZone.getDefault();

        public void setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        /**
         * Also makes the id the chosen one of the zones list; the empty id follows the device.
         */
        public void setTimeZoneId(String id) {
            zones.currentId = id;
            this.timeZone = zones.getTimeZone();
        }

        public Calendar now() {
            TimeZone zone = timeZone;
            if (!LansaVanRenderer.daylightSavingTime) {
                zone = new SimpleTimeZone(zone.getRawOffset(), zone.getID());
            }
            return Calendar.getInstance(zone);
        }
    }

    /**
     * The zones to choose from. The empty id, listed first, follows the device's zone.
     */
    public static class Zones {
        public String currentId = "";

        public TimeZone getTimeZone() {
            return currentId.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(currentId);
        }

        public CharSequence[] getEntries() {
            CharSequence[] values = getEntryValues();
            CharSequence[] entries = new CharSequence[values.length];
            entries[0] = "(" + TimeZone.getDefault().getID() + ")";
            for (int i = 1; i < values.length; i++) {
                entries[i] = values[i];
            }
            return entries;
        }

        public CharSequence[] getEntryValues() {
            String[] ids = TimeZone.getAvailableIDs();
            Arrays.sort(ids);
            CharSequence[] values = new CharSequence[ids.length + 1];
            values[0] = "";
            System.arraycopy(ids, 0, values, 1, ids.length);
            return values;
        }

        public String getCurrentId() {
            return currentId;
        }

        public void setCurrentId(String id) {
            clock.setTimeZoneId(id);
        }
    }

    /**
     * The time the scene shows: weekday 0 is Sunday, month 1 is January.
     */
    public static class Time {
        public int weekday;
        public int hour;
        public int minute;
        public int second;
        public int month;
        public int day;

        public void set(Calendar calendar) {
            weekday = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    public static final Clock clock = new Clock();
    public static final Zones zones = new Zones();
    public static final Time current = new Time();
    public static int secondsTimeout = 5000;
    public static boolean pressed = false;
    /**
     * Uptime of the last release, -1 before any.
     */
    public static long releasedAt = -1;
    /**
     * The shown time of the last drawn frame, -1 when a frame is due anyway.
     */
    public static long lastShown = -1;

    public final WallpaperBackground background;
    public final ClockfaceState clockfaceState;

    public TimeProvider() {
        background = new WallpaperBackground();
        clockfaceState = new ClockfaceState();
    }

    public static void setPressed(boolean value) {
        if (pressed && !value) {
            releasedAt = SystemClock.uptimeMillis();
        }
        pressed = value;
    }

    public static boolean secondsShown() {
        return secondsTimeout == 0 || pressed
                || (releasedAt >= 0 && SystemClock.uptimeMillis() - releasedAt < secondsTimeout);
    }

    /**
     * Day, hours and minutes, and the seconds while they show, in one number.
     */
    public static long shownTime(Time time, boolean seconds) {
        return ((time.day * 24L + time.hour) * 60 + time.minute) * 61 + (seconds ? time.second : 60);
    }

    /**
     * Whether the surface point (pixels) lies on the clockface, mapped as touches are.
     */
    public static boolean hitTest(float x, float y) {
        return Math.abs(ClockfaceState.toClockX(x)) <= Renderer.halfWidth() && Math.abs(ClockfaceState.toClockY(y)) <= Renderer.halfHeight();
    }

    public void surfaceCreated() {
        background.initializeShader();
    }

    public void surfaceChanged() {
        lastShown = -1;
    }

    /**
     * Loads the clockface for the current surface and the background image.
     */
    public void restart() {
        clockfaceState.onSurfaceChanged();
        WallpaperBackground.imageLoader.load();
        lastShown = -1;
    }

    /**
     * Takes the time to show, and whether the seconds show.
     */
    public void update() {
        int minute = current.minute;
        current.set(clock.now());
        // The standalone clock with pack shifting moves a little each minute.
        if (LansaVanRenderer.pluginLoaded && LansaVanRenderer.standalonePackShifting && minute != current.minute) {
            ClockfaceState.jitterPosition();
        }
        ClockfaceState.updateReloadFlag(secondsShown());
    }

    /**
     * A colour background (type 3) is the clear colour alone; the other types draw their image once
     * it is loaded. The clear colour is taken on every frame, so a new one shows at once. The
     * standalone clock with a transparent background draws the clock alone.
     */
    public void draw() {
        float[] clear = BaseRenderer.clearColor;
        boolean transparent = LansaVanRenderer.pluginLoaded && LansaVanRenderer.standaloneTransparentBackground;
        if (transparent) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            GLES20.glClearColor(clear[0], clear[1], clear[2], clear[3]);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!transparent && WallpaperBackground.getBackgroundType() != 3 && WallpaperBackground.imageLoader.isLoaded()) {
            background.draw(ContextHolder.instance);
        }
        clockfaceState.onDraw(ContextHolder.instance);
        lastShown = shownTime(current, isAnimating());
    }

    public void pause() {
        pressed = false;
        releasedAt = -1;
    }

    public boolean isAnimating() {
        return ClockfaceState.secondsArrow != 0 && ClockfaceState.isReloadNeeded();
    }

    public boolean needsRender() {
        boolean seconds = ClockfaceState.secondsArrow != 0 && (ClockfaceState.forceReload || secondsShown());
        Time now = new Time();
        now.set(clock.now());
        return shownTime(now, seconds) != lastShown;
    }
}
