/*
 * Starts a RepeatingTimer with a 1000 ms period and checks that its listener sees elapsed times of
 * 1000, 2000 and 3000 ms, the listener stopping the timer inside the third tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTimerTest {

    @Test
    public void ticksEveryPeriodUntilStopped() {
        final List<Long> ticks = new ArrayList<>();
        RepeatingTimer timer = new RepeatingTimer(1000L).setListener((repeatingTimer, elapsed) -> {
            ticks.add(elapsed);
            if (ticks.size() == 3) {
                repeatingTimer.stop();
            }
        });
        timer.start();
        // Ten simulated seconds would allow ten ticks; only three arrive because the listener
        // stops the timer.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), ticks);
        assertFalse(timer.isRunning());
    }
}
