/*
 * Drives the small weather status panel: a line reading "Updating weather...", an error, an expiry
 * notice or the last update time, with a reload button, a hidden "Change" button and a details
 * line naming the provider or station. doStageAdded subscribes to moment-model changes, new
 * weather tasks, the notification timer and touch motion, and doStageRemoved undoes those
 * subscriptions. When a weather task finishes, the notification timer restarts, with a longer
 * delay for user-started loads. While the timer runs, update shows the result, and once it has
 * fired the panel fades to alpha 0. Each of these events funnels into update, which rebuilds every
 * child's state from the model.
 */
package yo.lib.yogl.ui.weather;

import java.util.List;

import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.display.TouchEvent;
import rs.lib.display.Image;
import rs.lib.task.TaskEvent;
import rs.lib.RsError;
import rs.lib.RsSystem;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;
import rs.lib.ui.controls.Button;
import rs.lib.ui.controls.LayoutContainer;
import rs.lib.ui.controls.PressableControl;
import rs.lib.ui.controls.Theme;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.StationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import rs.lib.task.Task;
import rs.lib.task.CompositeTask;
import rs.lib.task.TaskWrapper;
import rs.lib.locale.RsLocale;
import rs.lib.ui.controls.layout.HorizontalLayout;
import rs.lib.ui.controls.layout.VerticalLayout;
import rs.lib.ui.skins.PressableSkin;
import rs.lib.Logger;
import rs.lib.RsDebug;
import yo.lib.AppHost;
import rs.lib.util.NetworkUtil;

public class WeatherStatePanel extends PressableControl {
    /**
     * Used when the finished task contained a manual load; NOTIFICATION_DELAY is used otherwise.
     */
    private static final long MANUAL_UPDATE_NOTIFICATION_DELAY = 3000L;
    private static final long NOTIFICATION_DELAY = 1000L;
    private Button myChangeButton;
    private Button myDetailsButton;
    private Button myLabelButton;
    /**
     * Holds at most one task at a time. The launch listener throws if this is still set, so the
     * finish listener must clear it first.
     */
    private CompositeTask myCurrentWeatherTask;
    private LayoutContainer myHorizontalContainer;
    private Button myReloadButton;
    private Image myPencilIcon;
    private Image mySmallPencilIcon;
    /**
     * Reload runs through RsSystem.geti().mainThread.post(...) rather than directly inside the button handler.
     */
    private EventListener onReloadAction = new EventListener() {
        @Override public void onEvent(Event event) {
            RsSystem.geti().mainThread.post(new Runnable() {
                @Override
                public void run () {
                    myMomentModel.location.weather.reload(true);
                }
            });
        }
    };
    private EventListener onMomentModelChange = new EventListener() {
        public void onEvent (Event event) {
            MomentModelDelta delta = (MomentModelDelta)((ObjectEvent)event).data;
            // Only full deltas or weather deltas refresh the panel.
            if (delta.all || delta.weather) {
                update();
            }
        }
    };
    private EventListener onLocationWeatherTaskLaunch = new EventListener() {
        public void onEvent (Event e) {
            if (myCurrentWeatherTask != null) {
                throw new RuntimeException("myCurrentWeatherTask is not null");
            }
            // Subscribes to the new task before calling update, so its finish is not missed.
            final CompositeTask weatherTask = (CompositeTask)((TaskEvent)e).getTask();
            myCurrentWeatherTask = weatherTask;
            weatherTask.onProgressSignal.add(onWeatherTaskProgress);
            weatherTask.onFinishSignal.add(onWeatherTaskFinish);
            update();
        }
    };
    private EventListener onWeatherTaskFinish = new EventListener() {
        public void onEvent (Event e) {
            // A local copy is kept because the field is cleared before the cancel check, and
            // unsubscribing first stops a second finish from running this handler again.
            CompositeTask task = myCurrentWeatherTask;
            myCurrentWeatherTask.onFinishSignal.remove(onWeatherTaskFinish);
            myCurrentWeatherTask.onProgressSignal.remove(onWeatherTaskProgress);
            myCurrentWeatherTask = null;
            // A cancelled task neither restarts the timer nor calls update.
            if (task.isCancelled()) {
                return;
            }
            // For example, a manual reload gives a delay of 3000, and an automatic one gives 1000.
            boolean isManual = hasManualTask(task);
            myWasManualUpdate = isManual;
            long delay = myWasManualUpdate ? MANUAL_UPDATE_NOTIFICATION_DELAY : NOTIFICATION_DELAY;
            // Set the delay, then call reset() and start() on the timer before update(); while the timer
            // has not fired, update() can hide the label.
            myNotificationTimer.setDelay(delay);
            myNotificationTimer.reset();
            myNotificationTimer.start();
            update();
        }
    };
    /**
     * Empty, but added and removed alongside the finish listener.
     */
    private EventListener onWeatherTaskProgress = new EventListener() {
        public void onEvent (Event e) {
        }
    };
    private MomentModel myMomentModel;
    private Timer myNotificationTimer;
    private EventListener tickNotification = new EventListener() {
        public void onEvent (Event e) {
            update();
        }
    };
    public Signal onAction;
    /**
     * When false, the reload button, the error text and the expired text are all suppressed.
     */
    public boolean showWeatherErrorFeedback = true;
    private boolean myIsEditable = false;
    private boolean myWasManualUpdate = false;
    private EventListener handleMotion = new EventListener() {
        public void onEvent (Event event) {
            TouchEvent e = (TouchEvent)event;
            // Sets e.passThrough on every motion event before dispatching it by phase.
            e.passThrough = true;
            if (e.isDown()) {
                onTouchBegan(e);
            } else if (e.isMove()) {
                onTouchMove(e);
            } else if (e.isUp()) {
                onTouchEnd(e);
            }
        }
    };

