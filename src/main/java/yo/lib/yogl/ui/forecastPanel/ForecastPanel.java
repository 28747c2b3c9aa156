/*
 * Shows a horizontally swipeable row of DayTile cells for a location's forecast and keeps one tile
 * selected to match a shared Moment. Adding to the stage registers listeners and calls update(),
 * which reads the forecast's today date and day count and invalidates the panel. doLayout then
 * derives cell width and page size, reuses or builds tiles in updateContent, configures the
 * SwipeController and syncs the selection. Swipe scrolling shifts the scrolled container and hides
 * off-screen tiles, while dpad keys step the moment by a day but are only listened to while the
 * panel or a tile is focused. Unit, locale and debug GMT changes post a drop of all tiles plus
 * full invalidation, and a timer re-runs update one second after each local midnight.
 */
package yo.lib.yogl.ui.forecastPanel;

import java.util.ArrayList;

import rs.lib.Logger;
import rs.lib.RsDevice;
import rs.lib.RsConfig;
import rs.lib.RsDebug;
import rs.lib.color.HslColor;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.ValueEvent;
import rs.lib.locale.RsLocale;
import rs.lib.display.Quad;
import rs.lib.display.Image;
import rs.lib.display.KeyboardEvent;
import rs.lib.display.Rectangle;
import rs.lib.display.Container;
import rs.lib.unit.UnitManager;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.LayoutContainer;
import rs.lib.ui.controls.SwipeController;
import rs.lib.ui.controls.Theme;
import rs.lib.ui.controls.layout.BoxLayout;
import rs.lib.util.Timer;

import yo.lib.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;

/**
* Weather forecast panel. Display a row of [DayTile]s
*/
public class ForecastPanel extends Control {

	/**
	 * Cells fill the whole width, without a half-cell side gap.
	*/
	public boolean isFixedWidth = false;
	public int topMargin = 0;
	/**
	 * Margin for the container.
	*/
	public int sideMargin = 0;
	/**
	 * Both side fields are created together in updateContent on the first layout where
	 * showSideFields is true, so either both are null or both exist.
	 */
	private Quad myLeftField;
	private Quad myRightField;
	/**
	 * Read only when the side fields are first created; setting it to false later does not remove
	 * fields that already exist.
	 */
	public boolean showSideFields = true;
	/**
	 * Min day width. Actual width can be bigger to be aligne to whol panel width.
	*/
	public float minCellWidth = 150;
	
	public int background = 0xffffff;

	public float backgroundAlpha = 0.5f;
	
	public HslColor tempHslColor = new HslColor();
	
	/**
	 * Sum of the unrounded cell widths from the last updateContent; in left-to-right layout the
	 * right side field starts at its floor.
	 */
	private float myTilesWidth;
	
	public Image smallWeatherIconMc;
	
	private Location myLocation;
	
	private Moment myMoment;
	
	private boolean myIsAutoSwipeToSelection = false;
	
	/**
	 * Day of the first tile; each later tile is one DAY_MS further, and the selected index is the
	 * day distance from this value.
	 */
	private long myTodayDate;

	/**
	 * Days the forecast covers, while myDayCount is the number of tiles actually laid out, which
	 * doLayout may raise to a full page.
	 */
	private int myForecastDayCount = 0;

	private int myDayCount = 0;

	/**
	 * -1 means no tile is selected.
	 */
	private int mySelectedDayIndex = -1;
	
	/**
	 * Re-armed by every update() to fire one second after the next local midnight, so the row
	 * shifts when the date changes.
	 */
	private Timer myLiveDateChangeTimer;

	/**
	 * -1 means no limit; otherwise forecast tiles at or beyond this index are flagged limitedDay.
	 */
	private int myLimitedDayCount = -1;

	private boolean myIsRoundTop = false;

	private boolean myIsTileFocused = false;

	/**
	 * Number of whole cells that fit in one view, as computed in doLayout.
	 */
	private int myPageCellCount;

