/*
 * Derives per-day data for the host model's moment and location: the local day start and weekday,
 * sun and moon rise/set times, moon phase, the day's temperature range from forecast and current
 * weather, and a season id. Once enabled, it listens to location changes and to a date change
 * monitor; either event marks it invalid and sets the host's day delta flag. apply() then runs
 * validate(), which clears every cached value so that the getters recompute it lazily from myDate
 * on first use. onChange fires only when validate() finds that the local day has moved.
 */
package yo.lib.model.location.moment;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.List;

import rs.lib.astronomy.RiseSetTime;
import rs.lib.astronomy.SunMoonState;
import rs.lib.astronomy.SunMoonStateComputer;
import rs.lib.astronomy.RiseSetKind;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Strings;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.TimePoint;
import rs.lib.Logger;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.climate.SeasonMapItem;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.yodata.YoNumber;

public class MomentDay {
	/**
	 * Codes accepted by isNotableDate; any other value makes it return false.
	 */
	public static final int HALLOWEEN = 1;
	public static final int VALENTINE = 2;
	public static final int FOOL_DAY = 3;
	public static final int EASTER = 4;
	/**
	 * Returned by findSeasonId when the location has no info yet.
	 */
	private static final String DEFAULT_SEASON_ID = SeasonMap.SEASON_SUMMER;
	private MomentModel myHost;
	private DateChangeMonitor myDateChangeMonitor;
	/**
	 * Local day start in ms that every getter computes from; it is 0 until setEnabled first
	 * creates the monitor, and dispose resets it to 0.
	 */
	private long myDate;
	/**
	 * TimeUtil.getDayOfWeek minus one; isWeekend treats 0 and 6 as the weekend.
	 */
	private int myWeekDay;
	private RiseSetTime mySunRiseSetTime;
	private RiseSetTime mySunHumanDarkTime;
	private RiseSetTime myMoonRiseSetTime;
	/**
	 * NaN marks the moon values as not yet computed; myIsMoonGrowing is only meaningful once
	 * updateMoonPhase has set a phase.
	 */
	private double myMoonPhase;
	/**
	 * When non-null, getSeasonId returns this instead of the computed season.
	 */
	private String myDebugSeasonId;
	private EventListener onLocationChange = new EventListener() {
		public void onEvent(Event e) {
			invalidate();
		}
	};
	private EventListener onDateChange = new EventListener() {
		public void onEvent(Event e) {
			invalidate();
		}
	};


	public MomentDay(MomentModel host) {
		super();
		myHost = host;
		onChange = new Signal();
	}

	/**
	 * Disables first so the listeners are removed while the monitor still exists. If the object
	 * was never enabled, no monitor exists and nothing more is done.
	 */
	public void dispose() {
		setEnabled(false);
		if(myDateChangeMonitor == null) return;
		myDateChangeMonitor.dispose();
		myDateChangeMonitor = null;
		myDate = 0;
	}

	/**
	 * Equal values return early and myIsEnabled starts false, so the monitor is created and myDate
	 * is seeded on the first setEnabled(true).
	 */
	public void setEnabled(boolean value) {
		if(myIsEnabled == value) return;

		myIsEnabled = value;
		if(myDateChangeMonitor == null) {
			myDateChangeMonitor = new DateChangeMonitor(myHost.moment);
			myDate = myHost.moment.getLocalDayStartMs();
		}
		if(!value) {
			myHost.location.onChange.remove(onLocationChange);
			myDateChangeMonitor.onChange.remove(onDateChange);
		}
		else {
			myHost.location.onChange.add(onLocationChange);
			myDateChangeMonitor.onChange.add(onDateChange);
		}
	}

