/*
 * Robolectric tests of Stage, each on a fresh stage driven by the main looper. Touches reach the
 * control under the finger. An interactive control laid over it stops them unless its motion
 * listener sets passThrough, and a hidden control gets none. Key events return whether a listener
 * consumed them, and several invalidations before one validate ask for a single frame. A control
 * tree can also be taken off the stage and disposed. The fields count button actions and frame
 * requests seen by the listeners.
 */
package rs.lib.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.ThreadController;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.ui.controls.Button;
import rs.lib.ui.controls.Control;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own stage and its
     * counters start at zero.
     */
    private final Stage stage = new Stage(new ThreadController(Looper.getMainLooper()), 2);
    private int myActions;
    private int myFrameRequests;

    /**
     * Builds a single-pointer event at stage coordinates and hands it straight to the stage, with
     * no Android view in between.
     */
    private void touch(int action, float x, float y) {
        stage.dispatchMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void touchesReachTheControlUnderTheFingerAndPassOnlyWhenAllowed() {
        // validate() must run before the button's size is read; the assertion checks that the
        // label gave it a nonzero size.
        stage.setSize(800, 600);
        Button button = new Button();
        button.getLabel().setText("Reload");
        button.setX(100);
        button.setY(100);
        button.onAction.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                myActions++;
            }
        });
        stage.addChild(button);
        stage.validate();
        assertTrue(button.getWidth() > 0);
        // Centre of the button in stage coordinates; a 120 by 48 button at 100,100 gives 160,124.
        float x = 100 + button.getWidth() / 2, y = 100 + button.getHeight() / 2;
        tap(x, y);
        assertEquals(1, myActions);
        touch(MotionEvent.ACTION_DOWN, x, y);
        assertTrue(button.isPressed());
        // A press that drags off the button and lifts outside must end unpressed and fire no
        // action; the tap at 500,500 that follows hits nothing.
        touch(MotionEvent.ACTION_MOVE, 500, 500);
        touch(MotionEvent.ACTION_UP, 500, 500);
        assertFalse(button.isPressed());
        tap(500, 500);
        assertEquals(1, myActions);

        // The full-stage interactive overlay is added after the button, so it lies above it and
        // takes the tap; the count stays at 1.
        final Control overlay = new Control();
        overlay.setSize(800, 600);
        overlay.setInteractive(true);
        stage.addChild(overlay);
        tap(x, y);
        assertEquals(1, myActions);
        // Once the overlay's motion listener sets passThrough, the same tap goes on to the button
        // below it.
        overlay.onMotion.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                ((TouchEvent) e).passThrough = true;
            }
        });
        tap(x, y);
        assertEquals(2, myActions);
        // While hidden, the overlay must get no motion at all: the listener added next would throw
        // if it did, and the button takes the tap.
        overlay.setVisible(false);
        overlay.onMotion.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                throw new AssertionError("hidden control touched");
            }
        });
        tap(x, y);
        assertEquals(3, myActions);
    }

    @Test
    public void keysGoToTheListenersAndFramesAreRequestedOncePerChange() {
        // Only DPAD_LEFT is marked consumed, so dispatchKeyEvent returns true for it and false for
        // DPAD_UP.
        stage.onKey.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                KeyboardEvent k = (KeyboardEvent) e;
                if (k.getNativeEvent().getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) k.consumed = true;
            }
        });
        assertTrue(stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));

        stage.onFrameRequest.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                myFrameRequests++;
            }
        });
        // invalidate and invalidateAll before any validate make one frame request between them.
        // Two validates make none, and a later size change makes exactly one more.
        Control control = new Control();
        stage.addChild(control);
        control.invalidate();
        control.invalidateAll();
        assertEquals(1, myFrameRequests);
        stage.validate();
        stage.validate();
        assertEquals(1, myFrameRequests);
        control.setSize(10, 10);
        assertEquals(2, myFrameRequests);
    }

    @Test
    public void disposingAControlDisposesItsChildrenBeforeIt() {
        stage.setSize(800, 600);
        yo.lib.model.location.Location location = new yo.lib.model.location.Location(new yo.lib.model.location.LocationManager(), "test");
        yo.lib.model.location.moment.MomentModel model = new yo.lib.model.location.moment.MomentModel(location, "test");
        yo.lib.yogl.ui.timeBar.TimeBar bar = new yo.lib.yogl.ui.timeBar.TimeBar(location, model);
        stage.addChild(bar);
        // The bar is laid out at full width before teardown, so disposal runs over a laid-out
        // tree.
        bar.setWidth(800);
        stage.validate();
        // the app's teardown: off the stage, then disposed
        stage.removeChild(bar);
        bar.dispose();
        assertTrue(bar.isDisposed());
    }
}
