/*
 * Draws a row of weather icons along the host time bar: one large icon for the current weather at
 * the present-time position, and small forecast icons across the shown day, plus the next day when
 * today is live and the host shows tomorrow. doLayout hides every child, resets the forecast-icon
 * counter and runs layoutDay once or twice. layoutDay walks the forecast points in range and
 * places one icon per point. It settles overlaps by importance index and merges neighbours that
 * share a frame, and fillForecastIcons adds extra sampled icons into wide gaps. Icons are children
 * reused by name from one layout to the next, and location changes touching all, weather or info
 * start a new layout while on stage.
 */
package yo.lib.yogl.ui.timeBar;

import java.util.List;

import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.display.MovieClip;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.controls.Control;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIcon;
import rs.lib.locale.RsLocale;
import rs.lib.Logger;
import rs.lib.RsDebug;
import yo.lib.AppHost;

public class WeatherLayer extends Control {
	/**
	 * Supplies the moment, the location and the time/x mapping that every placement below relies
	 * on.
	 */
	private TimeBar myHost;
	/**
	 * Frame sources only: forecast icons take the small atlas frames, the live icon the large
	 * ones.
	 */
	private MovieClip mySmallWeatherIconMc;
	private MovieClip myLargeWeatherIconMc;

	public WeatherLayer(TimeBar host) {
		myHost = host;
		name = "weatherLayer";

		mySmallWeatherIconMc = new MovieClip(AppHost.getInstance().uiAtlas.getTexture("weather_icons"));
		myLargeWeatherIconMc = new MovieClip(AppHost.getInstance().uiAtlas.getTexture("weather_icons_large"));
	}

	/**
	 * Both clips end up null, so no icon may be requested after disposal.
	 */
	protected void doDispose() {
		mySmallWeatherIconMc.dispose();
		mySmallWeatherIconMc = null;
		myLargeWeatherIconMc.dispose();
		myLargeWeatherIconMc = null;
	}

	protected void doStageAdded() {
		super.doStageAdded();
		// Paired with the removal in doStageRemoved, so the listener is registered only while on
		// stage.
		myHost.getLocation().onChange.add(onLocationChange);
		invalidateAll(); // invalidate to cause layout
	}

	protected void doStageRemoved() {
		myHost.getLocation().onChange.remove(onLocationChange);
		super.doStageRemoved();
	}

	protected void doLayout() {
		float density = stage.getTheme().density;
		Moment m = myHost.getMoment();
		boolean live = m.isToday();

		long weekStart = m.getLocalDayStartMs();
		int n = children.size();
		for (int i = 0; i < n; i++) {
			WeatherIcon icon = (WeatherIcon)children.get(i);
			// Starting from all-hidden means only icons requested in this layout can end up
			// visible; forecast icons are re-shown by requestForecastIcon.
			icon.setVisible(false);
		}
		setHeight(25 * density);

		// Resetting the counter makes requestForecastIcon hand out icon_0, icon_1 and so on again,
		// reusing the children created in earlier layouts.
		myIconIndex = 0;
		// A live first pass starts at the local now, so elapsed hours of today get no forecast
		// icons; otherwise it starts at local midnight, and dayEnd is the next local midnight,
		// 86,400,000 ms later.
		long dayStart = live ? TimeUtil.getLocalNow(m.getTimeZone()) : weekStart;
		long dayEnd = weekStart + TimeUtil.DAY_MS;
		// Icons are mirrored for RTL once, at the end of the last layoutDay pass.
		myIsMirrorPass = !(myHost.isTomorrowVisible() && live);
		layoutDay(dayStart, dayEnd);

		// The second pass runs from midnight to the time under the layer's right edge; myIconIndex
		// is not reset, so its icons get fresh names after those of the first pass.
		if (myHost.isTomorrowVisible() && live){
			myIsMirrorPass = true;
			layoutDay(dayEnd, myHost.getTimeForX(getWidth()));
		}
		
	}

