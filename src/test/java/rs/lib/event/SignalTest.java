/*
 * Checks how Signal handles listeners changed while it is dispatching. A listener removed by an
 * earlier one in the same dispatch is skipped, one added during the dispatch waits for the next
 * dispatch, and an addOnce listener runs once.
 */
package rs.lib.event;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SignalTest {
    @Test
    public void listenersChangedDuringDispatch() {
        final Signal signal = new Signal();
        final List<String> calls = new ArrayList<>();
        final EventListener second = e -> calls.add("second");
        final EventListener added = e -> calls.add("added");
        EventListener first = e -> {
            calls.add("first");
            signal.remove(second);
            signal.add(added);
        };
        signal.add(first);
        signal.add(second);
        signal.addOnce(e -> calls.add("once"));
        signal.dispatch(new Event("x"));
        // second is skipped because first removed it, and added is missing because it joined
        // mid-dispatch; once still runs after first.
        assertEquals("[first, once]", calls.toString());
        calls.clear();
        signal.remove(first);
        // Only added remains: first was removed, and once was dropped after its one call.
        signal.dispatch(new Event("x"));
        assertEquals("[added]", calls.toString());
    }
}