	/**
	 * Tracks whether onKey is currently registered on the stage so that add and remove calls stay
	 * paired.
	 */
	private boolean myIsFocusKeyListened = false;

	private DayOutline myDayOutline;
	
	/**
	 * Tiles indexed by day position; dropTiles only detaches them, so the same instances are
	 * re-added on the next updateContent.
	 */
	private ArrayList<Control> myDayTilesCache;
	
	private SwipeController mySwipeController;
	
	/**
	 * Hierarchy is this, then myContentContainer, then myScrolledContainer (moved by swipe), then
	 * myContent, which holds the tile container and the side fields.
	 */
	private Container myContentContainer;

	private Container myContent;

	private Container myScrolledContainer;
	
	private Control myTileContainer;
	
	private DayTile mySelectedTile;

	private Quad mySelectionUnderline;

	private float myCellWidth;

	private Control myTimeBar;
	
	public static float SIDE_GAP = 120;
	
	public static float STRIPE_VECTOR_HEIGHT = 5;
	
	public static float BUTTON_HOVER_BACKGROUND_ALPHA = 0.4f;
	
	public static float BUTTON_PRESSED_BACKGROUND_ALPHA = 0.5f;
	
	public static int BUTTON_SELECTED_BACKGROUND = 0xffffff;
	
	public static float BUTTON_SELECTED_BACKGROUND_ALPHA = 0.8f;

	
	public static Rectangle sHelperRect = new Rectangle();
	
	public ForecastPanel(Location location)
	{
		myLocation = location;
		
		this.name = "ForecastPanel";
		setInteractive(true);
		setFocusable(true);
		myMoment = new Moment();
		myDayTilesCache = new ArrayList<Control>();

		myContentContainer = new Container();
		this.addChild(myContentContainer);
		
		myScrolledContainer = new Container();
		myContentContainer.addChild(myScrolledContainer);
		
		myContent = new Container();
		myContent.name = "content";
		myScrolledContainer.addChild(myContent);
		
		// Zero gap and stretch place tiles edge to edge at the height set on the container; tile
		// widths come from updateContent.
		BoxLayout linearLayout = new BoxLayout();
		linearLayout.stretch = true;
		linearLayout.setGap(0);
		
		LayoutContainer control = new LayoutContainer(linearLayout);
		control.setClipping(false);
		control.supportsRtl = true;
		myTileContainer = control;
		myTileContainer.name = "tileContainer";
		myContent.addChild(myTileContainer);
		
		smallWeatherIconMc = new Image(AppHost.getInstance().assets.getTexture("weather_icon"));
		
	}
	
	@Override
	protected void doInit ()
	{
		mySwipeController = new SwipeController();
        mySwipeController.onScrollX.add(onSwipeScrollX);
        mySwipeController.onIndexChange.add(onSwipeIndexChange);
		mySwipeController.enableSwipe = true;
		mySwipeController.enableSnap = true;
		mySwipeController.enableBounce = true;
		mySwipeController.setMargin(sideMargin);
		mySwipeController.attach(this);
		
        UnitManager.geti().onChange.add(onUnitSystemChange);
        RsLocale.onChange.add(onLocaleChange);
		if(RsDebug.enabled) TimeUtil.onGmtChange.add(onDebugGmtChange);
		
		myLiveDateChangeTimer = new Timer(1000);
		myLiveDateChangeTimer.onTick.add(onLiveDateChangeTick);
		
		// Height is 48 density units on tablets and 70 otherwise, floored; for example density 2
		// on a phone gives 140.
		Theme theme = stage.getTheme();
		float density  = theme.density;
		float h = (float) Math.floor(48 * density);
		if(!RsDevice.isTablet)
			h = (float) Math.floor(70 * density);
		
		this.setHeight(h);
	}
	
