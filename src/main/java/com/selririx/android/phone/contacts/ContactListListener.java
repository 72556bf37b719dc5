/*
 * Callbacks through which the contact list adapters report taps, invites and the number of
 * database contacts to their owner.
 */
package com.selririx.android.phone.contacts;

import com.selririx.android.model.Listing;

public interface ContactListListener {
    public void onContactClick(Listing details);
    public void onInviteFriend(Listing details);
    public void onProfileClick(Listing details);
    public void onContactDeselected(Listing details);
    public void onCountChanged(int count);
    public void onAddContactClick();
    public void onInviteViewClick();
}
