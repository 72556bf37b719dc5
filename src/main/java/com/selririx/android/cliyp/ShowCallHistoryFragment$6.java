package com.selririx.android.cliyp;

/**
 * Runnable that refreshes the hosting activity's views when run.
 */
final class ShowCallHistoryFragment$6 implements Runnable {
	final ShowCallHistoryFragment frag;


	ShowCallHistoryFragment$6(
			final ShowCallHistoryFragment frag) {
		this.frag = frag;
	}



    @Override
    public void run() {
		frag.activity.refreshView();

    }
}
