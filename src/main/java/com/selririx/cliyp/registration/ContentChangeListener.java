/*
 * Callbacks fired when new SMS messages or contact changes are observed.
 */
package com.selririx.cliyp.registration;

public interface ContentChangeListener
{
	public void smsReceived();
	public void contactsModified();
}