	private void layoutDay(long dayStart, long dayEnd){
		float density = stage.getTheme().density;

		long t1 = System.currentTimeMillis();

		Moment m = myHost.getMoment();
		float timezone = m.getTimeZone();
		long dayStartGmt = TimeUtil.getDayStart(dayStart);
		long time = TimeUtil.getLocalNow(timezone);
		
		// Requiring this range to start on the moment's own day means the tomorrow pass never
		// places the live icon.
		boolean live = m.isToday() && TimeUtil.getDayStart(dayStart) == m.getLocalDayStartMs();
		float currentWeatherX = Float.NaN;
		WeatherIcon liveIcon = null;
		if (live) {
			// layout current weather
			liveIcon = requestLiveIcon();
			long gmt = TimeUtil.getCurrentTime();
			boolean night = myHost.getLocation().isNightAtGmt(gmt);
			liveIcon.selectWeather(myHost.getLocation().weather.current.weather, night);
			currentWeatherX = myHost.getXForTime(time);
			float
				weatherOffset = currentWeatherX - 2 * density - liveIcon.getWidth() / 2;
			liveIcon.setX((float)Math.floor(weatherOffset));
			liveIcon.setY(0);
		}

		ForecastWeather fl = myHost.getLocation().weather.forecast;
		List items = fl.forecastPoints;
		int currentFromIndex = -1;
		if (live) {
			// In live mode the first point is the one covering now plus 30 minutes (1,800,000 ms);
			// otherwise the one covering this day's local start converted to GMT.
			currentFromIndex = fl.findForecastPointIndexForGmt(TimeUtil.getCurrentTime() + 1800000L);
		}
		else {
			long localTime = TimeUtil.localToGmt(dayStartGmt, timezone);
			currentFromIndex = fl.findForecastPointIndexForGmt(localTime);
		}

		int currentToIndex = fl.findForecastPointIndexForGmt(TimeUtil.localToGmt(dayEnd, timezone));

		// When only one end falls inside the forecast, the missing end is clamped to the first or
		// last point; when the start is still missing, nothing is laid out.
		if (currentFromIndex == -1 && currentToIndex != -1) {
			currentFromIndex = 0;
		}
		else if (currentFromIndex != -1 && currentToIndex == -1) {
			currentToIndex = items.size() - 1;
		}
		if (currentFromIndex == -1) {
			return;
		}

		int currentIndex = currentFromIndex;

		if (live) {
			long timeEnd = time + (long)(MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS * TimeUtil.HOUR_MS);
			float weatherEndX = myHost.getXForTime(timeEnd);
		}

		// previousIcon is the last icon committed and filled up to, pendingIcon the icon from the
		// prior step not yet committed, and spaceFreed records that the prior step pushed an icon
		// right to clear an overlap.
		WeatherIcon previousIcon = null;
		boolean spaceFreed = false;
		WeatherIcon currentIcon = null;
		WeatherIcon pendingIcon = null;
		while (currentIndex <= currentToIndex) {
			WeatherPoint fp = (WeatherPoint)items.get(currentIndex);
			// Forecast times are GMT; adding timezone hours gives local ms for getXForTime, e.g.
			// timezone 3 adds 10,800,000 ms.
			long from = fp.getStart() + (long)(timezone * TimeUtil.HOUR_MS);

			// Live times at or past the next midnight are pulled back to one second before it,
			// keeping icons inside today.
			if (live && from >= (dayStartGmt + TimeUtil.DAY_MS)) {
				from = dayStartGmt + TimeUtil.DAY_MS - 1000;
			}
			float startX = myHost.getXForTime(from);
			long to = fp.getEnd() + (long)(timezone * TimeUtil.HOUR_MS);
			if (live && to >= (dayStartGmt + TimeUtil.DAY_MS)) {
				to = dayStartGmt + TimeUtil.DAY_MS - 1000;
			}
			
			float endX = myHost.getXForTime(to);

			if (startX < myHost.sideMargin) {
				startX = myHost.sideMargin;
			}

			boolean night = myHost.getLocation().isNightAtGmt(fp.getStart());
			currentIcon = requestForecastIcon();
			currentIcon.selectWeather(fp.getWeather(), night);
			boolean sameTypeAsPrevious = previousIcon != null && currentIcon.frameIndex == previousIcon.frameIndex;
			float x = startX + 0;

			// limit is the smallest centre x at which this icon clears the live icon. A differing
			// frame is pushed right to it, and with a nonzero importance index it moves further to
			// the now + 30 min x, shifting the live icon left if needed. A matching frame is
			// hidden.
			if (live && !Float.isNaN(currentWeatherX)) {
				float limit = liveIcon.getX() + liveIcon.getWidth() + currentIcon.getWidth() / 2;
				if (x < limit) {
					if (liveIcon.frameIndex != currentIcon.frameIndex) {
						x = limit;
						float nextLimit = myHost.getXForTime(time + 1800000L);
						if (WeatherIcon.getImportanceIndex(currentIcon.frameIndex) != 0) {
							float lim = nextLimit - currentIcon.getWidth() / 2 + 4 * density - 0;
							if (liveIcon.getX() + liveIcon.getWidth() > lim) {
								liveIcon.setX(lim - liveIcon.getWidth());
							}
							x = nextLimit;
						}
					}
					else {
						
						currentIcon.setVisible(false);
						x = startX + 0;
					}
				}
			}

			// x is the icon centre; the left edge is truncated to an int pixel.
			currentIcon.setX((int)(x - currentIcon.getWidth() / 2));
			currentIcon.setY((int)(2 * density));

			// d is how far prev's right edge reaches past the current left edge: prev at 100 with
			// width 30 and current at 120 gives d = 10, an overlap.
			WeatherIcon prev = pendingIcon != null ? pendingIcon : previousIcon;
			float d = 0;
			if (prev != null) {
				d = prev.getX() + prev.getWidth() - 0 - (currentIcon.getX() + 0);
			}

			if (d > 0 && !myDebugShowAllIcons) {
				int importance = WeatherIcon.getImportanceIndex(currentIcon.frameIndex);
				int prevImportance = WeatherIcon.getImportanceIndex(prev.frameIndex);
				// A higher importance index on the current icon hides prev; when the overlap is
				// small, or no space was freed in the prior step, the current icon is instead
				// pushed flush to prev's right edge.
				if (prevImportance < importance) {
					prev.setVisible(false);
					spaceFreed = false;
				}
				else if (d > (currentIcon.getWidth() - 0) / 2 && spaceFreed && prevImportance <= importance) {
					// Dropping a same-type icon carries the old pending icon forward as pending
					// for the next step.
					if (sameTypeAsPrevious) {
						currentIcon.setVisible(false);
						currentIcon = null;
						if (pendingIcon != null) {
							currentIcon = pendingIcon;
							pendingIcon = null;
						}
						else {
							spaceFreed = false;
						}
					}
					else {
						// With a differing type, the pending icon is hidden and the current one
						// moves back to its x if it sits left of it.
						if (pendingIcon != null) {
							pendingIcon.setVisible(false);
							pendingIcon = null;
							float currentIconLeftBoundary = currentIcon.getX() + 0;
							float prevIconLeftBoundary = prev.getX() + 0;
							if (currentIconLeftBoundary < prevIconLeftBoundary) {
								currentIcon.setX(prev.getX() - 0);
							}
							else {
								spaceFreed = false;
							}
						}
						else {
							spaceFreed = false;
						}
					}
				}
				else {
					currentIcon.setX(prev.getX() + prev.getWidth() - 0);
					spaceFreed = true;
				}
			}
			else {
				spaceFreed = false;
			}
			
			// A visible pending icon is committed: the gap from previousIcon to it gets filler
			// icons, then it becomes previousIcon.
			if (pendingIcon != null && pendingIcon.isVisible()) {
				fillForecastIcons(previousIcon, pendingIcon.getX() + 0);
				previousIcon = pendingIcon;
			}
			// A visible icon sharing the committed icon's frame is merged into it, keeping the
			// higher precipitation chance when both are numbers.
			if (previousIcon != null && currentIcon != null && currentIcon.isVisible()
				&& previousIcon.frameIndex == currentIcon.frameIndex && !myDebugShowAllIcons) {
				float chanceVisible = previousIcon.getPrecipitationChance();
				float chanceInvisible = currentIcon.getPrecipitationChance();
				if (!Float.isNaN(chanceInvisible) && !Float.isNaN(chanceVisible) && chanceInvisible > chanceVisible)
				{
					previousIcon.setPrecipitationChance(chanceInvisible);
				}

				currentIcon.setVisible(false);
				currentIcon = null;
				spaceFreed = false;
			}

			// At the last point the remaining space up to endX is filled with uniform spacing,
			// starting from the current icon if it is shown, else from previousIcon.
			if (currentIndex == currentToIndex && previousIcon != null) {
				if (currentIcon != null && currentIcon.isVisible()) {
					Logger.log("pendingIcon.getX() + padding=" + (currentIcon.getX() + 0) + ", weatherEndX=" + (endX) + ", endX=" + myHost.getXForTime(dayEnd));
					fillForecastIcons(previousIcon, currentIcon.getX() + 0);
					fillForecastIcons(currentIcon, endX, true);
				}
				else {
					fillForecastIcons(previousIcon, endX, true);
				}
			}

			currentIndex++;

			// Becomes null when this step's icon was merged away, so the next step compares
			// against previousIcon.
			pendingIcon = currentIcon;
		}

		boolean reverse = myHost.supportsRtl && RsLocale.isRtl && myIsMirrorPass;
		int n = children.size();
		for (int i = 0; i < n; i++) {
			WeatherIcon icon = (WeatherIcon)children.get(i);
			if (!icon.isVisible()) {
				continue;
			}
			if (reverse) {
				// Mirrors within the layer width: width 300, x 10 and icon width 20 give x 270.
				icon.setX(getWidth() - icon.getX() - icon.getWidth());
			}
		}

		if (RsDebug.timingLogging) {
			Logger.log("WeatherLayer.doLayout() ms=" + (System.currentTimeMillis() - t1));
		}
	}

