// Stands in for the ad network behind AdViewAdapter: its banner is a plain placeholder view.
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.AdViewAdapter;

public class BannerPlaceholderAdapter extends AdViewAdapter {

    public static final String NETWORK_NAME = "placeholder";

    public BannerPlaceholderAdapter() {
        super(NETWORK_NAME);
    }

    @Override
    public void onLoad(Activity activity, AdPlacement adPlacement) {
        AdContainer container = adPlacement.getAdContainer();
        if (adPlacement.getType() != AdPlacement.TYPE_BANNER || container == null) {
            loadNext(activity, adPlacement);
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad: " + getPlacementID(adPlacement));
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        container.removeAllViews();
        container.addView(banner);
    }
}
