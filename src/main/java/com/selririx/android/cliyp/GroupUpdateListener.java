/*
 * Requests from group screens to remove a member, make an admin or add members, each naming the
 * group by id.
 */
package com.selririx.android.cliyp;

import com.selririx.android.model.Listing;

import java.util.ArrayList;

public interface GroupUpdateListener {
	public void onRemoveMemberRequested(String groupId, String groupName);
	public void onMakeAdminRequested(String groupId, String groupStatus);
	public void onAddMembersRequested(String groupId, ArrayList<Listing> groupMembers);
}
