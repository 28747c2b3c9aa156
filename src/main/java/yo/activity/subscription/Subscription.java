/*
 * Holds the product id of a bought subscription.
 */
package yo.activity.subscription;

/**
 * A bought subscription.
 */
public class Subscription {
    public final String productId;

    public Subscription(String productId) {
        this.productId = productId;
    }
}
