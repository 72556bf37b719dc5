/*
 * Callback taking the int id of a buffer that was released.
 */
package com.selririx.bufferpool;

public interface BufferReleaseListener {
	
	public void onBufferReleased(int id);
}
