package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls its listener every period on the main thread, from start until stop.
 */
public class RepeatingTimer implements Runnable {
    public interface TimerListener {
        /** elapsed is the time since start, in milliseconds. */
        void onTick(RepeatingTimer repeatingTimer, long elapsed);
    }

    private final long periodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerListener listener;
    private boolean running;
    private long startTime;

    public RepeatingTimer(long periodMs) {
        this.periodMs = periodMs;
    }

    public RepeatingTimer setListener(TimerListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(this, periodMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (listener != null) {
            listener.onTick(this, SystemClock.uptimeMillis() - startTime);
        }
        // The listener may have stopped the timer.
        if (running) {
            handler.postDelayed(this, periodMs);
        }
    }
}
