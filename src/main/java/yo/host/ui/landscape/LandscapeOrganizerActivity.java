package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.model.event.ResultEvent;
import yo.lib.android.BaseActivity;

/**
 * Hosts the landscape organizer with its progress overlay; it closes once a landscape is picked (the
 * fragment sets the result). Start extras: see LandscapeOrganizerViewModel.ARG_*.
 */
public class LandscapeOrganizerActivity extends BaseActivity {
    private LandscapeOrganizerViewModel myViewModel;

    private final Observer<ResultEvent> myResultObserver = new Observer<ResultEvent>() {
        public void onChanged(ResultEvent result) {
            // Posted, so the fragment has set the result before the activity finishes.
            new Handler().post(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
    };

    public LandscapeOrganizerActivity() {
        super(Host.geti().app, R.id.landscape_organizer_fragment);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.landscape_organizer_activity);
        setTitle(RsLocale.get("Landscapes"));
        // Scoped to the activity, so the organizer's fragments get this same view model.
        myViewModel = ViewModelProviders.of(this).get(LandscapeOrganizerViewModel.class);
        // The view model keeps only the application context, so it doesn't hold on to this
        // activity.
        myViewModel.setContext(this);
        // observeForever ignores the lifecycle, so doDestroy must remove the observer, or it would
        // outlive the activity and keep it reachable.
        myViewModel.getResult().observeForever(myResultObserver);
    }

    @Override
    protected Fragment doCreateFragment(Bundle savedInstanceState) {
        return new LandscapeOrganizerFragment();
    }

    @Override
    protected void doDestroy() {
        myViewModel.getResult().removeObserver(myResultObserver);
    }
}
