package com.selririx.android.model;

import java.util.ArrayList;

/**
 * Each constructor leaves the other field null: members after the (groupId, memberId) form, memberId after the
 * (groupId, members) form.
 */
public final class Category  {

    public String  groupId = null;
    public String  memberId = null;
    public ArrayList<Listing>  members;

    public Category(String groupId, String memberId) {
        this.groupId = groupId;
        this.memberId = memberId;
    }
    
    public Category(String groupId, ArrayList<Listing> members) {
        this.groupId = groupId;
        this.members = members;
    }
}
