/*
 * Tests the dispatch rules of EventHandlerRegistry. A handler registered for an event's name wins
 * over the default handler of its class. Names with no named handler, null included, go to the
 * default. An event whose class is a subclass, or the base ControlEvent, gets no handler. A later
 * registration for the same class or name replaces the earlier one, and dispose() calls onDispose
 * and leaves no handler to run. Handlers log "id:name" to the shared list.
 */
package rs.lib.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.ThreadController;
import rs.lib.display.Stage;

@RunWith(RobolectricTestRunner.class)
public class EventHandlerRegistryTest {
    /**
     * LongTapEvent extends TapEvent, so the tests can show that handlers match the exact event
     * class only.
     */
    static class TapEvent extends ControlEvent {
        TapEvent(String name) {
            super("tap", name);
        }
    }

    static class LongTapEvent extends TapEvent {
        LongTapEvent(String name) {
            super(name);
        }
    }

    private final List<String> log = new ArrayList<String>();

    private EventHandlerRegistry.EventHandler handler(final String id) {
        return new EventHandlerRegistry.EventHandler() {
            @Override
            public void handleEvent(ControlEvent e) {
                log.add(id + ":" + e.name);
            }
        };
    }

    @Test
    public void theNamedHandlerWinsAndASubclassIsNotHandled() {
        // The registry is taken from a stage's theme, so the test uses the one its controls use.
        EventHandlerRegistry registry = new Stage(new ThreadController(Looper.getMainLooper()), 1).getTheme().eventHandlerRegistry;
        registry.addHandler(handler("default"), TapEvent.class);
        registry.addNamedHandler(handler("named"), TapEvent.class, "sky");
        registry.dispatchEvent(new TapEvent("sky"));
        registry.dispatchEvent(new TapEvent("ground"));
        registry.dispatchEvent(new TapEvent(null));
        // Neither the LongTapEvent nor the plain ControlEvent is logged, though both carry the
        // name sky.
        registry.dispatchEvent(new LongTapEvent("sky"));
        registry.dispatchEvent(new ControlEvent("tap", "sky"));
        assertEquals("[named:sky, default:ground, default:null]", log.toString());

        log.clear();
        // Registering again replaces the handlers: only named2 and default2 appear.
        registry.addNamedHandler(handler("named2"), TapEvent.class, "sky");
        registry.addHandler(handler("default2"), TapEvent.class);
        registry.dispatchEvent(new TapEvent("sky"));
        registry.dispatchEvent(new TapEvent("ground"));
        assertEquals("[named2:sky, default2:ground]", log.toString());
    }

    @Test
    public void disposeClearsAndTellsTheSubclass() {
        final boolean[] disposed = {false};
        EventHandlerRegistry registry = new EventHandlerRegistry() {
            @Override
            protected void onDispose() {
                disposed[0] = true;
            }
        };
        registry.addHandler(handler("default"), TapEvent.class);
        registry.dispose();
        assertTrue(disposed[0]);
        // After dispose, dispatch may throw NullPointerException or do nothing; in either case no
        // handler runs.
        try {
            registry.dispatchEvent(new TapEvent("sky"));
        } catch (NullPointerException expected) {
        }
        assertEquals(0, log.size());
    }
}
