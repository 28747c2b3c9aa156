package rs.lib.event;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;


public class SignalTest {
    @Test
    public void oneChangeEventReachesReadableAndObfuscatedListeners() {
        Signal onChange = new Signal();
        final List<Object> seen = new ArrayList<>();
        onChange.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                seen.add(((DataEvent) e).data);
                seen.add(((ValueEvent) e).value);
                seen.add(((ObjectEvent) e).data);
            }
        });
        onChange.add(new EventListener() {
            public void onEvent(Event e) {
                seen.add(((ObjectEvent) e).data);
                seen.add(e.getType());
            }
        });
        Object delta = new Object();
        onChange.dispatch(new ObjectEvent("change", delta));
        assertEquals(5, seen.size());
        for (int i = 0; i < 4; i++) assertSame(delta, seen.get(i));
        assertEquals("change", seen.get(4));
    }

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
        assertEquals("[first, once]", calls.toString());
        calls.clear();
        signal.remove(first);
        signal.dispatch(new Event("x"));
        assertEquals("[added]", calls.toString());
    }
}