    public WeatherStatePanel (MomentModel momentModel) {
        // The root is a vertical layout with a gap of 5, holding the horizontal row and then the
        // change and details buttons.
        super(new LayoutContainer(createRootLayout()));
        this.onAction = new Signal();

        myMomentModel = momentModel;
        name = "weatherStatePanel";
        myNotificationTimer = new Timer(NOTIFICATION_DELAY, 1);
        // Starts hidden and fully transparent; update makes it visible and fades it in.
        setVisible(false);
        setAlpha(0);
    }

    private static VerticalLayout createRootLayout () {
        VerticalLayout layout = new VerticalLayout();
        layout.setGap(5);
        return layout;
    }

    @Override
    public void doDispose () {
        myNotificationTimer.stop();
        myNotificationTimer = null;
        super.doDispose();
    }

    @Override
    protected void doInit () {
        // Builds the children: a clipped horizontal row with the label and the reload button, then
        // the change and details buttons under it, both hidden until update decides.
        Theme uiMetrics = stage.getTheme();
        float uiScale = uiMetrics.density;
        myPencilIcon = AppHost.getInstance().uiAtlas.createImage("pencil");
        myPencilIcon.setScaleX(1);
        myPencilIcon.setScaleY(1);
        mySmallPencilIcon = AppHost.getInstance().uiAtlas.createImage("pencil");
        mySmallPencilIcon.setScaleX(0.8f);
        mySmallPencilIcon.setScaleY(0.8f);
        HorizontalLayout horizontalLayout = new HorizontalLayout();
        horizontalLayout.setGap(2);
        myHorizontalContainer = new LayoutContainer(horizontalLayout);
        myHorizontalContainer.setClipping(true);
        getContent().addChild(myHorizontalContainer);
        Button label = new Button();
        label.setDefaultSkinEnabled(false);
        label.name = "yo-transparent-button";
        label.setAlphaKey("alpha");
        label.setColorKey("color");
        label.init();
        label.getLabel().setText("Test...");
        label.setInteractive(false);
        myLabelButton = label;
        myHorizontalContainer.addChild(label);
        label.validate();
        Button reloadButton = new Button();
        reloadButton.setDefaultSkinEnabled(false);
        reloadButton.setAlphaKey("alpha");
        reloadButton.setColorKey("color");
        myReloadButton = reloadButton;
        reloadButton.name = "yo-transparent-button";
        reloadButton.onAction.add(onReloadAction);
        reloadButton.setIcon(AppHost.getInstance().uiAtlas.createImage("reload"));
        // Always 0, whatever the density.
        float pivot = 0 * uiScale;
        reloadButton.setPivotX(pivot);
        reloadButton.setPivotY(pivot);
        // The touch target is 44 scaled by density; for example, density 2 gives 88 for both
        // height and width.
        reloadButton.minTouchHeight = uiScale * 44;
        reloadButton.minTouchWidth = reloadButton.minTouchHeight;
        myHorizontalContainer.addChild(reloadButton);
        Button changeButton = new Button();
        changeButton.setDefaultSkinEnabled(false);
        changeButton.name = "yo-transparent-button";
        changeButton.setAlphaKey("alpha");
        changeButton.setColorKey("color");
        changeButton.init();
        changeButton.setGap(0);
        changeButton.setMinHeight(0);
        changeButton.getLabel().setText(RsLocale.get("Change"));
        changeButton.setIcon(myPencilIcon);
        changeButton.setIconPosition(Button.ICON_LEFT);
        changeButton.setInteractive(false);
        myChangeButton = changeButton;
        changeButton.validate();
        getContent().addChild(changeButton);
        changeButton.setVisible(false);
        Button details = new Button();
        details.name = "yo-transparent-button";
        details.setDefaultSkinEnabled(false);
        details.setAlphaKey("alpha");
        details.setColorKey("color");
        details.init();
        details.setGap(0);
        details.setMinHeight(0);
        details.getLabel().setFontStyle(uiMetrics.fonts.getSmall());
        details.getLabel().setMaxWidth(300*uiScale);
        details.setInteractive(false);
        details.setIconPosition(Button.ICON_LEFT);
        myDetailsButton = details;
        details.setVisible(false);
        details.validate();
        getContent().addChild(details);
    }

