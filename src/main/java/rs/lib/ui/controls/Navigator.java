package rs.lib.ui.controls;

import java.util.ArrayList;
import java.util.List;

import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.Stage;

/** Keeps the focused control of a stage and moves the focus between focusable controls. */
public class Navigator {
    private final Stage myStage;
    private Control myFocused;

    public Navigator(Stage stage) {
        myStage = stage;
    }

    public Control getFocused() {
        return myFocused;
    }

    void onFocusChange(Control control, boolean focused) {
        if (focused) {
            Control old = myFocused;
            myFocused = control;
            // myFocused is set first, so old's setFocused(false) calls back with a control that is
            // no longer myFocused, and the new focus stays.
            if (old != null && old != control) old.setFocused(false);
        } else if (myFocused == control) {
            myFocused = null;
        }
    }

    /**
     * Moves the focus to the focusable control before the one that holds it, in tree order (the last
     * when none does); past the first, nowhere. False when there was nothing to move.
     */
    public boolean back() {
        return move(-1);
    }

    /** As back(), the other way. */
    public boolean forward() {
        return move(1);
    }

    private boolean move(int step) {
        List<Control> list = new ArrayList<Control>();
        collect(myStage, list);
        // With nothing focused this starts at -1 or size, so forward goes to the first control and
        // back to the last.
        int i = step > 0 ? -1 : list.size();
        for (int j = 0; j < list.size(); j++) if (list.get(j).isFocusPartOfMe()) i = j;
        i += step;
        if (i >= 0 && i < list.size()) list.get(i).setFocused(true);
        else if (myFocused != null) myFocused.setFocused(false);
        else return false;
        return true;
    }

    /** The focusable controls in tree order; the focusable parts inside one are its own to focus. */
    private void collect(DisplayObject o, List<Control> out) {
        // Hidden subtrees are skipped entirely.
        if (!o.isVisible()) return;
        if (o instanceof Control && ((Control) o).isFocusable()) {
            out.add((Control) o);
            return;
        }
        if (o instanceof Container) {
            for (DisplayObject child : ((Container) o).children) collect(child, out);
        }
    }
}
