/*
 * On the UI thread, asks the ChatHistoryActivity held by the given timer task to update its
 * duration text.
 */
package com.selririx.android.cliyp;

final class RefreshRunnable implements Runnable {

    final RefreshTimerTask task;

    RefreshRunnable(RefreshTimerTask task){
        this.task = task;
    }

    public final void run() {

        task.activity.updateDurationText();
    }
}
