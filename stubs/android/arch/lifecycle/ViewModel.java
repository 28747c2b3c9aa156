// Stand-in for android.arch.lifecycle.ViewModel (architecture components, not served here).
package android.arch.lifecycle;

public abstract class ViewModel {
    /** Called once when the activity that holds this model finishes. */
    protected void onCleared() {
    }
}
