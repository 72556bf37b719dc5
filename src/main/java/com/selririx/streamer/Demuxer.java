/*
 * Runs a worker thread that takes filled input buffers from a FIFO, demuxes each one through the
 * subclass's extractFrames and frees it afterwards. Download code gets buffers with
 * getEmptyBuffer, fills them and hands them back with queueFilledBuffer, which wakes the thread
 * when the queue goes from empty to one entry. The worker and the stop path wait and notify on the
 * Demuxer's own monitor. startProcessing must come before stopProcessing, and stopProcessing waits
 * for run to signal its exit before joining.
 */
package com.selririx.streamer;

import com.selririx.sdk.Logger2;
import com.selririx.streamer.sdk.AudioInputBuffer;
import com.selririx.streamer.sdk.InputBuffer;
import com.selririx.streamer.sdk.VideoInputBuffer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public abstract class Demuxer extends Thread{

	/**
	 * Written under the monitor in startProcessing and stopProcessing, and read by the run loop
	 * and by queueFilledBuffer.
	 */
	boolean isRunning;
	protected DemuxerCallback demuxerCallback;
	
	DemuxerQueue mQueue = new DemuxerQueue();
	
	/**
	 * Holds the filled buffers shared by producer threads and the demuxer thread; every method
	 * except isEmpty locks the queue object, which is separate from the Demuxer monitor used for
	 * waiting.
	 */
	private class DemuxerQueue {

        private Queue<InputBuffer> dataQueue = new LinkedList<InputBuffer>();
        /**
         * Set when an offer leaves exactly one buffer queued, meaning the queue was empty before.
         */
        private boolean notifyThread;


        /**
         * Buffers come from the static AudioInputBuffer and VideoInputBuffer getters, not from
         * dataQueue.
         */
        InputBuffer getEmptyBuffer(boolean isAudio) {
            InputBuffer buffer = null;

            Logger2.logError("getEmptyBuffer In isAudio=" + isAudio);

            synchronized (this) {
                if (isAudio) {
                    Logger2.logError("getEmptyBuffer Out isAudio=" + isAudio);
                    buffer = AudioInputBuffer.getAudioBuffer();
                }
                else {
                    Logger2.logError("getEmptyBuffer Out isAudio=" + isAudio);
                    buffer = VideoInputBuffer.getVideoBuffer();
                }

                return buffer;
            }
        }

        boolean queueFilledBuffer(boolean isAudio, InputBuffer buffer) {
            Logger2.logError("queueFilledBuffer In isAudio=" + isAudio);
            boolean res;

            synchronized (this) {
                res = dataQueue.offer(buffer);
                if(res && dataQueue.size() == 1) {
                    Logger2.logError("queueFilledBuffer notify demuxer");
                    notifyThread = true;
                }
                Logger2.logError("queueFilledBuffer Out isAudio=" + isAudio);
            }

            return res;
        }


        InputBuffer dequeueBuffer() {
            Logger2.logError("dequeueBuffer In");
            synchronized (this) {
                Logger2.logError("dequeueBuffer Out");
                return dataQueue.poll();
            }
        }

        /**
         * Counts only queued buffers of the requested type; two audio buffers and one video buffer
         * give 2 for audio.
         */
        int getBufferLevel(boolean isAudio) {
            synchronized (this) {
                int bufLvl = 0;
                for (InputBuffer qBuf : dataQueue) {
                    if (isAudio && qBuf.isAudioBuffer()) {
                        bufLvl++;
                    }
                    else if (!isAudio && qBuf.isVideoBuffer()) {
                        bufLvl++;
                    }
                }

                return bufLvl;
            }
        }

        boolean isEmpty() {
            return dataQueue.isEmpty();
        }

        /**
         * Drains and frees everything queued without waking the thread.
         */
        void reset() {
            Logger2.logError("DemuxerQueue reset In");
            synchronized (this) {
                InputBuffer buffer;
                while((buffer = dataQueue.poll()) != null) {
                    // Every dequeued buffer is freed on reset.
                    buffer.free();
                }
            }
        }

        void setNotifyThread(boolean notify) {
            Logger2.logError("DemuxerQueue setNotifyThread In. Notify=" + notify);
            synchronized (this) {
                Logger2.logError("DemuxerQueue setNotifyThread Out");
                notifyThread = notify;
            }
        }

        boolean getNotifyThread() {
            Logger2.logError("DemuxerQueue getNotifyThread In");
            synchronized (this) {
                Logger2.logError("DemuxerQueue getNotifyThread Out. Notify=" + notifyThread);
                return notifyThread;
            }
        }
    }
	
	/**
	 * start() is Thread.start, so a second call throws IllegalThreadStateException.
	 */
	public void startProcessing() {
		Logger2.logInfo("Demuxer StartProcessing");
		synchronized(this) {
			isRunning = true;
			start();
		}
	}

	/**
	 * The order matters: clear isRunning, wake the worker, then wait for run's final unBlock
	 * before joining. wait inside block releases the monitor, so run can still enter its
	 * synchronized section. An interrupt during join is logged, and the method returns.
	 */
	public void stopProcessing() {

        try {
            synchronized (this) {
                isRunning = false;
                unBlock();
                Logger2.logInfo("block for the run method to exit");
                block();
                Logger2.logInfo(getName() + ":: Trying to join");
                join();
                Logger2.logInfo(getName() + ":: Joined");
            }
        }
        catch(InterruptedException e){
            Logger2.logException(e);
        }
	}


	public InputBuffer getEmptyBuffer(boolean isAudio) {
		return mQueue.getEmptyBuffer(isAudio);
	}

	/**
	 * The flag is read and cleared after the offer, and the worker is woken only while running.
	 */
	public boolean queueFilledBuffer(boolean isAudio, InputBuffer buffer) {
        boolean res = mQueue.queueFilledBuffer(isAudio, buffer);
        if(mQueue.getNotifyThread()) {
            mQueue.setNotifyThread(false);
            if(isRunning) {
                unBlock();
            }
        }

        return res;
	}

	public long getBuffering() {
		return demuxerCallback.getPlayerBuffering(isAudio());
	}

	protected abstract boolean isAudio();
	
	protected abstract void extractFrames(byte[] buf, boolean disc) throws IOException;
	
	/**
	 * The loop waits only on an empty queue. After a wake the queue can still be empty, and
	 * dequeueBuffer then gives null, which is skipped. The finally block frees each buffer even
	 * when extractFrames throws.
	 */
	public void run() {

		while(isRunning) {
            synchronized (this) {
                if (mQueue.isEmpty()) {
                    Logger2.logInfo(getName() + " run block on empty demuxer queue");
                    if (isRunning) {
                        block();
                    }
                    Logger2.logInfo(getName() + " demuxer run unblocked");
                    if (!isRunning) {
                        Logger2.logInfo(getName() + " break from run loop");
                        break;
                    }
                }
            }

            InputBuffer buffer= mQueue.dequeueBuffer();

			if (buffer != null) {
				try {

                    Logger2.logInfo(getName() + " demux segment no " + buffer.segmentNo + " size " + buffer.size + " discontinuity " + buffer.discontinuity);

					extractFrames(buffer.inp_buffer, buffer.discontinuity);
				} catch (IOException e) {
					Logger2.logError(e.getMessage());
				} finally {
					buffer.free();
				}
			}
		}
        Logger2.logInfo(getName() + " unblock the stop method and return");
        // This final notify releases stopProcessing from its block().
        unBlock();
	}

    /**
     * An interrupt ends the wait with a log line, so callers must recheck their conditions.
     */
    void block() {

		synchronized(this) {
			try {
				wait();
			} catch (InterruptedException e) {
                Logger2.logError(e.getMessage());
			}
		}

	}

    void unBlock() {
        synchronized(this) {
            notifyAll();
        }
    }

}
