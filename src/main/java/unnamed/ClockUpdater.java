package unnamed;

/**
 * Applies a change of LansaVanRenderer.daylightSavingTime, which TimeProvider.Clock reads on every
 * look at the time: reset drops the drawn time, update takes the time anew.
 */
public class ClockUpdater {

    public static void reset() {
        TimeProvider.lastShown = -1;
    }

    public static void update() {
        TimeProvider.current.set(TimeProvider.clock.now());
    }
}
