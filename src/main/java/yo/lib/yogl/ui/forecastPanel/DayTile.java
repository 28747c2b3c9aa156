/*
 * A forecast day cell that draws its content from its own Moment and the panel's location
 * forecast. Texts, icon and lock are rebuilt in doLayout only after invalidateContent. Press,
 * selection and focus changes only relayout the background and colours. Touches are tracked to
 * detect a tap but still passed through. A tap moves the panel's moment to this day before
 * notifying the panel.
 */
package yo.lib.yogl.ui.forecastPanel;

import java.util.List;

import rs.lib.RsDevice;
import rs.lib.display.Image;
import rs.lib.display.Quad;
import rs.lib.display.TextField;
import rs.lib.display.TouchEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.CalendarNames;
import rs.lib.locale.RsLocale;
import rs.lib.display.MovieClip;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.controls.Control;
import rs.lib.unit.UnitManager;

import yo.lib.AppHost;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.yogl.ui.weather.WeatherIcon;

/**
 * One day cell of the forecast panel: the weekday ("Today" for the first), the day's weather icon
 * (the forecast at local noon) and its max and min temperature; a limited day shows a lock instead.
 * A tap selects the day on the panel's moment.
 */
public class DayTile extends Control {
    public boolean isToday = false;
    public boolean firstTile = false;
    public boolean lastTile = false;
    /**
     * When true the tile shows the lock and skips both the noon icon and the temperature range.
     */
    public boolean limitedDay = false;
    public float paddingLeft = 0;
    public float paddingRight = 0;
    private ForecastPanel myHost;
    private Moment myMoment = new Moment();
    private Quad myBackground;
    private TextField myDayTxt;
    private TextField myTemperatureTxt;
    private WeatherIcon myIcon;
    private Image myLockImage;
    private boolean myIsSelected = false;
    private boolean myIsPressed = false;
    /**
     * Starts true so the first layout fills in the content.
     */
    private boolean myIsContentInvalid = true;
    private float myDownX;
    private float myDownY;

