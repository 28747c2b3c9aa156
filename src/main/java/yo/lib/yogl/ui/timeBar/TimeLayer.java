package yo.lib.yogl.ui.timeBar;

import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.n.a.g;
import rs.lib.n.e_2;
import rs.lib.n.f_2;
import rs.lib.n.n;
import rs.lib.r_2;
import rs.lib.time.Moment;
import rs.lib.time.i;
import rs.lib.util.l;
import rs.lib.v.b.m;
import rs.lib.ui.controls.h;
import rs.lib.ui.controls.t;

import yo.lib.model.location.LocationDelta;

public class TimeLayer extends h {
	public static final int MIN_TIME_GAP = 12;
	public static final int MAX_TIME_WIDTH = 30;
	private TimeBar myHost;
	public g fontStyle;
	private m myStripe;
	private n myLiveMark;
	private f_2 myTxtContainer;
	private f_2 myTickContainer;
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
	private l myMinuteTimer;
	private rs.lib.time.b_2 myDateChangeMonitor;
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
	private boolean myIsLiveMarkInvalid = false;
	private int myTxtCount = 0;
	private int myTickCount = 0;
	
	public TimeLayer(TimeBar host) {
		super();
		myHost = host;
		name = "timeLayer";

		myLiveMark = new n();
		addChild(myLiveMark);
		
		myTxtContainer = new f_2();
		addChild(myTxtContainer);
		
		myTickContainer = new f_2();
		addChild(myTickContainer);
		
		myHost.getLocation().onChange.add(onLocationChange);
		myDateChangeMonitor = new rs.lib.time.b_2(myHost.getMoment());
		myDateChangeMonitor.a.add(onDateChange);
		
		if (rs.lib.b_2.a) {
			r_2.b().a.add(onTimeFormatChange);
		}
		
		myMinuteTimer = new l(60000L);
		myMinuteTimer.c.add(onMinuteTick);
		validateMinuteTimer();
		
		invalidateLiveMark();
	}
	
	
	protected void doDispose() {
		myHost.getLocation().onChange.remove(onLocationChange);
		myDateChangeMonitor.a.remove(onDateChange);
		myDateChangeMonitor.a();
		if (rs.lib.b_2.a) {
			r_2.b().a.remove(onTimeFormatChange);
		}
		
		myMinuteTimer.c.remove(onMinuteTick);
		myMinuteTimer.b();
		myMinuteTimer = null;
	}

	
	protected void doStageAdded() {
		super.doStageAdded();
		stage.c().a.add(onSchemeChange);
	}

	protected void doStageRemoved() {
		stage.c().a.remove(onSchemeChange);
		super.doStageRemoved();
	}

	protected void doLayout() {
		// Marks are rebuilt only on a full or size invalidation; a minute tick alone just moves
		// the live mark.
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
		boolean isToday = moment.l();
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
		
		hideExtraMarks();
		// RTL mirrors the labels across the layer, as WeatherLayer does with its icons
		if (myHost.supportsRtl && rs.lib.l.a_2.c) for (int j = 0; j < myTxtCount; j++) { rs.lib.display.DisplayObject txt = myTxtContainer.getChildAt(j); txt.setX(getWidth() - txt.getX() - txt.getWidth()); }
	}

	private void layoutTodayMarks() {
		float density = stage.c().c;
		
		i timeFormat = r_2.b().a();
		
		Moment moment = myHost.getMoment();
		
		long timeZone = rs.lib.time.f_2.a(moment.getTimeZone());
		long time = rs.lib.time.f_2.d(timeZone);
		float minTimeGap = density * MIN_TIME_GAP;
		float h = density*MAX_TIME_WIDTH;
		float minX = minTimeGap / 2;
		
		rs.lib.n.a.h txt;
		
		txt = requestTxt();
		// The rightmost label is one second before the next midnight, so it reads as the end of
		// today rather than tomorrow's 00:00.
		long t0 = time + 86400000L - 1000;
		String txt0 = timeFormat.a(t0);
		txt.a( timeFormat.a() ? "24:00" : txt0 );
		float x = myHost.getXForTime(t0) - h / 2;
		txt.setX(x);
		
		// Walks hour marks right to left from the end of the day and stops once a label would
		// cross the left inset minX.
		for(int i = 1; i < 25; i++) {
			long ti = time + (24 - i)*60*60*1000;
			float tx = myHost.getXForTime(ti);
			float ix = tx - h/2;
			if (ix < minX) break;
			// An hour is labelled only if it ends at least minTimeGap left of the previously
			// placed label; x then becomes this label's left edge.
			if (tx + h/2 + minTimeGap < x) {
				txt = requestTxt();
				String txti = timeFormat.a(ti);
				txt.a( ti == time + 86400000L && timeFormat.a() ? "24:00" : txti );
				txt.setX(tx - txt.b()/2);
				txt.setY(0);
				x = ix;
			}
		}
	}

