/*
 * Holds a map of style values with white and blue defaults, the stage's Navigator, a font set
 * scaled by density and an event handler registry with top and bottom panels. setStage must be
 * called before getNavigator returns anything but null. invalidate requests a frame only once a
 * stage is set, and validate dispatches the change at most once per invalidation.
 */
package rs.lib.ui.controls;

import java.util.HashMap;
import java.util.Map;

import rs.lib.display.FontStyle;
import rs.lib.display.Stage;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.ui.panels.Panel;

/**
 * The UI colour scheme and density. setStyle() + invalidate() change the scheme; the stage sends
 * onSchemeChange in its next frame.
 */
public class Theme {
    public float density;
    public Signal onSchemeChange = new Signal();
    public final Fonts fonts;
    public EventHandlerRegistry eventHandlerRegistry = new EventHandlerRegistry() {
        @Override
        protected void onDispose() {
        }
    };
    private Map<String, Object> myStyle = new HashMap<String, Object>();
    private boolean myIsInvalid;
    private Navigator myNavigator;
    private Stage myStage;

    public Theme(float density) {
        this.density = density;
        fonts = new Fonts(density);
        eventHandlerRegistry.topLayer = new Panel();
        eventHandlerRegistry.bottomLayer = new Panel();
        myStyle.put("color", 0xffffff);
        myStyle.put("alpha", 1f);
        myStyle.put("minorColor", 0xffffff);
        myStyle.put("focusColor", 0xffffff);
        myStyle.put("backgroundColor", 0x5e97c2);
        myStyle.put("backgroundAlpha", 0.65f);
        myStyle.put("darkBackgroundColor", 0x6186a3);
        myStyle.put("darkBackgroundAlpha", 0.65f);
        myStyle.put("denseBackgroundAlpha", 0.9f);
        myStyle.put("highlightColor", 0x67a130);
    }

    public void setStage(Stage stage) {
        myStage = stage;
        // A new Navigator replaces the old one on every call, so the previous focus record is
        // dropped.
        myNavigator = new Navigator(stage);
    }

    public Navigator getNavigator() {
        return myNavigator;
    }

    public int getColor(String key) {
        Object value = myStyle.get(key);
        // A missing or non-numeric key reads as white, 0xffffff.
        return value instanceof Number ? ((Number) value).intValue() : 0xffffff;
    }

    public float getAlpha(String key) {
        Object value = myStyle.get(key);
        // A missing or non-numeric key reads as fully opaque, 1.
        return value instanceof Number ? ((Number) value).floatValue() : 1;
    }

    /** Copies the given keys over the scheme; takes effect on invalidate(). */
    public void setStyle(Map<String, Object> style) {
        myStyle.putAll(style);
    }

    public void invalidate() {
        myIsInvalid = true;
        if (myStage != null) myStage.requestFrame();
    }

    public void validate() {
        // Several invalidate calls before one validate send a single onSchemeChange.
        if (!myIsInvalid) return;
        myIsInvalid = false;
        onSchemeChange.dispatch(new Event("change"));
    }

    public static class Fonts {
        private final FontStyle mySmall;

        Fonts(float density) {
            // The size scales with density; for example, density 2 gives a small font of 24.
            mySmall = new FontStyle(12 * density);
        }

        /** The small font style. */
        public FontStyle getSmall() {
            return mySmall;
        }
    }
}
