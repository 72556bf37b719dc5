package com.google.common.util.concurrent;

import com.google.common.base.Preconditions;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queue of events for one listener, drained on an executor.
 */
final class a<L> implements Runnable {
    private static final Logger a = Logger.getLogger(a.class.getName());
    /**
     * Pending events.
     */
    private Queue<a_2<L>> d;
    /**
     * {@code true} while this queue is scheduled on the executor.
     */
    private boolean e;
    private Executor c;
    private L b;

    /**
     * Enqueue an event for this listener.
     */

    final synchronized void a(a_2<L> event) {
        d.add(event);
    }

    /**
     * Only the caller that flips the flag from false submits, so concurrent calls schedule this
     * queue once.
     */
    final void a() {
        boolean isScheduled;
        synchronized (this) {
            if (!this.e) {
                this.e = true;
                isScheduled = true;
            } else
                isScheduled = false;
        }
        // if it is already scheduled than we don't need to schedule it again.
        if (isScheduled) {
            try {
                c.execute(this);
            } catch (RuntimeException e) {
                // reset the flag set
                synchronized (this) {
                    // Clear the flag so a later call can retry submission.
                    this.e = false;
                }
                a.log(
                        Level.SEVERE,
                        "Exception while running callbacks for " + b + " on " + c,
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
                a_2<L> nextToRun;
                synchronized (this) {
                    Preconditions.checkState(this.e);
                    nextToRun = d.poll();
                    if (nextToRun == null) {
                        // Cleared under the same lock as the empty poll, so the next a() call
                        // schedules again.
                        this.e = false;
                        stillRunning = false;
                        break;
                    }
                }
            }
        } finally {
            //NB. comes only in case of exception.
            if (stillRunning) {
                // Reached only by an exception; without this the flag stays set and nothing
                // schedules this queue again.
                synchronized (this) {
                    this.e = false;
                }
            }
        }
    }

    abstract static class a_2<L> {
        private final String a;

        a_2(String label) {
            this.a = label;
        }

        /**
         * Only enqueues; each queue still needs a() to run.
         */
        final void a(Iterable<a<L>> callbacks) {
            for (a<L> callback : callbacks)
                callback.a(this);
        }
    }
}
