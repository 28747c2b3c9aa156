package yo.lib.yogl.ui.forecastPanel;

import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.Quad;

/**
 * The focus frame drawn around the panel's selected tile: four thin edges in the theme focus colour.
 */
public class DayOutline extends Container {
    private ForecastPanel myHost;
    private Quad[] myEdges = new Quad[4];

    public DayOutline(ForecastPanel host) {
        myHost = host;
        name = "dayOutline";
        for (int i = 0; i < 4; i++) {
            myEdges[i] = new Quad();
            addChild(myEdges[i]);
        }
    }

    public void setColor(int color) {
        for (Quad edge : myEdges) {
            edge.setColor(color);
        }
    }

    public void update() {
        DayTile tile = myHost.getSelectedTile();
        // Hidden when no tile is selected or the panel is off stage.
        if (tile == null || myHost.stage == null) {
            setVisible(false);
            return;
        }
        // The tile's x in the panel's coordinates: its own x plus those of the containers between.
        float x = 0;
        float y = 0;
        // Stops at the host. If the host is not an ancestor, the sum runs up to the topmost
        // parent.
        for (DisplayObject d = tile; d != null && d != myHost; d = d.parent) {
            x += d.getX();
            y += d.getY();
        }
        // Edge thickness is 2 dp floored, at least 1 px. Example: density 0.75 gives 1, density
        // 1.5 gives 3.
        float t = (float)Math.max(1, Math.floor(2 * myHost.stage.getTheme().density));
        float w = tile.getWidth();
        float h = tile.getHeight();
        setX(x);
        setY(y);
        // Edges 0 and 1 are the top and bottom, 2 and 3 the left and right; they overlap at the
        // corners.
        myEdges[0].setSize(w, t);
        myEdges[1].setSize(w, t);
        myEdges[1].setY(h - t);
        myEdges[2].setSize(t, h);
        myEdges[3].setSize(t, h);
        myEdges[3].setX(w - t);
    }
}
