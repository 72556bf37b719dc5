/*
 * Declares no methods; implementing it adds only this type.
 */
package com.selririx.android.sliqlive.liveStream;

public interface StreamMarker {
}
