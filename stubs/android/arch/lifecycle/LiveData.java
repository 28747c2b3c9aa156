// Stand-in for android.arch.lifecycle.LiveData (architecture components, not served here): a value holder that tells its
// observers of each new value on the main thread while their owner is started, and drops them when it is destroyed.
package android.arch.lifecycle;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final List<Binding> myBindings = new ArrayList<>();
    private Object myValue = NOT_SET;
    private int myVersion;

    private class Binding implements Lifecycle.StateListener {
        final LifecycleOwner owner;
        final Observer<T> observer;
        int version = -1;

        Binding(LifecycleOwner owner, Observer<T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean isActive() {
            return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(Lifecycle.State state) {
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                considerNotify(this);
            }
        }
    }

    /**
     * The library throws when the same observer is added with a different owner and ignores a
     * repeat with the same owner; this stub adds a new binding each time, so a repeated observer
     * is told of each value twice.
     */
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        Binding binding = new Binding(owner, observer);
        myBindings.add(binding);
        owner.getLifecycle().addListener(binding);
        considerNotify(binding);
    }

    public void observeForever(Observer<T> observer) {
        Binding binding = new Binding(null, observer);
        myBindings.add(binding);
        considerNotify(binding);
    }

    public void removeObserver(Observer<T> observer) {
        for (Binding binding : new ArrayList<>(myBindings)) {
            if (binding.observer != observer) continue;
            myBindings.remove(binding);
            if (binding.owner != null) binding.owner.getLifecycle().removeListener(binding);
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return myValue == NOT_SET ? null : (T) myValue;
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        myValue = value;
        myVersion++;
        for (Binding binding : new ArrayList<>(myBindings)) {
            considerNotify(binding);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Binding binding) {
        if (myValue == NOT_SET || !binding.isActive() || binding.version >= myVersion || !myBindings.contains(binding)) return;
        binding.version = myVersion;
        binding.observer.onChanged((T) myValue);
    }
}