    @Override
    protected void doStageAdded () {
        super.doStageAdded();
        Theme uiMetrics = stage.getTheme();
        float uiScale = uiMetrics.density;
        ((HorizontalLayout)myHorizontalContainer.getLayout()).setGap(uiScale * 10);
        myNotificationTimer.onTick.add(this.tickNotification);
        onMotion.add(handleMotion);
        myMomentModel.onChange.add(onMomentModelChange);
        myMomentModel.location.weather.onNewTask.add(onLocationWeatherTaskLaunch);
        // Subscribes to a task already running when the panel is added, so its finish still
        // restarts the timer.
        myCurrentWeatherTask = myMomentModel.location.weather.getWeatherTask();
        if (myCurrentWeatherTask != null) {
            myCurrentWeatherTask.onFinishSignal.add(onWeatherTaskFinish);
            myCurrentWeatherTask.onProgressSignal.add(onWeatherTaskProgress);
        }
        update();
    }

    @Override
    protected void doStageRemoved () {
        // Mirrors doStageAdded so that no listener stays attached to the model, the task or the
        // timer.
        if (myCurrentWeatherTask != null) {
            myCurrentWeatherTask.onFinishSignal.remove(onWeatherTaskFinish);
            myCurrentWeatherTask.onProgressSignal.remove(onWeatherTaskProgress);
            myCurrentWeatherTask = null;
        }
        myMomentModel.onChange.remove(onMomentModelChange);
        myMomentModel.location.weather.onNewTask.remove(onLocationWeatherTaskLaunch);
        myNotificationTimer.onTick.remove(this.tickNotification);
        super.doStageRemoved();
        onMotion.remove(handleMotion);
    }

