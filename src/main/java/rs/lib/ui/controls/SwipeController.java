package rs.lib.ui.controls;

import rs.lib.display.TouchEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.RsLocale;

/**
 * Horizontal swiping of a row of cells on an attached control. The scroll x is 0 at the first cell
 * and negative further on; a release snaps to the nearest cell, and the scroll stays inside the row
 * unless bounce lets a drag go past its ends.
 */
public class SwipeController {
    public Signal onScrollX = new Signal();
    public Signal onIndexChange = new Signal();
    public boolean enableSwipe;
    public boolean enableSnap;
    public boolean enableBounce;
    private Control myControl;
    private float myMargin;
    private int myPageCount;
    private float myCellWidth;
    private int myPageCellCount;
    private float mySideGap;
    private float myWidth;
    private float myScrollX;
    private int myIndex;
    private float myDragStartX = Float.NaN;
    private float myDragStartScrollX;

    private EventListener onMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TouchEvent e = (TouchEvent) event;
            // With swiping off, an up is ignored too, so the drag start stays set.
            if (!enableSwipe) return;
            if (e.isDown()) {
                myDragStartX = e.getX();
                myDragStartScrollX = myScrollX;
            } else if (Float.isNaN(myDragStartX)) {
                return;
            } else if (e.isMove()) {
                // RTL mirrors the drag: a finger moving left scrolls as a move right does in LTR.
                float x = myDragStartScrollX + (RsLocale.isRtl ? myDragStartX - e.getX() : e.getX() - myDragStartX);
                setScrollX(enableBounce ? x : clamp(x));
            } else {
                myDragStartX = Float.NaN;
                // Snap example: cell 100, scroll -130 gives round(1.3) = 1, so -100; scroll -150
                // gives round(1.5) = 2, so -200.
                scrollTo(enableSnap && myCellWidth > 0 ? -Math.round(-myScrollX / myCellWidth) * myCellWidth : myScrollX);
            }
        }
    };

    public void attach(Control control) {
        unbind();
        myControl = control;
        control.onMotion.add(onMotion);
    }

    public void unbind() {
        if (myControl == null) return;
        myControl.onMotion.remove(onMotion);
        myControl = null;
    }

    public void dispose() {
        unbind();
    }

    public void setMargin(float value) {
        myMargin = value;
    }

    public void setPageCount(int value) {
        myPageCount = value;
    }

    public void setCellWidth(float value) {
        myCellWidth = value;
    }

    public void setPageCellCount(int value) {
        myPageCellCount = value;
    }

    public void setSideGap(float value) {
        mySideGap = value;
    }

    public void setWidth(float value) {
        myWidth = value;
    }

    public float getScrollX() {
        return myScrollX;
    }

    /** Scrolls so the page starts at cell page * pageCellCount. */
    public void setPage(int page) {
        // Clamped by scrollTo, so a page past the end stops at the row's end.
        scrollTo(-page * myPageCellCount * myCellWidth);
    }

    public void reset() {
        scrollTo(0);
    }

    /** -1 when the cell lies left of the fully visible cells, 1 when right of them, else 0. */
    public float getDirection(int index) {
        if (index < getFirstVisibleIndex()) return -1;
        if (index > getFirstVisibleIndex() + myPageCellCount - 1) return 1;
        return 0;
    }

    /** Scrolls as little as needed to show the cell whole. */
    public void scrollToIndex(int index) {
        float direction = getDirection(index);
        // A cell to the left becomes the first visible; a cell to the right becomes the last
        // visible.
        if (direction < 0) scrollTo(-index * myCellWidth);
        else if (direction > 0) scrollTo(-(index - myPageCellCount + 1) * myCellWidth);
    }

    private int getFirstVisibleIndex() {
        // The 0.001 tolerance keeps float error at an exact cell edge from skipping a cell. Scroll
        // -100, cell 100 gives 1; scroll -150 gives 2, since cell 1 is only partly shown.
        return myCellWidth <= 0 ? 0 : (int) Math.ceil(-myScrollX / myCellWidth - 0.001f);
    }

    private void scrollTo(float x) {
        setScrollX(clamp(x));
        // The index is the nearest cell and changes only here, not during a drag.
        int i = myCellWidth > 0 ? Math.round(-myScrollX / myCellWidth) : 0;
        if (i == myIndex) return;
        myIndex = i;
        onIndexChange.dispatch(new Event("change"));
    }

    private float clamp(float x) {
        // Example: width 300, 5 cells of 100, side gap 20, margin 10: min = 300 - 530 = -230. A
        // row narrower than the width gets min 0, so it cannot scroll.
        float min = Math.min(0, myWidth - (myPageCount * myCellWidth + mySideGap + myMargin));
        return Math.max(min, Math.min(0, x));
    }

    private void setScrollX(float x) {
        // Exact equality; no event when the scroll is unchanged.
        if (myScrollX == x) return;
        myScrollX = x;
        onScrollX.dispatch(new Event("scrollX"));
    }
}
