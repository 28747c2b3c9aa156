/*
 * Shows text in a TextBox beside an anchor rectangle, fades in and out through an alpha tween, and
 * removes itself from its parent once hidden. setTarget, setText and setSkin are meant to come
 * before staging. doStageAdded builds the content over the target layer and may start an auto-hide
 * timer; any motion event or timer tick then fades it out. positionAt, which needs a skin and a
 * stage, centres the tooltip on the anchor, keeps it inside the stage, and tells the skin where to
 * draw the arrow. detach fires a TooltipEvent on events.
 */
package rs.lib.ui.controls;

public class Tooltip extends Control {
	public static int alignTop = 1;
	public static int alignBottom = 2;
	private TooltipSkin skin;
	private String text;
	private TextBox content;
	private rs.lib.display.layers.Layer target;
	private rs.lib.display.Rectangle anchor;
	private rs.lib.animation.Tween fadeTween;
	private TooltipEvent eventHandler;
	// set when a motion event starts hiding the tooltip
	public boolean hideRequested;
	private rs.lib.display.Shape shape;
	/**
	 * Any motion starts hiding: it flags hideRequested and fades to transparent.
	 */
	private rs.lib.event.EventListener motionListener = new rs.lib.event.EventListener() {
		@Override
		public void onEvent(rs.lib.event.Event e) {
			hideRequested = true;
			fade(false);
		}
	};

	
	private rs.lib.util.Timer timer;
	private rs.lib.event.EventListener timerListener = new rs.lib.event.EventListener() {
		@Override
		public void onEvent(rs.lib.event.Event e) {
			fade(false);
		}
	};
	private int align = alignBottom;
	private int margin = 8;
	/**
	   minimal distance in pixels between the tooltip and the stage edges
	  */
	private int offset = 8;
	/** 
	  gap between the arrow and the anchor rectangle
	  */
	private int spacing = 2;
	private long fadeDuration = 1000;
	/**
	 * Read only in doStageAdded, so a change made after staging takes effect only on the next
	 * staging.
	 */
	private long autoHideDelay = -1;
	public rs.lib.event.Signal events;
	
	public Tooltip() {
		shape = new rs.lib.display.Shape();
		eventHandler = new TooltipEvent();
		events = new rs.lib.event.Signal();
	}
	
    @Override
    protected void doInit () {
    	super.doInit();
    	setVisible(false);
    	setInteractive(true);
    }
    
    @Override
    protected void doStageAdded() {
    	super.doStageAdded();
    	float scale = stage.getTheme().density;
    	
    	
    	rs.lib.display.layers.LayerHolder targetLayer = new rs.lib.display.layers.LayerHolder(target);
    	
    	content = new TextBox(targetLayer);

    	((rs.lib.ui.controls.layout.BoxLayout)content.getLayout()).setPadding(margin * scale);
    	
    	if (text!=null) content.setText(text);
    	
    	setContent(content);
    	
    	// Padding sits on both sides, so it is taken off the text's max width. Max 200, margin 8
    	// and density 2 give 200 - 32 = 168.
    	if (!Float.isNaN(myMaxWidth)) {
    		content.getTextField().setMaxWidth(myMaxWidth - margin * 2 * scale);
    	}
    	
    	// -1 means no timer; any other value starts one that fades the tooltip out on tick.
    	long timeout = autoHideDelay;
    	if (timeout != -1) {
    		timer = new rs.lib.util.Timer(timeout, 1);
    		timer.onTick.add(timerListener);
    		timer.start();
    	}
    	
    	onMotion.add(motionListener);
	}
	
    @Override
    protected void doStageRemoved() {
    	// Listeners are unhooked before detaching, so a removed tooltip no longer reacts to motion
    	// or the timer.
    	onMotion.remove(motionListener);
    	
    	if (timer != null) {
    		timer.onTick.remove(timerListener);
    		timer = null;
    	}
    	
    	if (fadeTween != null) fadeTween.cancel();
    	
    	super.doStageRemoved();

    	detach();
	}

	public void setTarget(rs.lib.display.layers.Layer value) {
		target = value;
	}
	
	public void setSkinColor(int color) {
		skin.setColor(color);
	}
	