	@Override
	protected void doDispose ()
	{
		// Null check because doDispose can run without doInit having created the swipe controller.
		if(mySwipeController != null) {
			mySwipeController.onIndexChange.remove(onSwipeIndexChange);
			mySwipeController.onScrollX.remove(onSwipeScrollX);
			mySwipeController.unbind();
			mySwipeController.dispose();
			mySwipeController = null;
		}

        UnitManager.geti().onChange.remove(onUnitSystemChange);
        RsLocale.onChange.remove(onLocaleChange);
		if(RsDebug.enabled) TimeUtil.onGmtChange.remove(onDebugGmtChange);
                
		if(myLiveDateChangeTimer != null) {
			myLiveDateChangeTimer.onTick.remove(onLiveDateChangeTick);
			myLiveDateChangeTimer.stop();
		}
		
		myLocation = null;
	}

	/**
	 * today here is the start of tomorrow. With the moment on day +3, time falls on day +2, which
	 * is later, so the moment steps back one day; with the moment on day +2 or earlier, the moment
	 * is clamped instead, and on today a first, non-repeated press navigates back.
	 */
	private void onLeft(KeyboardEvent event)
	{
        long today = TimeUtil.getDayStart(TimeUtil.getLocalNow(myMoment.getTimeZone())) + TimeUtil.DAY_MS;
        long time = myMoment.getLocalTimeMs() - TimeUtil.DAY_MS;
        if (time <= today) {
			if(myMoment.isToday() && event.getNativeEvent().getRepeatCount() == 0) {
				stage.getTheme().getNavigator().back();
				return;
			}
			myMoment.clampToStart();
        } else {            
            myMoment.setLocalDay(time);
			myMoment.apply();
        }
	}

	private void onRight()
	{
		// No upper bound is checked here; a moment past the last tile simply leaves no tile
		// selected, as findSelectedDayIndex then returns -1.
		myMoment.setLocalDay(myMoment.getLocalTimeMs() + TimeUtil.DAY_MS);
		myMoment.apply();
	}
	
	@Override
	protected void doStageAdded ()
	{
		super.doStageAdded();
		
		// The debug day outline exists only in edit mode with debug enabled; every other check of
		// myDayOutline tolerates null.
		if(RsConfig.isEditMode) {
			if(RsDebug.enabled && myDayOutline == null) {
				myDayOutline = new DayOutline(this);
				myDayOutline.setVisible(false);
				addChild(myDayOutline);
			}
		}
		// These listeners are removed in doStageRemoved; update() runs on every stage add so
		// counts reflect the current forecast.
		stage.getTheme().onSchemeChange.add(onSchemeChange);
		myMoment.onChange.add(onMomentChange);
		myLocation.onChange.add(onLocationChange);

		update();
		updateFocusKeyListener();
	}
	
	@Override
	protected void doStageRemoved()
	{
		stage.getTheme().onSchemeChange.remove(onSchemeChange);
		myMoment.onChange.remove(onMomentChange);
		myLocation.onChange.remove(onLocationChange);

		if(myIsFocusKeyListened) {
			stage.onKey.remove(onKey);
			myIsFocusKeyListened = false;
		}

		super.doStageRemoved();
	}

	private void update()
	{
		Location location = myLocation;
		// A missing id is treated as a hard error, while missing info just leaves the previous
		// counts and timer untouched.
		if(location.getId() == null) throw new RuntimeException("locationId is null");
		
		if(location.getInfo() == null) {
			return;
		}
		
		updateLiveDateChangeTimer();

		myTodayDate = location.weather.forecast.createTodayDate();

		myForecastDayCount = findForecastDayCount();
		invalidateAll();
	}
	
	@Override
	public void setVisible(boolean value)
	{
		if(isVisible() == value) return;
		super.setVisible(value);
		if(parent == null) return;
		// doLayout returns early while hidden, so the data is refreshed when the panel becomes
		// visible again, but only once it has a parent.
		if(value) update();
	}

