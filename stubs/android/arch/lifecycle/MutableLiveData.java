// Stand-in for android.arch.lifecycle.MutableLiveData (architecture components, not served here).
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
