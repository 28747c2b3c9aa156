package yo.host;

import android.app.Application;

import rs.lib.RsSystem;

/**
 * The application object: creates the Host and starts loading the options.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RsSystem.geti().init(this);
        // Construction sets the Host singleton; start() runs the options load on a worker thread.
        new Host(this).start();
    }
}
