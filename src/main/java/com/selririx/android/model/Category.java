package com.selririx.android.model;

import java.util.ArrayList;

/**
 * Each constructor leaves the other field null: items after the (name, id) form, id after the
 * (name, items) form.
 */
public final class Category  {

    public String  name = null;
    public String  id = null;
    public ArrayList<Listing>  items;

    public Category(String name, String id) {
        this.name = name;
        this.id = id;
    }
    
    public Category(String name, ArrayList<Listing> items) {
        this.name = name;
        this.items = items;
    }
}