	/**
	 * Only one live icon ever exists, found by name; its alpha of 1 sets it apart from forecast
	 * icons at 0.9.
	 */
	private WeatherIcon requestLiveIcon() {
		String name = "icon_live";
		WeatherIcon icon = (WeatherIcon)getChildByName(name);
		if (icon == null) {
			icon = new WeatherIcon(myLargeWeatherIconMc.getFrames());
			icon.name = name;
			addChild(icon);
		}
		icon.setAlpha(1);
		return icon;
	}

	/**
	 * Each call takes the next name in sequence, creating the child only the first time that name
	 * is needed.
	 */
	private WeatherIcon requestForecastIcon() {
		String name = "icon_" + myIconIndex;
		myIconIndex++;
		WeatherIcon icon = (WeatherIcon)getChildByName(name);
		if (icon == null) {
			icon = new WeatherIcon(mySmallWeatherIconMc.getFrames());
			icon.name = name;
			addChild(icon);
		}
		icon.setVisible(true);
		icon.setAlpha(0.9f);
		return icon;
	}

	private void fillForecastIcons(WeatherIcon startIcon, float endX) {
		fillForecastIcons(startIcon, endX, false);
	}

	/**
	 * Fits up to 4 icons between startIcon's right edge, less padding, and endX. Each needs 2.5
	 * icon widths: with density 1 and width 30, iconWidth is 26 and f is 65, so d = 200 gives n =
	 * 3. The empty 122 is split into 4 gaps of 30.5, or 3 gaps of about 40.67 when uniform. When d
	 * is under f, n is zero or less and nothing is added.
	 */
	private void fillForecastIcons(WeatherIcon startIcon, float endX, boolean uniform) {
		if (startIcon == null) {
			return;
		}
		if (Float.isNaN(endX)) {
			Logger.warn("endX is Float.NaN");
			return;
		}

		float density = stage.getTheme().density;
		float timezone = myHost.getMoment().getTimeZone();
		float padding = 2 * density;
		float startX = startIcon.getX() + startIcon.getWidth() - padding;
		float iconWidth = startIcon.getWidth() - 2 * padding;
		float dx = iconWidth;
		float d = endX - startX;
		// each icon needs room for itself plus 1.5 icon widths of spacing
		float f = 1.5f * iconWidth + iconWidth;
		
		int n = (int)Math.floor(d / f);
		if (n > 4) {
			n = 4;
		}
		float contentWidth = dx * n;
		float empty = d - contentWidth;
		
		float gap = empty / (n + 1);
		if (uniform) {
			gap = empty / n;
		}
		float x = startX + gap;

		ForecastWeather fl = myHost.getLocation().weather.forecast;
		for (int i = 0; i < n; i++) {
			WeatherPoint fp;
			// Each filler's left x is mapped back to local time, then to GMT by subtracting
			// timezone hours, to pick the forecast point and night state there.
			x = startX + gap + i * (iconWidth + gap);
			long time = myHost.getTimeForX(x);
			long gmt = time - (long)(TimeUtil.HOUR_MS * timezone);
			fp = fl.findForecastPointForGmt(gmt);
			boolean night = myHost.getLocation().isNightAtGmt(gmt);

			WeatherIcon icon = requestForecastIcon();
			// Without a point, the requested icon gets no weather or position unless
			// throwOnInternalError turns this into an exception.
			if (fp == null) {
				if (RsDebug.throwOnInternalError) {
					throw new RuntimeException("fp is null, gmt=" + gmt + ", x=" + x +
						", i=" + i + ", n=" + n + ", availableWidth=" + d + ", startIcon.getWidth()=" + startIcon.getWidth() + ", endX=" + endX);
				}
			}
			else {
				icon.selectWeather(fp.getWeather(), night);
				icon.setX(x);
				icon.setY(startIcon.getY());
			}
		}
	}

	/**
	 * When on, overlap hiding and same-frame merging are skipped; a layout is requested only when
	 * the value changes.
	 */
	public void setDebugShowAllIcons(boolean show) {
		if (myDebugShowAllIcons == show) {
			return;
		}
		myDebugShowAllIcons = show;
		invalidate();
	}

	public boolean isDebugShowAllIcons() {
		return myDebugShowAllIcons;
	}

	/**
	 * Only deltas flagging all, weather or info trigger a new layout.
	 */
	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event event) {
			LocationDelta d = (LocationDelta)((ObjectEvent)event).data;
			if (d.all || d.weather != null || d.info) {
				invalidateAll();
			}
		}
	};

	private int myIconIndex = 0;

	private boolean myDebugShowAllIcons = false;

	/**
	 * Decides whether the current layoutDay pass flips visible icons for right-to-left locales.
	 */
	private boolean myIsMirrorPass = true;
}
