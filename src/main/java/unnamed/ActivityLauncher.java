package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens from any context: outside an activity the new task flag is added.
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> cls) {
        startWithFlags(context, cls, 0);
    }

    public static void startWithFlags(Context context, Class<?> cls, int flags) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(flags);
        startIntent(context, intent, false);
    }

    /**
     * Returns false when nothing handles the intent; with show set the failure is also shown to
     * the user.
     */
    public static boolean startIntent(Context context, Intent intent, boolean show) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MessageHub.getInstance().logWarning("No activity for " + intent, show);
            return false;
        }
    }
}
