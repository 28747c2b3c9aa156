/*
 * Draws a horizontal timeline for one location and lets the user pick a moment on it by dragging,
 * tapping, or pressing the left and right keys. getXForTime and getTimeForX convert between time
 * and x position, and layout, cursor placement and touch input all go through them. Their scale
 * depends on whether the viewed moment is today, how much of today remains, and whether tomorrow
 * is shown. Input writes the chosen time into the shared Moment and calls apply, and the moment's
 * change signal moves the cursor. Stage-level listeners are attached in doStageAdded and detached
 * in doStageRemoved; the minute timer and touch listener are set up in the constructor and
 * released in doDispose.
 */
package yo.lib.yogl.ui.timeBar;

import rs.lib.RsDevice;
import rs.lib.RsDebug;
import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.Image;
import rs.lib.display.KeyboardEvent;
import rs.lib.geom.Point;
import rs.lib.display.Quad;
import rs.lib.display.TouchEvent;
import rs.lib.event.DataEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.time.DateChangeMonitor;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;
import rs.lib.ui.texture.TextureAtlas;
import rs.lib.ui.controls.Button;
import rs.lib.ui.controls.EventHandlerRegistry;
import rs.lib.view.ui.ThemeSkin;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.Theme;
import rs.lib.view.util.DisplayUtil;
import rs.lib.view.util.PanelShape;

import yo.lib.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;

