// Stand-in for android.arch.lifecycle.ViewModelProviders (architecture components, not served here): one model of each
// class per activity, kept while the activity lives and cleared when it finishes.
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ViewModelProviders {
    private static final Map<Activity, Map<Class<?>, ViewModel>> ourStores = new WeakHashMap<>();
    private static Application ourWatched;

    public static class ViewModelProvider {
        private final Map<Class<?>, ViewModel> myStore;

        ViewModelProvider(Map<Class<?>, ViewModel> store) {
            myStore = store;
        }

        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T get(Class<T> modelClass) {
            ViewModel model = myStore.get(modelClass);
            if (model == null) {
                try {
                    // Only no-argument constructors work here; the library's default factory for
                    // an activity also builds models that take the Application.
                    model = modelClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
                myStore.put(modelClass, model);
            }
            return (T) model;
        }
    }

    public static ViewModelProvider of(FragmentActivity activity) {
        watch(activity.getApplication());
        Map<Class<?>, ViewModel> store = ourStores.get(activity);
        if (store == null) {
            store = new HashMap<>();
            ourStores.put(activity, store);
        }
        return new ViewModelProvider(store);
    }

    private static void watch(Application application) {
        if (ourWatched == application) return;
        ourWatched = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                Map<Class<?>, ViewModel> store = ourStores.remove(activity);
                if (store == null) return;
                for (ViewModel model : store.values()) {
                    model.onCleared();
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
    }
}
