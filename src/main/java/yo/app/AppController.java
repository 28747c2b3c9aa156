/*
 * Assembles an activity's app: the constructor makes the model, context, time control, tap handler
 * and stage view, and start defers the rest until Host has loaded, waiting on a worker thread when
 * needed. afterLoad then starts model and view, picks a tablet or phone HUD screen, starts
 * gestures and the debug weather panel, marks the app ready and dispatches onReady. dispose undoes
 * this and copes with being called before loading finished.
 */
package yo.app;

import android.app.Activity;
import android.os.Looper;

import rs.lib.RsDevice;
import rs.lib.ThreadController;
import rs.lib.display.Container;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.WorkerTask;

import yo.activity.ActivityHost;
import yo.app.context.AppContext;
import yo.app.screen.phone.AppPhoneScreenController;
import yo.app.gesture.GestureController;
import yo.app.hud.BaseHudView;
import yo.app.hudview.TabletScreenView;
import yo.app.model.AppModel;
import yo.app.view.DebugWeatherPanel;
import yo.app.view.StageView;
import yo.host.Host;

/**
 * The app of an activity: its model, the stage view with the HUD screen, gestures and the debug
 * panel. start() waits for the options off the main thread, then selects the home location and
 * builds the HUD.
 */
public abstract class AppController {
	public static final int MODE_APP = 1;
	public static final int MODE_PREVIEW = 2;

	/**
	 * The GL (render) thread; the stand-in renders on the main looper.
	 */
	public ThreadController glThread = new ThreadController(Looper.getMainLooper());
	public Signal onReady = new Signal();
	protected ActivityHost host;
	protected Activity activity;
	protected int mode = MODE_APP;
	private AppModel myModel;
	private AppContext myContext;
	private StageView myView;
	private TimeControl myTimeControl;
	private TapHandler myTapHandler;
	private BaseHudView myScreen;
	private GestureController myGestureController;
	private DebugWeatherPanel myDebugWeatherPanel;
	/**
	 * Set only at the end of afterLoad; dispose uses it to know whether the HUD, gestures and
	 * debug panel exist.
	 */
	private boolean myIsReady;
	private boolean myIsDisposed;

	private EventListener onLoadFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			afterLoad();
		}
	};

	public AppController(Activity activity, String name) {
		this.activity = activity;
		myModel = new AppModel(name);
		myContext = new AppContext(activity, myModel);
		myTimeControl = new TimeControl(myModel.getMomentModel());
		myTapHandler = new TapHandler(new Runnable() {
			public void run() {
				// A tap toggles the HUD, and does nothing before the screen is built.
				if (myScreen != null) myScreen.setHudVisible(!myScreen.isHudVisible());
			}
		});
		myView = new StageView(this);
	}

	public void start() {
		// Already loaded: build at once on the caller's thread, without a worker.
		if (Host.geti().isLoaded()) {
			afterLoad();
			return;
		}
		WorkerTask<Object> loadTask = new WorkerTask<Object>() {
			@Override
			protected void doRun() {
				// Blocks the worker thread, not the caller, until Host has loaded.
				Host.geti().waitLoaded();
			}
		};
		loadTask.onFinishSignal.add(onLoadFinish);
		loadTask.start();
	}

	private void afterLoad() {
		// The app may have been disposed during the wait; building then would start a disposed
		// model and view.
		if (myIsDisposed) return;
		myModel.start();
		myView.start();
		// The device class picks the HUD: a tablet screen view or a phone screen controller.
		myScreen = RsDevice.isTablet ? new TabletScreenView(this) : new AppPhoneScreenController(this);
		myView.stage.setScreen(myScreen);
		myGestureController = new GestureController(this, myView.getRenderer());
		myGestureController.start();
		myDebugWeatherPanel = new DebugWeatherPanel(this);
		myDebugWeatherPanel.start();
		myIsReady = true;
		// Subclasses hook in here, before onReady listeners run.
		onStart();
		onReady.dispatch(new Event("ready"));
	}

	/**
	 * Called once the HUD is built.
	 */
	protected void onStart() {
	}

	public void dispose() {
		myIsDisposed = true;
		// Before ready the screen, gesture controller and debug panel are unset, so only view and
		// model are disposed.
		if (myIsReady) {
			myGestureController.stop();
			myDebugWeatherPanel.stop();
			// off the stage first, so its controls unsubscribe in doStageRemoved
			myView.stage.removeChild(myScreen);
			myScreen.dispose();
		}
		myView.dispose();
		myModel.dispose();
	}

	public boolean isDisposed() {
		return myIsDisposed;
	}

	public boolean isReady() {
		return myIsReady;
	}

	public abstract void showEvent(AppEvent e);

	public abstract void hideEvent(AppEvent e);

	public abstract void hideAllEvents();

	public AppContext getContext() {
		return myContext;
	}

	public AppModel getModel() {
		return myModel;
	}

	public StageView getView() {
		return myView;
	}

	public BaseHudView getHudView() {
		return myScreen;
	}

	public ActivityHost getActivityHost() {
		return host;
	}

	public TimeControl getTimeControl() {
		return myTimeControl;
	}

	public TapHandler getTapHandler() {
		return myTapHandler;
	}

	public GestureController getGestureController() {
		return myGestureController;
	}

	public Container getRootContainer() {
		return myView.stage;
	}

	public int getMode() {
		return mode;
	}
}
