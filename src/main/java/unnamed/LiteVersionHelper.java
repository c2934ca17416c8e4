/*
 * Static bridge between the lite build's activities and the ad library. init configures and starts
 * AdManagerBase, and attach shows the banner placement in a screen. The lifecycle methods pass
 * each activity callback straight to the manager, and lockPreference and setFullVersionMessage
 * hand preference locking to FullVersionPreference.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.rewarded.FullVersionPreference;
import com.lansavan.digitalclocksbatterysavewallpaperlite.R;

/**
 * The lite build's ads and locks. The ads configuration comes from the URL in R.string.ads_url;
 * when it can't be loaded, the built-in R.string.ads_base_response serves instead.
 */
public class LiteVersionHelper {

    public static final String BANNER_PLACEMENT = "b_1";

    public static void init(Context context) {
        AdManagerBase.preInit(context);
        // The placeholder adapter is registered only when no adapter of its network name exists,
        // so a second init call does not add it twice.
        if (AdManagerBase.getNetworkAdapter(BannerPlaceholderAdapter.NETWORK_NAME) == null) {
            AdManagerBase.addNetworkAdapter(new BannerPlaceholderAdapter());
        }
        // The URL and the fallback response are set before initialize is called, so both are
        // already configured when the manager starts.
        AdManagerBase.setAdsURL(context.getString(R.string.ads_url));
        AdManagerBase.setBaseResponse(context.getString(R.string.ads_base_response));
        AdManagerBase.initialize(context, context.getPackageName());
    }

    /**
     * Shows the banner placement in the screen's adsLayout, if it has one.
     */
    public static void attach(Activity activity, Context context) {
        // findViewById gives null when the layout has no adContainer view, and such a screen shows
        // no banner. A view with that id that is not an AdContainer makes the cast throw
        // ClassCastException.
        AdContainer container = (AdContainer) activity.findViewById(R.id.adContainer);
        if (container != null) {
            AdManagerBase.show(activity, BANNER_PLACEMENT, null, container);
        }
    }

    public static boolean handleBackPressed(Activity activity) {
        // The ad manager's answer is passed through unchanged.
        return AdManagerBase.onBackPressed(activity);
    }

    public static void lockPreference(Preference pref, Preference.OnPreferenceClickListener clickListener) {
        FullVersionPreference.block(pref, clickListener);
    }

    public static void setFullVersionMessage(String key, String text) {
        FullVersionPreference.initialize(key, text);
    }

    public static void onCreate(Activity activity) {
        AdManagerBase.onCreate(activity);
    }

    public static void onStart(Activity activity) {
        AdManagerBase.onStart(activity);
    }

    public static void onResume(Activity activity) {
        AdManagerBase.onResume(activity);
    }

    public static void onPause(Activity activity) {
        AdManagerBase.onPause(activity);
    }

    public static void onStop(Activity activity) {
        AdManagerBase.onStop(activity);
    }

    public static void onRestart(Activity activity) {
        AdManagerBase.onRestart(activity);
    }

    /**
     * Forwards to AdManagerBase.destroy, not to an onDestroy method as the other lifecycle calls
     * do.
     */
    public static void onDestroy(Activity activity) {
        AdManagerBase.destroy(activity);
    }
}
