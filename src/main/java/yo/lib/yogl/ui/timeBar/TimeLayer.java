/*
 * Draws hour labels, a live mark and an optional focus stripe for the time bar. The constructor
 * builds the live mark and two containers and subscribes to location, date-change, debug-only
 * time-format and minute-timer events; doDispose undoes these, while theme scheme listening
 * follows stage add and removal. doLayout relays the labels only on full or size invalidation,
 * updates the live mark also when only it is invalid, then recolors the stripe. Labels are reused
 * txt_N fields counted by myTxtCount, and surplus ones are hidden after each pass.
 */
package yo.lib.yogl.ui.timeBar;

import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.display.FontStyle;
import rs.lib.display.DisplayObject;
import rs.lib.display.Container;
import rs.lib.display.Quad;
import rs.lib.RsSystem;
import rs.lib.time.Moment;
import rs.lib.time.TimeFormat;
import rs.lib.util.Timer;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.Theme;

import yo.lib.model.location.LocationDelta;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.TimeUtil;
import rs.lib.display.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.Logger;
import rs.lib.RsDebug;

public class TimeLayer extends Control {
	/**
	 * Both are dp values multiplied by density; MAX_TIME_WIDTH serves as the assumed label width h
	 * when checking spacing.
	 */
	public static final int MIN_TIME_GAP = 12;
	public static final int MAX_TIME_WIDTH = 30;
	private TimeBar myHost;
	public FontStyle fontStyle;
	private Quad myStripe;
	private Quad myLiveMark;
	/**
	 * Fields are added in txt_N order, so child j is txt_j; the RTL mirroring in layoutMarks
	 * depends on this.
	 */
	private Container myTxtContainer;
	private Container myTickContainer;
	private EventListener onTimeFormatChange = new EventListener() {
		public void onEvent(Event e) {
			invalidateAll();
		};
	};
	private EventListener onSchemeChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			updateColor();
		}
	};
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			LocationDelta delta = (LocationDelta)((ObjectEvent)e).data;
			if (delta.all) {
				invalidateAll();
			}
		}
	};
	/**
	 * Ticks every 60 000 ms and invalidates only the live mark.
	 */
	private Timer myMinuteTimer;
	private DateChangeMonitor myDateChangeMonitor;
	private EventListener onMinuteTick = new EventListener() {
		public void onEvent(Event e) {
			invalidateLiveMark();
		};
	};
	private EventListener onDateChange = new EventListener() {
		public void onEvent(Event e) {
			invalidateAll();
		};
	};
	/**
	 * Set by invalidateLiveMark so doLayout can update the mark without relaying every label.
	 */
	private boolean myIsLiveMarkInvalid = false;
	private int myTxtCount = 0;
	private int myTickCount = 0;
	
	public TimeLayer(TimeBar host) {
		super();
		myHost = host;
		name = "timeLayer";

		myLiveMark = new Quad();
		addChild(myLiveMark);
		
		myTxtContainer = new Container();
		addChild(myTxtContainer);
		
		myTickContainer = new Container();
		addChild(myTickContainer);
		
		// Subscribed in the constructor rather than on stage add, so only doDispose removes it.
		myHost.getLocation().onChange.add(onLocationChange);
		myDateChangeMonitor = new DateChangeMonitor(myHost.getMoment());
		myDateChangeMonitor.onChange.add(onDateChange);
		
		if (RsDebug.enabled) {
			RsSystem.geti().onTimeFormatChange.add(onTimeFormatChange);
		}
		
		myMinuteTimer = new Timer(60000L);
		myMinuteTimer.onTick.add(onMinuteTick);
		// Starts the timer only when the moment is live.
		validateMinuteTimer();
		
		invalidateLiveMark();
	}
	
	
	protected void doDispose() {
		myHost.getLocation().onChange.remove(onLocationChange);
		myDateChangeMonitor.onChange.remove(onDateChange);
		myDateChangeMonitor.dispose();
		if (RsDebug.enabled) {
			RsSystem.geti().onTimeFormatChange.remove(onTimeFormatChange);
		}
		
		myMinuteTimer.onTick.remove(onMinuteTick);
		myMinuteTimer.stop();
		// Stopped before being dropped so no further ticks reach the listener.
		myMinuteTimer = null;
	}

	
	protected void doStageAdded() {
		super.doStageAdded();
		stage.getTheme().onSchemeChange.add(onSchemeChange);
	}

	protected void doStageRemoved() {
		stage.getTheme().onSchemeChange.remove(onSchemeChange);
		super.doStageRemoved();
	}

	protected void doLayout() {
		// myIsAllInvalid and myIsSizeInvalid are inherited invalidation flags.
		if (myIsAllInvalid || myIsSizeInvalid) {
			layoutMarks();
		}
		
		if (myIsAllInvalid || myIsSizeInvalid || myIsLiveMarkInvalid) {
			updateLiveMark();
		}
		
		if (myStripe == null) return;
		updateColor();
	}
	
	private void layoutMarks() {
		Moment moment = myHost.getMoment();
		boolean isToday = moment.isToday();
		// Resetting the counters makes requestTxt reuse fields from txt_0 on.
		myTxtCount = 0;
		myTickCount = 0;
		if (isToday) {
			layoutTodayMarks();
			if (myHost.isTomorrowVisible()) {
				layoutTomorrowMarks();
			}
			
		}
		else {
			layoutDayMarks();
		}
		
		// Runs before mirroring so only visible labels, those below myTxtCount, get moved.
		hideExtraMarks();
		// RTL mirrors the labels across the layer, as WeatherLayer does with its icons
		if (myHost.supportsRtl && RsLocale.isRtl) for (int j = 0; j < myTxtCount; j++) { DisplayObject txt = myTxtContainer.getChildAt(j); txt.setX(getWidth() - txt.getX() - txt.getWidth()); }
	}

	private void layoutTodayMarks() {
		float density = stage.getTheme().density;
		
		TimeFormat timeFormat = RsSystem.geti().getTimeFormat();
		
		Moment moment = myHost.getMoment();
		
		long timeZone = TimeUtil.getLocalNow(moment.getTimeZone());
		// Start of today for the local current time held in the variable named timeZone.
		long time = TimeUtil.getDayStart(timeZone);
		float minTimeGap = density * MIN_TIME_GAP;
		float h = density*MAX_TIME_WIDTH;
		float minX = minTimeGap / 2;
		
		TextField txt;
		
		txt = requestTxt();
		// The first label sits one second before midnight and reads "24:00" in 24-hour format.
		long t0 = time + TimeUtil.DAY_MS - 1000;
		String txt0 = timeFormat.format(t0);
		txt.setText( timeFormat.is24Hour() ? "24:00" : txt0 );
		float x = myHost.getXForTime(t0) - h / 2;
		txt.setX(x);
		
		// Walks back from 23:00 (i = 1) to 00:00 (i = 24), stopping once a label would start left
		// of minX. With density 2 (gap 24, h 60) and the previous label starting at 500, an hour
		// at tx = 480 is skipped since 480+30+24 is not below 500; it needs tx < 446.
		for(int i = 1; i < 25; i++) {
			long ti = time + (24 - i)*60*60*1000;
			float tx = myHost.getXForTime(ti);
			float ix = tx - h/2;
			if (ix < minX) break;
			if (tx + h/2 + minTimeGap < x) {
				txt = requestTxt();
				String txti = timeFormat.format(ti);
				txt.setText( ti == time + TimeUtil.DAY_MS && timeFormat.is24Hour() ? "24:00" : txti );
				txt.setX(tx - txt.getTextWidth()/2);
				txt.setY(0);
				x = ix;
			}
		}
	}

	private void layoutTomorrowMarks() {
		float density = stage.getTheme().density;
		
		Moment moment = myHost.getMoment();
		TimeFormat timeFormat = RsSystem.geti().getTimeFormat();

		long timeZone = TimeUtil.getLocalNow(moment.getTimeZone());
		float alreadyPassedHours = TimeUtil.getHourOfDay(timeZone);
		long beginTime = TimeUtil.getDayStart(timeZone);

		float minTimeGap = density * MIN_TIME_GAP;
		float h = density*MAX_TIME_WIDTH;
		
		float minHoursToFill = myHost.getMinimalHoursToFillScreen();
		float passedHoursLimit = 24f - minHoursToFill;
		// Tomorrow labels appear only late in the day, e.g. with 8 minimal hours, only after
		// 16:00.
		if (alreadyPassedHours < passedHoursLimit) return;
		
		beginTime += TimeUtil.DAY_MS;
		
		TextField txt;
		// The first label must clear tomorrow's start minus the side margin, where
		// TemperatureLayer puts its "Tomorrow" text.
		float prevRight = myHost.getXForTime(beginTime) - myHost.sideMargin;
		float right = getWidth();
		for(int i = 0; i < 24; i++) {
			long time = beginTime + i*60*60*1000;
			float x = myHost.getXForTime(time);
			if (x > right) break;
			if (x - h/2 > prevRight) {
				txt = requestTxt();
				txt.setText(timeFormat.format(time));
				x = x - txt.getTextWidth() / 2;
				txt.setX(x);
				txt.setY(0);
				// Next label must begin beyond this one's assumed width plus the gap.
				prevRight = x + h + minTimeGap;
			}
		
		}
	}

	private void layoutDayMarks() {
		float density = stage.getTheme().density;
		
		TimeFormat timeFormat = RsSystem.geti().getTimeFormat();
		Moment moment = myHost.getMoment();
		long time = moment.getLocalDayStartMs();
		int nTicks = 4;
		for(int i = 0; i < nTicks + 1; i++) {
			// Integer math gives offsets of 0, 6, 12, 18 and 24 hours for the five labels.
			long tm = time + 24 * i / nTicks * 60 * 60 * 1000;
			String txt = timeFormat.format(tm);
			if (i == nTicks) {
				// The last label moves back one second so it maps inside the day, showing "24:00"
				// in 24-hour format.
				tm -= 1000;
				if (timeFormat.is24Hour()) txt = "24:00";
			}
			float x = myHost.getXForTime(tm);
			TextField timeTxt = requestTxt();
			timeTxt.setText(txt);
			timeTxt.setX(x - timeTxt.getTextWidth()/2);
			timeTxt.setY(0);
		}
	}
	
	private void hideExtraMarks() {
		// Fields past the count from this pass are hidden rather than removed, so they can be
		// reused later.
		int i = myTxtCount;
		int n = myTxtContainer.children.size();
		for(; i < n; i++) {
			DisplayObject child = myTxtContainer.getChildAt(i);
			if (child.isVisible()) {
				child.setVisible(false);
			}
		}

		i = myTickCount;
		n = myTickContainer.children.size();
		for(; i < n; i++) {
			DisplayObject child = myTickContainer.getChildAt(i);
			if (child.isVisible()) child.setVisible(false);
		}
	}
	
	private TextField requestTxt() {
		String name = "txt_" + myTxtCount;
		TextField txt = (TextField)myTxtContainer.getChildByName(name);
		if (txt == null) {
			txt = new TextField(fontStyle);
			txt.name = name;
			myTxtContainer.addChild(txt);
		}
		txt.setAlpha(0.9f);
		txt.setVisible(true);
		myTxtCount++;
		return txt;
	}
	
	private Quad requestTick() {
		String name = "tick_" + myTickCount;
		Quad tick = (Quad)myTickContainer.getChildByName(name);
		if (tick == null) {
			tick = new Quad();
			tick.name = name;
			// Ticks are 2 dp squares, sized once on creation.
			float w = stage.getTheme().density * 2;
			tick.setSize(w, w);
			myTickContainer.addChild(tick);
		}
		tick.setAlpha(0.5f);
		tick.setVisible(true);
		myTickCount++;
		return tick;
	}

	
	private void updateColor() {
		if (myStripe == null) return;
		int color = 0xffffff;
		float alpha = 0;
		// The stripe takes the theme focus color only while focus lies within the host; otherwise
		// it is white with alpha 0, so it stays in place but is unseen.
		if (myHost.isFocusPartOfMe()) {
			Theme style = stage.getTheme();
			color = style.getColor("focusColor");
			alpha = 1;
		}
		myStripe.setColor(color);
		myStripe.setAlpha(alpha);
	}
	
	private void updateLiveMark() {
		long time = myHost.getMoment().getLocalTimeMs();
		long timeZone = TimeUtil.getLocalNow(myHost.getMoment().getTimeZone());
		// Visible only when the shown moment is on the current day but not live; it then marks the
		// current time.
		boolean isVisible = TimeUtil.getDaysBetween(timeZone, time) == 0 && !myHost.getMoment().isLive();
		myLiveMark.setVisible(isVisible);
		if (!isVisible) return;
		
		Theme style = stage.getTheme();
		float density = style.density;
		int minorColor = style.getColor("minorColor");
		float alpha = style.getAlpha("alpha");
		
		myLiveMark.setColor(minorColor);
		myLiveMark.setAlpha(alpha);
		float x = myHost.getXForTime(timeZone);
		// Mirrored across the layer width in RTL, like the labels.
		if (myHost.supportsRtl && RsLocale.isRtl) x = getWidth() - x;
		myLiveMark.setX(x - myLiveMark.getWidth()/2);
		myLiveMark.setY(0);
		myLiveMark.setWidth(density*6);
		// Height follows the stripe if one is set, otherwise the label container.
		myLiveMark.setHeight(myStripe != null ? myStripe.getHeight() : myTxtContainer.getHeight());
	}

	public void setStripe(Quad stripe) {
		// A stripe can be set only once; later calls log a warning and leave the first one.
		if (myStripe != null) {
			Logger.warn("stripe already set");
			return;
		}
		// Index 0 draws the stripe beneath the live mark and labels.
		addChildAt(stripe, 0);
		myStripe = stripe;
		invalidateAll();
	}

	private void validateMinuteTimer() {
		if (myHost.getMoment().isLive()) {
			myMinuteTimer.start();
		}
		else {
			myMinuteTimer.stop();
		}
	}
	
	/**
	 * Lighter than invalidateAll: unless the size or everything is also invalid, doLayout skips
	 * relaying the labels.
	 */
	public void invalidateLiveMark() {
		myIsLiveMarkInvalid = true;
		invalidate();
	}

	public Container getTxtContainer() {
		return myTxtContainer;
	}
}
