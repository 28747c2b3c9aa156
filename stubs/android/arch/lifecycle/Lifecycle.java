// Stand-in for android.arch.lifecycle.Lifecycle with its registry (architecture components, not served here):
// the owner marks its state, observers hear each change.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    interface StateListener {
        void onStateChanged(State state);
    }

    private State myState = State.INITIALIZED;
    private final List<StateListener> myListeners = new ArrayList<>();

    public State getCurrentState() {
        return myState;
    }

    /**
     * Unlike the library's registry, listeners get only the new state, not each lifecycle event
     * stepped through.
     */
    public void markState(State state) {
        myState = state;
        for (StateListener listener : new ArrayList<>(myListeners)) {
            listener.onStateChanged(state);
        }
    }

    void addListener(StateListener listener) {
        myListeners.add(listener);
    }

    void removeListener(StateListener listener) {
        myListeners.remove(listener);
    }
}
