/*
 * Marker interface with no methods of its own.
 */
package com.selririx.android.cliyp;

public interface Selectable {

}
