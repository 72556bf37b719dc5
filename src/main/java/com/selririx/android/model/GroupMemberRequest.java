package com.selririx.android.model;

import java.util.ArrayList;

/**
 * A pending change of a group's members.
 */
public class GroupMemberRequest {
	public String groupId;
	public String memberId;
	public ArrayList<Contact> members;
}
