package com.selririx.capture.video;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.selririx.android.cliyp.CameraEventListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.bufferpool.CameraCapturer;
import com.selririx.c.audio.aac.AacCodec;
import com.selririx.c.audio.aac.AacDecoder;
import com.selririx.c.video.avc.AvcBufferCodec;
import com.selririx.capture.ClockListener;
import com.selririx.capture.FrameListener;
import com.selririx.codec.CodecCallback;
import com.selririx.sdk.AudioInputFrame;
import com.selririx.sdk.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera and microphone capture: the camera (through CameraCapturer) feeds an AVC encoder, and
 * the microphone feeds an AAC encoder; both encoders deliver to the caller's CodecCallback.
 * Torch, camera switch and clock requests go to the camera thread.
 */
public final class VideoCapturer {

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;
    private static final int KEY_FRAME_INTERVAL = 1;
    private static final int FRAME_RATE = 30;
    private static final int BITRATE = 1000000;

    private final CameraCapturer camera;
    private final int rotation;
    private final int previewWidth;
    private final int previewHeight;
    private AvcBufferCodec videoEncoder = null;
    private AacDecoder audioEncoder = null;
    private AudioThread audioThread = null;
    private volatile long audioBaseClockUs = 0;
    private ClockListener baseClockListener = null;
    private final List<BufferReleaseListener> outputs = new ArrayList<BufferReleaseListener>();

    public VideoCapturer(boolean frontCamera, SurfaceTexture previewTexture) {
        this(frontCamera, previewTexture, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT, null);
    }

    public VideoCapturer(boolean frontCamera, SurfaceTexture previewTexture, int rotation, boolean needScaling,
                         int previewWidth, int previewHeight) {
        this(frontCamera, previewTexture, rotation, previewWidth, previewHeight, null);
    }

    public VideoCapturer(boolean frontCamera, SurfaceTexture previewTexture, int rotation, boolean needScaling,
                         int previewWidth, int previewHeight, CameraEventListener listener,
                         PhoneModelsAspectRatioListener.AspectRatioFlags flags) {
        this(frontCamera, previewTexture, rotation, previewWidth, previewHeight, listener);
        camera.setOptions(flags);
    }

    private VideoCapturer(boolean frontCamera, SurfaceTexture previewTexture, int rotation, int width, int height,
                          CameraEventListener listener) {
        this.rotation = rotation;
        this.previewWidth = width;
        this.previewHeight = height;
        camera = new CameraCapturer(frontCamera, previewTexture, rotation, width, height, listener, true);
    }

    /** Opens the camera and starts the preview. */
    public void start() {
        camera.startCapture();
        camera.postCaptureConfig(rotation, previewWidth, previewHeight);
    }

    public void stop() {
        stopAllCapture();
        camera.stopCapture();
    }

    /** Makes the video encoder and hands it to the camera thread, which starts it. */
    public int startVideoCapture(CodecCallback callback, int width, int height, int fps, int keyFrameInterval,
                                 int bitRate) {
        videoEncoder = new AvcBufferCodec(callback, width, height, fps, keyFrameInterval, bitRate, true);
        camera.setEncoder(videoEncoder);
        return 0;
    }

    /**
     * Starts feeding camera frames (to softwareFrames when given, else to the video encoder, made
     * here at 640x480, 30 fps, 1 Mbps if startVideoCapture was not called) and starts the
     * microphone into an AAC encoder. Both encoders report to callback.
     */
    public int startCapturer(CodecCallback callback, FrameListener softwareFrames, int sampleRate, int channels,
                             int audioBitrate, int profile, CodecCallback audioDecoderCallback) {
        if (videoEncoder == null) {
            startVideoCapture(callback, DEFAULT_WIDTH, DEFAULT_HEIGHT, FRAME_RATE, KEY_FRAME_INTERVAL, BITRATE);
        }
        camera.startFeedingToEncoder(baseClockListener, softwareFrames);
        audioEncoder = new AacDecoder(callback, sampleRate, channels, audioBitrate, profile);
        audioEncoder.startAndWait();
        audioThread = new AudioThread(sampleRate, channels);
        audioThread.start();
        return 0;
    }

