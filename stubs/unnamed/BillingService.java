// Stands in for the store's billing service, which no registry serves: every purchase answers unpaid.
package unnamed;

import android.content.Context;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseResult(String sku, boolean paid);
    }

    public void purchase(Context context, String sku, PurchaseListener listener) {
        listener.onPurchaseResult(sku, false);
    }
}
