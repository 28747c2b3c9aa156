/*
 * Shows the moment's temperature, formatted in the selected unit system, and sizes itself to the
 * label plus the expand mark when expandable. It listens to the moment and to the unit manager
 * only while on stage. Each relevant change only invalidates, and doLayout rebuilds the text from
 * the current weather.
 */
package yo.lib.yogl.ui;

import rs.lib.display.Quad;
import rs.lib.display.TextField;
import rs.lib.event.DataEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.ui.controls.Control;
import rs.lib.unit.UnitManager;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.MomentWeather;

/**
 * The moment's temperature as one large label ("--" when not provided), with an expand mark beside it
 * while the inspector folder can be opened and closed.
 */
public class TemperatureIndicator extends Control {
    private MomentModel myMomentModel;
    private TextField myTxt;
    private Quad myExpandMark;
    private boolean myIsExpandable = false;

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            MomentModelDelta delta = (MomentModelDelta)((DataEvent)e).data;
            if (delta.all || delta.weather) {
                invalidateAll();
            }
        }
    };

    private EventListener onUnitSystemChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // The unit change is posted through the thread controller rather than handled inside
            // the listener.
            getThreadController().post(new Runnable() {
                public void run() {
                    invalidateAll();
                }
            });
        }
    };

    public TemperatureIndicator(MomentModel momentModel) {
        myMomentModel = momentModel;
        name = "temperatureIndicator";
        myTxt = new TextField();
        addChild(myTxt);
        myExpandMark = new Quad();
        myExpandMark.setVisible(false);
        addChild(myExpandMark);
    }

    protected void doStageAdded() {
        super.doStageAdded();
        myMomentModel.onChange.add(onMomentModelChange);
        UnitManager.geti().onChange.add(onUnitSystemChange);
        // Invalidating on add picks up any weather or unit change made while the listeners were
        // detached.
        invalidateAll();
    }

    protected void doStageRemoved() {
        myMomentModel.onChange.remove(onMomentModelChange);
        UnitManager.geti().onChange.remove(onUnitSystemChange);
        super.doStageRemoved();
    }

    public void setExpandable(boolean value) {
        if (myIsExpandable == value) return;
        myIsExpandable = value;
        // Only an expandable indicator takes taps (they open and close the folder).
        setInteractive(value);
        invalidateAll();
    }

    public boolean isExpandable() {
        return myIsExpandable;
    }

    private String getText() {
        MomentWeather weather = myMomentModel.weather;
        if (weather == null || !weather.temperature.isProvided()) {
            return "--";
        }
        UnitManager units = UnitManager.geti();
        String s = units.formatValue("temperature", weather.temperature.getValue(), false);
        // The degree sign is appended only when the unit system's formatting does not add one
        // itself, so it appears once.
        return units.getSelectedUnitSystem().addsDegreeSign() ? s : s + "\u00B0";
    }

    protected void doLayout() {
        // The theme density is only available on stage, so layout waits until then.
        if (stage == null) return;
        float density = stage.getTheme().density;
        myTxt.setText(getText());
        myTxt.setColor(0xffffff);
        float w = myTxt.getWidth();
        float h = myTxt.getHeight();
        myExpandMark.setVisible(myIsExpandable);
        if (myIsExpandable) {
            // With density 2 the mark is 16 px square and placed 8 px right of the text. A label
            // 40 wide and 30 high puts the mark at x 48, y floor(14 / 2) = 7, and the control
            // width becomes 40 + 8 + 16 = 64.
            float size = (float)Math.floor(8 * density);
            myExpandMark.setSize(size, size);
            myExpandMark.setColor(0xffffff);
            myExpandMark.setX(w + 4 * density);
            myExpandMark.setY((float)Math.floor((h - size) / 2));
            w += 4 * density + size;
        }
        setSize(w, h);
    }
}