	/**
	 * Returns null when location info or forecast points are missing, and throws for date 0.
	 */
	private TemperaturePointRange findTemperatureRange(long date) {
		if(date == 0) {
			throw new IllegalStateException("date is NaN");
		}


		Location location = getLocation();
		if(location == null) {
			Logger.warn("MomentDay.findForecastTemperatureRange(), getLocation() is null, skipped");
			return null;
		}

		if(getLocation().getInfo() == null) {
			Logger.warn("MomentDay.findForecastTemperatureRange(), getLocation().getInfo() is null, skipped, id=" + getLocation().getResolvedId());
			return null;
		}
		float timezone = getLocation().getInfo().getTimeZone();
		long gmtNow = TimeUtil.getCurrentTime();
		ForecastWeather forecast = getLocation().weather.forecast;
		List<WeatherPoint> forecastPoints = forecast.forecastPoints;
		if(forecastPoints == null) {
			Logger.error("MomentDay.findTemperatureRange(), date=" + date + ", locationId=" + getLocation().getResolvedId());
			return null;
		}

		boolean forecastDateIsToday = false;
		// Compares the location's local now with the requested date to decide whether the range
		// must skip the part of today that has already passed.
		long fdate = TimeUtil.getLocalNow(timezone);
		fdate = TimeUtil.getDaysBetween(fdate, date);
		forecastDateIsToday =(fdate == 0);

		long dayEnd = TimeUtil.DAY_MS;
		long startGmt;
		long h23GmtTime;
		if(forecastDateIsToday && forecastPoints.size() != 0) {
			// For today the range starts at the forecast point after the one containing now;
			// current weather below stands in for the present.
			int indexNow = forecast.findForecastPointIndexForGmt(gmtNow);
			int indexStart = indexNow + 1;
			// When now falls in the last forecast point there is nothing later to start from, and
			// null is returned before current weather is considered.
			if(indexStart >= forecastPoints.size()) {
				String message = "indexStart is out of bounds, indexStart=" + indexStart + ", forecastPoints.size()=" + forecastPoints.size() + ", gmtNow=" + gmtNow;
				Logger.warn(message);
				return null;
			}
			WeatherPoint startPoint = forecastPoints.get(indexStart);
			startGmt = startPoint.getStart();
		}
		else {
			// Other days start at local midnight, converted to GMT to match the forecast times.
			startGmt = TimeUtil.getTimeAtHour(date, 0);
			startGmt = TimeUtil.localToGmt(startGmt, timezone);
		}
		TemperaturePointRange result = null;
		// if range is correct
		if(startGmt + (long) (TimeUtil.HOUR_MS * timezone) <= date + dayEnd) {
			// 23.983334 hours is about 23:59, so the end stays on the same local date.
			h23GmtTime = TimeUtil.getTimeAtHour(date, 23.983334f);
			h23GmtTime = TimeUtil.localToGmt(h23GmtTime, timezone);
			result = findForecastTemperatureRangeGmtForGmtRange(startGmt, h23GmtTime);
			// Forecast times are GMT; shifting them to local time makes them comparable with
			// currentDate below.
			if(result != null) result.toLocalTime(timezone);
		}

		CurrentWeather current = getLocation().weather.current;
		// Current weather joins the range only when its update time is on the same local day; it
		// seeds the range when the forecast gave none.
		if(current.have()) {
			long currentDate = TimeUtil.gmtToLocal(current.getWeather().updateTime.value, timezone);
			if(TimeUtil.getDaysBetween(currentDate, date) == 0) {
				float temperature = current.weather.temperature.getValue();
				if(result == null) {
					TimePoint point = new TimePoint(currentDate, temperature);
					result = new TemperaturePointRange(point, point);
				}
				else {
					result.expand2(currentDate, temperature);
				}
			}
		}

		return result;
	}

	/**
	 * Expects location info to be present. Returns true when today's current precipitation is
	 * snow, or when any forecast point from local day start up to the point containing day end has
	 * snow.
	 */
	private boolean findSkySnow() {
		float timezone = getLocation().getInfo().getTimeZone();
		ForecastWeather forecast = getLocation().weather.forecast;
		boolean forecastDateIsToday = false;
		long fdate = TimeUtil.getLocalNow(timezone);
		fdate = TimeUtil.getDaysBetween(fdate, myDate);
		forecastDateIsToday =(fdate == 0);
		if(forecastDateIsToday) {
			CurrentWeather current = getLocation().weather.current;
			if(current.have()) {
				boolean isSnow = current.weather.sky.precipitation.isSnow();
				if(isSnow) return true;
			}
		}
		long dayEnd = TimeUtil.DAY_MS;

		long beginGmt = TimeUtil.localToGmt(myDate, timezone);
		int snowFindBeginIndex = forecast.findForecastPointIndexForGmt(beginGmt);
		int snowFindEndIndex = forecast.findForecastPointIndexForGmt(beginGmt + dayEnd);
		// If either bound lies outside the forecast, the day counts as snowless even if part of it
		// is covered.
		if(snowFindBeginIndex == -1 || snowFindEndIndex == -1) return false;
		List<WeatherPoint> forecastPoints = forecast.forecastPoints;
		if(forecastPoints == null) return false;
		for(int i = snowFindBeginIndex; i < snowFindEndIndex; i++) {
			WeatherPoint p = forecastPoints.get(i);
			boolean isSnow = p.getWeather().sky.precipitation.isSnow();
			if(isSnow) return true;
		}
		return false;
	}

