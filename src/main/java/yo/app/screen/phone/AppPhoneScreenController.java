/*
 * Builds and lays out the phone heads-up display drawn over the 3D stage. createChildren adds the
 * stage and a HUD container, creates the panels and attaches the header, forecast, time bar and
 * wind views. doLayout then stacks views top to bottom with a running y and a contentBottom, and
 * lazily creates the inspector folder, more button, sun/moon, details, help and bottom panels as
 * they become needed. A ConfigStore change listener posts invalidate so layout runs again, and
 * doBeforeChildrenDispose releases panels and listeners before the base class disposes the
 * children.
 */
package yo.app.screen.phone;

import rs.lib.Logger;
import rs.lib.RsDebug;
import rs.lib.RsDevice;
import rs.lib.RsSystem;
import rs.lib.display.Container;
import rs.lib.display.Image;
import rs.lib.display.Renderer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.ui.controls.Button;
import rs.lib.ui.controls.Control;
import rs.lib.ui.texture.TextureAtlas;

import yo.activity.ActivityHost;
import yo.app.AppController;
import yo.app.context.AppContext;
import yo.app.gesture.InspectorFolderController;
import yo.app.screen.bottom.BottomPanel;
import yo.app.screen.help.HelpPanel;
import yo.app.hud.AlertPanel;
import yo.app.hud.BaseHudView;
import yo.app.hud.CompassPanel;
import yo.app.hud.DetailsPanel;
import yo.app.hud.ForecastPanel;
import yo.app.hud.HeaderPanel;
import yo.app.hud.HudContainer;
import yo.app.hud.MessagePanel;
import yo.app.hud.StatusPanel;
import yo.app.hud.SunMoonPanel;
import yo.app.hud.TimeBarController;
import yo.app.hud.WindPanel;
import yo.app.view.StageView;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.debugsettings.GeneralSettings;
import yo.host.model.options.UiSettings;
import yo.lib.AppHost;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.inspector.InspectorFolder;
import yo.lib.yogl.ui.inspector.phone.PhoneInspector;

public class AppPhoneScreenController extends BaseHudView {
	public AppPhoneScreenController(AppController app) {
		super(app);
	}

