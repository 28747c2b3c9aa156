/*
 * Tablet HUD screen. createChildren builds the panels, and doLayout stacks them. doLayout first
 * keeps a running y cursor down the top column: header, forecast, time bar. It then places the
 * inspector folder, wind, sun/moon, alert and status panels, while `right` tracks the lowest
 * bottom edge among them and becomes the hud height. The message, info and weather card panels
 * continue the column, followed by the bottom help panel, compass, optional bottom panel and the
 * stage bounds. Any ConfigStore change posts an invalidate through the thread controller, and
 * doBeforeChildrenDispose disposes the panels and removes that listener.
 */
package yo.app.hudview;

import rs.lib.Logger;
import rs.lib.RsConfig;
import rs.lib.RsDebug;
import rs.lib.RsDevice;
import rs.lib.display.Container;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.ui.controls.Control;

import yo.app.AppController;
import yo.app.context.AppContext;
import yo.app.screen.help.HelpPanel;
import yo.app.screen.bottom.BottomPanel;
import yo.app.gesture.InspectorFolderController;
import yo.app.hud.BaseHudView;
import yo.app.hud.CompassPanel;
import yo.app.hud.ForecastPanel;
import yo.app.hud.HeaderPanel;
import yo.app.hud.HudContainer;
import yo.app.hud.MessagePanel;
import yo.app.hud.SunMoonPanel;
import yo.app.hud.AlertPanel;
import yo.app.hud.DetailsPanel;
import yo.app.hud.StatusPanel;
import yo.app.hud.TimeBarController;
import yo.app.hud.WindPanel;
import yo.host.options.AppFlags;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.debugsettings.GeneralSettings;
import yo.host.model.options.InspectorSettings;
import yo.host.model.options.UiSettings;
import yo.lib.yogl.stage.sky.model.SkyModel;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.inspector.classic.ClassicInspector;

public class TabletScreenView extends BaseHudView {

	public TabletScreenView(AppController appController) {
		super(appController);
	}

	@Override
	protected void createChildren() {
		// yoStage is added before the hud, so it comes earlier in child order than the hud.
		addChild(yoStage);
		yoStage.setVisible(true);

		hud = new HudContainer(this);
		((HudContainer)hud).name = "hud";
		addChild(hud);

		headerPanel = new HeaderPanel(app);
		forecastPanel = new ForecastPanel(app);
		timeBarController = new TimeBarController(app);
		windPanel = new WindPanel(this);
		inspectorFolderController = new InspectorFolderController(this);
		messagePanel = new MessagePanel(this);
		sunMoonPanel = new SunMoonPanel(this);
		alertPanel = new AlertPanel(this);
		statusPanel = new StatusPanel(this);
		detailsPanel = new DetailsPanel(this);
		compassPanel = new CompassPanel(this);

		container = new Container();
		// we put anchor to position inspector in the middle of hudContainer children
		hud.addChild(container);
		hud.addChild(headerPanel.getView());
		hud.addChild(forecastPanel.getView());
		hud.addChild(timeBarController.ensureTimeBar());
		hud.addChild(windPanel.getView());

		// The disclosure state is 1 when the hidden-features flag is off and 0 when it is on.
		int isBottom = !UiSettings.isFlagHiddenFeatures() ? 1 : 0;
		hud.getDisclosure().setState(isBottom);

		ConfigStore.geti().onChange.add(invalidateListener);
	}

	private EventListener invalidateListener = new EventListener() {

		@Override
		public void onEvent(Event e) {
			getThreadController().post(new Runnable() { public void run() {
				invalidate();
			}});
		}
	};
	
	@Override
	protected void doBeforeChildrenDispose() {
		// timeBarController being non-null marks panels that have not been disposed yet. Each
		// panel is nulled after dispose, so a second call skips this block.
		if (timeBarController != null) {
			headerPanel.dispose();
			headerPanel = null;
			forecastPanel.dispose();
			forecastPanel = null;
			timeBarController.dispose();
			timeBarController = null;
			windPanel.dispose();
			windPanel = null;
			inspectorFolderController.dispose();
			inspectorFolderController = null;
			messagePanel.dispose();
			messagePanel = null;
			sunMoonPanel.dispose();
			sunMoonPanel = null;
			alertPanel.dispose();
			alertPanel = null;
			statusPanel.dispose();
			statusPanel = null;

			ConfigStore.geti().onChange.remove(invalidateListener);
		}
		super.doBeforeChildrenDispose();
	}

