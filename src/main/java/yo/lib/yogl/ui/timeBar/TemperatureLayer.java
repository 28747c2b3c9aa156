/*
 * Places temperature labels along the time bar for the shown day, plus a second run after a
 * "Tomorrow" label when today and tomorrow are both visible. doLayout hides every label, resets
 * the label counter and calls layoutDay once or twice. layoutDay looks up the forecast minimum and
 * maximum for its span, keeps both if they are far enough apart, fills the free space around them
 * with interpolated temperatures, and hands the ordered list to layoutItems. layoutItems reuses
 * text fields named by a running counter. Location, unit-system and locale changes trigger a full
 * relayout through listeners that exist only while the layer is on stage.
 */
package yo.lib.yogl.ui.timeBar;

import java.util.ArrayList;

import rs.lib.RsDevice;
import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.display.FontStyle;
import rs.lib.unit.UnitManager;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.controls.Control;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;
import rs.lib.display.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.Logger;
import rs.lib.RsDebug;

public class TemperatureLayer extends Control {
	private TimeBar myHost;
	public FontStyle fontStyle;
	/**
	 * Relayouts only when the delta covers everything, carries a weather change or flags an info
	 * change; other location changes are ignored.
	 */
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			LocationDelta delta = (LocationDelta)((ObjectEvent)e).data;
			boolean all = delta.all;
			if (all || delta.weather != null || delta.info) {
				invalidateAll();
			}
		}
	};
	private EventListener onUnitSystemChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			// The relayout is posted through the thread controller instead of running inside the
			// change notification.
			getThreadController().post(new Runnable() {
				public void run() {
					invalidateAll();
				}
			});
		}
	};
	private EventListener onLocaleChange = new EventListener() {
		public void onEvent(Event e) {
			getThreadController().post(new Runnable() {
				public void run() {
					invalidateAll();
				}
			});
		};
	};
	private int myColor = 0xffffff;
	/**
	 * Running index for naming txt_N fields. It is reset only in doLayout, so the two layoutDay
	 * calls of one layout get distinct fields rather than overwriting each other.
	 */
	private int myTxtCount = 0;
	/**
	 * Scratch number reused by every interpolation so no YoNumber is allocated per label.
	 */
	private YoNumber myTempYoNumber = new YoNumber();
	
	public TemperatureLayer(TimeBar host) {
		myHost = host;
		name = "temperatureLayer";
	}
	
	protected void doStageAdded() {
		super.doStageAdded();
		long ms = System.currentTimeMillis();
		// Each listener added here is removed in doStageRemoved; the two lists must stay in step.
		myHost.getLocation().onChange.add(onLocationChange);
		UnitManager.geti().onChange.add(onUnitSystemChange);
		RsLocale.onChange.add(onLocaleChange);
		if (RsDebug.timingLogging) Logger.log("TemperatureLayer, enabled, ms=" + (System.currentTimeMillis() - ms));
	}
	
	protected void doStageRemoved() {
		myHost.getLocation().onChange.remove(onLocationChange);
		UnitManager.geti().onChange.remove(onUnitSystemChange);
		RsLocale.onChange.remove(onLocaleChange);
		super.doStageRemoved();
	}
	
	protected void doLayout() {
		// Every child is cast to TextField, so this layer must hold only text fields (txt_N and
		// txt_tomorrow).
		hideAllTextFields();
		myTxtCount = 0;
		
		float density = stage.getTheme().density;
		
		Moment moment = myHost.getMoment();
		boolean todayVisible = moment.isToday();
		long dayStartGmt = moment.getLocalDayStartMs();
		long fromGmt = dayStartGmt;
		// For today the span starts at the current local time plus the radius in hours, so no
		// labels are placed over that stretch right after now.
		if (todayVisible) fromGmt = TimeUtil.getLocalNow(moment.getTimeZone()) + (long)(MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS * TimeUtil.HOUR_MS);
		long toGmt = dayStartGmt + TimeUtil.DAY_MS;
		
		// Ends one second before the next day start so the last label time still belongs to this
		// day.
		layoutDay(fromGmt, toGmt - 1000);
		
		if (myHost.isTomorrowVisible() && todayVisible) {
			long tomorrowDayStartGmt = dayStartGmt + TimeUtil.DAY_MS;
			float tomorrowX = myHost.getXForTime(tomorrowDayStartGmt) - myHost.sideMargin + 4 * density;
			TextField tomorrowTxt = requestTomorrowTxt();
			tomorrowTxt.setText(RsLocale.get("Tomorrow"));
			tomorrowTxt.setX(myHost.supportsRtl && RsLocale.isRtl ? getWidth() - tomorrowX - tomorrowTxt.getTextWidth() : tomorrowX);
			tomorrowTxt.setY(2*density);
			
			// The tomorrow run starts after the label's width plus the side margin and is skipped
			// when nothing is left before the right margin.
			float fromX = tomorrowX + (tomorrowTxt.getTextWidth() + myHost.sideMargin);
			long fromTime = myHost.getTimeForX(fromX);
			long toTime = myHost.getTimeForX(getWidth() - myHost.sideMargin);
			if (fromTime < toTime) {
				layoutDay(fromTime, toTime);
			}
		}
	}
	
	private TextField requestTomorrowTxt() {
		TextField tomorrowTxt = (TextField)getChildByName("txt_tomorrow");
		if (tomorrowTxt == null) {
			tomorrowTxt = new TextField(myHost.getTimeLayer().fontStyle);
			tomorrowTxt.name = "txt_tomorrow";
			addChild(tomorrowTxt);
		}
		tomorrowTxt.setAlpha(0.9f);
		tomorrowTxt.setVisible(true);
		return tomorrowTxt;
	}

	private void hideAllTextFields() {
		int n = children.size();
		for(int i = 0; i < n; i++) {
			TextField child = (TextField)getChildAt(i);
			child.setVisible(false);
		}
	}
	
	private void layoutDay(long fromTime, long toTime) {
		float density = stage.getTheme().density;
		boolean isRtlLayout = myHost.supportsRtl && RsLocale.isRtl;

		Moment moment = myHost.getMoment();
		float timeZone = moment.getTimeZone();
		long utcTimeZoneOffsetMicros = TimeUtil.getLocalNow(timeZone);
		long dayStartGmt = moment.getLocalDayStartMs();
		float txtMinGapDp = 90f;
		if (RsDevice.isCompactScreen) txtMinGapDp = 57.5f;
		// Minimum spacing between label centers, e.g. density 2 gives 180 px, or 115 px on compact
		// screens.
		float txtMinGap = density * txtMinGapDp;
		float margin = myHost.sideMargin;
		
		// Zone offset in ms from fractional hours, e.g. 5.5 gives 19 800 000; subtracting it turns
		// the local span into GMT for the forecast lookup.
		long timeOffset = (long)(1000*60*60*timeZone);
		long gmtFromTime = fromTime - timeOffset;
		long gmtToTime = toTime - timeOffset;
		
		TemperaturePointRange range = findForecastTemperatureRange(gmtFromTime, gmtToTime);
		ArrayList<TemperatureItem> items = new ArrayList<TemperatureItem>();
		
		if (range != null) {
			long minLocalTime = range.min.time;
			long maxLocalTime = range.max.time;
			
			TemperatureItem first = new TemperatureItem(range.min.value, myHost.getXForTime(minLocalTime));
			TemperatureItem second = null;
			do {
				// do/while(false) is a breakable block: equal min and max, or a max closer than
				// txtMinGap to the min, leave only the min label.
				if (range.max.value == range.min.value) break;
				float maxX = myHost.getXForTime(maxLocalTime);
				if (Math.abs(maxX - first.x) > txtMinGap) {
					second = new TemperatureItem(range.max.value, maxX);
				}
				else break;
				// Swaps so the list stays ordered by time, i.e. left to right, which the fill loop
				// below relies on.
				if (maxLocalTime < minLocalTime) {
					TemperatureItem ti = first;
					first = second;
					second = ti;
				}
			} while(false);
			
			items.add(first);
			if (second != null) items.add(second);
		}

		float left = 0;
		float px = myHost.getXForTime(fromTime);
		YoNumber temp = myTempYoNumber;
		ForecastWeather forecast = myHost.getLocation().weather.forecast;
		int n = items.size();
		int index = 0;
		float tempValue = 25;
		// Fill the free space before, between and after the min/max items with interpolated temperatures
		for(int i = 0; i <= n; i++) {
			if (px > left) left = px;
			float x;
			if (i == n) {
				x = myHost.getXForTime(toTime);
			}
			else {
				float itemX = items.get(index).x;
				float halfGap = txtMinGap / 2;
				px = itemX + halfGap;
				x = itemX - halfGap;
			}
			if (x < left) {
				index++;
				continue;
			}
			float w = x - left;
			int nTemps = (int)Math.floor(w / txtMinGap);
			for(int j = 0; j < nTemps; j++) {
				float tx = (j + 0.5f) / nTemps * w + left;
				long t = myHost.getTimeForX(tx);
				// Clamps because the midpoint time can land past the span end.
				if (t > toTime) t = toTime;
				long gmtTime = t - timeOffset;
				int nearestIndex = forecast.findForecastPointIndexForGmt(gmtTime);
				if (nearestIndex != -1) {
					WeatherPoint point = (WeatherPoint)forecast.forecastPoints.get(nearestIndex);
					if (point != null) {
						temp.setNumber(point.getWeather().temperature);
						WeatherPoint nextPoint = point.getNext();
						if (nextPoint != null) {
							// Fraction of the point's interval already passed, e.g. start 0, end 3
							// h, time 1 h gives 0.333, used to blend toward the next point's
							// temperature.
							float progress = gmtTime - point.getStart();
							progress /= (point.getEnd() - point.getStart());
							temp.interpolate(nextPoint.getWeather().temperature, progress);
							tempValue = (float)temp.getValue();
						}
						else {
							tempValue = (float)point.getWeather().temperature.getValue();
						}
					}
					
					items.add(index, new TemperatureItem(tempValue, tx));
					index++;
				}
			}
			index++;
		}
		
		layoutItems(items);
	}

	private void layoutItems(ArrayList<TemperatureItem> items) {
		boolean isRtlLayout = myHost.supportsRtl && RsLocale.isRtl;

		for(int i = 0, m = items.size(); i < m; i++) {
			TemperatureItem item = items.get(i);
			// Names continue from myTxtCount, so each item of either run takes its own field.
			String name = "txt_" + myTxtCount;
			myTxtCount++;
			
			TextField txt = requestTxt(name);
			float temp = item.temperature;
			// A NaN temperature hides its field instead of showing text.
			if (Float.isNaN(temp)) {
				if (txt != null) txt.setVisible(false);
				continue;
			}
			String s = UnitManager.geti().formatValue("temperature", temp, false);
			// Appends a degree sign only when the selected unit system's formatting does not
			// already add one.
			if (!UnitManager.geti().getSelectedUnitSystem().addsDegreeSign()) s += "\u00B0";
			txt.setText(s);
			txt.setVisible(true);
			txt.setColor(myColor);
			// Centers the label on item.x, mirrored across the layer width in RTL.
			txt.setX((isRtlLayout ? getWidth() - item.x : item.x) - txt.getTextWidth()/2);
		}
	}

	private TextField requestTxt(String name) {
		TextField txt = (TextField)getChildByName(name);
		if (txt == null) {
			// Created once per name; later layouts reuse the field instead of constructing a new
			// one.
			txt = new TextField(this.fontStyle);
			txt.name = name;
			addChild(txt);
		}
		return txt;
	}
	
	private TemperaturePointRange findForecastTemperatureRange(long fromGmt, long toGmt) {
		TemperaturePointRange res = null;
		
		MomentModel momentModel = myHost.getMomentModel();
		float timeZone = myHost.getMoment().getTimeZone();
		if (fromGmt < toGmt) {
			// The day model is applied before querying so the range reflects its current state.
			momentModel.day.apply();
			res = momentModel.day.findForecastTemperatureRangeGmtForGmtRange(fromGmt, toGmt);
			if (res != null) {
				// Converts the GMT result to local time, because getXForTime is fed local times
				// elsewhere in this layer.
				res.toLocalTime(timeZone);
			}
		}
		
		return res;
	}

	public void setColor(int color) {
		// Unchanged colors return early; otherwise every child, the tomorrow label included, is
		// recolored.
		if (myColor == color) return;
		myColor = color;
		int n = children.size();
		for(int i = 0; i < n; i++) {
			TextField child = (TextField)getChildAt(i);
			child.setColor(color);
		}
	}
}
