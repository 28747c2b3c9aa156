/*
 * Runs its children through the Task lifecycle. start, each add while running and each child's
 * finish all call update. update rescans the children in the order they were added, starts those
 * allowed to start, subscribes once to each started child, and calls done when no child is left
 * unfinished. The first child error is copied to the composite, but the remaining children still
 * run.
 */
package rs.lib.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Composite task: runs its children and finishes when all of them have finished. A child added with
 * {@code parallel} starts at once; any other child starts once the non-parallel children added before it have finished.
 */
public class CompositeTask extends Task {
    private final ArrayList<Task> myChildren = new ArrayList<>();
    private final HashSet<Task> myParallelChildren = new HashSet<>();
    /**
     * Children already subscribed to, so onChildFinish is added to each child's signal at most
     * once.
     */
    private final HashSet<Task> myWatchedChildren = new HashSet<>();
    private boolean myIsUpdating;
    private boolean myIsUpdateNeeded;

    private final EventListener onChildFinish = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Task child = ((TaskEvent) e).getTask();
            // Only the first error is kept, and it is recorded even after the composite has
            // finished or been cancelled.
            if (getError() == null && child.getError() != null) setError(child.getError());
            if (isFinished() || isCancelled()) return;
            update();
        }
    };

    public void add(Task child) {
        add(child, false, null);
    }

    public void add(Task child, boolean parallel, String label) {
        if (label != null) child.setLabel(label);
        myChildren.add(child);
        if (parallel) myParallelChildren.add(child);
        // A child added before start waits for doStart; a child added while running may start at
        // once.
        if (isRunning()) update();
    }

    public List<Task> getChildren() {
        return myChildren;
    }

    @Override
    protected void doStart() {
        update();
    }

    @Override
    protected void doCancel() {
        // Iterates a copy, because each child's cancel fires onChildFinish synchronously. That
        // listener returns before update, since the composite is already marked cancelled.
        for (Task child : new ArrayList<>(myChildren)) {
            if (child.isStarted()) child.cancel();
        }
    }

    // Starts the children that may start now, and finishes when every child has finished.
    private void update() {
        // Reentrancy guard: a child that finishes synchronously inside start() calls update again,
        // and that nested call only asks for another pass.
        if (myIsUpdating) {
            myIsUpdateNeeded = true;
            return;
        }
        myIsUpdating = true;
        do {
            myIsUpdateNeeded = false;
            boolean blocked = false;
            boolean allFinished = true;
            for (Task child : new ArrayList<>(myChildren)) {
                if (child.isFinished()) continue;
                allFinished = false;
                boolean parallel = myParallelChildren.contains(child);
                // With children A (sequential), P (parallel) and B (sequential), all unstarted,
                // one pass starts A and P. B waits, because unfinished A has set blocked.
                if (!child.isStarted() && (parallel || !blocked)) {
                    watch(child);
                    child.start();
                } else if (child.isStarted()) {
                    watch(child);
                }
                // Finished children were skipped above, so only an unfinished sequential child
                // blocks the ones after it.
                if (!parallel && !child.isFinished()) blocked = true;
            }
            // If a nested update asked for another pass, the loop rescans before finishing.
            if (allFinished && !myIsUpdateNeeded) {
                myIsUpdating = false;
                done();
                return;
            }
        } while (myIsUpdateNeeded);
        myIsUpdating = false;
    }

    private void watch(Task child) {
        if (myWatchedChildren.add(child)) child.onFinishSignal.add(onChildFinish);
    }
}
