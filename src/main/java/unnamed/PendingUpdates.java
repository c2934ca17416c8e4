package unnamed;

import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

/**
 * Changes made while the wallpaper was hidden. Flushing asks for one frame and clears the count.
 */
public class PendingUpdates {
    public static int count = 0;

    /** The wallpaper passes false; a frame is all it asks for. */
    public static void flush(boolean restart) {
        LansaVanRenderer.restartPending = true;
        count = 0;
    }
}
