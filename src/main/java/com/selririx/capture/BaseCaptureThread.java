package com.selririx.capture;

import com.selririx.codec.MediaCodecThread;
import com.selririx.sdk.Logger2;

/**
 * Thread that owns a capture source. Requests wait in awaitNotify() under this object's monitor
 * until the capture thread answers with notifyWaiters().
 */
public abstract class BaseCaptureThread extends Thread {

    public interface CameraErrorListener {
        void onCameraError(int error);
    }

    /** Encoder the captured frames go to. */
    protected MediaCodecThread config;

    protected BaseCaptureThread(String name, MediaCodecThread config) {
        super(name);
        this.config = config;
    }

    /** Caller must hold this object's monitor. */
    protected final void awaitNotify() {
        try {
            wait();
        } catch (InterruptedException e) {
            Logger2.logException(e);
        }
    }

    protected final void notifyWaiters() {
        synchronized (this) {
            notifyAll();
        }
    }

    /** Starts the capture thread and returns once it has answered with notifyWaiters(). */
    public final void startCapture() {
        synchronized (this) {
            start();
            awaitNotify();
        }
    }

    /** Waits for the capture thread to end. */
    public void stopCapture() {
        try {
            join();
        } catch (InterruptedException e) {
            Logger2.logException(e);
        }
    }
}