	private void updateColor()
	{
		if(stage == null) return;
		Theme theme = stage.getTheme();
		if(myLeftField != null) {
			myLeftField.setColor(theme.getColor("darkBackgroundColor"));
			myLeftField.setAlpha(theme.getAlpha("darkBackgroundAlpha"));
		}
		if(myRightField != null) {
			myRightField.setColor(theme.getColor("darkBackgroundColor"));
			myRightField.setAlpha(theme.getAlpha("darkBackgroundAlpha"));
		}
		if(myDayOutline != null) {
			myDayOutline.setColor(theme.getColor("focusColor"));
		}
	}

	@Override
	protected void doLayout()
	{
		if(!isVisible()) return;
		
		if(stage == null) return;
		
		float density = stage.getTheme().density;

		// Geometry is recomputed only on full or size invalidation; other passes just refresh the
		// hit rectangle.
		if(myIsAllInvalid || myIsSizeInvalid) {
			
			// Minimum cell width is 74 density units on tablets, 94 on large-screen phones and 114
			// on other phones.
			minCellWidth = (float) Math.floor(74 * density);
			if(!RsDevice.isTablet) {
				if(stage.isLargeScreen()) {
					minCellWidth = (float) Math.floor(94 * density);
				}
				else {
					minCellWidth = (float) Math.floor(114 * density);
				} 
			}
			
			float sideGap = getWidth() - minCellWidth / 2;
			// number of whole cells that fit beside a half-cell gap
			int p = (int) Math.floor(sideGap / minCellWidth);
			
			myDayCount = myForecastDayCount;
			// Example with width 1000 and minCellWidth 114: sideGap is 943, p is 8, cell width is
			// 1000/8.5 ≈ 117.6 and the side gap is ≈ 58.8, leaving half a cell to hint at more
			// days.
			myCellWidth = getWidth() / (p + 0.5f);
			float sideMargin = myCellWidth / 2;
			

			// When the forecast fits in one page (or fixed width is set), the row shows exactly p
			// tiles filling the width; with p = 8 each cell is 125, and tiles beyond the forecast
			// count pad the row.
			if (isFixedWidth || myDayCount <= p) {
				myDayCount = p;
				myCellWidth = getWidth() / p;
				sideMargin = 0;
			}
			
			if(myPageCellCount != p) {
				myPageCellCount = p;
			}
			
			myTileContainer.setHeight(getHeight());
			
			updateContent();
			
			Control timeline = myTileContainer;
			timeline.validate();
			
			float x = 0;
			// In right-to-left layout the tile container is anchored at the panel's right edge.
			if(RsLocale.isRtl) x = getWidth();
			timeline.setX((float) x);
			
			SwipeController swipe = mySwipeController;
			// The swipe controller receives the local side gap computed above, not the sideMargin
			// field.
			swipe.setPageCount(myDayCount);
			swipe.setCellWidth(myCellWidth);
			swipe.setPageCellCount(myPageCellCount);
			swipe.setSideGap(sideMargin);
			swipe.setWidth(getWidth());
			
			// Selection and reveal run after the swipe controller gets the new geometry so that
			// scrollToIndex uses current cell sizes.
			updateSelection();
			revealSelectionFar();
		}

		boolean isTouch = RsDevice.isTouch;
		if(myHitRect == null) {
			myHitRect = new Rectangle(0, 0, getWidth(), getHeight());
		}
		else {
			myHitRect.width = getWidth();
			myHitRect.height = getHeight();
		}
	}

