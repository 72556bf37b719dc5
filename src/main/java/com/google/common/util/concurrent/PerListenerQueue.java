package com.google.common.util.concurrent;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queue of events for one listener, drained on an executor.
 */
final class PerListenerQueue<L> implements Runnable {
    private static final Logger logger = Logger.getLogger(PerListenerQueue.class.getName());
    /**
     * Pending events.
     */
    private Queue<Event<L>> waitQueue;
    /**
     * {@code true} while this queue is scheduled on the executor.
     */
    private boolean isThreadScheduled;
    private Executor executor;
    private L listener;

    PerListenerQueue(L listener, Executor executor) {
        this.listener = listener;
        this.executor = executor;
        this.waitQueue = new ArrayDeque<Event<L>>();
    }

    /**
     * Enqueue an event for this listener.
     */

    final synchronized void add(Event<L> event) {
        waitQueue.add(event);
    }

    /**
     * Only the caller that flips the flag from false submits, so concurrent calls schedule this
     * queue once.
     */
    final void dispatch() {
        boolean isScheduled;
        synchronized (this) {
            if (!this.isThreadScheduled) {
                this.isThreadScheduled = true;
                isScheduled = true;
            } else
                isScheduled = false;
        }
        // if it is already scheduled than we don't need to schedule it again.
        if (isScheduled) {
            try {
                executor.execute(this);
            } catch (RuntimeException e) {
                // reset the flag set
                synchronized (this) {
                    // Clear the flag so a later call can retry submission.
                    this.isThreadScheduled = false;
                }
                logger.log(
                        Level.SEVERE,
                        "Exception while running callbacks for " + listener + " on " + executor,
                        e);
                throw e;
            }
        }
    }

    @Override
    public final void run() {
        boolean stillRunning = true;
        try {
            while (true) {
                Event<L> nextToRun;
                synchronized (this) {
                    Preconditions.checkState(this.isThreadScheduled);
                    nextToRun = waitQueue.poll();
                    if (nextToRun == null) {
                        // Cleared under the same lock as the empty poll, so the next dispatch() call
                        // schedules again.
                        this.isThreadScheduled = false;
                        stillRunning = false;
                        break;
                    }
                }
                // Called outside the lock, so a slow listener does not hold up add().
                try {
                    nextToRun.call(listener);
                } catch (RuntimeException e) {
                    logger.log(Level.SEVERE,
                            "Exception while executing callback: " + listener + "." + nextToRun.label, e);
                }
            }
        } finally {
            //NB. comes only in case of exception.
            if (stillRunning) {
                // Reached only by an exception; without this the flag stays set and nothing
                // schedules this queue again.
                synchronized (this) {
                    this.isThreadScheduled = false;
                }
            }
        }
    }

    abstract static class Event<L> {
        private final String label;

        Event(String label) {
            this.label = label;
        }

        abstract void call(L listener);

        /**
         * Only enqueues; each queue still needs dispatch() to run.
         */
        final void enqueueOn(Iterable<PerListenerQueue<L>> queues) {
            for (PerListenerQueue<L> queue : queues)
                queue.add(this);
        }
    }
}
