/*
 * Thread base that holds a MediaCodecThread, which a subclass must assign before startCodec or
 * stopCodec forwards to it.
 */
package com.selririx.audio;

import com.selririx.codec.MediaCodecThread;

public class CodecThread extends Thread {

	protected MediaCodecThread codec = null;

	public final MediaCodecThread getCodec() {

		return codec;
	}

	/**
	 * Starts the codec and waits.
	 */
	public void startCodec() {

		codec.startAndWait();
	}

	public void stopCodec() {
		
		codec.shutdown();
	}
}