	private void updateContent()
	{
		float timeZone = myLocation.getInfo().getTimeZone();
		
		long date = myTodayDate;
		int dayCount = myDayCount;
		
		Control container = myTileContainer;
		
		// Surplus tiles are trimmed from the end; a count of 0 or -1 leaves children untouched.
		if(dayCount != -1 && dayCount != 0) {
			while(container.children.size() > dayCount) {
				Control child = container.getChildAt(container.children.size() - 1);
				container.removeChild(child);
			}
		}
		
		if(myLeftField == null && showSideFields) {
			myLeftField = createMargin();
			myLeftField.name = "leftMargin";
			myLeftField.setHeight(myTileContainer.getHeight());
			myContent.addChild(myLeftField);
			
			myRightField = createMargin();
			myRightField.name = "rightMargin";
			myRightField.setHeight(myTileContainer.getHeight());
			myContent.addChild(myRightField);

			updateColor();
		}


		float totalWidth = 0;
		for(int i = 0; i < dayCount; i++)
		{
			DayTile tile;

			// Tile source order is the existing child at this index, then the cached tile, then a
			// new hidden tile that is cached.
			if(i < container.children.size()) {
				tile = (DayTile)container.getChildAt(i);
			}
			else {
				if(i < myDayTilesCache.size()) {
					tile = (DayTile)myDayTilesCache.get(i);
				} else {
					tile = new DayTile(this);
					// isToday is fixed at creation; since the cache is indexed by position, index
					// 0 is always the first tile.
					tile.isToday = i == 0;
					tile.setVisible(false);
					myDayTilesCache.add(tile);
				}
				
				container.addChild(tile);
			}

			if(tile == null) {
				Logger.warn("ForecastPanel.updateContent(), tile is null, i=" + i + ", this.update skipped, date=" + date);
				return;
			}

			// Widths come from flooring cumulative positions so rounding does not drift; with cell
			// 117.6, tile 0 spans 0 to 117 (width 117) and tile 1 spans 117 to 235 (width 118).
			float prevX = (float) Math.floor(totalWidth);
			float nextX = (float) Math.floor(totalWidth + myCellWidth);
			float width = nextX - prevX;

			tile.firstTile = i == 0;
			tile.lastTile = (i == dayCount - 1);
			tile.setWidth((int) width);
			totalWidth += myCellWidth;
			tile.setHeight(myTileContainer.getHeight());
			
			int limitedDay = myLimitedDayCount;
			// For example, with a limit of 3 and 7 forecast days, tiles 3 to 6 are flagged, and
			// padding tiles past the forecast count are not.
			boolean isLimitedDay = limitedDay != -1 && i >= limitedDay && i < myForecastDayCount;
			tile.limitedDay = isLimitedDay;
			
			// Each tile's own moment is locked to its local day in the location's time zone.
			Moment moment = tile.getMoment();
			moment.setTimeZone(timeZone);
			moment.setLocalDay(date);
			moment.setLocalLock(true);
			moment.apply();
			
			tile.invalidateContent();
			tile.validate();
			
			date += TimeUtil.DAY_MS;
		}
		
		myTilesWidth = totalWidth;
		
		layoutMargins();
		
		container.invalidate();
		container.validate();

		updateTilesVisibility();
	}

	private Quad createMargin()
	{
		float density = stage.getTheme().density;
		
		Quad f = new Quad();
		// Width comes from the sideMargin field; the height of 40 is replaced by the caller with
		// the tile container height.
		f.setSize(sideMargin, 40);

		return f;
	}
	
	private void reflectScrollX(float value)
	{
		Container content = myScrolledContainer;
		// Scroll is floored to whole pixels and negated in right-to-left layout before moving the
		// scrolled container.
		float x = (float) Math.floor(value);
		content.setX(RsLocale.isRtl ? -x : x);
		updateTilesVisibility();
	}

	private void dropTiles()
	{
		Control container = (Control) myTileContainer;
		// Tiles are only detached; myDayTilesCache keeps them, and the next updateContent re-adds
		// them and reapplies their dates and flags.
		while(container.children.size() != 0) {
			Control child = container.getChildAt(container.children.size() - 1);
			container.removeChild(child);
		}
	}

	private void updateTilesVisibility()
	{
		Control container = (Control) myTileContainer;

		int dayCount = myDayCount;
		for(int i = 0; i < dayCount; i++)
		{
			DayTile tile = (DayTile) container.getChildAt(i);
			if(tile == null) {
				Logger.warn("ForecastPanel, tile missing, i=" + i);
				continue;
			}
			// Pressed tiles keep their current visibility so a tile under a touch is not hidden
			// mid-press.
			if(tile.isPressed()) continue;
			updateTileVisibility(tile);
		}
	}

