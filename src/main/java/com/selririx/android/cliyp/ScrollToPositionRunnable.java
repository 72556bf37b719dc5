/*
 * Moves ChatHistoryActivity's chat list to an item counted back from the last adapter entry. It is
 * run as a posted Runnable and skipped if the activity is finishing.
 */
package com.selririx.android.cliyp;

final class ScrollToPositionRunnable implements Runnable {

    final ChatHistoryActivity activity;
    final int position;

    ScrollToPositionRunnable(ChatHistoryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public final void run() {
        if (activity.isFinishing() == false){
            // Position counts back from the end: with 20 items and position 0 it selects index 19,
            // and with position 3 it selects index 16.
            activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1 - position);
        }
    }
}
