/*
 * Draws the tooltip as a background quad sized to the skin, plus an arrow above it for bottom
 * alignment or flipped below it for top alignment. The arrow's x follows requestedX, which
 * Tooltip.positionAt sets.
 */
package rs.lib.ui.controls;

import rs.lib.display.Container;
import rs.lib.display.Quad;

public class TooltipSkin extends rs.lib.ui.skins.Skin {
	private Container arrowView;
	private Quad background;
	
	private int align;
	private float requestedX;
	
	public TooltipSkin(Container arrowView) {
		align = Tooltip.alignBottom;
		requestedX = Float.NaN;
		background = new Quad();
		addChild(background);
		this.arrowView = arrowView;
		addChild(this.arrowView);
	}

	@Override
	protected void doLayout() {
		// Layout waits until a width has been assigned.
		if (Float.isNaN(width)) return;
		
		float scale = stage.getTheme().density;
		if (align == Tooltip.alignBottom) {
			arrowView.setScaleY(1);
			arrowView.setY((int) -arrowView.getHeight());
		}
		else if (align == Tooltip.alignTop) {
			// The flip is about the arrow's own origin, so its y moves one arrow height below the
			// bottom edge.
			arrowView.setScaleY(-1);
			arrowView.setY((int) (height + arrowView.getHeight()));
		}
		else throw new Error("Unexpected align=" + align);
		// The requested centre is clamped so the arrow stays within the background, then turned
		// into a left edge. With width 100, arrow 20 and requestedX 5, the centre clamps to 10 and
		// ax = 0. With NaN, the arrow is centred at ax = 40.
		float ax = Float.isNaN(requestedX) ? width/2 - arrowView.getWidth()/2 : Math.max(Math.min(requestedX, width - arrowView.getWidth()/2), arrowView.getWidth()/2) - arrowView.getWidth()/2;
		arrowView.setX((int) ax);
		background.setSize(width, height);
	}

	public void setRequestedX(float value) {
		requestedX = value;
		doLayout();
	}
	
	@Override
	public void setColor(int color) {
		background.setColor(color);
		arrowView.setColor(color);
	}

	public Container getArrowView() {
		return arrowView;
	}
	
	public void setAlign(int value) {
		if (align == value) return;
		align = value;
		doLayout();
	}
}