public class TimeBar
  extends Control
{
  /**
   * Thirty minutes and one hour: the same step sizes onLeft and onRight use for a first press and
   * for key repeats.
   */
  private static final long KEY_PRESS_DELTA_MS = 1800000L;
  private static final long KEY_SCROLL_DELTA_MS = TimeUtil.HOUR_MS;
  /**
   * Snapshot of local "now" taken at touch-down; drag or tap targets at or before it snap the
   * moment back to live.
   */
  private long myCurrentTime;
  private DateChangeMonitor myDateChangeMonitor;
  /**
   * Local time under the finger when the gesture began; onMove re-bases it when a horizontal drag
   * starts so the moment does not jump.
   */
  private long myDragStartLocalMs;
  private Point myDragStartPoint;
  private Button myLimitedButton;
  private DisplayObject myMidnightSeparator;
  private ThemeSkin mySeparatorSkin;
  private DisplayObject mySkin;
  private ThemeSkin myTodaySkin;
  /**
   * Horizontal gap between the today and tomorrow panels, 12 density units, recomputed on every
   * layout.
   */
  private float myTomorrowGapWidth;
  private ThemeSkin myTomorrowSkin;
  /**
   * Dispatches touch phases to the drag handlers. Until a horizontal drag has started, the event
   * is marked passThrough so other receivers still get it; once dragging, passThrough is left
   * unset.
   */
  private EventListener onMotionSignal = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      TouchEvent touchEvent = (TouchEvent)event;
      if (!TimeBar.this.myIsDragged) {
        touchEvent.passThrough = true;
      }
      if (touchEvent.isDown())
      {
        TimeBar.this.onTouchBegan(touchEvent);
        return;
      }
      if (touchEvent.isMove())
      {
        TimeBar.this.onMove(touchEvent);
        return;
      }
      if (touchEvent.isUp()) {
        TimeBar.this.onTouchEnd(touchEvent);
      }
    }
  };
  private EventListener onSchemeChange = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      TimeBar.this.updateColor();
    }
  };
  /**
   * Runs every 60 s. It moves the cursor and invalidates everything, because today's time-to-x
   * scale depends on the current hour.
   */
  private EventListener onMinuteTick = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      TimeBar.this.updateCursor();
      TimeBar.this.invalidateAll();
    }
  };
  private EventListener onMomentChange = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      TimeBar.this.updateCursor();
    }
  };
  /**
   * Only full, weather, home, switched or info changes cause a full invalidate; other location
   * deltas are ignored.
   */
  private EventListener onLocationChange = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      LocationDelta delta = (LocationDelta)((DataEvent)event).data;
      if ((delta.all) || (delta.weather != null) || (delta.home) || (delta.switched) || (delta.info)) {
        TimeBar.this.invalidateAll();
      }
    }
  };
  /**
   * Fired by the DateChangeMonitor watching myMoment. The layers and moment are refreshed before
   * invalidateAll, so the next layout uses the new day.
   */
  private EventListener onDateChange = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      TimeBar.this.updateCursor();
      TimeBar.this.myTimeLayer.invalidate();
      TimeBar.this.myTemperatureLayer.invalidate();
      TimeBar.this.myWeatherLayer.invalidate();
      TimeBar.this.myMoment.refresh();
      TimeBar.this.invalidateAll();
    }
  };
  private EventListener onDebugGmtChange = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      // The refresh is posted through the thread controller rather than run inside the signal
      // dispatch.
      TimeBar.this.getThreadController().post(new Runnable()
      {
        @Override
        public void run()
        {
          TimeBar.this.myMoment.refresh();
          TimeBar.this.updateCursor();
          TimeBar.this.myTimeLayer.invalidateLiveMark();
        }
      });
    }
  };
  /**
   * Subscribed to stage.onKey only while focus is within the bar; handled arrow keys are marked
   * consumed.
   */
  private EventListener onKey = new EventListener()
  {
    @Override
    public void onEvent(Event event)
    {
      KeyboardEvent keyEvent = (KeyboardEvent)event;
      int keyCode = keyEvent.getNativeEvent().getKeyCode();
      int action = keyEvent.getNativeEvent().getAction();
      // 0 and 2 are ACTION_DOWN and ACTION_MULTIPLE, 21 and 22 are DPAD left and right
      if ((action == 0) || (action == 2))
      {
        if (keyCode == 21)
        {
          TimeBar.this.onLeft(keyEvent);
          keyEvent.consumed = true;
        }
        else
        {
          // Any key other than the two arrows returns without being consumed.
          if (keyCode != 22) {
            return;
          }
          TimeBar.this.onRight(keyEvent);
          keyEvent.consumed = true;
        }
      }
    }
  };
  /**
   * Minimum number of hours that span the usable width for today. With 15, from 9:00 on the
   * remaining hours no longer stretch to fill the bar.
   */
  private float myMinimalHoursToFillScreen = 15.0F;
  public float gap = 8.0F;
  private float myLight = -1.0F;
  /**
   * Inset at each end of the time axis; usable width is getWidth() minus twice this value.
   */
  public float sideMargin = 50.0F;
  private boolean myIsDragged = false;
  /**
   * Set when vertical movement passes the drag threshold first; that gesture then never becomes a
   * horizontal drag.
   */
  private boolean myIsVerticalDragged = false;
  /**
   * -1 disables the limited-forecast button; otherwise it is the day distance at which the button
   * appears.
   */
  private int myLimitedDayCount = -1;
  /**
   * Tracks whether onKey is currently on stage.onKey, so it is added and removed only once.
   */
  private boolean myIsFocusKeyListened = false;
  private boolean myIsTomorrowVisible = false;
  private Location myLocation;
  private MomentModel myMomentModel;
  private Moment myMoment;
  private Timer myLiveMinuteTimer;
  private Container myContentContainer;
  private Container myContent;
  private TimeLayer myTimeLayer;
  private WeatherLayer myWeatherLayer;
  private TemperatureLayer myTemperatureLayer;
  private TimeBarCursor myCursor;
  public Signal onDragFinish;

  /**
   * Builds the content tree: myContentContainer holds myContent, which holds the time, weather and
   * temperature layers and then the cursor. Touch listening and the minute timer start here,
   * before the control is on a stage.
   */
  public TimeBar(Location location, MomentModel momentModel)
  {
    name = "TimeBar";
    supportsRtl = true;
    myLocation = location;
    myMomentModel = momentModel;
    myMoment = new Moment();
    setInteractive(true);
    setFocusable(true);
    myLiveMinuteTimer = new Timer(60000L);
    myLiveMinuteTimer.onTick.add(this.onMinuteTick);
    this.myContentContainer = new Container();
    this.myContent = new Container();
    this.myContentContainer.addChild(this.myContent);
    addChild(this.myContentContainer);
    this.myTimeLayer = new TimeLayer(this);
    this.myContent.addChild(this.myTimeLayer);
    this.myWeatherLayer = new WeatherLayer(this);
    this.myContent.addChild(this.myWeatherLayer);
    this.myTemperatureLayer = new TemperatureLayer(this);
    this.myContent.addChild(this.myTemperatureLayer);
    // Added after the three layers, so it comes later in myContent's child order than all of them.
    this.myCursor = new TimeBarCursor(this);
    this.myContent.addChild(this.myCursor);
    startTouchListening();
    // Starts the minute timer only if the new Moment is live; no other code in this class calls
    // this.
    validateMinuteTimer();
    this.onDragFinish = new Signal();
  }

  /**
   * Releases the timer and touch listener created in the constructor. Stage-level listeners are
   * expected to be gone already through doStageRemoved.
   */
  protected void doDispose()
  {
    this.myCursor.dispose();
    this.myCursor = null;
    this.myLiveMinuteTimer.onTick.remove(this.onMinuteTick);
    this.myLiveMinuteTimer.stop();
    this.myLiveMinuteTimer = null;
    stopTouchListening();
    this.myMoment = null;
    this.myLocation = null;
  }

  /**
   * Creates the today, tomorrow and separator panels from theme keys. Each is inserted at index 0,
   * so the last one added ends up furthest back: separator, then tomorrow, then today, all behind
   * the layers.
   */
  protected void doInit()
  {
    super.doInit();
    EventHandlerRegistry registry = this.stage.getTheme().eventHandlerRegistry;
    new Quad();
    // Only the today shape is cropped on three sides; the tomorrow shape keeps its full outline.
    PanelShape todayShape = new PanelShape(registry.topLayer);
    todayShape.cropRight();
    todayShape.cropTop();
    todayShape.cropBottom();
    ThemeSkin todaySkin = new ThemeSkin(todayShape);
    todaySkin.name = "skin";
    todaySkin.setAlphaKey("backgroundAlpha");
    todaySkin.setColorKey("backgroundColor");
    this.myTodaySkin = todaySkin;
    this.myContent.addChildAt(this.myTodaySkin, 0);
    new Quad();
    PanelShape tomorrowShape = new PanelShape(registry.topLayer);
    ThemeSkin tomorrowSkin = new ThemeSkin(tomorrowShape);
    tomorrowSkin.name = "skin";
    tomorrowSkin.setAlphaKey("backgroundAlpha");
    tomorrowSkin.setColorKey("backgroundColor");
    this.myTomorrowSkin = tomorrowSkin;
    this.myContent.addChildAt(this.myTomorrowSkin, 0);
    Quad separatorQuad = new Quad();
    ThemeSkin separatorSkin = new ThemeSkin(separatorQuad);
    separatorSkin.name = "skin";
    separatorSkin.setAlphaKey("darkBackgroundAlpha");
    separatorSkin.setColorKey("darkBackgroundColor");
    this.mySeparatorSkin = separatorSkin;
    this.myContent.addChildAt(this.mySeparatorSkin, 0);
  }

  /**
   * Subscribes to theme, date, moment, location and (in debug builds) GMT changes. Every
   * subscription here has a matching removal in doStageRemoved. The DateChangeMonitor is created
   * per stage attachment.
   */
  protected void doStageAdded()
  {
    super.doStageAdded();
    this.stage.getTheme().onSchemeChange.add(this.onSchemeChange);
    // The monitor is disposed and nulled on stage removal, so doStageRemoved must not run without
    // a preceding doStageAdded.
    this.myDateChangeMonitor = new DateChangeMonitor(this.myMoment);
    this.myDateChangeMonitor.onChange.add(this.onDateChange);
    this.myMoment.onChange.add(this.onMomentChange);
    this.myLocation.onChange.add(this.onLocationChange);
    if (RsDebug.enabled) {
      TimeUtil.onGmtChange.add(this.onDebugGmtChange);
    }
    updateFocusKeyListener();
    updateColor();
  }

  /**
   * Removes the key listener only if updateFocusKeyListener had added it, keeping add/remove
   * balanced.
   */
  protected void doStageRemoved()
  {
    this.stage.getTheme().onSchemeChange.remove(this.onSchemeChange);
    if (this.myIsFocusKeyListened)
    {
      this.stage.onKey.remove(this.onKey);
      this.myIsFocusKeyListened = false;
    }
    this.myDateChangeMonitor.onChange.remove(this.onDateChange);
    this.myDateChangeMonitor.dispose();
    this.myDateChangeMonitor = null;
    this.myMoment.onChange.remove(this.onMomentChange);
    if (RsDebug.enabled) {
      TimeUtil.onGmtChange.remove(this.onDebugGmtChange);
    }
    this.myLocation.onChange.remove(this.onLocationChange);
    super.doStageRemoved();
  }

  public void startTouchListening()
  {
    this.onMotion.add(this.onMotionSignal);
  }

  public void stopTouchListening()
  {
    this.onMotion.remove(this.onMotionSignal);
  }

  /**
   * The layers are created in the constructor, so the null check skips them if this runs before
   * they exist.
   */
  public void invalidateAll()
  {
    if (this.myWeatherLayer != null)
    {
      this.myWeatherLayer.invalidateAll();
      this.myTemperatureLayer.invalidateAll();
      this.myTimeLayer.invalidateAll();
    }
    super.invalidateAll();
  }

  /**
   * The tomorrow gap is updated on every pass, but the rest runs only when size or everything is
   * invalid. Layers are stacked top to bottom: weather, then temperature, then time.
   */
  protected void doLayout()
  {
    super.doLayout();
    float scale = this.stage.getTheme().density;
    this.myTomorrowGapWidth = (scale * 12.0F);
    if ((!this.myIsAllInvalid) && (!this.myIsSizeInvalid)) {
      return;
    }
    if (this.mySkin != null) {
      DisplayUtil.setSize(this.mySkin, getWidth(), getHeight());
    }
    float padding = 2.0F * scale;
    boolean debugLayout = RsDebug.debugLayout;
    this.myWeatherLayer.setWidth(getWidth());
    this.myWeatherLayer.validate();
    this.myWeatherLayer.setX(0.0F);
    this.myWeatherLayer.setY((float)Math.floor(padding));
    this.myTimeLayer.setWidth(getWidth());
    this.myTimeLayer.validate();
    this.myTimeLayer.setX(0.0F);
    // The time layer is pinned to the bottom edge, rounded down to whole pixels.
    this.myTimeLayer.setY((float)Math.floor(getHeight() - this.myTimeLayer.getHeight()));
    this.myTemperatureLayer.setWidth(getWidth());
    this.myTemperatureLayer.validate();
    this.myTemperatureLayer.setX(0.0F);
    // The temperature layer sits just above the time layer, overlapping it by the padding.
    this.myTemperatureLayer.setY((float)Math.floor(this.myTimeLayer.getY() - this.myTemperatureLayer.getHeight() + padding));
    long timeMs = this.myMoment.getLocalTimeMs();
    long now = TimeUtil.getLocalNow(this.myMoment.getTimeZone());
    int limitedDayCount = this.myLimitedDayCount;
    boolean isLimited = true;
    // Limited when a day count is set and TimeUtil.getDaysBetween reports at least that many days.
    // Example: with a limit of 3 and a result of 4, isLimited stays true.
    if ((limitedDayCount == -1) || (TimeUtil.getDaysBetween(timeMs, now) < this.myLimitedDayCount)) {
      isLimited = false;
    }
    int todayWidth = (int)getWidth();
    this.mySeparatorSkin.setVisible(false);
    this.myTomorrowSkin.setVisible((this.myMoment.isToday()) && (this.myIsTomorrowVisible));
    // Today with tomorrow shown, on a 1000 px bar with sideMargin 50, gap 12 and 20:00: midnightX
    // is 402, todayWidth is 340, and the tomorrow panel starts at 352. The separator is centred in
    // the gap at 346.
    if ((this.myMoment.isToday()) && (this.myIsTomorrowVisible))
    {
      if (this.myMidnightSeparator == null)
      {
        this.myMidnightSeparator = createMidnightSeparator();
        this.myContent.addChild(this.myMidnightSeparator);
      }
      // The separator is created lazily because it needs the bar's height, then kept hidden here.
      this.myMidnightSeparator.setVisible(false);
      float midnightX = getXForTime(TimeUtil.getDayStart(now) + TimeUtil.DAY_MS);
      todayWidth = (int)(midnightX - this.sideMargin - this.myTomorrowGapWidth);
      this.myMidnightSeparator.setX(midnightX - this.sideMargin - this.myTomorrowGapWidth / 2.0F);
      this.myMidnightSeparator.setY(getHeight());
      this.mySeparatorSkin.setX(0.0F);
      DisplayUtil.setSize(this.mySeparatorSkin, getWidth(), getHeight());
      // Before the fill threshold, midnightX lies past the right edge (width plus margins plus
      // gap), so the tomorrow panel is hidden.
      this.myTomorrowSkin.setVisible(midnightX - this.sideMargin < getWidth());
      float tomorrowX = (int)(midnightX - this.sideMargin);
      this.myTomorrowSkin.setX(tomorrowX);
      this.myTomorrowSkin.setY(4.0F * scale);
      // The panel is inset 4 density units from the top and extended 32 units past the right edge.
      DisplayUtil.setSize(this.myTomorrowSkin, getWidth() - tomorrowX + 32.0F * scale, getHeight() - 4.0F * scale);
      // For RTL the panel's x is mirrored about the bar's width.
      if ((this.supportsRtl) && (RsLocale.isRtl)) this.myTomorrowSkin.setX(getWidth() - tomorrowX - this.myTomorrowSkin.getWidth());
    }
    else if (this.myMidnightSeparator != null)
    {
      this.myMidnightSeparator.setVisible(false);
    }
    // todayWidth stays the full width unless the tomorrow branch shortened it; for RTL the panel
    // is right-aligned.
    DisplayUtil.setSize(this.myTodaySkin, todayWidth, getHeight());
    this.myTodaySkin.setX((this.supportsRtl) && (RsLocale.isRtl) ? getWidth() - todayWidth : 0.0F);
    // The button is created lazily on the first limited layout, then only shown or hidden.
    if (isLimited)
    {
      if (this.myLimitedButton == null)
      {
        this.myLimitedButton = createLimitedButton();
        addChild(this.myLimitedButton);
      }
      this.myLimitedButton.validate();
      this.myLimitedButton.setX(getWidth() / 2.0F - this.myLimitedButton.getWidth() / 2.0F);
      // Vertically centred in the band from the top of the bar to the bottom of the temperature
      // layer.
      this.myLimitedButton.setY((this.myTemperatureLayer.getY() + this.myTemperatureLayer.getHeight()) / 2.0F - this.myLimitedButton.getHeight() / 2.0F);
    }
    if (this.myLimitedButton != null) {
      this.myLimitedButton.setVisible(isLimited);
    }
    updateCursor();
  }

  /**
   * Positions the cursor at the moment's x, mirrored for RTL, and at the vertical middle of the
   * time layer, floored to whole pixels.
   */
  private void updateCursor()
  {
    this.myCursor.setLive(this.myMoment.isLive());
    this.myCursor.validate();
    float x = getXForTime(this.myMoment.getLocalTimeMs());
    if ((this.supportsRtl) && (RsLocale.isRtl)) x = getWidth() - x;
    this.myCursor.setX((float)Math.floor(x));
    this.myCursor.setY((float)Math.floor(this.myTimeLayer.getY() + this.myTimeLayer.getHeight() / 2.0F));
  }

  /**
   * Needs a stage for the theme density, which is why doLayout creates it rather than the
   * constructor.
   */
  private Button createLimitedButton()
  {
    float scale = this.stage.getTheme().density;
    Button button = new Button();
    button.setDefaultSkinEnabled(false);
    button.name = "yo-transparent-button";
    button.getLabel().setText(RsLocale.get("Weather forecast is limited"));
    TextureAtlas atlas = AppHost.getInstance().uiAtlas;
    Image lockImage = new Image(atlas.getTexture("lock"));
    lockImage.setAlpha(0.2F);
    button.setIcon(lockImage);
    button.setGap(5.0F * scale);
    button.setIconPosition(Button.ICON_LEFT);
    return button;
  }

  /**
   * Starts a gesture: clears both drag flags, stores the local start point, snapshots now, and
   * records the time under the finger, mirroring x for RTL.
   */
  private void onTouchBegan(TouchEvent touchEvent)
  {
    boolean isRtl = false;
    if (this.supportsRtl) {
      isRtl = RsLocale.isRtl;
    }
    this.myIsDragged = false;
    this.myIsVerticalDragged = false;
    Point point = new Point(touchEvent.getX(), touchEvent.getY());
    DisplayUtil.globalToLocal(this, point, point);
    this.myDragStartPoint = point;
    this.myCurrentTime = TimeUtil.getLocalNow(getMoment().getTimeZone());
    this.myDragStartLocalMs = getTimeForX(isRtl ? getWidth() - this.myDragStartPoint.x : this.myDragStartPoint.x);
  }

  /**
   * Does nothing until a drag has started. A horizontal drag then moves the moment by dx converted
   * to hours with findDayHourToXFactor.
   */
  private void onMove(TouchEvent touchEvent)
  {
    Point point = new Point(touchEvent.getX(), touchEvent.getY());
    DisplayUtil.globalToLocal(this, point, point);
    if (this.myDragStartPoint == null) {
      return;
    }
    float dx = point.x - this.myDragStartPoint.x;
    // RTL mirrors the time axis: a drag to the left moves forward
    if ((this.supportsRtl) && (RsLocale.isRtl)) { dx = -dx; point.x = getWidth() - point.x; }
    float dy = point.y - this.myDragStartPoint.y;
    // Vertical intent is checked before horizontal, so a diagonal gesture that crosses the
    // threshold vertically first is never treated as a time drag.
    if ((!this.myIsDragged) && (Math.abs(dy) > RsDevice.dragThreshold)) {
      this.myIsVerticalDragged = true;
    }
    getWidth();
    float sideMargin = this.sideMargin;
    if ((!this.myIsDragged) && (!this.myIsVerticalDragged) && (Math.abs(dx) > RsDevice.dragThreshold))
    {
      this.myIsDragged = true;
      // Re-bases the start time to the time under the finger minus the offset dx already
      // represents, so the first move lands exactly under the finger.
      this.myDragStartLocalMs = getTimeForX(point.x) - (long)(dx / findDayHourToXFactor() * TimeUtil.HOUR_MS);
    }
    if (!this.myIsDragged) {
      return;
    }
    // Example: at 60 px per hour, dx of 90 px adds 1.5 hours to the re-based start time.
    long delta = (long)(dx / findDayHourToXFactor() * TimeUtil.HOUR_MS);
    long time = this.myDragStartLocalMs + delta;
    // Any target not later than the touch-down snapshot returns the moment to live instead of
    // setting a past time.
    if (time > this.myCurrentTime) {
      getMoment().setLocalTimeMs(time);
    } else {
      getMoment().goLive();
    }
    getMoment().apply();
  }

  /**
   * Ends the gesture. If nothing was dragged it acts as a tap. State is cleared and onDragFinish
   * is dispatched even after a vertical drag, but not when no touch-down was recorded.
   */
  private void onTouchEnd(TouchEvent touchEvent)
  {
    int direction = 1;
    if ((this.supportsRtl) && (RsLocale.isRtl)) {
      direction = -1;
    }
    if (this.myDragStartPoint == null) {
      return;
    }
    Point point = new Point(touchEvent.getX(), touchEvent.getY());
    DisplayUtil.globalToLocal(this, point, point);
    if ((!this.myIsDragged) && (!this.myIsVerticalDragged))
    {
      float dayWidth = getWidth() - 2.0F * this.sideMargin;
      // A tap jumps to the time under the touch-down point. The small sub-threshold movement is
      // added at one day per usable width, with its sign flipped for RTL.
      long delta = (long)(direction * (point.x - this.myDragStartPoint.x) / dayWidth * TimeUtil.DAY_MS);
      long time = this.myDragStartLocalMs + delta;
      if (time > this.myCurrentTime) {
        getMoment().setLocalTimeMs(time);
      } else {
        getMoment().goLive();
      }
      getMoment().apply();
    }
    this.myIsDragged = false;
    this.myIsVerticalDragged = false;
    this.myDragStartPoint = null;
    this.onDragFinish.dispatch(null);
  }

  /**
   * Maps a local time to x. For a non-today moment, 0..24 h fills the usable width; for example,
   * 6:00 on a 1000 px bar with margin 50 gives 50 + 6/24·900 = 275.
   */
  public float getXForTime(long time)
  {
    Moment moment = getMoment();
    if (!moment.isToday())
    {
      // This is the hour offset from the viewed day's start, mapped linearly from 0..24 h
      // to sideMargin..width-sideMargin.
      float hours = (float)(time - moment.getLocalDayStartMs()) / TimeUtil.HOUR_MS;
      return this.sideMargin + hours / 24.0F * (getWidth() - 2.0F * this.sideMargin);
    }
    long now = TimeUtil.getLocalNow(moment.getTimeZone());
    long dayStart = TimeUtil.getDayStart(now);
    float hourOfDay = TimeUtil.getHourOfDay(now);
    float hoursFromNow = (float)(time - now) / TimeUtil.HOUR_MS;
    float left = this.sideMargin;
    // Before the threshold (default 9:00), the rest of today fills the width. Example: at 6:00,
    // 15:00 is 9 of 18 remaining hours, so x is 50 + 0.5·900 = 500.
    if (hourOfDay < 24.0F - this.myMinimalHoursToFillScreen)
    {
      if (time >= dayStart + TimeUtil.DAY_MS) {
        // Tomorrow's times are placed beyond the right edge in this mode.
        return getWidth() + 2.0F * this.sideMargin + this.myTomorrowGapWidth;
      }
      return left + hoursFromNow / (24.0F - hourOfDay) * (getWidth() - 2.0F * this.sideMargin);
    }
    // From the threshold on, each hour is usable width over myMinimalHoursToFillScreen: 900/15
    // gives 60 px.
    float hourWidth = (getWidth() - 2.0F * this.sideMargin) / this.myMinimalHoursToFillScreen;
    if ((time >= dayStart + TimeUtil.DAY_MS) && (this.myIsTomorrowVisible))
    {
      float tomorrowFactor = findTomorrowHourToXFactor();
      // Tomorrow starts after today's remaining hours, two more margins and the gap, then runs at
      // 24 hours per usable width. At 20:00 that is 240 + 50 + 100 + 12 = 402.
      return hourWidth * (24.0F - hourOfDay) + left + 2.0F * left + this.myTomorrowGapWidth + (hoursFromNow - (24.0F - hourOfDay)) * tomorrowFactor;
    }
    if (!this.myIsTomorrowVisible) {
      // Without tomorrow, today's remainder is right-aligned so midnight falls at width minus
      // sideMargin; at 20:00, now sits at 710.
      left = getWidth() - this.sideMargin - hourWidth * (24.0F - hourOfDay);
    }
    return left + hoursFromNow * hourWidth;
  }

  /**
   * Inverse of getXForTime, using the same branches. Non-today and early-day x values use
   * getDayWidth, which is truncated to whole pixels.
   */
  public long getTimeForX(float x)
  {
    Moment moment = getMoment();
    long now = TimeUtil.getLocalNow(moment.getTimeZone());
    long dayStart = moment.getLocalDayStartMs();
    float dayWidth = getDayWidth();
    if (!moment.isToday()) {
      return dayStart + (long)((x - this.sideMargin) * TimeUtil.DAY_MS / dayWidth);
    }
    float hourOfDay = TimeUtil.getHourOfDay(now);
    if (hourOfDay < 24.0F - this.myMinimalHoursToFillScreen) {
      return now + (long)((24.0F - hourOfDay) * (x - this.sideMargin) / dayWidth * TimeUtil.HOUR_MS);
    }
    float hourWidth = (getWidth() - 2.0F * this.sideMargin) / this.myMinimalHoursToFillScreen;
    float left = this.sideMargin;
    if (!this.myIsTomorrowVisible) {
      left = getWidth() - this.sideMargin - (24.0F - hourOfDay) * hourWidth;
    }
    float midnightX = (24.0F - hourOfDay) * hourWidth + left;
    // At or past today's midnight x with tomorrow shown, x falls in the margins-and-gap band or on
    // tomorrow's 24-hour scale.
    if ((!(x < midnightX)) && (this.myIsTomorrowVisible))
    {
      float tomorrowX = midnightX + this.sideMargin + this.myTomorrowGapWidth + this.sideMargin;
      if (x < tomorrowX) {
        // Any x inside the band between the panels maps to tomorrow's start.
        return dayStart + TimeUtil.DAY_MS;
      }
      return dayStart + (long)(((x - tomorrowX) / findTomorrowHourToXFactor() + 24.0F) * TimeUtil.HOUR_MS);
    }
    return now + (long)((x - left) * TimeUtil.HOUR_MS / hourWidth);
  }

  /**
   * Pixels per hour for drag deltas, matching the scale of the segment being viewed. Example: at
   * 6:00, 900/18 gives 50; at 20:00, 900/15 gives 60.
   */
  private float findDayHourToXFactor()
  {
    if (!this.myMoment.isToday()) {
      return (getWidth() - 2.0F * this.sideMargin) / 24.0F;
    }
    float hourOfDay = TimeUtil.getHourOfDay(TimeUtil.getLocalNow(this.myMoment.getTimeZone()));
    float hours = this.myMinimalHoursToFillScreen;
    if (24.0F - hourOfDay > hours) {
      hours = 24.0F - hourOfDay;
    }
    return (getWidth() - 2.0F * this.sideMargin) / hours;
  }

  /**
   * Tomorrow always uses a full day across the usable width: 900/24 gives 37.5 px per hour.
   */
  private float findTomorrowHourToXFactor()
  {
    return (getWidth() - 2.0F * this.sideMargin) / 24.0F;
  }

  /**
   * Width of the viewed day's segment, truncated to an int. After the threshold today it shrinks
   * to the remaining hours times hourWidth, for example 4 × 60 = 240.
   */
  public float getDayWidth()
  {
    Moment moment = getMoment();
    if (!moment.isToday()) {
      return (int)(getWidth() - 2.0F * this.sideMargin);
    }
    float hourOfDay = TimeUtil.getHourOfDay(TimeUtil.getLocalNow(moment.getTimeZone()));
    if (hourOfDay < 24.0F - this.myMinimalHoursToFillScreen) {
      return (int)(getWidth() - 2.0F * this.sideMargin);
    }
    return (int)((24.0F - hourOfDay) * ((getWidth() - 2.0F * this.sideMargin) / this.myMinimalHoursToFillScreen));
  }

  private void validateMinuteTimer()
  {
    if (this.myMoment.isLive())
    {
      this.myLiveMinuteTimer.start();
      return;
    }
    this.myLiveMinuteTimer.stop();
  }

  /**
   * Colours are re-applied only when the value changes. The initial -1 means a first call with -1
   * does nothing.
   */
  public void setLight(int light)
  {
    float oldLight = this.myLight;
    this.myLight = light;
    if (oldLight == this.myLight) {
      return;
    }
    updateColor();
  }

  /**
   * Skipped without a stage because colours come from the stage theme. The temperature layer and
   * separator use the theme's minor colour; the weather layer keeps a fixed colour with theme
   * alpha.
   */
  private void updateColor()
  {
    if (this.stage == null) {
      return;
    }
    Theme uiManager = this.stage.getTheme();
    int color = uiManager.getColor("minorColor");
    float alpha = uiManager.getAlpha("alpha");
    this.myTemperatureLayer.setColor(color);
    this.myTemperatureLayer.setAlpha(alpha);
    this.myWeatherLayer.setColor(16777215);
    this.myWeatherLayer.setAlpha(alpha);
    DisplayObject txtContainer = this.myTimeLayer.getTxtContainer();
    // While focus is inside the bar, the time labels switch to a fixed colour at full opacity.
    txtContainer.setColor(isFocusPartOfMe() ? 16777215 : color);
    txtContainer.setAlpha(isFocusPartOfMe() ? 1.0F : alpha);
    if (this.myMidnightSeparator != null)
    {
      this.myMidnightSeparator.setColor(color);
      this.myMidnightSeparator.setAlpha(alpha);
    }
  }

  public Location getLocation()
  {
    return this.myLocation;
  }

  public Moment getMoment()
  {
    return this.myMoment;
  }

  public MomentModel getMomentModel()
  {
    return this.myMomentModel;
  }

  /**
   * The skin goes to index 0 of myContent, behind everything including the panels; the previous
   * skin is removed first.
   */
  public void setSkin(DisplayObject skin)
  {
    if (this.mySkin == skin) {
      return;
    }
    if (this.mySkin != null) {
      this.myContent.removeChild(this.mySkin);
    }
    this.mySkin = skin;
    if (this.mySkin != null) {
      this.myContent.addChildAt(this.mySkin, 0);
    }
  }

  /**
   * Invalidates everything only on change, so doLayout re-evaluates whether the limited button
   * shows.
   */
  public void setLimitedDayCount(int limitedDayCount)
  {
    if (this.myLimitedDayCount == limitedDayCount) {
      return;
    }
    this.myLimitedDayCount = limitedDayCount;
    invalidateAll();
  }

  public int getLimitedDayCount()
  {
    return this.myLimitedDayCount;
  }

  public TemperatureLayer getTemperatureLayer()
  {
    return this.myTemperatureLayer;
  }

  public TimeLayer getTimeLayer()
  {
    return this.myTimeLayer;
  }

  public WeatherLayer getWeatherLayer()
  {
    return this.myWeatherLayer;
  }

  public TimeBarCursor getCursor()
  {
    return this.myCursor;
  }

  /**
   * Steps back 30 minutes on a first press, or an hour on repeats, while the result stays after
   * now. Otherwise it returns to live, and from live a first press navigates back.
   */
  private void onLeft(KeyboardEvent keyEvent)
  {
    long now = TimeUtil.getLocalNow(this.myMoment.getTimeZone());
    long step = keyEvent.getNativeEvent().getRepeatCount() == 0 ? 1800000L : TimeUtil.HOUR_MS;
    long time = this.myMoment.getLocalTimeMs() - step;
    if (time > now)
    {
      this.myMoment.setLocalTimeMs(time);
      this.myMoment.apply();
      return;
    }
    // Already at the live moment: a single press moves the focus out of the bar
    if ((this.myMoment.isLive()) && (keyEvent.getNativeEvent().getRepeatCount() == 0))
    {
      this.stage.getTheme().getNavigator().back();
      return;
    }
    this.myMoment.goLive();
    this.myMoment.apply();
  }

  /**
   * No upper bound: right always moves forward by the same press or repeat step.
   */
  private void onRight(KeyboardEvent keyEvent)
  {
    long step = keyEvent.getNativeEvent().getRepeatCount() == 0 ? 1800000L : TimeUtil.HOUR_MS;
    this.myMoment.setLocalTimeMs(step + this.myMoment.getLocalTimeMs());
    this.myMoment.apply();
  }

  /**
   * Forwards focus to the cursor and re-checks the key subscription. Returns early when the state
   * is unchanged.
   */
  public void setFocused(boolean focused)
  {
    if (this.myIsFocused == focused) {
      return;
    }
    this.myCursor.setFocused(focused);
    this.myTimeLayer.invalidate();
    updateFocusKeyListener();
  }

  /**
   * Also re-applies colours, because the time labels' colour depends on whether focus is inside
   * the bar.
   */
  public void afterCursorFocused(boolean focused)
  {
    updateFocusKeyListener();
    this.myTimeLayer.invalidate();
    updateColor();
  }

  /**
   * Adds or removes onKey only when isFocusPartOfMe differs from the recorded state, so repeated
   * calls do not stack listeners.
   */
  private void updateFocusKeyListener()
  {
    if (this.stage == null) {
      return;
    }
    boolean focusPartOfMe = isFocusPartOfMe();
    if (this.myIsFocusKeyListened == focusPartOfMe) {
      return;
    }
    this.myIsFocusKeyListened = focusPartOfMe;
    if (focusPartOfMe)
    {
      this.stage.onKey.add(this.onKey);
      return;
    }
    this.stage.onKey.remove(this.onKey);
  }

  /**
   * Builds a vertical dashed line of five dashes, each taking two thirds of its height/5 slot,
   * with a gap of one third between dashes.
   */
  private DisplayObject createMidnightSeparator()
  {
    int count = 5;
    Container separator = new Container();
    float dashWidth = 2.5F * this.stage.getTheme().density;
    float height = getHeight();
    // Example: height 100 gives slots of 20, dashes of 13 and gaps of 6; dashes start at 3, 22,
    // 41, 60 and 79.
    int dashHeight = (int)(2.0F * (height / count) / 3.0F);
    int gapHeight = (int)(1.0F * (height / count) / 3.0F);
    int y = gapHeight / 2;
    for (int i = 0;; i++)
    {
      if (i >= count)
      {
        // The pivot is at the bottom centre, so doLayout's setY(getHeight()) aligns the line's
        // bottom with the bar's bottom and its x with the gap's centre.
        separator.setPivotX(dashWidth / 2.0F);
        separator.setPivotY(height);
        return separator;
      }
      Quad dash = new Quad();
      dash.setWidth(dashWidth);
      dash.setHeight(dashHeight);
      dash.setColor(16777215);
      dash.setY(y);
      y = y + dashHeight + gapHeight;
      separator.addChild(dash);
    }
  }

  /**
   * Switching tomorrow changes both mappings and the panel layout, hence the full invalidate.
   */
  public void setTomorrowVisible(boolean tomorrowVisible)
  {
    if (this.myIsTomorrowVisible == tomorrowVisible) {
      return;
    }
    this.myIsTomorrowVisible = tomorrowVisible;
    invalidateAll();
  }

  public boolean isTomorrowVisible()
  {
    return this.myIsTomorrowVisible;
  }

  /**
   * Changing the threshold rescales today's timeline, so everything is invalidated.
   */
  public void setMinimalHoursToFillScreen(float minimalHoursToFillScreen)
  {
    if (this.myMinimalHoursToFillScreen == minimalHoursToFillScreen) {
      return;
    }
    this.myMinimalHoursToFillScreen = minimalHoursToFillScreen;
    invalidateAll();
  }

  public float getMinimalHoursToFillScreen()
  {
    return this.myMinimalHoursToFillScreen;
  }
}
