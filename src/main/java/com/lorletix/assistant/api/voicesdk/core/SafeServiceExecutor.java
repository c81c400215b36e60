package com.lorletix.assistant.api.voicesdk.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * We use a SafeServiceExecutor to track if our service is ready yet and then either execute our
 * request if the service is ready or to add the request to a pending list of tasks to be run when
 * the service is ready.
 */
public class SafeServiceExecutor {

    private final List<Runnable> mPendingTasks = new ArrayList<>();
    private final Object lock = new Object();
    private final AtomicBoolean mIsReady = new AtomicBoolean(false);

    public boolean isReady() {
        return mIsReady.get();
    }

    /**
     * Runs the task on the calling thread at once when ready; otherwise it is queued and later run
     * on whichever thread calls setReady(true).
     */
    public void safeExecute(Runnable r) {
        if (mIsReady.get()) {
            r.run();
        } else {
            //    synchronize adding new tasks to the list; ready is checked again under the lock, as
            //    setReady(true) may have drained the list since the check above
            synchronized (lock) {
                if (!mIsReady.get()) {
                    mPendingTasks.add(r);
                    return;
                }
            }
            r.run();
        }
    }

    public void setReady(boolean ready) {
        // The flag is set before draining, so tasks submitted meanwhile run directly instead of
        // being queued behind the drained copy.
        mIsReady.set(ready);

        if (ready) {
            List<Runnable> tasksToRun;
            synchronized (lock) {
                // Copying under the lock and running outside it keeps a task that calls
                // safeExecute from blocking on the lock or changing the list mid-iteration.
                tasksToRun = new ArrayList<>(mPendingTasks);
                mPendingTasks.clear();
            }
            for (Runnable r : tasksToRun) {
                r.run();
            }
        }
    }

}