	public void updateTileVisibility(DayTile tile)
	{
		// The tile's left edge in panel coordinates. It is visible if any part overlaps 0 to
		// width; with width 1000 and tile width 117, x = -120 hides it, while x = -100 shows it.
		float x = myScrolledContainer.getX() + myTileContainer.getX() + tile.getX();
		
		if (RsLocale.isRtl) x = myScrolledContainer.getX() + getWidth() + tile.getX();
		boolean isVisible = !(x + tile.getWidth() < 0 || x > getWidth());
		
		if(tile.isVisible() != isVisible) {
			tile.setVisible(isVisible);
			// A tile that has just become visible is validated so it draws current content.
			if(isVisible) tile.validate();
		}
	}
	
	private void layoutMargins()
	{
		boolean isRtl = RsLocale.isRtl;
		
		if(myLeftField != null) {
			float leftFieldWidth = (float) Math.floor(-myLeftField.getWidth());
			float leftFieldX;
			float rightFieldX;
			// In left-to-right layout the left field sits just left of 0 and the right field
			// starts where the tiles end.
			leftFieldX = leftFieldWidth;
			
			if (isRtl) {
				rightFieldX = myTileContainer.getX();
				// In right-to-left layout the right field starts at the container's anchor and the
				// left field sits past the container's far edge.
				leftFieldX = myTileContainer.getX() - myTileContainer.getWidth() - (float) Math.floor(myLeftField.getWidth());
			} else {
				rightFieldX = (float) Math.floor(myTilesWidth);
			}

			myLeftField.setX(leftFieldX);
			myRightField.setX(rightFieldX);
		}
	}

	private void updateSelection()
	{
		int dayIndex = findSelectedDayIndex();

		// Returns early when the moment still maps to the already selected index.
		if(mySelectedDayIndex != -1 && mySelectedDayIndex == dayIndex) return;

		if(dayIndex == -1) dayIndex = -1;
		
		DayTile tile = null;
		if(dayIndex != -1) {
			Control timeline = myTileContainer;
			// Tiles are looked up by position in the container, which matches the day index.
			if(timeline.children.size() != 0) tile = (DayTile) timeline.getChildAt(dayIndex);
		}

		if(mySelectedTile == tile) return;
		if(mySelectedTile != null) mySelectedTile.setSelected(false);
		if(tile != null) tile.setSelected(true);
		mySelectedTile = tile;
		// The index is recorded as -1 whenever no tile could be taken, keeping index and tile
		// consistent.
		if(tile == null) dayIndex = -1;
		mySelectedDayIndex = dayIndex;
		
		if(mySelectedTile != null && myIsAutoSwipeToSelection) revealSelectionFar();
		
		layoutSelection();
	}

	private void layoutSelection()
	{
		DayTile selectedTile = mySelectedTile;
		float density = stage.getTheme().density;

		Quad selectionUnderline = mySelectionUnderline;
		if(selectionUnderline != null) {
			selectionUnderline.setVisible(selectedTile != null);
			if(selectedTile != null) {
				Quad sl = selectionUnderline;
				sl.setX(selectedTile.getX() - selectedTile.paddingLeft);
				// The underline is 2 density units high at the bottom edge and spans the tile
				// including its padding.
				sl.setY(getHeight() - (int)(density * 2));
				sl.setSize(
					selectedTile.getWidth() + selectedTile.paddingLeft + selectedTile.paddingRight,
					(int)(density * 2));
			}
		}
		
		layoutMargins();
		
		// While focused, focus follows the selected tile, or returns to the panel when a focused
		// tile lost its selection.
		if(myIsFocused || myIsTileFocused) {
			if(mySelectedTile != null) mySelectedTile.setFocused(true);
			else if(myIsTileFocused) setFocused(true);
			if(myDayOutline != null) myDayOutline.update();
		}
	}
		
