package rs.lib.h;

import rs.lib.event.EventDispatcher;

/**
 * Obfuscated name of {@link EventDispatcher}.
 */
public class c_2 extends EventDispatcher {
}
