package com.selririx.android.model;

/**
 * A contact row built from a server roster entry; stored like any other Listing.
 */
public class Contact extends Listing {
	public Contact(String id, String host, String number, String numberType, String firstName, String lastName,
			String nickName, String photoPath, int gender, String dob, int type, int status) {
		super(id, host, number, numberType, firstName, lastName, nickName, photoPath, gender, dob, type, status);
	}
}