	@Override
	protected void doLayout() {
		boolean isRtl = RsLocale.isRtl;
		float density = stage.getTheme().density;
		AppContext appContext = app.getContext();
		boolean hiddenFeaturesMode = UiSettings.isFlagHiddenFeatures();

		if (yoStage == null) {
			Logger.error("View, yostage missing");
			return;
		}

		float stageWidth = getWidth();
		float stageHeight = getHeight();
		// A zero width or height aborts layout before any panel is placed.
		if (stageWidth == 0 || stageHeight == 0) {
			Logger.error("TabletScreenView.doLayout(), stage.width=" + stageWidth
					+ ", stage.height=" + stageHeight);
			return;
		}
		// Padding and inset are 4dp, for example 8 at density 2.
		padding = inset = (float)4f * density;

		if (background.parent != null) {
			background.setWidth(getWidth());
			background.setHeight(getHeight());
		}
		float y = 0, h;

		Control headerPanelView = headerPanel.getView();
		boolean headerVisible = UiSettings.isVisible("header");
		if (headerPanelView != null)  headerPanelView.setVisible(headerVisible);
		if (headerVisible) {
			headerPanelView.setX(0);
			y = (float)Math.floor(0);
			headerPanelView.setY(y);
			// The header height is 64dp floored, for example 96 at density 1.5. Later panels start
			// below it.
			headerPanelView.setSize(stageWidth, (float)Math.floor(64 * density));
			h = headerPanelView.getHeight();
			y += h;
		}

		// forecast panel
		Control forecastPanelView = forecastPanel.getView();
		boolean forecastPanelVisible = UiSettings.isVisible("forecastPanel");
		if (forecastPanelView != null)  forecastPanelView.setVisible(forecastPanelVisible);
		if (forecastPanelVisible) {
			forecastPanel.getBarView().setRoundTop(stage.isRoundScreen());
			forecastPanelView.setWidth(stageWidth);
			// The control is validated after its width is set, so the height read below reflects
			// that width.
			forecastPanelView.validate();
			forecastPanelView.setX(0);
			forecastPanelView.setY((float)Math.floor(y));
			h = forecastPanelView.getHeight();
			y += h;
		}

		// time bar
		Control timeBarView = timeBarController.ensureTimeBar();
		boolean timeBarVisible = UiSettings.isVisible("timeBar");
		if (timeBarView != null)  timeBarView.setVisible(timeBarVisible);
		if (timeBarVisible) {
			timeBarView.setWidth(stageWidth);
			timeBarView.validate();
			timeBarView.setX(0);
			timeBarView.setY((float)Math.floor(y));
			h = timeBarView.getHeight();
			y += h;
		}

		// mx is a 4dp margin, used both horizontally and as the vertical gap. my adds 70dp when
		// the HUD is debug-shifted.
		float my = 0;
		float mx = density*4;
		if (RsDebug.isHudShifted) my = density*70;
		hud.setTopInset(y + my);

		// inspector
		InspectorFolder folder = inspectorFolderController.getFolder();
		// The folder is created on the first layout and inserted at the index of the anchor
		// container, which places it before the panels added after that container.
		if (folder == null) {
			ClassicInspector classicInspector = new ClassicInspector(appContext.getMomentModel());
			classicInspector.allowClip = AppFlags.inspectorClip;
			classicInspector.setInteractive(true);
			TemperatureIndicator tempIndicator = new TemperatureIndicator(appContext.getMomentModel());
			folder = inspectorFolderController.createFolder(classicInspector, tempIndicator);
			int i = hud.children.indexOf(container);
			hud.addChildAt(folder, i);
		}
		if (myWasResized) folder.wasRotated();
		if (folder != null) folder.setVisible(true);
		
		boolean expandable = hiddenFeaturesMode && !InspectorSettings.isLocked();
		inspectorFolderController.getIndicator().setExpandable(expandable);

		folder.setWidth(stageWidth);
		folder.setStageHorizontalMargin((int)mx);
		folder.validate();
		folder.setX(0);
		folder.setY(y + mx);

		// yy is the bottom of the folder. Only in hidden-features mode does it seed `right`;
		// otherwise `right` starts at 0.
		float yy = folder.getY() + folder.getHeight();
		float xx = (float)Math.floor(folder.getView().getX());
		
		float right = 0;
		if (hiddenFeaturesMode)	{
			right = yy;
		}

		// wind power
		int sunMoonY = (int)(y + my + mx);
		Control panelView = windPanel.getView();
		if (panelView != null) {
			panelView.setVisible(true);
		}
		panelView.validate();
		panelView.setX((int)mx);
		float windY = (int)(y + mx);
		panelView.setY(windY);
		h = panelView.getHeight();
		
		// right2 is the bottom edge of the wind panel.
		float right2 = h + windY;
		// in left-to-right layout the sun and moon panel goes below the wind panel
		if (isRtl == false) sunMoonY = (int)(right2 + mx);

		if (right2 > right) right = right2;

		// forecast details box
		Control box = detailsPanel.getView();
		if (box.parent == null)	hud.addChild(box);
		float centerX = stageWidth / 2;
		float bx = centerX;
		// When y lies above the folder's bottom plus margin, the details box is centred between
		// the wind content's right edge and the folder's left edge. For example, wind x 8, width
		// 100, mx 8 and folder x 300 give ((8+100+8)+300-8)/2 = 204. Otherwise it is centred on
		// the stage.
		if (y < folder.getView().getY() + folder.getView().getHeight() + mx) {
			bx = ((windPanel.getContent().getX() + windPanel.getContent().getWidth() + mx) + (folder.getView().getX()) - mx) / 2;
		}
		detailsPanel.setPosition((int)bx, (int)y);

		// sun and moon panel
		xx = (float)Math.floor(mx);
		yy = (float)Math.floor(right2 + mx);
		panelView = sunMoonPanel.getView(); 
		
		if (panelView == null) {
			panelView = sunMoonPanel.createView();
			hud.addChild(panelView);
		}
		panelView.validate();
		// In right-to-left layout the panel is right-aligned with an mx gap, and otherwise it sits
		// at mx.
		xx = isRtl ?  (int)(getWidth() - panelView.getWidth() - mx) :  (int)xx;
		sunMoonPanel.setShownX((int)xx);
		
		// The hidden position is just off screen: past the right edge in right-to-left layout, or
		// at minus the panel width otherwise.
		sunMoonPanel.setHiddenX(isRtl ? (int)getWidth() : -(int)panelView.getWidth());
		
		sunMoonPanel.update();
		
		float sunMoonPanelY = sunMoonY;
		panelView.setY(sunMoonPanelY);
		// nextY is the sun/moon bottom plus the margin, and it becomes the top for the alert and
		// status panels.
		int nextY = (int)(sunMoonPanelY + (panelView.getHeight() + mx));
		right2 = nextY;
		if (right2 > right) right = right2;

		// alert
		panelView = alertPanel.getView();
		if (panelView.isVisible()) {
			if (panelView.parent == null) hud.addChild(panelView);
			panelView.validate();
			panelView.setX(isRtl ? (int)(getWidth() - panelView.getWidth() - mx) : (int)xx);
			panelView.setY(right2);
			nextY = (int)(right2 + panelView.getHeight() + mx);
			float right3 = nextY;
			if (right3 > right) right = right3;
		}

		panelView =  statusPanel.getView();
		if (statusPanel.isShown()) {
			if (panelView.parent == null) hud.addChild(panelView);
			panelView.validate();
			// The status panel follows the alert panel if one was placed; otherwise it follows the
			// sun/moon panel, because nextY is only advanced in the alert branch.
			statusPanel.setShownX((int)(isRtl ? getWidth() - panelView.getWidth() - mx : xx));
			
			statusPanel.setHiddenX(isRtl ? (int)getWidth() - 0 : -(int)panelView.getWidth());
			
			panelView.setY(nextY);
			right2 = (int)(nextY + panelView.getHeight() + mx);
			if (right2 > right) right = right2;
		}
		
		// The column cursor gets one margin before the message, info and weather card panels.
		y += mx;
		
		Control messagePanelView = messagePanel.view;
		if (messagePanelView != null) {
			if (messagePanelView.parent == null) hud.addChild(messagePanelView);
			messagePanel.layout(y);
			y += messagePanel.view.getHeight();
		}
		

		panelView = infoPanel.getView();
		if (panelView != null && panelView.isVisible()) {
			panelView.setX(0);
			panelView.setY(y);
			y += panelView.getHeight() + mx;
		}

		panelView = weatherCardPanel.getView();
		if (panelView != null && panelView.isVisible()) {
			panelView.setX(140 * density);
			panelView.setY(y + 12 * density);
			y += panelView.getHeight() + mx;
		}
		
		// The hud height is `right`, the lowest bottom edge among the side panels (and the folder
		// in hidden-features mode).
		hud.setSize(stageWidth, right);

		// The help panel is created on first need and never destroyed, only hidden. When it is
		// shown it is 32dp tall, pinned to the bottom, and its height goes into bottomH.
		boolean isHelpPanelVisible = !GeneralSettings.isHelpDismissed() && !DebugSettings.isHelpDisabled()
				&& !(RsDevice.isTv || RsConfig.isDemo);
		Control helpPanelView = this.helpPanel;

		if (isHelpPanelVisible && helpPanelView == null) {
			helpPanel = new HelpPanel(this);
			helpPanelView = helpPanel;
			helpPanelView.setHeight(32 * density);
			helpPanel.setCloseable(true);

			addChild(helpPanelView);
		}
		if (helpPanelView != null) {
			helpPanelView.setVisible(isHelpPanelVisible);
		}
		float bottomH = 0;
		if (isHelpPanelVisible) {
			helpPanelView.setWidth(stageWidth);
			helpPanelView.validate();
			helpPanelView.setX(0);
			helpPanelView.setY(getHeight() - helpPanelView.getHeight());
			bottomH = helpPanelView.getHeight() + 0;
		}
		
		
		panelView = compassPanel.getView();
		if (panelView != null)  {
			if (panelView.isVisible()) {
				if (panelView.parent == null) addChild(panelView);
				if (panelView.isVisible()) {
					panelView.validate();
					float panelX = (int)(centerX - panelView.getWidth()/2);
					// The compass sits a quarter of the way down the free space between y and the
					// top of the help panel. For example, height 800, bottomH 64, y 300 and a
					// panel of 100 give (800-64-300-100)/4+300 = 384. It is never placed higher
					// than y+mx.
					float panelY = (((stageHeight - bottomH) - y) - panelView.getHeight()) * 1f/4 + y;
					float panelYMin = y + mx;
					if (panelY <= panelYMin) panelY = panelYMin;
					panelView.setX(panelX);
					panelView.setY((int)panelY);
					panelView.getY();
					panelView.getHeight();
				}
			}
			else {
				// An invisible compass is detached from its parent rather than laid out.
				if (panelView.parent != null) panelView.parent.removeChild(panelView);
			}
		}

		boolean isBottom = GeneralSettings.isBottomPanelEnabled();

		BottomPanel bottomPanelLocal = this.bottomPanel;

		// The bottom panel is created on first need and init() runs before it is added. It is
		// placed directly above the help panel's reserved height.
		if (isBottom && bottomPanelLocal == null) {
			bottomPanelLocal = new BottomPanel(app);
			bottomPanel = bottomPanelLocal;
			bottomPanel.init();
			addChild(bottomPanelLocal);
		}
		if (bottomPanelLocal != null) bottomPanelLocal.setVisible(isBottom);
		if (isBottom) {
			bottomPanelLocal.validate();
			float panelY = getHeight() + 0 - bottomH - bottomPanelLocal.getHeight();
			bottomPanelLocal.setY(panelY);
		}

		SkyModel sky = yoStage.getStageModel().getSkyModel();
		// The sky top and the hud disclosure use a fixed 219dp, while the stage is given the full
		// view size.
		sky.setScreenTopY(219 * density);
		
		yoStage.setHudDisclosureY((int)(219 * density ));
		int bottomPad2 = (int)(getHeight() - 0);
		yoStage.setBounds(0, 0, stageWidth, bottomPad2);
		
		if (backdrop != null) backdrop.setBounds(0, 0, yoStage.getWidth(), yoStage.getHeight());
	}
	
}
