/*
 * Base for the weather inspectors. Subclasses fill the line list in collectLines, usually through
 * the format helpers and addLine, which drop null or empty text. Listeners are attached only while
 * on stage and only invalidate. doLayout then asks for the lines again, reuses TextFields by index
 * and stacks them with a 2 × density gap.
 */
package yo.lib.yogl.ui.inspector;

import java.util.ArrayList;
import java.util.List;

import rs.lib.display.TextField;
import rs.lib.event.DataEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.ui.controls.Control;
import rs.lib.unit.UnitManager;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.MomentWeather;

/**
 * The moment's weather in text lines, one under the other; the subclasses choose the lines. The lines
 * are right-aligned (left-aligned in RTL) and rebuilt on a weather, unit or locale change.
 */
public abstract class Inspector extends Control {
    protected MomentModel myMomentModel;
    /**
     * A pool that grows to the longest line list seen; surplus fields are hidden, not removed.
     */
    private ArrayList<TextField> myLines = new ArrayList<TextField>();

    private EventListener onMomentModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            MomentModelDelta delta = (MomentModelDelta)((DataEvent)e).data;
            if (delta.all || delta.weather) {
                invalidateAll();
            }
        }
    };

    private EventListener onUnitOrLocaleChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Unit and locale changes are posted through the thread controller rather than handled
            // inside the listener.
            getThreadController().post(new Runnable() {
                public void run() {
                    invalidateAll();
                }
            });
        }
    };

    public Inspector(MomentModel momentModel) {
        myMomentModel = momentModel;
        name = "inspector";
    }

    protected void doStageAdded() {
        super.doStageAdded();
        myMomentModel.onChange.add(onMomentModelChange);
        UnitManager.geti().onChange.add(onUnitOrLocaleChange);
        RsLocale.onChange.add(onUnitOrLocaleChange);
        // Invalidating on add picks up changes made while the listeners were detached.
        invalidateAll();
    }

    protected void doStageRemoved() {
        myMomentModel.onChange.remove(onMomentModelChange);
        UnitManager.geti().onChange.remove(onUnitOrLocaleChange);
        RsLocale.onChange.remove(onUnitOrLocaleChange);
        super.doStageRemoved();
    }

    protected abstract void collectLines(List<String> lines, MomentWeather w);

    private List<String> getLines() {
        ArrayList<String> lines = new ArrayList<String>();
        // With no weather the list stays empty, so layout hides every line and the height becomes
        // 0.
        if (myMomentModel.weather != null) {
            collectLines(lines, myMomentModel.weather);
        }
        return lines;
    }

    protected void doLayout() {
        if (stage == null) return;
        float density = stage.getTheme().density;
        List<String> lines = getLines();
        float width = 0;
        for (int i = 0; i < lines.size(); i++) {
            // A field is created only when the index reaches the pool size, so the pool grows one
            // field at a time in step with i.
            if (i == myLines.size()) {
                TextField txt = new TextField();
                myLines.add(txt);
                addChild(txt);
            }
            TextField txt = myLines.get(i);
            txt.setText(lines.get(i));
            txt.setColor(0xffffff);
            txt.setVisible(true);
            width = Math.max(width, txt.getWidth());
        }
        float y = 0;
        for (int i = 0; i < myLines.size(); i++) {
            TextField txt = myLines.get(i);
            if (i >= lines.size()) {
                txt.setVisible(false);
                continue;
            }
            txt.setX(RsLocale.isRtl ? 0 : width - txt.getWidth());
            txt.setY(y);
            y += txt.getHeight() + 2 * density;
        }
        setSize(width, Math.max(0, y - 2 * density));
    }

    protected String formatDescription(MomentWeather w) {
        String s = w.sky.description.value;
        return s == null ? null : RsLocale.get(s);
    }

    protected String formatWind(MomentWeather w) {
        // Calm takes precedence over a provided speed; a speed that is neither calm nor provided
        // gives null, which addLine skips.
        if (w.wind.speed.calm) return RsLocale.get("Wind") + ": " + RsLocale.get("Calm");
        if (!w.wind.speed.isProvided()) return null;
        return RsLocale.get("Wind") + ": " + UnitManager.geti().formatValue("speed", w.wind.speed.getValue(), true);
    }

    protected String formatPressure(MomentWeather w) {
        if (!w.pressure.isProvided()) return null;
        return RsLocale.get("Pressure") + ": " + UnitManager.geti().formatValue("pressure", w.pressure.getValue(), true);
    }

    protected String formatHumidity(MomentWeather w) {
        if (!w.humidity.isProvided()) return null;
        // The humidity is rounded to a whole percent; for example, 64.6 shows as 65%.
        return RsLocale.get("Humidity") + ": " + Math.round(w.humidity.getValue()) + "%";
    }

    protected String formatVisibility(MomentWeather w) {
        if (!w.visibility.isProvided()) return null;
        return RsLocale.get("Visibility") + ": " + UnitManager.geti().formatValue("distance", w.visibility.getValue(), true);
    }

    protected static void addLine(List<String> lines, String line) {
        if (line != null && line.length() > 0) lines.add(line);
    }
}
