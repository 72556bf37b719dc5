/*
 * Holds a category name and its video ids, storing the given Vector itself rather than a copy.
 */
package com.selririx.android.model;

/**
 * The video ids of one infotainment category.
 */
public class NamedList {
	private String name;
	private java.util.Vector<String> values;

	public NamedList(String name, java.util.Vector<String> values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public java.util.Vector<String> getValues() {
		return values;
	}
}