	public void resetPage()
	{
		final SwipeController mySwipeController = this.mySwipeController;
		if(mySwipeController == null) {
			Logger.warn("ForecastPanel.resetPage(), mySwipeController missing, skipped");
			return;
		}
		mySwipeController.setPage(0);
	}

	private int findSelectedDayIndex()
	{
		long selectedDate = myMoment.getLocalTimeMs();
		// The day distance from myTodayDate is used directly as a tile index; values outside 0 to
		// myDayCount - 1 give -1.
		long index = TimeUtil.getDaysBetween(selectedDate, myTodayDate);
		
		if(index >= 0 && index <= myDayCount - 1) return (int) index;
		return -1;
	}

	private int findForecastDayCount()
	{
		return myLocation.weather.forecast.findForecastDayCount();
	}

	/**
	 * Registered on the stage only while the panel or a tile has focus; see
	 * updateFocusKeyListener.
	 */
	private EventListener onKey = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			KeyboardEvent keyEvent = (KeyboardEvent) event;
			
			int kc = keyEvent.getNativeEvent().getKeyCode();
			
            int action = keyEvent.getNativeEvent().getAction();
			// key down or repeated key
			if(action == 0 || action == 2) {
				// dpad left
                if(kc == 21) {
					ForecastPanel.this.onLeft(keyEvent);
					keyEvent.consumed = true;
				}
				// dpad right
                else if(kc == 22) {
					ForecastPanel.this.onRight();
					keyEvent.consumed = true;
				}
			}
		}
	};
	
	private EventListener onSwipeScrollX = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			// Each scroll step moves the content and re-evaluates tile visibility.
			reflectScrollX(mySwipeController.getScrollX());
		}};

		private EventListener onSwipeIndexChange = new EventListener()
		{
			@Override
			public void onEvent (Event event)
			{
			}};
	
	private EventListener onUnitSystemChange = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			// The rebuild is posted through the thread controller rather than run inside the
			// emitting call.
			getThreadController().post(new Runnable() {

				@Override
				public void run ()
				{
					dropTiles();
					invalidateAll();					
				}
			});
		}
	};

	private EventListener onLocaleChange = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			getThreadController().post(new Runnable() {

				@Override
				public void run ()
				{
					dropTiles();
					invalidateAll();					
				}
			});
		}
	};

	private EventListener onDebugGmtChange = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			getThreadController().post(new Runnable() {

				@Override
				public void run ()
				{
					// Today's date is recomputed first because tile dates are counted from it.
					myTodayDate = myLocation.weather.forecast.createTodayDate();
					
					dropTiles();
					invalidateAll();					
				}
			});
		}
	};

	
	private EventListener onLocationChange = new EventListener()
	{
		@SuppressWarnings("unused")
		@Override
		public void onEvent (Event event)
		{
			LocationDelta delta = (LocationDelta)((ValueEvent)event).value;
			// Only full, info or forecast changes matter; the && binds first, so a null weather
			// delta is never dereferenced.
			boolean isInfoChanged = delta.all || delta.info || delta.weather != null && (delta.weather.all || delta.weather.forecast);
			if(!isInfoChanged) return;
			
			update();
		}
	};
        
	private EventListener onMomentChange = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			// A moment change only moves the selection; no layout is redone.
			ForecastPanel.this.updateSelection();
		}
	};
	
	private EventListener onLiveDateChangeTick = new EventListener()
	{
		@Override
		public void onEvent (Event event)
		{
			// update() re-arms the timer and refreshes today's date, so ticks continue day after
			// day.
			update();
		}
	};
	
	private EventListener onSchemeChange = new EventListener()
	{
		@Override
		public void onEvent(Event event)
		{
			updateColor();
		}
	};
	
	public void setAutoSwipeToSelection(boolean value)
	{
		if(myIsAutoSwipeToSelection == value) return;
		myIsAutoSwipeToSelection = value;
		// Turning it on immediately scrolls toward the current selection.
		if(value) revealSelectionFar();
	}

	public void onTileTap(DayTile tile)
	{
		// The tapped tile itself is not used; the scroll is computed from the current selected
		// index.
		revealSelectionFar();
	}

	private void revealSelectionFar()
	{
		SwipeController sc = mySwipeController;
		if (sc == null) return;

		int index = mySelectedDayIndex;
		if (index == -1) return;

		// Only the sign of direction matters to the math below. For example, index 5 with 8 page
		// cells and direction 1 targets 12, which is clamped to myDayCount - 1, such as 9 with 10
		// days.
		float direction = sc.getDirection(index);
		if (index == -1) {
			mySwipeController.reset();
			return;
		}

		if (direction == 0) return;
		float delta = direction * (myPageCellCount - 1);

		int i = (int) (index + delta);
		
		if (i < 0) i = 0;
		if (i > myDayCount - 1) i = myDayCount - 1;
		sc.scrollToIndex(i);
	}

	private void updateLiveDateChangeTimer()
	{
		myLiveDateChangeTimer.stop();
		long delay = findNextDateDelayMs(TimeUtil.getLocalNow(myMoment.getTimeZone()));
		myLiveDateChangeTimer.setDelay(delay);
		myLiveDateChangeTimer.start();
	}

	private long findNextDateDelayMs(long now)
	{
		// Time until one second past the next local midnight; at 23:00 local this gives 3,601,000
		// ms.
		long n = TimeUtil.getDayStart(now) + TimeUtil.DAY_MS + 1000L - now;
		return n;
	}

    public void setLimitedDayCount(int value)
    {
        if(myLimitedDayCount == value) return;
        myLimitedDayCount = value;
		// Tiles are dropped so the next layout re-adds them and recomputes their limitedDay flag.
		invalidateAll();
		dropTiles();
    }

    public void setRoundTop(boolean value)
    {
        if(myIsRoundTop == value) return;
        myIsRoundTop = value;
        // Same rebuild pattern as setLimitedDayCount, so tiles pick up the new flag on the next
        // layout.
        invalidateAll();
		dropTiles();
    }

    public boolean isRoundTop()
    {
        return myIsRoundTop;
    }
	
	public Location getLocation()
	{
		return myLocation;		
	}
	
	public Moment getMoment()
	{
		return myMoment;
	}

	public Control getTileContainer()
	{
		return myTileContainer;
	}
	
	@Override
	public void setFocused(boolean value)
	{
		// When focus is given, it goes to the selected tile if one exists, so the panel's own flag
		// may stay false while a tile holds focus.
		if(myIsFocused == value) return;
		if(!value) {
			super.setFocused(false);
		} else {
			DayTile tile = mySelectedTile;
			if(tile == null) super.setFocused(true);
			else tile.setFocused(true);
		}

		updateFocusKeyListener();
	}

	/**
	 * Called with the tile's focus state so key listening continues while a tile, not the panel,
	 * is focused.
	 */
	public void afterTileFocused(boolean value)
	{
		myIsTileFocused = value;
		updateFocusKeyListener();
	}

	private void updateFocusKeyListener()
	{
		if(stage == null) return;
		boolean needListen = myIsFocused || myIsTileFocused;
		if(myIsFocusKeyListened == needListen) return;
		myIsFocusKeyListened	= needListen;
		// The debug outline is shown exactly while keys are being listened to.
		if(myDayOutline != null) myDayOutline.setVisible(needListen);

		if(needListen) stage.onKey.add(onKey);
		else stage.onKey.remove(onKey);
	}

	public void setTimeBar(Control c)
	{
		myTimeBar = c;
	}

	/**
	 * Requires setTimeBar to have been called beforehand.
	 */
	public int getTimeBarHeight() {
		return (int)myTimeBar.getHeight();
	}

	public DayTile getSelectedTile()
	{
		return mySelectedTile;
	}
}
