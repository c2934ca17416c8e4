package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Log lines under one tag. With show set, an error is also shown to the user through MessageHub.
 */
public class TaggedLogger {
    public final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public static TaggedLogger forTag(String tag) {
        return new TaggedLogger(tag);
    }

    /**
     * Also registers the context with MessageHub, so the messages of this screen can be shown.
     */
    public static TaggedLogger create(String tag, Context context) {
        MessageHub.getInstance().register(context);
        return new TaggedLogger(tag);
    }

    public void d(String message, boolean show) {
        Log.d(tag, message);
        if (show) {
            MessageHub.getInstance().showMessage(message, false);
        }
    }

    public void debug(String message, boolean show) {
        d(message, show);
    }

    public void e(String message, boolean show) {
        Log.e(tag, message);
        if (show) {
            MessageHub.getInstance().showMessage(message, true);
        }
    }
}