	/**
	 * Range edges are interpolated at the exact start and end times, and each whole point in
	 * between is added. Example: start inside point 3 and end inside point 7 add the two
	 * interpolated values plus the starts of points 4 to 7. When only the end is found the scan
	 * begins at index 0; when only the start is found it runs to the last point.
	 */
	public TemperaturePointRange findForecastTemperatureRangeGmtForGmtRange(long startGmt, long endGmt) {
		TemperaturePointRange result = new TemperaturePointRange(null, null);
		ForecastWeather forecast = getLocation().weather.forecast;
		List<WeatherPoint> forecastPoints = forecast.forecastPoints;

		int startIndex = forecast.findForecastPointIndexForGmt(startGmt);
		int endIndex = forecast.findForecastPointIndexForGmt(endGmt);
		if(startIndex == -1 && endIndex == -1) {
			return null;
		}
		int currentIndex;
		if(startIndex != -1) {
			float startTemperature = findForecastTemperatureAt(startGmt, forecastPoints.get(startIndex));
			result.expand2(startGmt, startTemperature);
			currentIndex = startIndex + 1;
			// The start point was the last one, so there are no further points to add; without a
			// temperature there the range is null.
			if(currentIndex == forecastPoints.size()) return result.min == null ? null : result;
		}
		else {
			currentIndex = 0;
		}

		if(endIndex == -1) endIndex = forecastPoints.size() - 1;
		else {
			float endTemperature = findForecastTemperatureAt(endGmt, forecastPoints.get(endIndex));
			result.expand2(endGmt, endTemperature);
		}

		for(int i = currentIndex; i <= endIndex; i++) {
			WeatherPoint p = forecastPoints.get(i);
			float value = p.getWeather().temperature.getValue();
			result.expand2(p.getStart(), value);
		}
		// Null when nothing has set both bounds.
		if(result.min == null || result.max == null) {
			Logger.error("range.min or range.max is null, range=" + result);
			return null;
		}
		return result;
	}

	/**
	 * Linear interpolation between this point's start and the next point's start. Example: 10° at
	 * 12:00 and 16° at 15:00 give mix 1/3 at 13:00, so 12°. The last point returns its own value.
	 */
	private float findForecastTemperatureAt(long date, WeatherPoint point) {
		float result = Float.NaN;
		if(point == null) return result;
		WeatherPoint nextPoint = (WeatherPoint)point.getNext();
		if(nextPoint == null) {
			result = point.getWeather().temperature.getValue();
			return result;
		}
		long st = point.getStart();
		long fullDt = nextPoint.getStart() - st;
		long dt = date - st;
		float mix = (float)dt / fullDt;
		YoNumber a = point.getWeather().temperature;
		YoNumber b = nextPoint.getWeather().temperature;
		result = interpolateNumber(a, b, mix);
		return result;
	}

	/**
	 * The mix value is used as given, so values outside 0..1 extrapolate.
	 */
	private float interpolateNumber(YoNumber a, YoNumber b, float value) {
		float valueA = a.getValue();
		float valueB = b.getValue();
		if(Float.isNaN(valueA) || Float.isNaN(valueB)) return Float.NaN;
		return valueA + value * (valueB - valueA);
	}

	/**
	 * Order: missing info gives the default, then the location's own season id, then the season
	 * map adjusted by snow and temperature. The temperature range and sky snow use myDate, while
	 * the map lookup and snow level use the argument; getSeasonId passes myDate, so they agree.
	 */
	private String findSeasonId(long date) {
		Location location = myHost.location;
		TemperaturePointRange tempPointRange = getTemperatureRange();
		LocationInfo info = location.getInfo();
		if(info == null) return DEFAULT_SEASON_ID;
		String id = location.getSeasonId();
		if(id != null) return id;

		SeasonMap seasonMap = info.getSeasonMap();
		List<SeasonMapItem> seq = seasonMap.getSequence();
		if(seq.size() == 0) {
			Logger.reportError(new RuntimeException("seq.size()=0, seasonMap=" + seasonMap));
			return SeasonMap.SEASON_SUMMER;
		}

		int fallbackSeasonIndex = seasonMap.findSeasonIndex(date);
		SeasonMapItem seasonItem = seq.get(fallbackSeasonIndex);
		String seasonId = seasonItem.seasonId;
		// NaN unless current weather exists and the date is the location's today. NaN fails both
		// the > 0 and == 0 tests below, leaving only the max >= 5 check.
		float snowLevel = findDateSnowLevel(date);
		if(snowLevel > 0) return SeasonMap.SEASON_WINTER;
		// A winter map season with no snow lying, or with a maximum of at least 5°, becomes the
		// closest season to the date, or naked when that is still winter.
		if(SeasonMap.SEASON_WINTER.equals(seasonId) && ( snowLevel == 0 || ( tempPointRange != null && tempPointRange.max.value >= 5  ) )  ) {
			seasonItem = seasonMap.findClosestSeasonToDate(fallbackSeasonIndex, date);
			if(SeasonMap.SEASON_WINTER.equals(seasonItem.seasonId)) return SeasonMap.SEASON_NAKED;
			else return seasonItem.seasonId;
		}
		if(tempPointRange != null) {
			// Cold enough for winter: a maximum of -5° or lower, or snow in the sky with a maximum
			// of -2° or lower or a minimum below -5°. Example: max -3°, min -1° and forecast snow
			// give winter.
			if( tempPointRange.max.value <= -5 ||
				( ( tempPointRange.max.value <= -2 || tempPointRange.min.value < -5 ) && findSkySnow() )
			) return SeasonMap.SEASON_WINTER;
		}
		return seasonId;
	}

