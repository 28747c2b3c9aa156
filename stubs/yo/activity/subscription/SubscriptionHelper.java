// Stand-in for the store's subscription state: no subscription is bought; only a test's setSubscription() changes it.
package yo.activity.subscription;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SubscriptionHelper {
    private static Subscription ourSubscription;

    /** The subscription, null if none. */
    public static Subscription getSubscription() {
        return ourSubscription;
    }

    public static void setSubscription(Subscription subscription) {
        ourSubscription = subscription;
    }

    /** Opens the store's page where the user manages the subscription. */
    public static Intent createIntent(Context context) {
        String uri = "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName();
        if (ourSubscription != null) {
            uri += "&sku=" + ourSubscription.productId;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
