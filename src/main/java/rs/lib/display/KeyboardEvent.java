package rs.lib.display;

import android.view.KeyEvent;

import rs.lib.event.Event;

/** A key press sent on Stage.onKey; a listener that handles it sets consumed. */
public class KeyboardEvent extends Event {
    /**
     * Wraps the Android key event; the stage reads its action and key code.
     */
    private final KeyEvent myNativeEvent;

    public KeyboardEvent(KeyEvent nativeEvent) {
        super("key");
        myNativeEvent = nativeEvent;
    }

    public KeyEvent getNativeEvent() {
        return myNativeEvent;
    }
}
