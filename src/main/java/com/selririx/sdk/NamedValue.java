/*
 * Holds a name/value pair plus flags such as enabled, visible and hidden, and orders entries by
 * name with pinned ones placed ahead.
 */
package com.selririx.sdk;

public final class NamedValue implements Comparable
{
	private String name;
	private String value;
	private boolean enabled = true;
	private boolean visible = true;
	private boolean active = true;

	public NamedValue()
	{
	}

	public NamedValue(String name_, String value_)
	{
		name = name_;
		value = value_;
	}

	private String label = "";

	private boolean selectable = true;
	private boolean expandable = true;
	private boolean hidden = false;
	private int rank = 0;
	private boolean pinned;

	// Pinned entries sort first, the rest by name
	@Override
	public final int compareTo(Object o)
	{
		NamedValue that = (NamedValue)o;
		// The receiver's pinned flag is tested first, so a pinned receiver yields -1; two unpinned
		// entries compare by name using String.compareTo.
		return pinned ? -1 : that.pinned ? 1 : name.compareTo(that.name);
	}
}
