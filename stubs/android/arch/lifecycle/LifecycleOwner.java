// Stand-in for android.arch.lifecycle.LifecycleOwner (architecture components, not served here).
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
