/*
 * Holds two strings fixed at construction; the no-argument constructor leaves both null, and
 * neither can change later.
 */
package com.selririx.android.phone.util;

public final class StringPair {
	
	private String first;
	private String second;
	
	public StringPair() { }
	
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
	
	public final String getFirst() {
	    return first;
	}

	public final String getSecond() {
	    return second;
	}
}
