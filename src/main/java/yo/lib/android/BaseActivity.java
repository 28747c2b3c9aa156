/*
 * Base for the app's activities: onCreate waits on the host, then runs the subclass's doCreate,
 * then, if a container id was given and the container is empty, adds whatever doCreateFragment
 * returns. isReady is true from the end of onCreate until onDestroy begins. A back press goes
 * first to a BaseFragment in the container, which may consume it.
 */
package yo.lib.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import yo.host.App;
import yo.host.Host;

/**
 * Base of the app's activities: creates the screen once the host has loaded the options, and puts the screen's
 * fragment into its container.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final App app;
    private final int myFragmentContainerId;
    private boolean myIsReady;

    public BaseActivity(App app) {
        this(app, 0);
    }

    public BaseActivity(App app, int fragmentContainerId) {
        this.app = app;
        myFragmentContainerId = fragmentContainerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before doCreate, so subclasses create their screen only after the host's wait
        // returns.
        Host.geti().waitLoaded();
        doCreate(savedInstanceState);
        // If doCreate calls finish, setup stops here: no fragment is added and isReady stays
        // false.
        if (isFinishing()) return;
        // a fragment restored with the saved state is already in its container
        if (myFragmentContainerId != 0 && getSupportFragmentManager().findFragmentById(myFragmentContainerId) == null) {
            Fragment fragment = doCreateFragment(savedInstanceState);
            if (fragment != null) {
                // commitNow adds the fragment synchronously, so it is in its container before
                // isReady becomes true.
                getSupportFragmentManager().beginTransaction().add(myFragmentContainerId, fragment).commitNow();
            }
        }
        myIsReady = true;
    }

    protected void doCreate(Bundle savedInstanceState) {
    }

    protected Fragment doCreateFragment(Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onDestroy() {
        myIsReady = false;
        doDestroy();
        super.onDestroy();
    }

    protected void doDestroy() {
    }

    public boolean isReady() {
        return myIsReady;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = myFragmentContainerId == 0 ? null : getSupportFragmentManager().findFragmentById(myFragmentContainerId);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).doBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button is handled as back, so it reaches the fragment's
        // doBackPressed too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
