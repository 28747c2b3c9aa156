package rs.lib.h;

import rs.lib.event.ObjectEvent;

/**
 * Obfuscated value event; {@code a} holds the same value as {@code data} and {@code value}.
 */
public class a_2 extends ObjectEvent {
    public Object a;

    public a_2(String type, Object value) {
        super(type, value);
        a = value;
    }
}
