package com.selririx.android.cliyp;

import com.selririx.android.model.Listing;

import java.util.ArrayList;

public interface GroupUpdateListener {
	public void onGroupNameChanged(String groupId, String groupName);
	public void onGroupStatusChanged(String groupId, String groupStatus);
	public void onGroupMembersChanged(String groupId, ArrayList<Listing> groupMembers);
}
