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
            if (old != null && old != control) old.setFocused(false);
        } else if (myFocused == control) {
            myFocused = null;
        }
    }

    /** Moves the focus to the focusable control before the focused one, in tree order. */
    public void back() {
        List<Control> list = new ArrayList<Control>();
        collect(myStage, list);
        int i = list.indexOf(myFocused);
        if (i > 0) list.get(i - 1).setFocused(true);
    }

    private void collect(DisplayObject o, List<Control> out) {
        if (!o.isVisible()) return;
        if (o instanceof Control && ((Control) o).isFocusable()) out.add((Control) o);
        if (o instanceof Container) {
            for (DisplayObject child : ((Container) o).children) collect(child, out);
        }
    }
}