	/**
	 * Config changes can arrive on any thread, so invalidate is posted through the thread
	 * controller instead of being called directly. It is registered in createChildren and removed
	 * in doBeforeChildrenDispose.
	 */
	private EventListener invalidateListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			getThreadController().post(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
		}
	};

	@Override
	protected void createChildren () {
		// The stage is added before the hud, so the hud comes after it in this view's child order.
		this.addChild(this.yoStage);

		hud = new HudContainer(this);
		hud.name = "hud";
		this.addChild(hud);

		this.headerPanel = new HeaderPanel(this.app);
		this.forecastPanel = new ForecastPanel(this.app);
		this.timeBarController = new TimeBarController(this.app);

		this.windPanel = new WindPanel(this);
		this.inspectorFolderController = new InspectorFolderController(this);
		this.messagePanel = new MessagePanel(this);
		this.sunMoonPanel = new SunMoonPanel(this);
		this.alertPanel = new AlertPanel(this);
		this.statusPanel = new StatusPanel(this);
		this.detailsPanel = new DetailsPanel(this);
		this.compassPanel = new CompassPanel(this);

		// doLayout later inserts the inspector folder at this container's index, which places the
		// folder just before it among the hud's children.
		this.container = new Container();
		this.hud.addChild(this.container);

		hud.addChild(this.headerPanel.getView());
		hud.addChild(this.forecastPanel.getView());
		hud.addChild(this.timeBarController.ensureTimeBar());
		hud.addChild(this.windPanel.getView());
		// Disclosure state 0 is used on phones and 1 on other devices.
		int hideValue = UiSettings.isPhone() ? 0 : 1;
		hud.getDisclosure().setState(hideValue);

		// The listener stays registered until doBeforeChildrenDispose removes it.
		ConfigStore.geti().onChange.add(this.invalidateListener);
	}
	
	@Override
	protected void doBeforeChildrenDispose () {
		// A non-null timeBarController marks that createChildren ran. Every field is nulled after
		// dispose, so a second call skips this block.
		if (this.timeBarController != null) {
			this.headerPanel.dispose();
			this.headerPanel = null;
			this.forecastPanel.dispose();
			this.forecastPanel = null;
			this.timeBarController.dispose();
			this.timeBarController = null;
			this.windPanel.dispose();
			this.windPanel = null;
			this.inspectorFolderController.dispose();
			this.inspectorFolderController = null;
			this.messagePanel.dispose();
			this.messagePanel = null;
			this.sunMoonPanel.dispose();
			this.sunMoonPanel = null;
			this.alertPanel.dispose();
			this.alertPanel = null;
			this.statusPanel.dispose();
			this.statusPanel = null;
			ConfigStore.geti().onChange.remove(invalidateListener);
		}
		// The more button exists only if a portrait layout created it, and its listener is
		// detached here.
		if (this.moreButton != null) {
			this.moreButton.onAction.remove(this.menuClickListener);
			this.moreButton = null;
		}
		super.doBeforeChildrenDispose();
	}

	@Override
	protected void doLayout () {
		boolean isRtl = RsLocale.isRtl;
		AppContext appContext = this.app.getContext();
		
		StageView stageView = this.app.getView();
		boolean isPhone = UiSettings.isPhone();
		Renderer scene = stageView.getRenderer();
		float scale = scene.getStage().getTheme().density;
		float width = this.getWidth();
		float height = this.getHeight();
		// With a zero size nothing is positioned; the next layout with a real size does the work.
		if (width == 0 || height == 0) {
			Logger.log("AppPhoneScreenController.afterPreload(), stage.width=" + width + ", stage.height=" + height);
			return;
		}
		
		// Spacing is in density units: with density 2 the padding is 8 and the inset 4.
		float padding2 = 4 * scale;
		float inset2 = 2 * scale;
		this.padding = padding2;
		this.inset = inset2;
		
		// background
		if (this.background.parent != null) {
			this.background.setWidth(this.getWidth());
			this.background.setHeight(this.getHeight());
		}

		HeaderPanel headerPanel = this.headerPanel;
		Control header = headerPanel.getView();
		// The header shows only in landscape and only when UiSettings allows it. Its height is
		// floor(56 * scale), e.g. 84 at scale 1.5.
		boolean headerVisible = stage.isLandscape() && UiSettings.isVisible("header");
		if (header != null) {
			header.setVisible(headerVisible);
		}
		
		// y is the running bottom edge of the top bars; each visible bar is placed at it and then
		// advances it by its own height.
		float y = 0;
		if (headerVisible) {
			header.setX(0);
			header.setY((float)Math.floor(y));
			header.setSize(width, (float)Math.floor(56 * scale));
			y += header.getHeight();
		}
		
		boolean forecastVisible = UiSettings.isVisible("forecastPanel");
		Control forecastView = this.forecastPanel.getView();
		if (forecastView != null) {
			forecastView.setVisible(forecastVisible);
		}
		
		// forecast bar view
		if (forecastVisible) {
			ForecastPanel forecastPanel = this.forecastPanel;
			// The forecast bar gets a rounded top only in landscape.
			forecastPanel.getBarView().setRoundTop(stage.isLandscape());
			forecastView.setWidth(width);
			forecastView.validate();
			forecastView.setX(0);
			forecastView.setY((float)Math.floor(y));
			y += forecastView.getHeight();
		}
		
		// time bar
		boolean timeBarVisible = UiSettings.isVisible("timeBar") && stage.isLandscape();
		Control timeBar = this.timeBarController.ensureTimeBar();
		if (timeBar != null) {
			timeBar.setVisible(timeBarVisible);
		}
		if (timeBarVisible) {
			timeBar.setWidth(width);
			timeBar.validate();
			timeBar.setX(0);
			timeBar.setY((float)Math.floor(y));
			y += timeBar.getHeight();
		}

		// h1 holds the combined height of the visible top bars, taken before the inspector is
		// placed, and becomes the hud's top inset.
		int h1 = (int) y;

		// inspector folder
		InspectorFolder inspectorFolder = this.inspectorFolderController.getFolder();
		// The folder is built on the first layout from a PhoneInspector and a TemperatureIndicator
		// sharing the moment model.
		if (inspectorFolder == null) {
			PhoneInspector inspector = new PhoneInspector(appContext.getMomentModel());
			inspector.setInteractive(true);
			TemperatureIndicator indicator = new TemperatureIndicator(appContext.getMomentModel());
			inspectorFolder = this.inspectorFolderController.createFolder(inspector, indicator);
			int index = this.hud.children.indexOf(this.container);
			hud.addChildAt(inspectorFolder, index);
		}
		// A resize is passed on to the folder so it can react to the rotation.
		if (myWasResized) {
			inspectorFolder.wasRotated();
		}
		if (inspectorFolder != null) {
			inspectorFolder.setVisible(true);
		}
		// The folder takes input everywhere except on a phone in portrait.
		this.inspectorFolderController.getFolder().setInteractive(!isPhone || stage.isLandscape());
		TemperatureIndicator indicator = this.inspectorFolderController.getIndicator();
		boolean expandable = stage.isLandscape() && isPhone;
		indicator.setExpandable(expandable);
		indicator.validate();
		inspectorFolder.setWidth(width);
		inspectorFolder.setStageHorizontalMargin((int)inset2);
		inspectorFolder.validate();
		
		inspectorFolder.setX(0);
		// The folder sits one padding below the top bars.
		inspectorFolder.setY(y + padding2);
		
		float inspectorFolderBottom = inspectorFolder.getY() + inspectorFolder.getHeight();
		// While the folder is open the details panel is anchored under it; otherwise it is
		// anchored at the bottom of the top bars.
		float detailsY = inspectorFolder.isOpen() ? inspectorFolderBottom : y;
		
		int h = h1;
		if (RsDebug.isHudShifted) {
			h = (int) (h + 70 * scale);
		}

		this.hud.setTopInset(h);

		// windBottom starts at the folder's bottom. contentBottom tracks the lowest edge of the
		// upper content, and panelsY is the next free y for the right-hand panels.
		int windBottom = (int) inspectorFolderBottom;
		float contentBottom = windBottom;
		int panelsY = (int) (inspectorFolderBottom + padding2);
		
		WindPanel windPanel = this.windPanel;
		Control windView = windPanel.getView();
		if (windView != null) {
			windView.setVisible(true);
		}

		windView.validate();
		float windY = y + padding2;
		
		if (!inspectorFolder.isOpen()) {
			// while the inspector is closed the wind panel sits right under the top bars
			windBottom = (int) (windY + windView.getHeight());
			if (windBottom > contentBottom) {
				contentBottom = windBottom;
			}
		}
		
		float windX;
		int sunMoonY;
		if (isPhone && inspectorFolder.isOpen()) {
			// the wind panel is moved off screen while the inspector is open
			windX = -windView.getWidth() - 30 * scale;
			sunMoonY = panelsY;
		}
		else if (isRtl) {
			// In RTL the sun/moon panel also stays below panelsY: with a folder bottom of 200,
			// padding 8 and a wind bottom of 150, LTR gives 158 while RTL gives max(208, 158) =
			// 208.
			sunMoonY = Math.max(panelsY, (int)(windBottom + padding2));
			windX = inset2;
		}
		else {
			sunMoonY = (int)(windBottom + padding2);
			windX = inset2;
		}
		
		windView.setX((int)windX);
		windView.setY((int)windY);
		
		// The more button appears only in portrait and only when the app mode is not 2. It is
		// created once, with its click listener attached on creation.
		boolean moreButtonVisible = !stage.isLandscape() && this.app.getMode() != 2;
		Button moreButton = this.moreButton;
		if (moreButtonVisible) {
			if (moreButton == null) {
				this.moreButton = new Button();
				TextureAtlas atlas = AppHost.getInstance().uiAtlas;
				this.moreButton.onAction.add(this.menuClickListener);
				moreButton = this.moreButton;
				hud.addChild(moreButton);
				this.moreButton.setIcon(new Image(atlas.getTexture("ic_more_vert_white_24dp")));
				this.moreButton.setPaddingX(padding2);
				this.moreButton.setPaddingY(padding2);
			}
			moreButton.validate();
			// Example: panelsY 208 and padding 8 put the button at 216; with a height of 40,
			// panelsY moves to 264 so later panels stack below it.
			float moreButtonY = panelsY + padding2;
			contentBottom = Math.max((int) Math.max(moreButtonY, windBottom), contentBottom);
			panelsY = (int) (moreButton.getHeight() + moreButtonY + padding2);
			moreButton.setX((int)(width - inset2 - moreButton.getWidth()));
			moreButton.setY((int)moreButtonY);
		}
		
		// In landscape an existing button is hidden, not removed.
		if (moreButton != null) {
			moreButton.setVisible(moreButtonVisible);
		}
		
		Control detailsView = this.detailsPanel.getView();
		if (detailsView.parent == null) {
			hud.addChild(detailsView);
		}
		
		float centerX = width / 2.0f;
		// The details panel is centered horizontally at detailsY.
		this.detailsPanel.setPosition((int)centerX, (int)detailsY);

		float leftX = (float) Math.floor(inset2);
		Math.floor(contentBottom + padding2);
		
		Control sunMoonView = this.sunMoonPanel.getView();
		if (sunMoonView == null) {
			sunMoonView = this.sunMoonPanel.createView();
			hud.addChild(sunMoonView);
		}

		sunMoonView.validate();
		
		// In LTR the panel shows at the left inset and hides fully past the left edge; in RTL it
		// shows at the right and hides at x = width. update() applies the chosen position.
		this.sunMoonPanel.setShownX(isRtl ? (int)(this.getWidth() - sunMoonView.getWidth() - inset2) : (int)leftX);
		this.sunMoonPanel.setHiddenX(isRtl ? (int)this.getWidth() : -(int)sunMoonView.getWidth());
		this.sunMoonPanel.update();

		float sunMoonPanelY = sunMoonY;
		sunMoonView.setY((int)sunMoonPanelY);
		// The bottom includes one padding so following content keeps a gap.
		float sunMoonBottom = (int)(sunMoonPanelY + sunMoonView.getHeight() + padding2);
		contentBottom = sunMoonBottom > contentBottom ? sunMoonBottom : contentBottom;
		
		Control alertView = this.alertPanel.getView();
		boolean alertViewVisible = alertView.isVisible();
		// Whether the alert shows is decided by the alert panel itself. When shown, it stacks at
		// panelsY on the side opposite the sun/moon panel and pushes panelsY below itself.
		if (alertViewVisible)  {
			if (alertView.parent == null) {
				hud.addChild(alertView);
			}
			alertView.validate();
			alertView.setX(isRtl ? (float)(int)leftX : (int)(this.getWidth() - alertView.getWidth() - inset2));
			float alertY = panelsY;
			alertView.setY(alertY);
			panelsY = (int)(alertY + alertView.getHeight() + padding2);
			float alertBottom = panelsY;
			if (alertBottom > contentBottom) {
				contentBottom = alertBottom;
			}
		}
		
		Control statusView = this.statusPanel.getView();
		boolean statusViewVisible = this.statusPanel.isShown();
		// The status panel also stacks at panelsY, but it does not advance panelsY afterwards.
		if (statusViewVisible)  {
			if (statusView.parent == null) {
				hud.addChild(statusView);
			}
			statusView.validate();
			this.statusPanel.setShownX(isRtl ? (int)leftX : (int)(this.getWidth() - statusView.getWidth() - inset2));
			this.statusPanel.setHiddenX(isRtl ? -(int)statusView.getWidth() : (int)this.getWidth());
			float statusY = panelsY;
			statusView.setY(statusY);
			float statusBottom = (int)(statusY + statusView.getHeight() + padding2);
			contentBottom = statusBottom > contentBottom ? statusBottom : contentBottom;
		}
		
		// A second stack begins at contentBottom: the message panel, then info, then weather
		// cards, each advancing y.
		y = contentBottom;
		Control messageView = this.messagePanel.view;
		if (messageView != null) {
			if (messageView.parent == null) {
				hud.addChild(messageView);
			}
			
			// The message panel positions itself from contentBottom, and y moves below it by its
			// height.
			this.messagePanel.layout(contentBottom);
			y = this.messagePanel.view.getHeight() + contentBottom;
		}
		
		Control infoView = this.infoPanel.getView();
		if (infoView != null && infoView.isVisible()) {
			infoView.setX(0);
			infoView.setY(y);
			y += infoView.getHeight() + padding2;
		}

		Control weatherCardPanelContainer = this.weatherCardPanel.getView();
		if (weatherCardPanelContainer != null && weatherCardPanelContainer.isVisible()) {
			weatherCardPanelContainer.setX(0);
			// Weather cards get an extra 12 * scale gap above them.
			weatherCardPanelContainer.setY(12 * scale + y);
			y += weatherCardPanelContainer.getHeight() + padding2;
		}

		// The hud is sized only to contentBottom, so the message, info and card views stacked
		// below that edge fall outside its size.
		this.hud.setSize(this.getWidth(), contentBottom);

		// help
		boolean helpVisible = stage.isLandscape() && !GeneralSettings.isHelpDismissed() && !DebugSettings.isHelpDisabled() && !RsDebug.isHelpHidden && !RsDebug.isHintsHidden;
		Control helpView = this.helpPanel;
		// The help bar is created once, 22 * scale tall, and added to this view rather than the
		// hud.
		if (helpVisible && helpView == null) {
			this.helpPanel = new HelpPanel(this);
			helpView = this.helpPanel;
			helpView.setHeight(22 * scale);
			this.addChild(helpView);
		}
		if (helpView != null) {
			helpView.setVisible(helpVisible);
		}
		
		float bottomPadding = 0;
		if (helpVisible) {
			helpView.setWidth(width);
			helpView.validate();
			helpView.setX(0);
			// Help is pinned to the bottom edge, and bottomPadding keeps the bottom panel, compass
			// and stage bounds clear of it.
			helpView.setY((float)Math.floor(height - helpView.getHeight()));
			bottomPadding += helpView.getHeight();
		}
		
		// compass
		Control compassView = this.compassPanel.getView();
		if (compassView != null) {
			if (compassView.isVisible()) {
				if (compassView.parent == null) {
					this.addChild(compassView);
				}
				if (compassView.isVisible()) {
					compassView.validate();
					float compassX = (int)(centerX - compassView.getWidth() / 2.0f);
					// a quarter of the free space below the content, but not closer than the padding
					float compassY = (height - bottomPadding - y - compassView.getHeight()) * 1.0f / 4.0f + y;
					float minCompassY = y + padding2;
					compassY = !(compassY <= minCompassY) ? compassY : minCompassY;
					compassView.setX(compassX);
					compassView.setY((int)compassY);
					compassView.getY();
					compassView.getHeight();
				}
			} else if (compassView.parent != null) {
				compassView.parent.removeChild(compassView);
			}
		}
		
		// bottom
		boolean bottomVisible = RsDevice.isCompactScreen && !stage.isLandscape().booleanValue() ? false : GeneralSettings.isBottomPanelEnabled();
		BottomPanel bottomPanel = this.bottomPanel;
		if (bottomVisible && bottomPanel == null) {
			bottomPanel = new BottomPanel(this.app);
			this.bottomPanel = bottomPanel;
			this.bottomPanel.init();
			this.addChild(bottomPanel);
		}
		if (bottomPanel != null) {
			bottomPanel.setVisible(bottomVisible);
		}
			
		if (bottomVisible) {
			bottomPanel.validate();
			bottomPanel.setY(height + 0 - bottomPadding - bottomPanel.getHeight());
		}

		YoStage yoStage = stageView.stageHolder.yoStage;
		// In landscape the sky's screen top is set to (184 + 16) * scale; in portrait it is 0.
		yoStage.getStageModel().getSkyModel().setScreenTopY(stage.isLandscape().booleanValue() ? (184 + 16) * scale : 0);
		this.yoStage.setHudDisclosureY((int)(273 * scale));

		// The stage's bounds leave out the help bar's height at the bottom, but not the bottom
		// panel's.
		int boundsHeight = (int)(scene.getStage().getHeight() - 0 - bottomPadding);
		yoStage.setBounds(0, 0 + 0, this.getWidth() - 0, boundsHeight - 0);


		if (this.backdrop != null) {
			// The backdrop is kept the same size as the stage.
			this.backdrop.setBounds(0, 0, this.yoStage.getWidth(), this.yoStage.getHeight());
		}
	}
	
	@Override
	public HeaderPanel getHeader() {
		return this.headerPanel;
	}

	/**
	 * Only delegates to the base class and adds no sizing logic.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
	}
	private Button moreButton;

	/**
	 * Attached when the more button is created and detached on dispose. It posts to the main
	 * thread, then shows the main menu of the app's activity host, which must be an ActivityHost
	 * for the cast to succeed.
	 */
	private EventListener menuClickListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			RsSystem.geti().mainThread.post(new Runnable() {
				@Override
				public void run() {
					ActivityHost activityHost = (ActivityHost)AppPhoneScreenController.this.app.getActivityHost();
					activityHost.getMainMenu().show();
				}
			});
		}
	};
}
