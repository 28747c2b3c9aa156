/*
 * Routes each ControlEvent to at most one handler, chosen by the event's runtime class name and
 * then by its name field. addHandler and addNamedHandler fill a map of per-class entries that
 * dispatchEvent reads. dispose clears and drops that map before calling the subclass hook, so no
 * registration or dispatch may follow it. The class also holds panel and layer references, some
 * exposed through getters.
 */
package rs.lib.ui.controls;

import java.util.HashMap;

/**
 * Dispatches events to handlers registered by event class and optional event name.
 */
public abstract class EventHandlerRegistry {
	public rs.lib.ui.panels.Panel topLayer;
	public rs.lib.ui.panels.Panel bottomLayer;
	protected rs.lib.display.layers.Layer contentArea;
	protected rs.lib.display.layers.Layer titleBar;
	protected rs.lib.display.layers.Layer footerBar;
	protected rs.lib.display.layers.Layer sideBar;
	protected rs.lib.display.layers.Layer overlay;
	protected rs.lib.display.layers.Layer background;
	
	/**
	 * Keyed by Class.getName(), so an event only matches handlers registered for its exact class,
	 * not for a superclass.
	 */
	private HashMap<String, HandlerEntry> handlersByClass = new HashMap<String, HandlerEntry>();
	
	/**
	 * A named handler wins over the class default. For an event with name "ok", the "ok" handler
	 * runs if one is registered; otherwise the default handler runs. If neither exists, or the
	 * class has no entry, the event is silently dropped.
	 */
	public void dispatchEvent(ControlEvent event) {
		String className = event.getClass().getName();
		HandlerEntry e = handlersByClass.get(className);
		EventHandler handler = null;
		if (e != null) {
			String name = event.name;
			if (name != null && e.namedHandlers!=null) {
				handler = e.namedHandlers.get(name);
			}
			if (handler == null) {
				handler = e.defaultHandler;
			}
		}
		if (handler != null) {
			handler.handleEvent(event);
		}
	}

	public void dispose() {
		handlersByClass.clear();
		// After this, addHandler and dispatchEvent would hit a null map and throw
		// NullPointerException.
		handlersByClass = null;
		onDispose();
	}
	
    protected abstract void onDispose();
    
	public void addHandler(EventHandler handler, Class<?> eventClass) {
		addNamedHandler(handler, eventClass, null);
	}
	
	/**
	 * A null name sets the class default. Registering the same class and name again replaces the
	 * earlier handler, so each slot holds one handler. The per-class entry and its named map are
	 * created on first use.
	 */
	public void addNamedHandler(EventHandler handler, Class<?> eventClass, String name) {
		String className = eventClass.getName();
		HandlerEntry e = handlersByClass.get(className);
		if (e == null) {
			e = new HandlerEntry();
			handlersByClass.put(className, e);
		}
		if (name!=null) {
			HashMap<String, EventHandler> namedHandlers = e.namedHandlers;
			if (namedHandlers == null) {
				namedHandlers = new HashMap<String, EventHandler>();
				e.namedHandlers = namedHandlers;
			}
			namedHandlers.put(name, handler);
		}
		else {
			e.defaultHandler = handler;
		}
	}

	public abstract static class EventHandler {
		public abstract void handleEvent(ControlEvent event);
	}
	
	/**
	 * Holds one class's handlers; namedHandlers stays null until a named handler is added.
	 */
	private class HandlerEntry {
		public EventHandler defaultHandler;
		public HashMap<String, EventHandler> namedHandlers;
	}

	public rs.lib.display.layers.Layer getContentArea() {
		return contentArea;
	}

	public rs.lib.display.layers.Layer getTitleBar() {
		return titleBar;
	}

	public rs.lib.display.layers.Layer getBackground() {
		return background;
	}

	public rs.lib.display.layers.Layer getFooterBar() {
		return footerBar;
	}
}