    // Walks the task tree looking for a load task started by the user
    private boolean hasManualTask (CompositeTask task) {
        List<Task> children = task.getChildren();
        int n = children.size();
        boolean hasManual = false;
        for (int i = 0; i < n; i++) {
            Task child = children.get(i);
            // Unwraps a g once before the type check; a non-ObjectEvent child left after this must be a
            // WeatherLoadTask or the cast throws.
            if (child instanceof TaskWrapper) {
                child = ((TaskWrapper)child).getTask();
            }
            if (child instanceof CompositeTask && !(child instanceof WeatherLoadTask)) {
                if (this.hasManualTask((CompositeTask)child)) {
                    hasManual = true;
                }
            } else {
                // Peels one more wrapper layer, for a wrapper nested directly inside another.
                if (child instanceof TaskWrapper) {
                    child = ((TaskWrapper)child).getTask();
                }
                WeatherLoadTask task2 = WeatherLoadTask.class.cast(child);
                if (task2.getRequest().isManual()) {
                    hasManual = true;
                }
            }
        }
        return hasManual;
    }

    public void update () {
        // Reads the task from the weather object rather than the field, so update also works when
        // the field has already been cleared.
        Task weatherTask = myMomentModel.location.weather.getWeatherTask();
        MomentWeather weather = myMomentModel.weather;
        LocationInfo info = myMomentModel.location.getInfo();
        StationInfo stationInfo = null;
        // Station info is looked up only for the "current" source; if the location has none, it
        // falls back to the server info's station.
        if (RsUtil.equal(weather.getSource(), "current")) {
            stationInfo = info.getStationInfo();
            if (stationInfo == null) {
                stationInfo = info.getServerInfo().getStationInfo();
            }
        }
        // inHome needs a PWS station, RsSystem.geti().isStationChangeAvailable to be true and no weather error.
        boolean inHome = stationInfo != null && stationInfo.isPws() && RsSystem.geti().isStationChangeAvailable && weather.getError() == null;
        RsError error = weather.getError();
        // Shown only when no task is active, an error exists, feedback is enabled and the error id
        // is not "internetAccessLocked".
        myReloadButton.setVisible(weatherTask == null && error != null && showWeatherErrorFeedback && !RsUtil.equal(error.getId(), "internetAccessLocked"));
        myHorizontalContainer.invalidateAll();
        boolean showUpdating = weatherTask != null && !weatherTask.isFinished();
        String errorMessage = null;
        if (error != null) {
            // Falls back to the localized "Update error" when the error's message has no
            // localization.
            errorMessage = RsLocale.get(error.getMessage());
            if (errorMessage == null) {
                errorMessage = RsLocale.get("Update error");
            }
        }
        boolean showError = false;
        boolean showExpired = false;
        boolean labelVisible = false;
        // Branches are tried in priority order. For example, after a manual success with no error
        // the timer runs for 3000 and the last branch shows the update time; when the timer fires,
        // the !isRunning branch hides the label, or in debug builds ties it to the press state.
        if (showUpdating) {
            labelVisible = true;
            myLabelButton.getLabel().setText(RsLocale.get("Updating weather") + "...");
            myLabelButton.setIcon((Image) null);
        } else if (error != null && showWeatherErrorFeedback && !RsUtil.equal(error.getId(), "internetAccessLocked") && myNotificationTimer.isRunning()) {
            labelVisible = true;
            showError = true;
            myLabelButton.getLabel().setText(RsLocale.get(errorMessage));
        } else if (weather.isExpired() && showWeatherErrorFeedback && !NetworkUtil.isOffline()) {
            labelVisible = true;
            showExpired = true;
            myLabelButton.getLabel().setText(inHome ? RsLocale.get("Station is out of order") : RsLocale.get("Weather expired"));
        } else if (!myNotificationTimer.isRunning()) {
            if (RsDebug.enabled) {
                labelVisible = myIsPressed;
            }
        } else {
            labelVisible = true;
            myLabelButton.getLabel().setText(WeatherUtil.formatUpdateTime(weather));
        }
        // The label button itself stays visible; the panel's own alpha is what hides it.
        myLabelButton.setVisible(true);
        // inHome already requires no error, so in practice this shows only together with
        // showExpired.
        myChangeButton.setVisible(inHome && (showError || showExpired));
        // When there is nothing to show and the panel is already hidden, the details and layout
        // work is skipped.
        if (!labelVisible && !this.isVisible()) {
            return;
        }
        if (myDetailsButton != null) {
            // Shown for a "current" source with a known station while not updating, or whenever
            // the weather is expired.
            boolean showDetailsButton = !showUpdating && RsUtil.equal(weather.getSource(), "current") && stationInfo != null;
            showDetailsButton = showDetailsButton || showExpired;
            if (myDetailsButton.isVisible() != showDetailsButton) {
                myDetailsButton.setVisible(showDetailsButton);
                getContent().invalidate();
                invalidate();
            }
            if (showDetailsButton) {
                String detailsText = WeatherManager.getProviderName(weather.providerId);
                // For example, name "Central", clean id "X1" and a non-PWS station give the
                // localized "Airport" followed by " X1 - Central".
                if (RsUtil.equal(weather.getSource(), "current") && stationInfo != null && stationInfo.getName() != null) {
                    detailsText = stationInfo.getName();
                    if (detailsText != null) {
                        String code = stationInfo.getCleanId();
                        if (code != null) {
                            detailsText = code + " - " + detailsText;
                        }
                        if (!stationInfo.isPws()) {
                            detailsText = RsLocale.get("Airport") + " " + detailsText;
                        }
                    }
                }
                // When expired, the update time goes on a second line under the source text.
                if (showExpired) {
                    detailsText = detailsText + "\n" + WeatherUtil.formatUpdateTime(weather);
                }
                myDetailsButton.getLabel().setText(detailsText);
                myDetailsButton.invalidate();
                invalidate();
            }
            // The small pencil appears only when the panel is editable and the change button is
            // hidden.
            myDetailsButton.setIcon(myIsEditable && !myChangeButton.isVisible() ? mySmallPencilIcon :  null);
        }
        // Starting from alpha 0 makes the panel fade in rather than pop in.
        if (labelVisible && !this.isVisible()) {
            setAlpha(0);
            setVisible(true);
        }
        // The panel is made visible above but is never hidden here; a target alpha of 0 only fades
        // it.
        setTargetAlpha(labelVisible ? 1 : 0);
        this.invalidate();
        myLabelButton.invalidate();
        myHorizontalContainer.invalidate();
        this.validate();
    }

