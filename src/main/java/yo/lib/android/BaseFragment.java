/*
 * Base for the app's fragments: it keeps its own Lifecycle and marks its state from the fragment
 * callbacks, so observers bound to it follow the fragment. View creation and teardown are routed
 * to doCreateView and doDestroyView, BaseActivity asks doBackPressed first on back, and
 * getStartArguments falls back from the fragment's arguments to the activity's intent extras.
 */
package yo.lib.android;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: view hooks, back handling for BaseActivity, and a lifecycle that live data follows.
 */
public abstract class BaseFragment extends Fragment implements LifecycleOwner {
    private final Lifecycle myLifecycle = new Lifecycle();

    @Override
    public Lifecycle getLifecycle() {
        return myLifecycle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLifecycle.markState(Lifecycle.State.CREATED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return doCreateView(inflater, container, savedInstanceState);
    }

    protected View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        myLifecycle.markState(Lifecycle.State.STARTED);
    }

    @Override
    public void onResume() {
        super.onResume();
        myLifecycle.markState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onPause() {
        // On the way down the state is lowered before the super call, mirroring the way up, so
        // observers see the lower state first.
        myLifecycle.markState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    public void onStop() {
        myLifecycle.markState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        doDestroyView();
        super.onDestroyView();
    }

    protected void doDestroyView() {
    }

    @Override
    public void onDestroy() {
        // DESTROYED is the final state; observers see it before super.onDestroy runs.
        myLifecycle.markState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    /** True when the fragment handled the back press. */
    protected boolean doBackPressed() {
        return false;
    }

    /** The fragment's arguments, else the extras its activity was started with. */
    public Bundle getStartArguments() {
        Bundle args = getArguments();
        if (args != null) return args;
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        // Null when there are no arguments and either no activity is attached or its intent has no
        // extras.
        return intent == null ? null : intent.getExtras();
    }

    public View findView(int id) {
        // Null before the view is created or after it is destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void setResult(int resultCode, Intent data) {
        // Needs an attached activity, since getActivity() is null otherwise.
        getActivity().setResult(resultCode, data);
    }
}
