/*
 * Three flags set once in the constructor and only read back. AppSettings reads isPaid for the
 * full version and isSubscriptionActive for unlocked landscapes.
 */
package yo.host.license;

/**
 * What the user has bought; a fixed value, replaced as a whole.
 */
public class LicenseInfo {
    private final boolean myPaid;
    private final boolean myPurchaseAvailable;
    private final boolean mySubscriptionActive;

    public LicenseInfo(boolean paid, boolean purchaseAvailable, boolean subscriptionActive) {
        myPaid = paid;
        myPurchaseAvailable = purchaseAvailable;
        mySubscriptionActive = subscriptionActive;
    }

    public boolean isPaid() {
        return myPaid;
    }

    public boolean isPurchaseAvailable() {
        return myPurchaseAvailable;
    }

    public boolean isSubscriptionActive() {
        return mySubscriptionActive;
    }
}
