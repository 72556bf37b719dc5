package com.selririx.codec;

import java.nio.ByteBuffer;

/*
 * Wrapper around an encoder/decoder input buffer
 * and the information needed to queue it.
 */
public final class CodecBuffer {

	//Contains Audio/Video Data
	private ByteBuffer buffer;
	
	private int offset;
	
	//Presentation time of the frame
	private long presentationTimeUs;
	
	//Are we at the end of the stream
	private boolean endOfStream;
	
	//Corresponding Buffer index in request Buffer
	private int bufferIndex;
	
	/**
	 * Count of valid bytes. submitInputBuffer queues this many bytes from offset 0.
	 */
	private int size;
	
	public ByteBuffer getBuffer() {

		return buffer;
	}

	public void setBuffer(ByteBuffer buffer) {

		this.buffer = buffer;
	}

	/**
	 * Clears only the offset. Buffer, index, size, time and end-of-stream keep their values.
	 */
	public void reset(){
		
		this.offset = 0;
	}
	
	public long getPresentationTimeUs() {

		return presentationTimeUs;
	}

	public void setPresentationTimeUs(long presentationTimeUs) {

		this.presentationTimeUs = presentationTimeUs;
	}

	public boolean isEndOfStream() {

		return endOfStream;
	}

	public void setEndOfStream(boolean endOfStream) {

		this.endOfStream = endOfStream;
	}

	public int getBufferIndex() {

		return bufferIndex;
	}

	/**
	 * -1 means no codec input buffer is held, as left by a failed acquire or by a submit.
	 */
	public void setBufferIndex(int bufferIndex) {

		this.bufferIndex = bufferIndex;
	}

	public int getSize() {
	
		return size;
	}

	public void setSize(int size) {
	
		this.size = size;
	}
}
