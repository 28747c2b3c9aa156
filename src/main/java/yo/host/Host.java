package yo.host;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.CountDownLatch;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.unit.UnitManager;

import yo.host.debugsettings.ConfigStore;
import yo.host.license.Features;
import yo.host.license.License;
import yo.host.license.RemoteConfig;
import yo.host.model.HostModel;
import yo.host.options.OptionsLoader;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationEntityCache;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.cache.WeatherDatabaseHolder;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManager;

/**
 * The app's singleton: the model, licence, features, remote config and analytics tracker. The options are
 * loaded on a worker thread at start; screens wait for them with waitLoaded().
 */
public class Host {
    /**
     * Set by the constructor; null until the first App is created.
     */
    private static Host ourInstance;

    public static Host geti() {
        return ourInstance;
    }

    public final App app;
    private final License myLicense = new License();
    private final Features myFeatures = new Features();
    private final RemoteConfig myRemoteConfig = new RemoteConfig();
    private final Tracker myTracker = new Tracker();
    private final HostModel myModel;
    private final CountDownLatch myLoadLatch = new CountDownLatch(1);
    private OptionsLoader myOptionsLoader;
    private RuntimeException myLoadError;

    Host(App app) {
        // one load at a time: a new app object (as in tests) waits for the load of the one before
        Host previous = ourInstance;
        if (previous != null) {
            try {
                // An interrupt becomes unchecked, so construction fails rather than overlap the
                // earlier load.
                previous.myLoadLatch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Replaced only after the previous load has finished.
        ourInstance = this;
        this.app = app;
        ConfigStore.init(app);
        myModel = new HostModel(myLicense);
    }

    void start() {
        // fresh model singletons for this app start
        LocationInfoCollection.init();
        WeatherManager.init();
        LandscapeInfoCollection.init();
        LandscapeManager.init();
        LocationDatabaseHolder.init(app);
        WeatherDatabaseHolder.init(app);
        LandscapeServer.init(app);
        LocationEntityCache.init();
        // the cache mirrors the locations that the load puts, off the main thread
        LocationEntityCache.geti().setMainThreadProtectionEnabled(false);
        LocationEntityCache.geti().observeLocationInfoCollection();
        myOptionsLoader = new OptionsLoader(myModel);
        // The load runs off the main thread; a failure still opens the latch, so waiting screens
        // get the error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigStore.getLoaded();
                    myOptionsLoader.load();
                } catch (Throwable e) {
                    // Checked exceptions and errors are wrapped, so waitLoaded() can rethrow them
                    // unchecked.
                    myLoadError = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                } finally {
                    myLoadLatch.countDown();
                }
                // afterLoad runs on the main thread even after a failure and returns early then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        afterLoad();
                    }
                });
            }
        }, "host-load").start();
    }

    private void afterLoad() {
        // After a failed load no listeners are hooked and main-thread protection stays off.
        if (myLoadError != null) return;
        // Turned back on once the worker thread no longer writes to the cache.
        LocationEntityCache.geti().setMainThreadProtectionEnabled(true);
        // units and widgets are written into the options whenever the options change
        ConfigStore.geti().onChange.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                myOptionsLoader.saveOptions();
            }
        });
        // A unit change marks the options changed, which saves them through the listener above.
        UnitManager.geti().onChange.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                ConfigStore.geti().invalidate();
            }
        });
    }

    public boolean isLoaded() {
        // True after success or failure alike; only waitLoaded() tells which.
        return myLoadLatch.getCount() == 0;
    }

    /** Blocks until the options are loaded; rethrows a load failure. */
    public void waitLoaded() {
        try {
            myLoadLatch.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (myLoadError != null) {
            throw myLoadError;
        }
    }

    public HostModel getModel() {
        return myModel;
    }

    public License getLicense() {
        return myLicense;
    }

    public Features getFeatures() {
        return myFeatures;
    }

    public RemoteConfig getRemoteConfig() {
        return myRemoteConfig;
    }

    public Tracker getTracker() {
        return myTracker;
    }
}