    public int stopAllCapture() {
        if (audioThread != null) {
            audioThread.running = false;
            try {
                audioThread.join();
            } catch (InterruptedException e) {
                Logger2.logException(e);
            }
            audioThread = null;
        }
        if (audioEncoder != null) {
            audioEncoder.shutdown();
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            camera.stopEncoding();
            videoEncoder = null;
        }
        return 0;
    }

    /** New encoding size, rate or bitrate; a softwareFrames listener takes the frames instead. */
    public int resize(int width, int height, int fps, int bitRate, FrameListener softwareFrames) {
        camera.resize(width, height, fps, bitRate, softwareFrames);
        return 0;
    }

    public void updateCaptureConfig(int degrees, int width, int height) {
        camera.postCaptureConfig(degrees, width, height);
    }

    /** True when a camera is open (retrying the open once). */
    public boolean isCameraAvailable() {
        return camera.isCameraAvailable();
    }

    /** Releases the camera until enableCapture reopens it. */
    public void pauseCapture() {
        camera.pauseCapture();
    }

    public void enableCapture(ClockListener listener) {
        camera.reopenCamera(listener);
    }

    public void reopenCamera(ClockListener listener) {
        camera.reopenCamera(listener);
    }

    /** The listener gets the capture base clock once; starting to feed frames keeps it. */
    public void setBaseClockHandler(ClockListener listener) {
        baseClockListener = listener;
        camera.setBaseClockListener(listener);
    }

    /** Torch on or off. */
    public void setTorch(boolean on) {
        camera.setTorch(on);
    }

    /** Whether the camera has a torch. */
    public boolean isTorchSupported() {
        return camera.isTorchSupported();
    }

    /** Switches to the front (true) or back camera. */
    public void setFlipped(boolean frontCamera) {
        camera.switchCamera(frontCamera);
    }

    /** Time (microseconds, monotonic clock) at which audio capture started. */
    public long getAudioBaseClock() {
        return audioBaseClockUs;
    }

    /** Bitrate the video encoder last delivered. */
    public int getEncoderBitrate() {
        return camera.getEncoderBitrate();
    }

    public void addOutput(BufferReleaseListener listener) {
        synchronized (outputs) {
            if (!outputs.contains(listener)) {
                outputs.add(listener);
            }
        }
    }

    public void removeOutput(BufferReleaseListener listener) {
        synchronized (outputs) {
            outputs.remove(listener);
        }
    }

    /** Reads PCM from the microphone and queues it, one encoder frame at a time, to the AAC encoder. */
    private final class AudioThread extends Thread {
        private final int sampleRate;
        private final int channels;
        volatile boolean running = true;

        AudioThread(int sampleRate, int channels) {
            super("AudioCapture");
            this.sampleRate = sampleRate;
            this.channels = channels;
        }

        @Override
        public void run() {
            int channelConfig = (channels == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int chunk = Math.min(AacCodec.samplesPerFrame * 2 * channels, AudioInputFrame.AUDIO_FRAME_SIZE_MAX);
            int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunk * 4));
            try {
            record.startRecording();
            audioBaseClockUs = System.nanoTime() / 1000;
            long samples = 0;
            while (running) {
                AudioInputFrame frame = AudioInputFrame.getAudioFrameWithParameters(
                        audioBaseClockUs + samples * 1000000L / sampleRate, chunk, true, 0, true, chunk, false);
                int read = record.read(frame.inp_frame, 0, chunk);
                if (read <= 0) {
                    frame.free();
                    if (read < 0) {
                        break;
                    }
                    continue;
                }
                frame.size = read;
                samples += read / (2 * channels);
                audioEncoder.queueFrame(frame);
            }
            } finally {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }
    }
}