    public Button getReloadButton () {
        return myReloadButton;
    }

    private void onTouchBegan (TouchEvent e) {
        Logger.log("WeatherStatePanel.onTouchBegan(), e.consumed=" + e.consumed);
        // A touch already consumed by a child does not press the panel.
        if (!e.consumed) {
            this.setPressed(true);
        }
    }

    private void onTouchMove (TouchEvent e) {
        reflectPress();
    }

    private void onTouchEnd (TouchEvent e) {
        Logger.log("WeatherStatePanel.onTouchEnd()");
        // Fires onAction only if the press is still active, the touch is still over the panel and
        // the release was not consumed; the press is cleared in every case.
        if (this.myIsPressed && this.isHit() && !e.consumed) {
            this.onAction.dispatch(null);
        }
        this.setPressed(false);
    }

    @Override
    public void setPressed (boolean value) {
        // Skips duplicate calls, so reflectPress and update run only on a real change.
        if (this.myIsPressed == value) {
            return;
        }
        this.myIsPressed = value;
        reflectPress();
    }

    public void cancelPress () {
        this.setPressed(false);
    }

    private void reflectPress () {
        // Moving off the panel unpresses the skin but keeps myIsPressed, so moving back presses it
        // again.
        boolean pressed = this.myIsPressed && this.isHit();
        if (this.mySkin instanceof PressableSkin) {
            PressableSkin buttonSkin = (PressableSkin)this.mySkin;
            buttonSkin.setPressed(pressed);
        }
        // Calls update so the debug label, which follows myIsPressed, refreshes with the press.
        update();
    }

    public void setEditable (boolean value) {
        if (this.myIsEditable == value) {
            return;
        }
        this.myIsEditable = value;
        // Sets the pencil directly without checking the change button; the next update reapplies
        // that check.
        setInteractive(value);
        if (myDetailsButton != null) {
            myDetailsButton.setIcon(value ? mySmallPencilIcon: null);
        }
    }
}
