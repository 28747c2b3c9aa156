/*
 * Tests Tooltip placement and hiding on a 400 by 600 stage. The show helper builds a tooltip whose
 * skin arrow is a 20 by 10 quad, places it at an anchor rectangle, starts a fade-in and validates
 * the stage. The tooltip stays inside the stage, with the arrow centred on the anchor. It sits
 * below or above the anchor, and in the top case the arrow is flipped. It hides after its
 * auto-hide delay, or after a touch and a fade, then leaves the stage and sends one event to the
 * listener that fills hides.
 */
package rs.lib.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.ThreadController;
import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.Quad;
import rs.lib.display.Rectangle;
import rs.lib.display.Stage;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

@RunWith(RobolectricTestRunner.class)
public class TooltipTest {
    private final Stage stage = new Stage(new ThreadController(Looper.getMainLooper()), 2);
    private final List<Event> hides = new ArrayList<Event>();

    private Tooltip show(Rectangle anchor, int align, long autoHideDelay) {
        Container arrow = new Container();
        Quad triangle = new Quad();
        triangle.setSize(20, 10);
        arrow.addChild(triangle);
        Tooltip tooltip = new Tooltip();
        tooltip.setSkin(new TooltipSkin(arrow));
        tooltip.setText("Tap here");
        tooltip.setAlign(align);
        // The second test passes -1 and ends the tooltip with a touch instead.
        tooltip.setAutoHideDelay(autoHideDelay);
        tooltip.events.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                hides.add(e);
            }
        });
        stage.addChild(tooltip);
        tooltip.positionAt(anchor);
        tooltip.fade(true);
        stage.validate();
        return tooltip;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static float centerX(DisplayObject o) {
        return o.getGlobalX() + o.getWidth() / 2;
    }

    @Test
    public void staysInsideTheStageAndPointsAtTheAnchorThenHidesAfterItsDelay() {
        stage.setSize(400, 600);
        // The anchor's right edge at 368 is near the 400-wide stage. The tooltip is clamped to end
        // at 400 - 16 = 384, while the arrow still points at the anchor centre, 360.
        Rectangle anchor = new Rectangle(352, 20, 16, 16);
        Tooltip tooltip = show(anchor, Tooltip.alignBottom, 2000);
        DisplayObject arrow = ((TooltipSkin) tooltip.mySkin).getArrowView();
        // clamped 8 dp (16 px) inside the right edge, below the anchor past the arrow and 2 dp
        assertEquals(400 - 16, tooltip.getX() + tooltip.getWidth(), 1);
        // Top = anchor bottom 36 + arrow height 10 + 4 px gap = 50.
        assertEquals(anchor.y + anchor.height + 10 + 4, tooltip.getY(), 1);
        assertEquals(anchor.x + anchor.width / 2, centerX(arrow), 1);
        assertEquals(tooltip.getY() - 10, arrow.getGlobalY(), 1);
        // Alpha starts at 0 and reaches 1 within 1 s of looper time. With the 2000 ms delay the
        // tooltip still shows at 2 s and is gone by 3.1 s.
        assertEquals(0, tooltip.getAlpha(), 0.01);
        idle(1000);
        assertEquals(1, tooltip.getAlpha(), 0.01);
        idle(1000);
        assertTrue(tooltip.isVisible());
        assertTrue(hides.isEmpty());
        idle(1100);
        assertFalse(tooltip.isVisible());
        assertNull(tooltip.parent);
        assertEquals(1, hides.size());
        assertTrue(((Tooltip.TooltipEvent) hides.get(0)).owner == tooltip);
        // hideRequested is cleared again once the hide has finished.
        assertFalse(tooltip.hideRequested);
    }

    @Test
    public void aboveTheAnchorTheArrowPointsDownAndATouchHidesIt() {
        stage.setSize(400, 600);
        // The anchor reaches the stage bottom (560 + 40 = 600), so the tooltip goes above it; its
        // x of 8 is clamped to 16.
        Rectangle anchor = new Rectangle(8, 560, 40, 40);
        Tooltip tooltip = show(anchor, Tooltip.alignTop, -1);
        TooltipSkin skin = (TooltipSkin) tooltip.mySkin;
        DisplayObject arrow = skin.getArrowView();
        assertEquals(16, tooltip.getX(), 1);
        // Bottom = anchor top 560 - 4 - 10 = 546. The arrow, flipped by scale -1, has its origin
        // at 556, just above the anchor.
        assertEquals(anchor.y - 4 - 10, tooltip.getY() + tooltip.getHeight(), 1);
        assertEquals(-1, arrow.getScaleY(), 0);
        assertEquals(anchor.y - 4, arrow.getGlobalY(), 1);
        assertEquals(anchor.x + anchor.width / 2, centerX(arrow), 1);
        idle(1000);
        float x = tooltip.getX() + 5, y = tooltip.getY() + 5;
        // A touch inside the tooltip only requests the hide: it is still visible 500 ms later,
        // gone after 1.1 s, with one event.
        stage.dispatchMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(tooltip.hideRequested);
        idle(500);
        assertTrue(tooltip.isVisible());
        idle(600);
        assertFalse(tooltip.isVisible());
        assertEquals(1, hides.size());
    }
}