	/**
	 * Uses the snow level from current weather, and only for the location's current day.
	 */
	private float findDateSnowLevel(long date) {
		float timezone = getLocation().getInfo().getTimeZone();
		long nowInLocation = TimeUtil.getLocalNow(timezone);
		CurrentWeather current = getLocation().weather.current;
		if(current.have() == false) return Float.NaN;
		if( TimeUtil.getDayStart(nowInLocation) == TimeUtil.getDayStart(date) ) {
			float snowLevel = current.getWeather().sky.precipitation.snow.level;
			return snowLevel;
		}
		return Float.NaN;
	}

	public Signal onChange;
	private TemperaturePointRange myTemperatureRange = null;
	private boolean myIsTemperatureRangeValid = false;
	private String mySeasonId = null;
	private boolean myIsMoonGrowing = false;
	private boolean myIsValid = false;
	private boolean myIsEnabled = false;

	/**
	 * Only a valid object changes state and flags the host, so repeated events before apply()
	 * raise the day delta once.
	 */
	public void invalidate() {
		if(!myIsValid) return;

		myIsValid = false;
		myHost.requestDelta().day = true;
	}

	public void apply() {
		if(myIsValid) return;

		validate();
		myIsValid = true;
	}

	/**
	 * Clears the caches even when info is missing. The temperature range keeps its old value, but
	 * its flag forces a new lookup.
	 */
	private void validate() {
		boolean isUpdated = false;
		myIsTemperatureRangeValid = false;
	    mySeasonId = null;
	    mySunRiseSetTime = null;
	    mySunHumanDarkTime = null;
	    myMoonRiseSetTime = null;
	    myMoonPhase = Double.NaN;

		LocationInfo info = getLocation().getInfo();
	    if(info == null) return;

	    long date = getMoment().getLocalDayStartMs();
	    // myDate changes only when the moment has moved to another day; that is also the only case
	    // that dispatches onChange.
	    if(TimeUtil.getDaysBetween(myDate, date) != 0) {
		    myDate = date;
		    isUpdated = true;
	    }
	    // A zero day start is logged with the moment's text; validation still goes on.
	    if(date == 0) {
	    	Crashlytics.setString("moment", "" + getMoment());
	    	Crashlytics.logException(new IllegalStateException("date is NaN"));
	    }
		myWeekDay = TimeUtil.getDayOfWeek(date) - 1;
		if(!isUpdated) return;

		onChange.dispatch(null);
	}

	public RiseSetTime getSunRiseSetTime() {
		LocationInfo info = getLocation().getInfo();
		if(info == null) return null;
		// Computed once per validation; the rise/set computation gets the local day start
		// converted to GMT.
		if(mySunRiseSetTime == null) {
			float timeZone = getLocation().getInfo().getTimeZone();
			// The rise/set computation gets the local day start as GMT, as does the moon below.
			long date = TimeUtil.localToGmt(myDate, timeZone);
			mySunRiseSetTime = new RiseSetTime(info.getEarthPosition(), date, info.getTimeZone(), RiseSetKind.SUN);
		}
		return mySunRiseSetTime;
	}

	public RiseSetTime getSunHumanDarkTime() {
		LocationInfo info = getLocation().getInfo();
		if(info == null) return null;
		if(mySunHumanDarkTime == null) {
			float timeZone = info.getTimeZone();
			long date = TimeUtil.localToGmt(myDate, timeZone);
			mySunHumanDarkTime = new RiseSetTime(info.getEarthPosition(), date, info.getTimeZone(), RiseSetKind.SUN_HUMAN_DARK);
		}
		return mySunHumanDarkTime;
	}

