/*
 * Builds one process-wide Services on the first getInstance call. The method is synchronized, so
 * threads calling it at the same moment share one instance and its single ActivityTracker.
 */
package rs.lib.service;

/**
 * The library's shared services.
 */
public class Services {
    private static Services ourInstance;

    public static synchronized Services getInstance() {
        if (ourInstance == null) ourInstance = new Services();
        return ourInstance;
    }

    private final ActivityTracker myActivityTracker = new ActivityTracker();

    public ActivityTracker getActivityTracker() {
        return myActivityTracker;
    }
}
