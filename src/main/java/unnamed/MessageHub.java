/*
 * Process-wide logger and toast sender reached through getInstance. register keeps an application
 * context, and logDebug, logWarning and showMessage write to logcat under TAG. When a context is
 * set, showMessage then queues a toast on the main looper.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Log lines and user messages. A message is shown as a toast once a context is registered, and
 * only logged before that. Toasts are posted to the main thread, so any thread may call.
 */
public class MessageHub {
    public static final String TAG = "LansaVan";
    public static MessageHub instance = null;

    public Context context = null;

    /**
     * The shared instance is created on the first call and reused after that.
     */
    public static MessageHub getInstance() {
        if (instance == null) {
            instance = new MessageHub();
        }
        return instance;
    }

    public void register(Context context) {
        // Keeping the application context rather than the caller's means the hub does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    public void refresh(Context context) {
        register(context);
    }

    public void logDebug(String message, boolean show) {
        Log.d(TAG, message);
        if (show) {
            showMessage(message, false);
        }
    }

    public void logWarning(String message, boolean show) {
        Log.w(TAG, message);
        if (show) {
            showMessage(message, false);
        }
    }

    public void showMessage(final String message, final boolean longDuration) {
        Log.i(TAG, message);
        // The field is copied to a final local, so the posted Runnable uses the context read now
        // even if register replaces it before the toast runs.
        final Context target = context;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(target, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public AlertDialog.Builder createDialogBuilder(Activity activity, String title, String text) {
        // The builder uses the given activity, not the stored context, and is returned unshown so
        // the caller can add buttons and show it.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(text);
    }
}
