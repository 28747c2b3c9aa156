// Stand-in for android.arch.lifecycle.Observer (architecture components, not served here).
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
