package com.selririx.android.phone.util;

import com.selririx.android.model.ContactKey;

import java.util.ArrayList;

/**
 * The result of a phone-book pass: a count of numbers and the contacts removed from the book.
 */
public class Page {
	private final int contactCount;
	private final ArrayList<ContactKey> removedContacts;

	public Page(int contactCount, ArrayList<ContactKey> removedContacts) {
		this.contactCount = contactCount;
		this.removedContacts = removedContacts;
	}

	public int getContactCount() {
		return contactCount;
	}

	public ArrayList<ContactKey> getRemovedContacts() {
		return removedContacts;
	}
}
