package unnamed;

import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

/**
 * Changes made while the wallpaper was hidden. Flushing asks for one frame, or with restart set
 * for a scene reload, and clears the count.
 */
public class PendingUpdates {
    public static int count = 0;

    public static void flush(boolean restart) {
        if (restart) {
            LansaVanRenderer.needToRestart = true;
        } else {
            LansaVanRenderer.restartPending = true;
        }
        count = 0;
    }
}