	public RiseSetTime getMoonRiseSetTime() {
		LocationInfo info = getLocation().getInfo();
		if(info == null) return null;
		if(myMoonRiseSetTime == null) {
			myMoonRiseSetTime = new RiseSetTime(info.getEarthPosition(), TimeUtil.localToGmt(myDate, info.getTimeZone()), info.getTimeZone(), RiseSetKind.MOON);
		}
		return myMoonRiseSetTime;
	}

	public double getMoonPhase() {
		if(Double.isNaN(myMoonPhase)) updateMoonPhase();
		return myMoonPhase;
	}

	public boolean isMoonGrowing() {
		if(Double.isNaN(myMoonPhase)) updateMoonPhase();
		return myIsMoonGrowing;
	}

	/**
	 * Computes the moon state at the local day start converted to GMT, using the location's shared
	 * computer. If info is missing the phase stays NaN, so later calls try again.
	 */
	private void updateMoonPhase() {
		LocationInfo info = getLocation().getInfo();
		if(info == null) return;

		long dayStart = TimeUtil.getDayStart(myDate);
		dayStart = TimeUtil.localToGmt(dayStart, info.getTimeZone());
		SunMoonStateComputer computer = getLocation().requestSunMoonStateComputer();
		computer.setGmt(dayStart);
		SunMoonState sms = computer.compute(info.getEarthPosition());
		myMoonPhase = sms.moonPhase;
		myIsMoonGrowing = sms.moonGrowing;
	}

	public TemperaturePointRange getTemperatureRange() {
		// The flag is set before computing, so a null result is cached as well until the next
		// validate().
		if(!myIsTemperatureRangeValid) {
			myIsTemperatureRangeValid = true;
			myTemperatureRange = findTemperatureRange(myDate);
		}
		return myTemperatureRange;
	}

	public String getSeasonId() {
		if(myDebugSeasonId != null) return myDebugSeasonId;
		if(mySeasonId == null) mySeasonId = findSeasonId(myDate);
		return mySeasonId;
	}

	private Moment getMoment() {
	    return myHost.moment;
    }

	private Location getLocation() {
	    return myHost.location;
    }

	public void setDebugSeasonId(String seasonId) {
		// Compares references, so an equal string in a different object still invalidates.
		if(myDebugSeasonId == seasonId) return;
		myDebugSeasonId = seasonId;
		invalidate();
	}

	public boolean isWeekend() {
		return myWeekDay == 6 || myWeekDay == 0;
	}

	public long getDate() {
		return myDate;
	}

	public int getWeekDay() {
		return myWeekDay;
	}

	public boolean isNotableDate(int dateType) {
		int mday = TimeUtil.getDayOfMonth(myDate);
		int mon = TimeUtil.getMonth(myDate);
		switch(dateType) {
			// Halloween covers October 29 to 31 and November 1; Valentine covers February 12 to
			// 14.
			case HALLOWEEN: return (mon == Calendar.OCTOBER && mday >= 29 || mon == Calendar.NOVEMBER && mday == 1);
			case VALENTINE: return (mon == Calendar.FEBRUARY && mday >= 12 && mday <= 14);
			case FOOL_DAY: return (mon == Calendar.APRIL && mday == 1);
			case EASTER: {
				// Uses day numbers so the window counts whole days. With Easter on day number E,
				// days E-3 to E+1 match, five days in all. westEaster is false when the location's
				// isCis() is true.
				long date = TimeUtil.getDayNumber(myDate);
				boolean westEaster = true;
				if(myHost.location.getInfo().isCis()) {
					westEaster = false;
				}
				int year = TimeUtil.getYear(myDate);
				long easter = EasterDateFinder.find(year, westEaster);
				easter = TimeUtil.getDayNumber(easter);
				if(date > easter + 1 || date < easter - 3) return false;
				return true;
			}
		}
		return false;
	}

    /**
     * Calling the getters here computes and caches any values not yet derived.
     */
    public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("temperature range  ");
		sb.append(getTemperatureRange());
		sb.append("\nseasonId=");
		sb.append(getSeasonId());
	    if(getSunRiseSetTime() != null) {
		    sb.append("\nSun...\n");
		    sb.append(Strings.indent(getSunRiseSetTime().toString()));
	    }
	    if(getMoonRiseSetTime() != null) {
		    sb.append("\nMoon...\n");
		    sb.append(Strings.indent(getMoonRiseSetTime().toString()));
	    }
	    return sb.toString();
    }
}
