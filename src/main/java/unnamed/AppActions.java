package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

/**
 * Store links, rating, sharing and purchases. The on* hooks run before each action, so the
 * renderer can log it.
 */
public abstract class AppActions {
    public final MessageHub messageHub;
    public final PrefsStore prefs;
    public final BillingService billing = new BillingService();
    public Activity activity = null;

    public AppActions(MessageHub messageHub, PrefsStore prefs) {
        this.messageHub = messageHub;
        this.prefs = prefs;
    }

    public abstract void onGoGooglePlay(String link);

    public abstract void onRate(Context context);

    public abstract void onShare(Context context, String name, String text);

    public static String getRatingLabel() {
        return LansaVanRenderer.rated < 0.0f ? "not rated" : "rated " + LansaVanRenderer.rated;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searches the store for the given text, e.g. the developer's other apps.
     */
    public void openDeveloperApps(String query, Context context, boolean show) {
        onGoGooglePlay(query);
        ActivityLauncher.startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query))), show);
    }

    /**
     * link is a store path such as "details?id=" followed by a package name. Without a store app
     * the web store opens it.
     */
    public void openStoreLink(String link, Context context) {
        onGoGooglePlay(link);
        if (!ActivityLauncher.startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + link)), false)) {
            ActivityLauncher.startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + link)), true);
        }
    }

    public void rateApp(Context context) {
        onRate(context);
        openStoreLink("details?id=" + context.getPackageName(), context);
    }

    public void share(Context context, String name, String text) {
        onShare(context, name, text);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ActivityLauncher.startIntent(context, Intent.createChooser(intent, name), true);
    }

    /**
     * Only a purchase the billing answers as paid unlocks: the full version sku the full version,
     * any other sku its own pack.
     */
    public void purchase(final String sku, final Context context) {
        billing.purchase(activity != null ? activity : context, sku, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseResult(String paidSku, boolean paid) {
                if (!paid) {
                    messageHub.logWarning("Purchase not completed: " + paidSku, true);
                    return;
                }
                if (paidSku.equals(LansaVanRenderer.fullVersionSku)) {
                    LansaVanRenderer.externalStorageReady = true;
                } else {
                    prefs.putBoolean("has_" + paidSku, true);
                }
                ClockfaceState.reloadPacks(prefs);
                LansaVanRenderer.needToRestart = true;
            }
        });
    }
}
