package com.selririx.android.phone.util;

import com.selririx.android.model.ContactKey;

import java.util.ArrayList;

/**
 * The result of a phone-book pass: a count of numbers and the contacts removed from the book.
 */
public class Page {
	private final int pageIndex;
	private final ArrayList<ContactKey> items;

	public Page(int pageIndex, ArrayList<ContactKey> items) {
		this.pageIndex = pageIndex;
		this.items = items;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ArrayList<ContactKey> getItems() {
		return items;
	}
}
