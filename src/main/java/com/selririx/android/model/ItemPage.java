package com.selririx.android.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both messages and itemsById start null; callers must allocate them.
 */
public final class ItemPage {
    public int chatCount;
    public int messageCount;
    public ArrayList<ChatEntry> messages;
    public HashMap<String, ChatEntry> itemsById;
    
    public ItemPage() {
        this.chatCount = 0;
        this.messageCount = 0;
        this.itemsById = null;
    }
}
