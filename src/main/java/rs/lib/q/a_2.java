package rs.lib.q;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rs.lib.h.b_2;

/**
 * Composite task: runs its children and finishes when all of them have finished. A child added with
 * {@code parallel} starts at once; any other child starts once the non-parallel children added before it have finished.
 */
public class a_2 extends d_2 {
    private final ArrayList<d_2> myChildren = new ArrayList<>();
    private final HashSet<d_2> myParallelChildren = new HashSet<>();
    private final HashSet<d_2> myWatchedChildren = new HashSet<>();
    private boolean myIsUpdating;
    private boolean myIsUpdateNeeded;

    private final rs.lib.h.d_2 onChildFinish = new rs.lib.h.d_2() {
        @Override
        public void onEvent(b_2 e) {
            d_2 child = ((f_2) e).a();
            if (getError() == null && child.getError() != null) setError(child.getError());
            if (isFinished() || isCancelled()) return;
            update();
        }
    };

    public void add(d_2 child) {
        add(child, false, null);
    }

    public void add(d_2 child, boolean parallel, String label) {
        if (label != null) child.setLabel(label);
        myChildren.add(child);
        if (parallel) myParallelChildren.add(child);
        if (isRunning()) update();
    }

    public List<d_2> getChildren() {
        return myChildren;
    }

    @Override
    protected void doStart() {
        update();
    }

    @Override
    protected void doCancel() {
        for (d_2 child : new ArrayList<>(myChildren)) {
            if (child.isStarted()) child.cancel();
        }
    }

    // Starts the children that may start now, and finishes when every child has finished.
    private void update() {
        if (myIsUpdating) {
            myIsUpdateNeeded = true;
            return;
        }
        myIsUpdating = true;
        do {
            myIsUpdateNeeded = false;
            boolean blocked = false;
            boolean allFinished = true;
            for (d_2 child : new ArrayList<>(myChildren)) {
                if (child.isFinished()) continue;
                allFinished = false;
                boolean parallel = myParallelChildren.contains(child);
                if (!child.isStarted() && (parallel || !blocked)) {
                    watch(child);
                    child.start();
                } else if (child.isStarted()) {
                    watch(child);
                }
                if (!parallel && !child.isFinished()) blocked = true;
            }
            if (allFinished && !myIsUpdateNeeded) {
                myIsUpdating = false;
                done();
                return;
            }
        } while (myIsUpdateNeeded);
        myIsUpdating = false;
    }

    private void watch(d_2 child) {
        if (myWatchedChildren.add(child)) child.onFinishSignal.a(onChildFinish);
    }
}