	private void layoutTomorrowMarks() {
		float density = stage.c().c;
		
		Moment moment = myHost.getMoment();
		i timeFormat = r_2.b().a();

		long timeZone = rs.lib.time.f_2.a(moment.getTimeZone());
		float alreadyPassedHours = rs.lib.time.f_2.a(timeZone);
		long beginTime = rs.lib.time.f_2.d(timeZone);

		float minTimeGap = density * MIN_TIME_GAP;
		float h = density*MAX_TIME_WIDTH;
		
		float minHoursToFill = myHost.getMinimalHoursToFillScreen();
		float passedHoursLimit = 24f - minHoursToFill;
		// Tomorrow's hours are drawn only when enough of today has passed that the bar must extend
		// past midnight to fill the screen.
		if (alreadyPassedHours < passedHoursLimit) return;
		
		beginTime += 86400000L;
		
		rs.lib.n.a.h txt;
		// Starts one side margin left of midnight so the first tomorrow label leaves room after
		// today's labels.
		float prevRight = myHost.getXForTime(beginTime) - myHost.sideMargin;
		float right = getWidth();
		for(int i = 0; i < 24; i++) {
			long time = beginTime + i*60*60*1000;
			float x = myHost.getXForTime(time);
			if (x > right) break;
			if (x - h/2 > prevRight) {
				txt = requestTxt();
				txt.a(timeFormat.a(time));
				x = x - txt.b() / 2;
				txt.setX(x);
				txt.setY(0);
				// The next label must start after this one's reserved width plus the minimum gap.
				prevRight = x + h + minTimeGap;
			}
		
		}
	}

	private void layoutDayMarks() {
		float density = stage.c().c;
		
		i timeFormat = r_2.b().a();
		Moment moment = myHost.getMoment();
		long time = moment.g();
		int nTicks = 4;
		for(int i = 0; i < nTicks + 1; i++) {
			// 24 * i is multiplied before dividing by nTicks so integer division gives exact
			// 6-hour steps: 0, 6, 12, 18, 24.
			long tm = time + 24 * i / nTicks * 60 * 60 * 1000;
			String txt = timeFormat.a(tm);
			if (i == nTicks) {
				// The last mark is moved back one second so it is placed inside the day; 24-hour
				// formats show it as 24:00.
				tm -= 1000;
				if (timeFormat.a()) txt = "24:00";
			}
			float x = myHost.getXForTime(tm);
			rs.lib.n.a.h timeTxt = requestTxt();
			timeTxt.a(txt);
			timeTxt.setX(x - timeTxt.b()/2);
			timeTxt.setY(0);
		}
	}
	
	private void hideExtraMarks() {
		// Marks past the count used in this layout pass are hidden, not removed, so they can be
		// reused later.
		int i = myTxtCount;
		int n = myTxtContainer.children.size();
		for(; i < n; i++) {
			e_2 child = myTxtContainer.getChildAt(i);
			if (child.isVisible()) {
				child.setVisible(false);
			}
		}

		i = myTickCount;
		n = myTickContainer.children.size();
		for(; i < n; i++) {
			e_2 child = myTickContainer.getChildAt(i);
			if (child.isVisible()) child.setVisible(false);
		}
	}
	
	private rs.lib.n.a.h requestTxt() {
		String name = "txt_" + myTxtCount;
		rs.lib.n.a.h txt = (rs.lib.n.a.h)myTxtContainer.getChildByName(name);
		if (txt == null) {
			txt = new rs.lib.n.a.h(fontStyle);
			txt.name = name;
			myTxtContainer.addChild(txt);
		}
		txt.setAlpha(0.9f);
		txt.setVisible(true);
		myTxtCount++;
		return txt;
	}
	
	private n requestTick() {
		String name = "tick_" + myTickCount;
		n tick = (n)myTickContainer.getChildByName(name);
		if (tick == null) {
			tick = new n();
			tick.name = name;
			float w = stage.c().c * 2;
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
		if (myHost.isFocusPartOfMe()) {
			t style = stage.c();
			color = style.a("focusColor");
			alpha = 1;
		}
		myStripe.setColor(color);
		myStripe.setAlpha(alpha);
	}
	
	private void updateLiveMark() {
		long time = myHost.getMoment().e();
		long timeZone = rs.lib.time.f_2.a(myHost.getMoment().getTimeZone());
		// The live mark appears only when the shown day is today and the moment is not the live
		// state.
		boolean isVisible = rs.lib.time.f_2.a(timeZone, time) == 0 && !myHost.getMoment().b();
		myLiveMark.setVisible(isVisible);
		if (!isVisible) return;
		
		t style = stage.c();
		float density = style.c;
		int minorColor = style.a("minorColor");
		float alpha = style.b("alpha");
		
		myLiveMark.setColor(minorColor);
		myLiveMark.setAlpha(alpha);
		// The mark is centred on the x position for the present time.
		float x = myHost.getXForTime(timeZone);
		if (myHost.supportsRtl && rs.lib.l.a_2.c) x = getWidth() - x;
		myLiveMark.setX(x - myLiveMark.getWidth()/2);
		myLiveMark.setY(0);
		myLiveMark.setWidth(density*6);
		myLiveMark.setHeight(myStripe != null ? myStripe.f() : myTxtContainer.getHeight());
	}

	public void setStripe(m stripe) {
		// The stripe may be set only once; a second call is reported and ignored.
		if (myStripe != null) {
			rs.lib.b_2.b("stripe already set");
			return;
		}
		// Inserted at index 0 so the stripe is drawn below the marks and text.
		addChildAt(stripe, 0);
		myStripe = stripe;
		invalidateAll();
	}

	/**
	 * The minute timer runs only in the live state, where the live mark must follow the clock.
	 */
	private void validateMinuteTimer() {
		if (myHost.getMoment().b()) {
			myMinuteTimer.a();
		}
		else {
			myMinuteTimer.b();
		}
	}
	
	public void invalidateLiveMark() {
		myIsLiveMarkInvalid = true;
		invalidate();
	}

	public f_2 getTxtContainer() {
		return myTxtContainer;
	}
}
