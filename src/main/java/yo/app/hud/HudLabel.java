/*
 * Lays out a text field over a quad from the stage theme: font size scaled by density, and colours
 * and alphas read by key. A scheme change only invalidates the label, so the next doLayout reads
 * the new colours. The listener is tied to the stage's theme, so it exists only while the label is
 * on a stage.
 */
package yo.app.hud;

import rs.lib.display.Quad;
import rs.lib.display.TextField;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.display.FontStyle;
import rs.lib.ui.controls.Control;

/**
 * A HUD text box: text over a background, both coloured by the theme (which SkyColorizer sets).
 */
public class HudLabel extends Control {
	private Quad myBackground = new Quad();
	private TextField myTextField = new TextField(null);
	private float myFontSize;

	private EventListener onSchemeChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			invalidate();
		}
	};

	public HudLabel(String name, float fontSize) {
		this.name = name;
		myFontSize = fontSize;
		addChild(myBackground);
		addChild(myTextField);
	}

	@Override
	protected void doStageAdded() {
		stage.getTheme().onSchemeChange.add(onSchemeChange);
	}

	@Override
	protected void doStageRemoved() {
		// Removed on leaving the stage, so the theme does not keep the label after it is taken
		// off.
		stage.getTheme().onSchemeChange.remove(onSchemeChange);
	}

	public void setText(String text) {
		// Text must not be null. Equal text returns early, so repeated updates with the same text
		// cause no relayout.
		if (text.equals(myTextField.getText())) return;
		myTextField.setText(text);
		invalidate();
	}

	public String getText() {
		return myTextField.getText();
	}

	@Override
	protected void doLayout() {
		float density = stage.getTheme().density;
		// E.g. density 2 gives 12 px of padding: the text sits at x 12, y 6, and a wrapped 100 px
		// wide text gets a 124 px wide background, 12 px taller than the text.
		float padding = 6 * density;
		myTextField.setFontStyle(new FontStyle(myFontSize * density));
		myTextField.setColor(stage.getTheme().getColor("color"));
		myTextField.setAlpha(stage.getTheme().getAlpha("alpha"));
		myTextField.setX(padding);
		myTextField.setY(padding / 2);
		myBackground.setColor(stage.getTheme().getColor("backgroundColor"));
		myBackground.setAlpha(stage.getTheme().getAlpha("backgroundAlpha"));
		// the background fills an explicit size, else it wraps the text
		myBackground.setSize(Float.isNaN(width) ? myTextField.getWidth() + 2 * padding : width,
				Float.isNaN(height) ? myTextField.getHeight() + padding : height);
	}
}
