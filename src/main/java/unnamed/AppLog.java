/*
 * Writes messages to the Android log, at debug or error level, under one shared tag.
 */
package unnamed;

import android.util.Log;

public class AppLog {
    public static final String TAG = "LansaVan";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