    private EventListener onMotionListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TouchEvent e = (TouchEvent)event;
            // The panel's swipe controller sees the touches as well.
            e.passThrough = true;
            if (e.isDown()) {
                myDownX = e.getX();
                myDownY = e.getY();
                setPressed(true);
            } else if (e.isMove()) {
                // A move beyond the drag threshold on either axis cancels the press, so a swipe
                // that ends on the tile is not taken as a tap.
                if (Math.abs(e.getX() - myDownX) > RsDevice.dragThreshold || Math.abs(e.getY() - myDownY) > RsDevice.dragThreshold) {
                    setPressed(false);
                }
            } else if (e.isUp()) {
                // A tap needs a down and an up with no cancelling drag between them; the press is
                // cleared either way.
                if (myIsPressed) {
                    onTap();
                }
                setPressed(false);
            }
        }
    };

    public DayTile(ForecastPanel host) {
        myHost = host;
        name = "dayTile";
        setInteractive(true);
        setFocusable(true);
        myBackground = new Quad();
        addChild(myBackground);
        myDayTxt = new TextField();
        addChild(myDayTxt);
        myIcon = new WeatherIcon(new MovieClip(AppHost.getInstance().uiAtlas.getTexture("weather_icons")).getFrames());
        addChild(myIcon);
        myTemperatureTxt = new TextField();
        addChild(myTemperatureTxt);
        myLockImage = new Image(AppHost.getInstance().uiAtlas.getTexture("lock"));
        myLockImage.setVisible(false);
        addChild(myLockImage);
        onMotion.add(onMotionListener);
    }

    protected void doDispose() {
        onMotion.remove(onMotionListener);
    }

    public Moment getMoment() {
        return myMoment;
    }

    public void invalidateContent() {
        myIsContentInvalid = true;
        invalidate();
    }

    public boolean isPressed() {
        return myIsPressed;
    }

    private void setPressed(boolean value) {
        if (myIsPressed == value) return;
        myIsPressed = value;
        invalidate();
    }

    public void setSelected(boolean value) {
        if (myIsSelected == value) return;
        myIsSelected = value;
        invalidate();
    }

    public void setFocused(boolean value) {
        if (myIsFocused == value) return;
        super.setFocused(value);
        invalidate();
        // The panel is told only after the focus state and invalidation are done.
        myHost.afterTileFocused(value);
    }

    private void onTap() {
        Moment moment = myHost.getMoment();
        // The zone is copied before the day so the local day is read in the tile's zone, and the
        // panel hears of the tap only after moment.apply().
        moment.setTimeZone(myMoment.getTimeZone());
        moment.setLocalDay(myMoment.getLocalTimeMs());
        moment.apply();
        myHost.onTileTap(this);
    }

    protected void doLayout() {
        if (stage == null) return;
        float density = stage.getTheme().density;
        // The flag is cleared first, so content is rebuilt once per invalidateContent rather than
        // on every layout.
        if (myIsContentInvalid) {
            myIsContentInvalid = false;
            updateContent();
        }
        float w = getWidth();
        float h = getHeight();
        myBackground.setSize(w, h);
        // Selected and pressed tiles get the panel's button backgrounds; others are left clear.
        myBackground.setColor(ForecastPanel.BUTTON_SELECTED_BACKGROUND);
        // Selected beats pressed, which beats focused; a plain tile gets alpha 0, so its
        // background is invisible.
        float alpha = 0;
        if (myIsSelected) alpha = ForecastPanel.BUTTON_SELECTED_BACKGROUND_ALPHA;
        else if (myIsPressed) alpha = ForecastPanel.BUTTON_PRESSED_BACKGROUND_ALPHA;
        else if (myIsFocused) alpha = ForecastPanel.BUTTON_HOVER_BACKGROUND_ALPHA;
        myBackground.setAlpha(alpha);
        int color = myIsSelected ? 0x000000 : 0xffffff;
        myDayTxt.setColor(color);
        myTemperatureTxt.setColor(color);
        float pad = 4 * density;
        myDayTxt.setX((float)Math.floor((w - myDayTxt.getWidth()) / 2));
        myDayTxt.setY(pad);
        myTemperatureTxt.setX((float)Math.floor((w - myTemperatureTxt.getWidth()) / 2));
        myTemperatureTxt.setY((float)Math.floor(h - pad - myTemperatureTxt.getHeight()));
        // The icon and lock are centred between the bottom of the day label and the top of the
        // temperature. For example, a label ending at 30 and a temperature starting at 90 give a
        // centre of 60.
        float top = myDayTxt.getY() + myDayTxt.getHeight();
        float middle = (top + myTemperatureTxt.getY()) / 2;
        myIcon.setX((float)Math.floor((w - myIcon.getWidth()) / 2));
        myIcon.setY((float)Math.floor(middle - myIcon.getHeight() / 2));
        myLockImage.setX((float)Math.floor((w - myLockImage.getWidth()) / 2));
        myLockImage.setY((float)Math.floor(middle - myLockImage.getHeight() / 2));
    }

    private void updateContent() {
        long dayStart = myMoment.getLocalDayStartMs();
        // The weekday list is indexed from 0 while getDayOfWeek is taken as counting from 1, hence
        // the minus one.
        String dayName = isToday ? RsLocale.get("Today") : CalendarNames.getWeekdayNames().get(TimeUtil.getDayOfWeek(dayStart) - 1);
        myDayTxt.setText(dayName);
        myLockImage.setVisible(limitedDay);
        ForecastWeather forecast = myHost.getLocation().weather.forecast;
        // The zone is in hours. For example, zone +3 turns local midnight M into GMT M − 10800000.
        long offset = (long)(myMoment.getTimeZone() * TimeUtil.HOUR_MS);
        long dayStartGmt = dayStart - offset;
        // 43200000 ms is 12 hours, so the icon shows the forecast point found for local noon of
        // this day.
        WeatherPoint noon = limitedDay ? null : forecast.findForecastPointForGmt(dayStartGmt + 43200000L);
        if (noon == null) {
            myIcon.setVisible(false);
        } else {
            myIcon.selectWeather(noon.getWeather(), false);
        }
        String text = "";
        if (!limitedDay) {
            float min = Float.NaN;
            float max = Float.NaN;
            List points = forecast.forecastPoints;
            for (int i = 0; i < points.size(); i++) {
                WeatherPoint point = (WeatherPoint)points.get(i);
                // A point counts if its interval overlaps the day at all. It is skipped only when
                // it ends at or before the day start, or starts at or after the next day start.
                if (point.getEnd() <= dayStartGmt || point.getStart() >= dayStartGmt + TimeUtil.DAY_MS) continue;
                float t = point.getWeather().temperature.getValue();
                // NaN temperatures are ignored, and a NaN min or max means no value has been seen
                // yet.
                if (Float.isNaN(t)) continue;
                if (Float.isNaN(min) || t < min) min = t;
                if (Float.isNaN(max) || t > max) max = t;
            }
            // If no overlapping point had a temperature, the label stays empty; max and min are
            // always set together.
            if (!Float.isNaN(max)) {
                // Max comes first. For example, points of 12, 21 and 17 give the formatted 21, a
                // space, then the formatted 12.
                text = formatTemperature(max) + " " + formatTemperature(min);
            }
        }
        myTemperatureTxt.setText(text);
    }

    /**
     * Same degree-sign rule as the temperature indicator, applied to each bound separately.
     */
    private static String formatTemperature(float value) {
        UnitManager units = UnitManager.geti();
        String s = units.formatValue("temperature", value, false);
        return units.getSelectedUnitSystem().addsDegreeSign() ? s : s + "\u00B0";
    }
}
