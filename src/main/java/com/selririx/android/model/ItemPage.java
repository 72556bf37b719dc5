package com.selririx.android.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both items and itemsById start null; callers must allocate them.
 */
public final class ItemPage {
    public int pageIndex;
    public int pageSize;
    public ArrayList<ChatEntry> items;
    public HashMap<String, ChatEntry> itemsById;
    
    public ItemPage() {
        this.pageIndex = 0;
        this.pageSize = 0;
        this.itemsById = null;
    }
}
