/*
 * Callback interface that reports the Playlist chosen as a group.
 */
package com.selririx.android.phone.contacts;

import com.selririx.android.model.Playlist;

public interface GroupSelectionListener {
    public void onGroupSelected(Playlist contactPlf);
}
