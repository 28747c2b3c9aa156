/*
 * Turns raw touch events from the landscape's GL view into app actions: taps, time-scrubbing
 * horizontal drags with fling, vertical pans, two-finger panning and pinch zoom. Touch callbacks
 * and gesture detectors run on the main thread and keep the drag, tap and scroll flags there. Work
 * on the scene and model is posted to the GL thread, which alone owns the touch state exposed
 * through getTouchPoint and isVerticalDrag. The GL thread also dispatches the public signals.
 * start must run before events arrive, and stop disposes the controller. A hit on an object
 * outside the landscape stage sets ignoreTouch, which mutes the rest of that touch.
 */
package yo.app.gesture;

import android.os.Build;
import android.support.annotation.MainThread;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import rs.lib.RsSystem;
import rs.lib.RsDebug;
import rs.lib.Logger;
import rs.lib.RsDevice;
import rs.lib.display.DisplayObject;
import rs.lib.geom.Point;
import rs.lib.display.Renderer;
import rs.lib.display.TouchEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;
import rs.lib.scene.util.SceneUtil;
import rs.lib.service.Services;
import rs.lib.ui.FlingController;
import rs.lib.util.ThrowableUtil;
import rs.lib.util.Timer;
import rs.lib.time.TimeUtil;

import yo.app.AppController;
import yo.app.model.AppModel;
import yo.host.debugsettings.DebugSettings;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeTransform;
import yo.lib.yogl.stage.landscape.LocalLandscapeInfo;
import com.crashlytics.android.Crashlytics;

/**
 * Controls gestures on the landscape view.
 */
public class GestureController {

	/**
	 * Supplies the stage for hit tests and the portrait flag used to choose which orientation's
	 * transform is saved.
	 */
	private Renderer preferences;
	private AppController app;
	/**
	 * At most one of horizontalDrag and verticalDrag is set per touch, once movement passes the
	 * touch slop.
	 */
	private boolean horizontalDrag = false;
	private boolean verticalDrag = false;
	private boolean scrolling = false;
	private boolean scaling = false;
	private boolean transformActive = false;
	/**
	 * Main-thread anchor of the active pointer; during a horizontal drag it is moved to each new
	 * position, so it holds the last position rather than the first.
	 */
	private Point startPoint;
	private int activePointerId;
	private FlingController overlay;
	/**
	 * Runs for one double-tap timeout from each touch down; whether it is still running decides
	 * between tap, long tap and second touch.
	 */
	private Timer tapTimer;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private DisplayObject touchTarget;
	/**
	 * Set when a new touch lands while the tap timer is still running; a lift before the timer
	 * fires then counts as a long tap.
	 */
	private boolean longPressPending = false;
	/**
	 * Makes the next tap-timer tick produce no tap, used when a touch lands over an unfinished
	 * gesture.
	 */
	private boolean skipNextSwipe = false;
	private boolean touching = false;

	/**
	 * Touch was started but gesture was decided to be ignored. For example, a touch on an object outside the stage.
	 */
	private boolean ignoreTouch = false;
	private boolean singleTouch;
	private boolean initialized;
	private boolean disposed;
	public Signal horizontalPanStarted = new Signal();
	public Signal horizontalPanEnded = new Signal();
	public Signal verticalPanStarted = new Signal();
	public Signal touchMoved = new Signal();
	public Signal verticalPanEnded = new Signal();
	public Signal transformChanged = new Signal();
	public boolean enabled = true;

	/**
	 * Read and written only on the GL thread; the accessors below enforce this.
	 */
	private static class GestureState {
		public Point point;
		public boolean verticalFlag;
	}

	private GestureState state = new GestureState();

	public GestureController(AppController app, Renderer preferences) {
		this.app = app;
		this.preferences = preferences;
	}

	/**
	 * Attach listeners to the main view of the app.
	 */
	public void start() {
		// Detectors and listeners need the main thread, so attaching is deferred to it.
		RsSystem.geti().mainThread.post(new Runnable() {
			public void run() {
				attachListeners();
			}
		});
	}

