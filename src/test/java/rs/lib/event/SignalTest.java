package rs.lib.event;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rs.lib.h.a_2;
import rs.lib.h.b_2;
import rs.lib.h.d_2;
import rs.lib.h.e_2;

public class SignalTest {
    @Test
    public void oneChangeEventReachesReadableAndObfuscatedListeners() {
        e_2 onChange = new e_2();
        final List<Object> seen = new ArrayList<>();
        onChange.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                seen.add(((DataEvent) e).data);
                seen.add(((ValueEvent) e).value);
                seen.add(((ObjectEvent) e).data);
            }
        });
        onChange.a(new d_2() {
            public void onEvent(b_2 e) {
                seen.add(((a_2) e).a);
                seen.add(e.getType());
            }
        });
        Object delta = new Object();
        onChange.a(new a_2("change", delta));
        assertEquals(5, seen.size());
        for (int i = 0; i < 4; i++) assertSame(delta, seen.get(i));
        assertEquals("change", seen.get(4));
    }

    @Test
    public void listenersChangedDuringDispatch() {
        final e_2 signal = new e_2();
        final List<String> calls = new ArrayList<>();
        final d_2 second = e -> calls.add("second");
        final d_2 added = e -> calls.add("added");
        d_2 first = e -> {
            calls.add("first");
            signal.c(second);
            signal.a(added);
        };
        signal.a(first);
        signal.a(second);
        signal.b(e -> calls.add("once"));
        signal.a(new Event("x"));
        assertEquals("[first, once]", calls.toString());
        calls.clear();
        signal.c(first);
        signal.a(new Event("x"));
        assertEquals("[added]", calls.toString());
    }
}
