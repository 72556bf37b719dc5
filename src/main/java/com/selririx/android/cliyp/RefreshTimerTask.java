/*
 * Timer task for ChatHistoryActivity: on each run it posts a RefreshRunnable to the activity's UI
 * thread, so the duration text is updated there and not on the Timer thread.
 */
package com.selririx.android.cliyp;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

    final ChatHistoryActivity activity;

    RefreshTimerTask(ChatHistoryActivity activity) {
        this.activity = activity;
    }

    public final void run() {

        activity.runOnUiThread(new RefreshRunnable(this));
    }
}