	@MainThread
	private void attachListeners() {
		// stop may run before this posted task, and in that case nothing is attached.
		if (disposed) return;
		this.initialized = true;
		gestureDetector = new GestureDetector(app.getContext(), gestureListener);
		scaleDetector = new ScaleGestureDetector(app.getContext(), scaleListener);
		// Quick scale would turn a double tap followed by a drag into zoom; it stays on only when
		// the debug flag keeps it.
		if (Build.VERSION.SDK_INT >= 19 && !RsDebug.keepQuickScale) {
			scaleDetector.setQuickScaleEnabled(false);
		}
		app.getView().glView.onTouch.add(touchListener);
		overlay = new FlingController();
		overlay.onFling.add(overlayListener);
		tapTimer = new Timer(ViewConfiguration.getDoubleTapTimeout(), 1);
		tapTimer.onTick.add(timerListener);
	}

	public void stop() {
		// Set first so the touch listener and a pending attachListeners both bail out, even though
		// detaching happens later on the main thread.
		this.disposed = true;
		if (app == null) throw new RuntimeException("myApp is null");
		if (app.getView() == null) throw new RuntimeException("myApp.getView() is null");
		this.gestureDetector = null;
		this.scaleDetector = null;
		RsSystem.geti().mainThread.invoke(new Runnable() {
			public void run() {
				detachListeners();
			}
		});
	}

	@MainThread
	private void detachListeners() {
		// Nothing was attached if stop ran before attachListeners, so there is nothing to remove.
		if (!initialized) return;
		tapTimer.stop();
		tapTimer = null;
		app.getView().glView.onTouch.remove(touchListener);
		overlay.onFling.remove(overlayListener);
		overlay.dispose();
		overlay = null;
	}

	public void reset() {
		RsSystem.geti().mainThread.post(new Runnable() {
			public void run() {
				clearOverlay();
			}
		});
	}

	@MainThread
	private void clearOverlay() {
		// overlay is null before attaching and after detaching.
		if (overlay == null) return;
		overlay.cancel();
	}