    private void detach() {
        // If the tooltip still had a stage when removed from its parent, this returns without
        // dispatching. The event goes out only when there was no parent or no stage.
        if (parent != null) { boolean staged = stage != null; parent.removeChild(this); if (staged) return; }
    	events.dispatch(eventHandler);
    }
    
	public void setText(String value) {
		text = value;
		if (content != null) content.setText(text);
	}

	public void setSkin(TooltipSkin value) {
		skin = value;
		setDefaultSkin(value);
	}
	
	/**
	 * validate runs first so getWidth and getHeight are current. With rect x=100, width=40 and
	 * tooltip width 60, xx = 100 + 20 - 30 = 90. Bottom alignment puts yy below the rect plus the
	 * arrow height plus the scaled spacing. Both coordinates are then clamped to offset from each
	 * stage edge.
	 */
	public void positionAt(rs.lib.display.Rectangle rect) {
		anchor = rect;
		float scale = stage.getTheme().density;
		// This local copy, scaled by density, shadows the field for the clamping below.
		int offset = (int) (this.offset * scale);
		
		validate();
		
		int xx = (int) (rect.x + rect.width/2f - getWidth()/2f);
		int yy = 0;
		if (align == alignBottom) yy = (int) ((int) (rect.y + rect.height) + (skin.getArrowView().getHeight() + spacing*scale));
		else if (align == alignTop) yy = (int) ((int) (rect.y - getHeight()) - (skin.getArrowView().getHeight() + spacing*scale));
		else throw new Error("Unexpected align=" + align);
		
		if (xx < offset) xx = offset;
		if (xx > stage.getWidth() - getWidth() - offset) xx = (int) (stage.getWidth() - getWidth() - offset);
		if (yy < offset) yy = offset;
		if (yy > stage.getHeight() - getHeight() - offset) yy = (int) (stage.getHeight() - getHeight() - offset);
		
		// The anchor centre in tooltip-local x. Continuing the example, 120 - 90 = 30 is where the
		// skin centres the arrow.
		skin.setRequestedX(anchor.x + anchor.width/2f - xx);
		skin.setAlign(align);
		
		setX(xx);
		setY(yy);
	}
	
	public void setOffset(int value) {
		if (offset == value) return;
		offset = value;
		invalidate();
	}
	
	public void setAlign(int value) {
		if (align == value) return;
		align = value;
		invalidate();
	}
	
	public void fade(boolean value) {
		// Hiding something already invisible is a no-op, so repeated motion events don't restart
		// the tween.
		if (!isVisible() && !value) return;
		
		if (fadeTween == null) {
			// The tween is created once and reused. Its end listener sets visibility from the
			// final alpha and detaches when alpha reached 0.
			fadeTween = rs.lib.animation.Tween.create(this, "alpha", new float[0]);
			fadeTween.setDuration(fadeDuration);
			fadeTween.addListener(new rs.lib.animation.TweenListener() {
				@Override
				public void onEnd(rs.lib.animation.TweenEvent event) {
					Tooltip.this.setVisible(Tooltip.this.getAlpha() != 0);
					if (!Tooltip.this.isVisible()) detach();
				}
			});
		}
		
		fadeTween.setValues(new float[]{value ? 1 : 0});
		// Cancelling first lets a reversed fade restart from the current alpha.
		if (fadeTween.isRunning()) fadeTween.cancel();
		// setVisible(true) also sets alpha to 1 through the override below, so alpha is reset to 0
		// for the fade-in to start from transparent.
		if (value && !isVisible()) { setVisible(true); setAlpha(0); }
		fadeTween.start();
	}
	
	/**
	 * 
	 * @param millis -1 means no autohide
	 */
	public void setAutoHideDelay(long millis) {
		if (autoHideDelay == millis) return;
		autoHideDelay = millis;
	}
	
	@Override
	public void setVisible(boolean value) {
		// Keeps alpha tied to visibility: visible means alpha 1, hidden means alpha 0.
		super.setVisible(value);
		setAlpha(value ? 1 : 0);
	}

	public class TooltipEvent extends rs.lib.event.Event {
		public Tooltip owner;

		public TooltipEvent() {
			super("RsTooltip");
			owner = Tooltip.this;
		}
	}
}
