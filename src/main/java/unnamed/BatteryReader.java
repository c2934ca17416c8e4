package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReader {

    /**
     * The charge from a BATTERY_CHANGED intent as a fraction, e.g. level 45 of scale 100 gives
     * 0.45. Without an intent or a level the answer is 0.
     */
    public static float read(Context context, Intent intent) {
        if (intent == null) {
            return 0.0f;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0) {
            return 0.0f;
        }
        return Math.min(1.0f, level / (float) scale);
    }
}