	@MainThread
	private void onTouchDown(MotionEvent e) {
		touching = true;
		ignoreTouch = false;
		int pointerIndex = MotionEventCompat.getActionIndex(e);
		final float x = e.getX(pointerIndex);
		final float y = e.getY(pointerIndex);

		// Save the ID of this pointer (in case of dragging).
		activePointerId = e.getPointerId(0);

		startPoint = new Point(x, y);

		// Any fling still running from the previous drag stops as soon as a finger lands.
		overlay.cancel();
		// A touch over a long-tap window or an unfinished drag clears the pending long tap and
		// suppresses the next tap instead.
		if (longPressPending || horizontalDrag || verticalDrag) {
			skipNextSwipe = true;
			longPressPending = false;
		} else longPressPending = tapTimer.isRunning();
		overlay.onTouchDown(e);

		if (longPressPending) {
			clearOverlay();
			tapTimer.reset();
			tapTimer.start();
		} else {
			tapTimer.reset();
			tapTimer.start();
		}

		// The hit test and the shared touch point belong to the GL thread; a hit inside the
		// landscape stage, or on nothing, keeps the touch, and any other hit mutes it.
		app.glThread.post(new Runnable() {

			@Override
			public void run() {
				onPanPosition(x, y);
				touchTarget = preferences.getStage().hitTest(x, y);
				yo.lib.yogl.stage.YoStage stage = app.getView().stageHolder.yoStage;
				boolean landscapeTouch = touchTarget == null || SceneUtil.contains(stage, touchTarget);
				if (landscapeTouch) {
					GestureController.this.state.point = new Point(x, y);
					return;
				}
				GestureController.this.state.point = null;
				// set ignore flag in UI thread
				RsSystem.geti().mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (GestureController.this.app.isDisposed()) return;
						GestureController.this.ignoreTouch = true;
					}
				});
			}
		});

	}

	@MainThread
	private void onTouchMove(MotionEvent e) {
		if (ignoreTouch) return;

		if (longPressPending) {
			return;
		}

		// Find the index of the active pointer and fetch its position
		int pointerIndex = e.findPointerIndex(activePointerId);
		// The active pointer is absent from this event, so no position can be read.
		if (pointerIndex == -1) return;

		if (pointerIndex >= e.getPointerCount()) {
			Logger.error("unexpected pointer index, index=" + pointerIndex + ", pointerCount=" + e.getPointerCount()
					+ ", myActivePointerId=" + activePointerId);
			return;
		}

		float x = 0, y = 0;
		try {
			x = e.getX(pointerIndex);
			y = e.getY(pointerIndex);
		} catch (Exception e2) {
			if (RsDebug.enabled) {
				throw new RuntimeException("2, unexpected pointer index, index=" + pointerIndex + ", pointerCount="
						+ e.getPointerCount() + ", e2...\n" + ThrowableUtil.getStackTrace(e2));
			}
			return;
		}

		// Drags only follow a lone pointer whose id is 0; multi-finger movement is left to the
		// detectors.
		singleTouch = e.getPointerCount() == 1 && e.getPointerId(0) == 0;

		if (singleTouch) {
			onDragMove(e, x, y);
		}
	}

	private void onDragMove(MotionEvent e, float x, float y) {
		boolean raiseDragStarted = false, raiseVerticalDragStarted = false;
		// Direction is chosen once per touch. Example with slop 20 from (100,100): at (110,130)
		// the distance is about 31.6, |dy| 30 exceeds |dx| 10 and dy is positive, so the drag is
		// vertical; at (110,80) dy is negative, so it is horizontal even though |dy| exceeds |dx|.
		if (startPoint != null && !horizontalDrag && !verticalDrag) {
			float dist = (x - startPoint.x) * (x - startPoint.x) + (y - startPoint.y) * (y - startPoint.y);
			dist = (float)Math.sqrt(dist);
			if (dist > RsDevice.touchSlop) {
				if (Math.abs(x - startPoint.x) > Math.abs(y - startPoint.y) || y - startPoint.y < 0) {
					horizontalDrag = true;
				} else {
					verticalDrag = true;
				}
			}

			if (horizontalDrag || verticalDrag) {
				raiseVerticalDragStarted = verticalDrag;
				raiseDragStarted = horizontalDrag;

				// Once a drag is chosen, the tap timer must not fire a tap for this touch.
				tapTimer.stop();
			}
		}

		if (horizontalDrag) {
			// dX is the step since the last move, so each event scrolls time only by its
			// increment; from 100 to 112 to 115 it sends 12 and then 3.
			float dX = x - startPoint.x;
			startPoint.x = x;

			onScrollDelta(dX);

			// The fling controller gets each horizontal move so it can work out release speed.
			overlay.onTouchMove(e);
		}

		// Snapshots of main-thread flags for the GL task, since those flags may change before it
		// runs.
		boolean dragStartedCopy = raiseDragStarted;
		boolean verticalDragStartedCopy = raiseVerticalDragStarted;
		final boolean verticalDragCopy = verticalDrag;

		final TouchEvent moveEvent = new TouchEvent(e, System.currentTimeMillis());

		app.glThread.post(new Runnable() {

			@Override
			public void run() {
				// Touches that hit a non-landscape object, or whose point was cleared, raise no
				// pan signals.
				if (touchTarget != null) return;
				if (GestureController.this.state.point == null) return;

				if (dragStartedCopy) horizontalPanStarted.dispatch(null);
				if (verticalDragStartedCopy) verticalPanStarted.dispatch(null);
				GestureController.this.state.verticalFlag = verticalDragCopy;
				if (GestureController.this.state.verticalFlag) touchMoved.dispatch(moveEvent);
			}
		});
	}

	private void zoomLandscape(float deltaFactor, float x, float y) {
		// Scales the current zoom by the clamped factor around the focus point, so repeated events
		// compound: 1.1 twice gives 1.21.
		yo.lib.yogl.stage.landscape.Landscape landscape = app.getView().stageHolder.yoStage.getLandscape();
		landscape.setZoom(landscape.getZoom() * deltaFactor, x, y);
	}

	private void panLandscape(float x, float y) {
		app.getView().stageHolder.yoStage.getLandscape().shiftPan(x, y);
	}

	@MainThread
	private void onTouchUp(MotionEvent e) {
		if (ignoreTouch) return;
		overlay.onTouchUp(e);

		if (scrolling) {
			setScrolling(false);
		}

		touching = false;
		startPoint = null;

		final boolean endHorizontalDrag = horizontalDrag;
		if (endHorizontalDrag) {
			// Releasing a horizontal drag hands its speed to the fling controller, whose deltas
			// keep scrolling time through overlayListener.
			overlay.startFling();
			horizontalDrag = false;
		}

		final boolean endVerticalDrag = verticalDrag;
		if (endVerticalDrag) {
			verticalDrag = false;
		}

		// A second touch that lifts while the timer from the first still runs triggers onLongTap;
		// after the timer fires, the lift does nothing.
		if (longPressPending) {
			boolean isConstantTap = tapTimer.isRunning();
			if (isConstantTap) {
				tapTimer.stop();
				onLongTap();
			}
			longPressPending = false;
		}

		// The GL side clears the shared point and closes whichever pan was open on the GL thread.
		app.glThread.post(new Runnable() {

			@Override
			public void run() {
				if (touchTarget != null) return;
				GestureController.this.state.point = null;
				if (endHorizontalDrag) horizontalPanEnded.dispatch(null);
				if (endVerticalDrag) {
					GestureController.this.state.verticalFlag = false;
					verticalPanEnded.dispatch(null);
				}

			}
		});

	}

	/**
	 * Called when a multi-finger scroll or scale takes over, so no single-finger drag or tap
	 * follows.
	 */
	private void clearTouchState() {
		startPoint = null;
		touching = false;
		// The fingers may still be down, so no tap may follow.
		tapTimer.stop();
		verticalDrag = false;
		horizontalDrag = false;
	}

	@MainThread
	private void onTouchCancel(MotionEvent e) {
		if (ignoreTouch) return;
		overlay.onTouchCancel(e);
		// A cancelled stream ends its drag or pan as a lift does; the cancel left no speed to
		// fling, and no tap or long tap may follow.
		longPressPending = false;
		tapTimer.stop();
		onTouchUp(e);
	}

	private void onPointerDown(MotionEvent e) {
		if (ignoreTouch) return;
	}

	private void onPointerUp(MotionEvent e) {
		if (ignoreTouch) return;
		// The index and id of the pointer that is lifting.
		final int pointerIndex = e.getActionIndex();
		if (startPoint == null) return;
		final int pointerId = e.getPointerId(pointerIndex);

		if (activePointerId == pointerId) {
			if (e.getPointerCount() == 0) {
				return;
			}

			// This was our active pointer going up. Choose a
			// new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			startPoint.x = e.getX(newPointerIndex);
			startPoint.y = e.getY(newPointerIndex);
			activePointerId = e.getPointerId(newPointerIndex);
		}
	}

	@MainThread
	private void onLongTap() {
		if (ignoreTouch) return;
		if (!enabled) return;
		app.glThread.post(new Runnable() {
			@Override
			public void run() {
				if (touchTarget != null) return;
				// Resets the app's time control, but only for touches that did not hit a
				// non-landscape object.
				GestureController.this.app.getTimeControl().reset();
			}
		});
	}

	/**
	 * Both finger drags and fling steps go through here to the GL thread.
	 */
	private void onScrollDelta(float dX) {
		final float dXCopy = dX;

		app.glThread.post(new Runnable() {

			@Override
			public void run() {
				// Checked again when the task runs, since the ignore flag may be set after the
				// delta was posted.
				if (ignoreTouch) return;
				applyScroll(dXCopy);
			}
		});
	}

	private void applyScroll(float dX) {
		// Right-to-left layouts flip the direction, so dragging toward the start of the reading
		// direction still moves time the same way.
		shiftMoment(RsLocale.isRtl ? -dX : dX);

		Services.getInstance().getActivityTracker().touch();
	}

	private void shiftMoment(float dX) {
		AppModel momentModel = app.getModel();
		// A drag across the full screen width moves time by vrUnit hours: with the default 5 and a
		// 1080-pixel screen, a 108-pixel drag moves it by half an hour.
		float l = RsDevice.screenWidth;
		float vrUnit = 5;
		if (DebugSettings.isVirtualRealityEnabled() && !Float.isNaN(RsDebug.vrScrollHours)) {
			vrUnit = RsDebug.vrScrollHours;
		}
		// vrUnit hours in milliseconds
		long scrollTime = (long)(TimeUtil.HOUR_MS * vrUnit);
		long moment = (long)(dX / l * scrollTime);
		long deltaMoment = momentModel.getMomentModel().moment.getLocalTimeMs();
		deltaMoment += moment;
		app.getTimeControl().setTime(deltaMoment);
	}

	private void setScrolling(boolean b) {
		// Repeated calls with the same value do not re-post a state update.
		if (scrolling == b) return;
		scrolling = b;
		updateTransformState();
	}

	private void setScaling(boolean b) {
		if (scaling == b) return;
		scaling = b;
		updateTransformState();
	}

	private void updateTransformState() {
		// Scene transform counts as active while either a two-finger scroll or a pinch runs; only
		// the combined state is reported.
		final boolean transform = scrolling || scaling;
		app.glThread.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread, so several posts with the same value report one change.
				if (transformActive == transform) return;
				transformActive = transform;
				// When transforming ends, the landscape's current transform is saved into its
				// local info for the present orientation, 1 for portrait and 2 otherwise.
				if (!transform) {
					int orientation = preferences.isPortrait() ? 1 : 2;
					YoStage stage = app.getView().stageHolder.yoStage;
					yo.lib.yogl.stage.landscape.Landscape landscape = stage.getLandscape();
					LocalLandscapeInfo.OrientationInfo oinfo = landscape.info.requestLocalInfo()
							.getOrientationInfo(orientation);
					if (oinfo.transform == null) {
						oinfo.transform = new LandscapeTransform();
					}
					LandscapeTransform transformLocal = landscape.getTransform();
					oinfo.transform.assign(transformLocal);

					// Listeners for local info changes are notified on the main thread.
					RsSystem.geti().mainThread.post(new Runnable() {
						@Override
						public void run() {
							LandscapeInfoCollection.geti().dispatchLocalInfoChange();
						}
					});
				}
				transformChanged.dispatch(null);
			}
		});
		Logger.log("LandscapeTransforming change, b=" + transform);
	}

	public boolean isTransforming() {
		return this.transformActive;
	}

	public Point getTouchPoint() {
		// The touch point is GL-thread state, so reading it from another thread fails fast.
		if (Thread.currentThread() != app.glThread.getThread()) {
			throw new RuntimeException("GL thread expected");
		}
		return state.point;
	}

	public boolean isVerticalDrag() {
		if (Thread.currentThread() != app.glThread.getThread()) {
			throw new RuntimeException("GL thread expected");
		}
		return state.verticalFlag;
	}

	private EventListener touchListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// stop nulls the detectors before detaching, so events arriving in between must be
			// dropped here.
			if (disposed) return;
			TouchEvent e = (TouchEvent)event;
			MotionEvent me = e.getMotionEvent();
			// If the action cannot be read it stays -1, no case below matches, and only the
			// detectors see the event.
			int action = -1;
			try {
				action = MotionEventCompat.getActionMasked(me);
			} catch (IllegalArgumentException ie) {
				Crashlytics.setString("e", me.toString());
				Crashlytics.e();
				Crashlytics.logException(ie);
			}
			// Both detectors see each event before the action switch, so scroll and scale
			// callbacks may run before the matching touch handler.
			scaleDetector.onTouchEvent(me);
			gestureDetector.onTouchEvent(me);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(me);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(me);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(me);
				break;
			case MotionEvent.ACTION_CANCEL:
				onTouchCancel(me);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onPointerDown(me);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(me);
				break;
			}
		}

	};

	private EventListener overlayListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			FlingController.FlingEvent e = (FlingController.FlingEvent)event;
			// Fling steps scroll time exactly like finger moves.
			onScrollDelta(e.delta);
		}
	};

	private EventListener timerListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Each tick ends one timer period: skipped once if flagged, otherwise a tap only if no
			// finger is down.
			if (skipNextSwipe) {
				skipNextSwipe = false;
				return;
			}

			if (!touching) onTap();
		}
	};

	private void onTap() {
		if (!enabled) return;
		app.glThread.post(new Runnable() {
			@Override
			public void run() {
				// Taps run the app's tap handler on the GL thread.
				app.getTapHandler().action.run();
			}
		});
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
			// A second finger turns a scroll into a pan; a one-finger scroll returns false unless
			// a pan is already running.
			if (e2.getPointerCount() > 1 && !scrolling) {
				setScrolling(true);
			}

			if (!scrolling) return false;

			// A single-finger drag already chosen keeps priority over panning.
			if (verticalDrag || horizontalDrag) return false;

			if (startPoint != null) {
				clearTouchState();
			}

			if (!scrolling) setScrolling(true);

			app.glThread.post(new Runnable() {
				@Override
				public void run() {
					// The detector reports distance as previous minus current position, so it is
					// negated to make the landscape follow the fingers.
					panLandscape(-distanceX, -distanceY);
				}
			});

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

	};

	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

		public float startScale;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each step applies the clamped factor as an extra zoom ratio.
			clampScaleFactor(detector);
			updateZoom(detector);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			float deltaFactor = clampScaleFactor(detector);
			startScale = 2 * RsDevice.touchSlop;
			Logger.log("gesture.onScaleBegin(), scale=" + deltaFactor);
			setScaling(true);
			updateZoom(detector);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			float deltaFactor = clampScaleFactor(detector);
			updateZoom(detector);
			// The last zoom step is applied before scaling ends, so the saved transform includes
			// it.
			setScaling(false);
			Logger.log("gesture.onScaleEnd(), scale=" + deltaFactor);
		}

		private void updateZoom(ScaleGestureDetector detector) {
			// A started single-finger drag blocks zoom, as it blocks panning.
			if (verticalDrag || horizontalDrag) return;

			if (startPoint != null) {
				clearTouchState();
			}

			final float deltaFactor = clampScaleFactor(detector);
			final float detectorXCopy = detector.getFocusX();
			final float detectorYCopy = detector.getFocusY();

			app.glThread.post(new Runnable() {
				@Override
				public void run() {
					zoomLandscape(deltaFactor, detectorXCopy, detectorYCopy);
				}
			});
		}

		private float clampScaleFactor(ScaleGestureDetector detector) {
			// Keeps a single step between 0.9 and 1.1: a reported 1.25 becomes 1.1, and 0.8
			// becomes 0.9.
			float deltaFactor = detector.getScaleFactor();
			if (deltaFactor < 0.9f) deltaFactor = 0.9f;
			else if (deltaFactor > 1.1f) deltaFactor = 1.1f;
			return deltaFactor;
		}
	};

	private void onPanPosition(float x, float y) {

	}
}
