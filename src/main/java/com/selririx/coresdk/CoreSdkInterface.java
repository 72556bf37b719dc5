/*
 * Connects Java camera, codec and audio parts to a native streaming library that is loaded when
 * the class initializes, and relays native events back to an app-supplied CoreSdkCallback. Most
 * event methods post to a Handler bound to the constructing thread, so those callbacks run there;
 * a few call the callback directly on the caller's thread. Encoded MediaCodec output enters
 * through dataReceived. There, codec config is cached and prepended to key frames, timestamps are
 * moved to a 90 kHz clock, and the result goes to native writeData. startPreview creates one
 * shared VideoCapturer under the object monitor, and initCapturer blocks in wait() until
 * startPreview or closeConnection calls notifyAll. AAC objects are built and torn down through
 * paired create/destroy methods that share the static AacCodec.codecSpecificData.
 */
package com.selririx.coresdk;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.selririx.android.cliyp.CameraEventListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener.AspectRatioFlags;
import com.selririx.capture.ClockListener;
import com.selririx.capture.FrameListener;
import com.selririx.bufferpool.BufferPool;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.capture.video.VideoCapturer;
import com.selririx.codec.CodecCallback;
import com.selririx.c.audio.aac.AacCodec;
import com.selririx.c.audio.aac.AacDecoder;
import com.selririx.c.audio.aac.AacEncoder;
import com.selririx.sdk.AudioInputFrame;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.VideoInputFrame;
import com.selririx.xmpp.ConnectionDetails;

import java.nio.ByteBuffer;

public class CoreSdkInterface implements CameraEventListener, FrameListener, ClockListener, CodecCallback {
    static {
        Logger2.logInfo("Loading streaming server, Core SDK and supporting libraries");
        System.loadLibrary("crypto");
        System.loadLibrary("havadbg");
        System.loadLibrary("ssl");
        System.loadLibrary("coresdkinterface-jni");
    }

    private CoreSdkCallback callback;
    private Handler handler;
    /**
     * Null until startPreview creates it and set back to null by stopPreview; the lifecycle
     * methods read and replace it under this object's monitor, and several other methods no-op or
     * return 0 while it is null.
     */
    private VideoCapturer capturer = null;
    private boolean frontCamera = false;
    private boolean initialized = false;
    /**
     * The three preview values stay 0 until cameraParameterPreviewSizeChanged runs, and are then
     * sent with every frame to frameCaptured and writeData.
     */
    private int mCameraPreviewWidthAspect = 0;
    private int mCameraPreviewHeightAspect = 0;
    private int mCameraPreviewOrientation = 0;
    private int mCameraCaptureWidth = 0;
    private int mCameraCaptureHeight = 0;
    /**
     * -1 marks unset; the first startCapturer call fixes it, and later calls leave it unchanged.
     */
    private int initialVideoBitrate = -1;
    private AspectRatioFlags info = null;
    /**
     * Holds the last video codec config at its start, followed by the key frame that is written
     * after it; anything beyond 1,048,576 bytes makes put throw BufferOverflowException.
     */
    ByteBuffer keyFrameBuffer = ByteBuffer.allocateDirect(1048576);
    /**
     * 0 means no codec config has been cached yet; otherwise it is the byte offset at which a key
     * frame is appended in keyFrameBuffer.
     */
    int codecParamSize = 0;
    private boolean isAudioOnly = false;
    /**
     * Replaced on each setupRemoteViewing call.
     */
    private Thread remoteConfigurationThread = null;

    public CoreSdkInterface(CoreSdkCallback callback, boolean frontCamera, AspectRatioFlags info) {
        this.callback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one; every posted callback then runs on that thread.
        this.handler = new Handler();
        this.frontCamera = frontCamera;
        this.info = info;
        Logger2.logError("Environment.getExternalStorageDirectory() = " + Environment.getExternalStorageDirectory().toString());
        Logger2.logInfo("Client initialized..");
    }

    /**
     * Implemented in the native library loaded above; the Java methods further down wrap these
     * calls or are called back by native code.
     */
    public native int start(String folder, ConnectionDetails details, int screenWidth, int memoryClass, int memoryMax, boolean slaveMode, int sdkInt);
    public native int connect(String remoteId, String streamId, int info, String username, String password, String sessionId, String signalServer, String signalServerPassword, String turnServer, int port, int type);
    public native int disconnect();

    public native int startStreaming();
    public native int stop();
    public native String getServerIpAddress();

    public native void enableVideo(boolean enable);
    public native void setRelayInfo(String server, int port, int type);
    public native void currentBatteryStatus(boolean charging, int chargeLevel);
    public native void sendCallEndReason(int disconnectReason, int callRejectReason);
    public native int sendKey(int keyCode, boolean pressed);

    public native int changeVideoInput(int index);
    public native int changeEpgConfiguration(Object epgData);
    public native boolean isClientRecordingSupported();
    public native int startClientRecording();
    public native int stopClientRecording();

    public native int frameCaptured(boolean input, ByteBuffer buffer, int index, int bufferSize, int width, long totalSize, int height, int frameHeight, int frameWidth, int flag, int flags, int mode);
    public native int queueToAudioRenderer(ByteBuffer payload, int index, int bufferSize, long stride);
    public native int acceptIncomingConnection(String remoteId, String mediaId, int info, String videoId, String username, String password, String remoteAddr, String remoteAddress, String signalServer, int port, int type);

    public native int getConnectionState();
    public native void sendVideoStartRequest(boolean highFps);
    public native void sendVideoStopRequest();
    public native int getVideoSourceWidth();
    public native int getVideoSourceHeight();
    public native boolean isVideoSourceConnected();

    public native double getBitrate();

    public native int setPreviewAvailable(final boolean enable);
    public native int setBaseClockForNativeAudioCapturer(long baseclock);
    public native int updateNativeVideoParams(final int width, final int height, final int flag, final int flags, final int mode, final boolean estimated);

    public native long getLastSentTimestamp();
    public native int handleFormatChange(final boolean input, final MediaFormat format, final String desired_port);
    public native int handleAudioRoutingChange(final int encoder);
    public native int configureRemoteViewing(final String username, final String password);

    public native boolean writeData(final boolean input, final ByteBuffer buffer, final boolean flag, final int mode, final int index, final int cpb_size, final int ctx, final long payload_size, final int width, final int height, final int samplerate, final int channels, final int desc, final int offset);

    /**
     * Copying the field to a local first means a stopPreview that nulls capturer between the check
     * and the call cannot cause a NullPointerException; with no capturer the result is 0.
     */
    public long getLastCapturedTimestamp() {
        VideoCapturer current = capturer;
        if (current != null) {
            return current.getAudioBaseClock();
        }
        return 0;
    }

    public void logCapturerLatency() {
        // Both timestamps use the 90 kHz clock, so dividing the gap by 90 gives milliseconds, e.g.
        // 9000 ticks apart logs 100; with no capturer the captured side is 0 and the value goes
        // negative.
        Logger2.logError("LATENCY:: Capturer latency = " + (getLastCapturedTimestamp() - getLastSentTimestamp()) / 90);
    }

    /**
     * onPlaybackStarted, onFrameReceived, onCapturerStarting, onPreviewSizeChanged and
     * onCameraFlipped are called synchronously on the caller's thread; the other methods are
     * delivered through the handler.
     */
    public interface CoreSdkCallback {
        void onPlaybackStarted(int samplingRate, int channelCount, int aacProfile, int peerVideoEncodingCapability);
        void onTurnSessionBound();
        int onRemoteVideoStartRequested();
        int onRemoteVideoStopRequested();
        void onBufferingStatusChanged(boolean status, double bufferingPercentage);
        void onBatteryStatusReceived(boolean charging, int providerBatteryLevel);
        void onCallEnded(int callableWidget, int callableSequence);
        void onTurnError(int turnError);
        void onCapturerStarting();
        void onFrameReceived(InputFrame frame);
        void onCameraFlipped();
        void onClockUpdated(long newBaseClock);
        void onPreviewSizeChanged(int previewWidth, int previewHeight);
        void onConnectionStateChanged(int state, int receivers);
        void onClockInitialized();
        void onP2PConnectionEstablished();
        void onIncomingConnection(final int stream_index, int type);
        void onServerStarted();
        void onVideoSourceChanged(boolean audioSourceWidth);
        void onRelayInfoReceived(String snakeCompactId, int key);
    }

    /**
     * Posting moves delivery onto the handler's thread; the reason value arrives in the callback's
     * receivers parameter.
     */
    void connectionStateChanged(final int state, final int reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionStateChanged(state, reason);
            }
        });
    }

    /**
     * isVideoSourceConnected is queried inside the runnable, so the callback sees the native state
     * at the time the handler runs, not when this call arrived.
     */
    void videoInfoChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.logNotice("Video info change called..");
                boolean source = isVideoSourceConnected();
                Logger2.logNotice("Video info change called.." + source);
                callback.onVideoSourceChanged(source);
            }
        });
    }

    /**
     * Not posted: the callback runs on whatever thread native code calls this from.
     */
    void startPlayback(int samplingRate, int channelCount, int aacProfile, int peerVideoEncodingCapability) {
        Logger2.logInfo("12345 samplingRate = "+samplingRate+" channelCount = "+channelCount+" aacProfile = "+aacProfile+" peerVideoEncodingCapability = "+peerVideoEncodingCapability);
        callback.onPlaybackStarted(samplingRate, channelCount, aacProfile, peerVideoEncodingCapability);
    }

    void bufferingStatus(final boolean status, final double bufferingPercentage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBufferingStatusChanged(status, bufferingPercentage);
            }
        });
    }

    void receivedBatteryStatus(final boolean status, final int providerBatteryLevel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBatteryStatusReceived(status, providerBatteryLevel);
            }
        });
    }

    public void receivedCallEndReason(final int callableWidget, final int callableSequence) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallEnded(callableWidget, callableSequence);
            }
        });
    }

    /**
     * Precondition: startPreview must have created the capturer, or this and isFlashSupported
     * throw NullPointerException.
     */
    public void enableFlash(boolean enable) {
        capturer.setTorch(enable);
    }

    public boolean isFlashSupported() {
        return capturer.isTorchSupported();
    }

    /**
     * Delivered synchronously on the calling thread, with no handler hop.
     */
    void pushData(InputFrame frame) {
        callback.onFrameReceived(frame);
    }

    public void startingCapturer() {
        callback.onCapturerStarting();
    }

    public void flush() {
    }

    /**
     * notifyAll wakes a thread blocked in initCapturer, which then returns 0 if no capturer
     * exists, before the native disconnect runs.
     */
    public void closeConnection() {
        Logger2.logNotice("Closing connection...");
        synchronized (this) {
            notifyAll();
        }
        disconnect();
    }

    /**
     * For audio, only ssrc, offset, buffer, hasData, nonce and hasHeight are used, with the third
     * argument fixed to false; the other parameters reach video frames only.
     */
    public InputFrame getFrame(boolean isAudio, long ssrc, int offset, boolean hasPayload, boolean isKeyframe, int buffer, boolean hasData, int nonce, boolean hasHeight,
                               int sliceBytes, int slices, int channelMask, int bitsPerChannel, int resolutionInfo, int samplingRate, int channelCount) {
        if (isAudio) {
            return AudioInputFrame.getAudioFrameWithParameters(ssrc, offset, false, buffer, hasData, nonce, hasHeight);
        }
        return VideoInputFrame.getVideoFrameWithParameters(ssrc, offset, hasPayload, isKeyframe, buffer, hasData, nonce, hasHeight, sliceBytes, slices, channelMask, bitsPerChannel, resolutionInfo, samplingRate, channelCount);
    }

    public byte[] getByteArray(InputFrame frame) {
        return frame.inp_frame;
    }

    /**
     * Passes null for the port argument, and the native return code is ignored.
     */
    @Override
    public void formatChanged(boolean numOfInputs, MediaFormat mediaFormat) {
        handleFormatChange(numOfInputs, mediaFormat,null);
    }

    @Override
    public void frameReceived(boolean isAudio, ByteBuffer buffer, int bufferIndex, MediaCodec.BufferInfo bufferInfo, int flag, int flags, int mode) {
        // Arguments are positional: buffer offset, size, presentation time in microseconds (not
        // converted, unlike dataReceived), aspect width and height, flag, current orientation,
        // flags and mode.
        frameCaptured(isAudio, buffer, bufferIndex, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, mCameraPreviewWidthAspect, mCameraPreviewHeightAspect, flag, mCameraPreviewOrientation, flags, mode);
    }

    @Override
    public void dataReceived(boolean isAudio, final ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, final MediaFormat mediaFormat, int bufferIndex, int highBitrate, int highFps, int videoCodecType) {
        long utc_timestamp;
        int csd1Size = 0, csd0Size = 0;
        // Starts as the codec's own buffer and is switched to keyFrameBuffer when config is
        // prepended (type 0 key frames) or for every type 1 buffer.
        ByteBuffer modifiedBuffer = byteBuffer;

        if (!isAudio) {
            // Codec type 0: codec config buffers are kept and prepended to the next key frame
            if (videoCodecType == 0) {
                // A config buffer is cached rather than sent: clear resets the position to 0, put
                // copies the remaining bytes, and the early return skips writeData; a later config
                // overwrites the earlier one.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // BUFFER_FLAG_KEY_FRAME exists from API 21, so older releases test
                    // BUFFER_FLAG_SYNC_FRAME.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    	Logger2.logError("SPSPSSPS PPPS RECEVIDED IDR ?? = " + ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0));
                    } else {
                        Logger2.logError("SPSPSSPS PPPS RECEVIDED IDR ?? = " + ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0));
                    }
                    keyFrameBuffer.clear();
                    keyFrameBuffer.put(byteBuffer);
                    codecParamSize = bufferInfo.size;
                    return;
                } else if (((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 )&& codecParamSize != 0) {
                    Logger2.logError("IDR RECEVDEDDDDDDDDDDDDDDDDD codecParamSize = " + codecParamSize);
                    keyFrameBuffer.position(codecParamSize);
                    keyFrameBuffer.put(byteBuffer);
                    modifiedBuffer = keyFrameBuffer;
                    bufferInfo.size += codecParamSize;
                    bufferInfo.offset = 0;

                    // Each csd size is its buffer's limit, or 0 if the format lacks that key; both
                    // sizes stay 0 on every other path to writeData.
                    final ByteBuffer byteBuffer0 = mediaFormat.getByteBuffer("csd-0");
                    if (byteBuffer0 != null)
                        csd0Size = byteBuffer0.limit();

                    final ByteBuffer byteBuffer1 = mediaFormat.getByteBuffer("csd-1");
                    if (byteBuffer1 != null)
                        csd1Size = byteBuffer1.limit();
                    Logger2.logError("csd0Size = "+csd0Size+" csd1Size "+csd1Size);
                }
            } else if (videoCodecType == 1) {
                // Every type 1 buffer, key frame or not, is copied to the start of keyFrameBuffer
                // and that copy is sent, overwriting any cached config bytes.
                keyFrameBuffer.clear();
                keyFrameBuffer.position(0);
                keyFrameBuffer.put(byteBuffer);
                modifiedBuffer = keyFrameBuffer;
            }
        } else {
            // The AAC config goes into the static field shared with the AAC codec classes and is
            // not forwarded; destroyAudioEncoder and destroyAudioDecoder clear it.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                AacCodec.codecSpecificData = new byte[bufferInfo.size];
                byteBuffer.get(AacCodec.codecSpecificData);
                Logger2.logError("Setting AACCodec.AAC_CONFIG in dataReceived");
                return;
            }
        }

        // microseconds to 90 kHz clock
        utc_timestamp = bufferInfo.presentationTimeUs * 90 / 1000;
        // Example: 1,000,000 µs × 90 / 1000 = 90,000 ticks; multiplying before dividing keeps
        // sub-millisecond precision in long arithmetic. Positional arguments: key-frame flag,
        // csd0Size, csd1Size, offset, size, timestamp, aspect width and height, bufferIndex,
        // highBitrate, orientation and codec type.
        writeData(isAudio, modifiedBuffer, ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0), csd0Size, csd1Size, bufferInfo.offset, bufferInfo.size, utc_timestamp, mCameraPreviewWidthAspect, mCameraPreviewHeightAspect, bufferIndex, highBitrate, mCameraPreviewOrientation, videoCodecType);
    }

    /**
     * Native code is told the preview is available before the capturer exists. The capturer is
     * created and started only once, so later calls reuse it whatever they pass. notifyAll
     * releases a waiting initCapturer. The stored frontCamera field goes first and the parameter
     * of the same name goes fourth.
     */
    public void startPreview(final int orientation, final SurfaceTexture surfaceTexture, final boolean frontCamera, final int videoEncoder, final int audioEncoder) {
        synchronized (this) {
            setPreviewAvailable(true);
            Logger2.logError("[KK] startPreview capturer = " + capturer);
            if (capturer == null) {
                capturer = new VideoCapturer(this.frontCamera, surfaceTexture, orientation, frontCamera, videoEncoder, audioEncoder, this, info);
                capturer.start();
            }
            notifyAll();
        }
    }

    /**
     * Skips the update while no capturer exists and does not take the monitor.
     */
    public void setCameraDisplayOrientation(final int width, final int height, final int surfaceOrientation) {
        if (capturer != null) {
            capturer.updateCaptureConfig(width, height, surfaceOrientation);
        }
    }

    public boolean checkCameraAvailability() {
        if (capturer != null) {
            return capturer.isCameraAvailable();
        } else {
            return false;
        }
    }

    /**
     * Dropping the reference makes the next startPreview build a fresh capturer; native code is
     * told the preview is unavailable even if none existed.
     */
    public void stopPreview() {
        synchronized (this) {
            if (capturer != null) {
                capturer.stop();
                capturer = null;
            }
            setPreviewAvailable(false);
        }
    }

    /**
     * Both this and disableCapturer do nothing until startPreview has created the capturer.
     */
    public void enableCapturer() {
        synchronized (this) {
            if (capturer != null) {
                capturer.reopenCamera(this);
            }
        }
    }

    public void disableCapturer() {
        synchronized (this) {
            if (capturer != null) {
                capturer.pauseCapture();
            }
        }
    }

    /**
     * The flag is toggled only while a capturer exists, which keeps it in step with the camera;
     * completion comes back through onFlipCameraCompletion and onCameraFlipped, and getProfile
     * reads the same flag.
     */
    public void flipCamera() {
        if (capturer != null) {
            frontCamera = !frontCamera;
            capturer.setFlipped(frontCamera);
        }
    }

    /**
     * streamToken is scaled by 1000 (500 becomes 500,000) before it goes to startVideoCapture.
     */
    public int initCapturer(final int videoSource, int audioSource, int sampleRate, int numberOfDualis, int bandwidthTracked, int latency, int crm, int protocol, int streamToken, boolean secureTokenRequired, boolean updateableStatus) {
        int nonSecureTokenRequired = streamToken * 1000;
        synchronized (this) {
            Logger2.logError("Init Capturer capturercapturercapturercapturercapturer = " + capturer);
            if (capturer == null) {
                Logger2.logInfo("Init capturer going to wait for capturer to start");
                try {
                    // wait releases the monitor so startPreview can enter. It runs once, not in a
                    // loop, so a wake from closeConnection, an interrupt or a spurious wakeup with
                    // capturer still null returns 0.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger2.logInfo("Init capturer came out of wait "+capturer);
            }

            if (capturer != null) {
                return capturer.startVideoCapture(this, bandwidthTracked, latency, crm, protocol, nonSecureTokenRequired);
            } else {
                return 0;
            }
        }
    }

    public int startCapturer(int clientVersion, int deviceId, int width, int height, int streamId, int sequence, int timestamp, int maxNumberOfStreamReceived, int numberOfStreamsLeft, boolean statusOfTheStream, boolean commanderService) {
        Logger2.logInfo("12345 samplingRate = "+clientVersion+" channelCount = "+deviceId+" audioBitRate = "+width);
        // width and numberOfStreamsLeft are scaled by 1000, e.g. numberOfStreamsLeft 800 gives
        // limit 800,000 and an initial video bitrate of 800.
        int encoding = width * 1000;
        int limit = numberOfStreamsLeft * 1000;

        synchronized (this) {
            Logger2.logError("Start Capturer capturercapturercapturercapturercapturer = " + capturer);
            if (initialVideoBitrate < 0) {
                initialVideoBitrate = limit / 1000;
            }
            // The ternary binds looser than &&, so capture is true when commanderService is set or
            // hardware encoding is unsupported; only then is this object passed as a listener, and
            // statusOfTheStream likewise picks this object or null for the last argument.
            boolean capture = !commanderService && ServerCapability.isHWEncodingSupported() ? false : true;
            if (capturer != null) {
                return capturer.startCapturer(this, capture ? this: null, clientVersion, deviceId, encoding, height, statusOfTheStream ?this: null);
            } else {
                return 0;
            }
        }
    }

    public int stopCapturer() {
        synchronized (this) {
            Logger2.logError("Stop Capturer capturercapturercapturercapturercapturer = " + capturer);
            if (capturer != null) {
                return capturer.stopAllCapture();
            } else {
                return 0;
            }
        }
    }

    /**
     * timeout is scaled by 1000 before resize, and keysize follows the same rule as capture in
     * startCapturer; with no capturer this returns -1, where the other capturer methods return 0.
     */
    public int updateVideoParams(int bufferSize, int buffering, int priority, int timeout, boolean compressionRate) {
        int widthAspect = timeout * 1000;
        synchronized (this) {
            Logger2.logError("New Profile requested = " + bufferSize + "X" + buffering + "/" + priority + "/" + widthAspect + " capturercapturercapturer = " + capturer);
            boolean keysize = !compressionRate && ServerCapability.isHWEncodingSupported() ? false : true;

            if (capturer != null) {
                return capturer.resize(bufferSize, buffering, priority, widthAspect, keysize ? this : null);
            } else {
                return -1;
            }
        }
    }

    /**
     * Works on the field named encoder and returns 0 on every path; channelMask is passed
     * unchanged as the bit rate.
     */
    public int updateAudioParams(int channelMask) {
        if (encoder == null) {
            return 0;
        }
        // audio object type 39 leaves the encoder unchanged
        if (AacCodec.aacProfile == 39) {
            return 0;
        }
        encoder.setBitRate(channelMask);
        encoder.setEncoderMode(false);
        return 0;
    }

    /**
     * Read under the monitor so it sees the value startCapturer set there.
     */
    public int getInitialVideoBitrate() {
        synchronized (this) {
            return initialVideoBitrate;
        }
    }

    /**
     * isAudioOnly is stored at once on the calling thread, while only isMandatory and buffer reach
     * the posted callback.
     */
    public void handleIncomingConnection(final int isMandatory, final boolean isQueryStream, final int buffer) {
        isAudioOnly = isQueryStream;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onIncomingConnection(isMandatory, buffer);
            }
        });
    }

    public void serverStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServerStarted();
            }
        });
    }

    @Override
    public void bitRateChanged(boolean isAudio, int bitrate) {
    }

    public int getBitRate() {
        synchronized (this) {
            if (capturer != null) {
                return capturer.getEncoderBitrate();
            } else {
                return 0;
            }
        }
    }

    /**
     * Uses the current frontCamera flag, so results change after flipCamera.
     */
    public ServerCapability getProfile(int capturerCapabilityFlags) {
    	Logger2.logError("ROBINNNNNNNNNNNNNNNN:::: GETCAPS CALLED "+frontCamera);
        return ServerCapability.getProfile(capturerCapabilityFlags, frontCamera, true);
    }

    /**
     * Unlike setBaseClock, which forwards straight to native code, this only notifies the app on
     * the handler thread.
     */
    public void updateClock(final long baseClock) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onClockUpdated(baseClock);
            }
        });
    }

    @Override
    public void setBaseClock(long baseClock) {
        setBaseClockForNativeAudioCapturer(baseClock);
    }

    public void cancelRequest() {
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its CoreSdkInterface; it is
     * built only when native configuration succeeds.
     */
    public final class RemoteViewingConfig {
        public String primary, secondary;

        public RemoteViewingConfig(String primaryLocation, String secondaryLocation) {
            this.primary = primaryLocation;
            this.secondary = secondaryLocation;
        }
    }

    /**
     * The native configuration call runs on a new thread so the caller is not blocked. The
     * supplied handler then gets a message with the given what, whose obj is the config on a 0
     * return and null otherwise. Each call replaces remoteConfigurationThread without touching an
     * earlier thread.
     */
    public void setupRemoteViewing(final Handler handler, final int what, final String remoteAddress, final String publicAddress) {
        remoteConfigurationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(what, configureRemoteViewing(remoteAddress, publicAddress) == 0 ? new RemoteViewingConfig(remoteAddress, publicAddress) : null);
                handler.sendMessage(message);
            }
        });
        remoteConfigurationThread.start();
    }


    /**
     * encoder holds the AacDecoder built in createAudioEncoder and decoder holds the AacEncoder
     * built in createAudioDecoder; each is null before creation and after its destroy method.
     */
    private AacDecoder encoder = null;
    private AacEncoder decoder = null;

    public void createAudioEncoder(int samplingRate, int numberOfDualis, int bandwidthTracked, int audioFormat) {
        int id;
        // audioFormat 0 uses a fixed 16000; otherwise bandwidthTracked is scaled by 1000, e.g. 64
        // gives 64,000.
        if (audioFormat == 0) {
            id = 16000;
        } else {
            id = (bandwidthTracked * 1000);
        }
        Logger2.logNotice("1. Creating AACEncoder in createAudioEncoder");
        encoder = new AacDecoder(this, samplingRate, numberOfDualis, id, audioFormat);
        encoder.start();
    }
    
    /**
     * Precondition: createAudioEncoder must have run, or encoder is null and this throws
     * NullPointerException.
     */
    public void queueToAudioEncoder(InputFrame frame) {
        encoder.queueFrame(frame);
    }
    
    /**
     * Besides stopping the codec this clears the shared codecSpecificData, so a new AAC config has
     * to arrive through dataReceived before it is set again.
     */
    public void destroyAudioEncoder() {
        Logger2.logNotice("Stopping AAC encoder...");
        if (encoder != null) {
            encoder.shutdown();
        }
        Logger2.logNotice("Stopped AAC encoder...");
        encoder = null;
        AacCodec.codecSpecificData =  null;
    }

    public void createAudioDecoder(int samplingRate, int numberOfDualis, int bandwidthTracked, int audioFormat) {
        // The anonymous callback ignores format and bit rate changes and passes each output buffer
        // to queueToAudioRenderer, with the buffer offset in its index argument, then size and
        // presentation time.
        decoder = new AacEncoder(new CodecCallback() {
            @Override
            public void formatChanged(boolean isAudio, MediaFormat mediaFormat) {
            }

            @Override
            public void dataReceived(boolean isAudio, java.nio.ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat, int bufferIndex, int imageBuffer, int widthAspect, int heightAspect) {
                queueToAudioRenderer(byteBuffer,bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs);
            }

            @Override
            public void bitRateChanged(boolean isAudio, int bitrate) {
      
            }

        }, samplingRate, numberOfDualis, -1, audioFormat);
        decoder.start();
    }

    public void queueToAudioDecoder(InputFrame frame) {
        // 90 kHz clock to microseconds
        frame.pts = frame.pts * 1000/90;
        decoder.queueFrame(frame);
    }
    
    public void setBaseClockHandler() {
        // Precondition: a capturer must exist, or this throws NullPointerException.
        capturer.setBaseClockHandler(this);
    }

    public void audioRoutingChanged(int routing) {
        handleAudioRoutingChange(routing);
    }

    /**
     * Clears the same shared codecSpecificData as destroyAudioEncoder, so tearing down either side
     * clears it for both.
     */
    public void destroyAudioDecoder() {
        Logger2.logNotice("Stopping AAC decoder...");
        if (decoder != null) {
            decoder.shutdown();
        }
        Logger2.logNotice("Stopped AAC decoder...");
        decoder = null;
        AacCodec.codecSpecificData =  null;
    }

    @Override
    public void cameraParameterPreviewSizeChanged(int width, int height, int desiredVideoQuality, int desiredVideoMinfps, int desiredVideoMaxfps, int desiredVideoBitrate, int orientation, boolean security) {
        Logger2.logError("[EYES] cameraParameterPreviewSizeChanged width = "+width+" height = "+height);
        // Reducing by the gcd turns the size into aspect terms, e.g. 1920×1080 has gcd 120 and
        // gives 16:9. A 0×0 size gives gcd 0 and the divisions throw ArithmeticException.
        int gcd = gcd(width, height);
        mCameraCaptureWidth = width;
        mCameraCaptureHeight = height;
        mCameraPreviewOrientation = orientation;
        Logger2.logError("[EYES] cameraParameterPreviewSizeChanged orientation = "+orientation);
        mCameraPreviewWidthAspect = width / gcd;
        mCameraPreviewHeightAspect = height / gcd;
        Logger2.logError("[EYES] cameraParameterPreviewSizeChanged mCameraPreviewWidthAspect = "+mCameraPreviewWidthAspect+" mCameraPreviewHeightAspect = "+mCameraPreviewHeightAspect);
        callback.onPreviewSizeChanged(mCameraCaptureWidth, mCameraCaptureHeight);
        // Native parameters are updated only when quality and minimum fps are positive; the
        // bitrate is divided by 1000, e.g. 2,000,000 becomes 2000.
        if (desiredVideoQuality > 0 && desiredVideoMinfps > 0) {
            updateNativeVideoParams(desiredVideoQuality, desiredVideoMinfps, desiredVideoMaxfps, desiredVideoBitrate/1000, mCameraPreviewOrientation, security);
        }
    }

    @Override
    public void cameraOrientationChanged(int orientation) {
        // Only the orientation changes here; the aspect values keep their last computed ratio, and
        // later frames carry the new orientation.
        mCameraPreviewOrientation = orientation;
        Logger2.logError("cameraOrientationChanged.... mCameraPreviewWidthAspect = "+mCameraPreviewWidthAspect+" mCameraPreviewHeightAspect = "+mCameraPreviewHeightAspect);
    }

    @Override
    public void onFlipCameraCompletion() {
        callback.onCameraFlipped();
    }

    /**
     * With no capturer the listener is dropped rather than kept, so one registered before
     * startPreview is never attached.
     */
    public void registerCameraListener(BufferReleaseListener listener) {

        if (capturer != null) {
            capturer.addOutput(listener);
        }
    }

    public void unRegisterCameraListener(BufferReleaseListener listener) {
        if (capturer != null) {
            capturer.removeOutput(listener);
        }
    }

    public int getCameraParameterWidth() {
        return mCameraCaptureWidth;
    }

    public int getCameraParameterHeight() {
        return mCameraCaptureHeight;
    }

    /**
     * Euclid's algorithm: gcd(1920,1080) → gcd(1080,840) → gcd(840,240) → gcd(240,120) →
     * gcd(120,0) = 120; gcd(p,0) returns p.
     */
    int gcd(int p, int q) {
        if (q == 0) {
            return p;
        }
        return gcd(q, p % q);
    }

    /**
     * The argument is ignored. setThreadPriority(int) changes the calling thread, so this must run
     * on the audio thread itself; the priority is read back through myTid and a mismatch throws
     * RuntimeException.
     */
    public void setPriority(int priority) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        if (Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_AUDIO) {
            throw new RuntimeException("Failed to set Priority of Audio thread Final set = " + Process.getThreadPriority(Process.myTid()));
        }
    }

    public void receivedSpeechAmplitude(int jniString, int jlong) {
        handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The anonymous runnables here capture effectively final parameters and deliver them on the
     * handler thread.
     */
    public void receivedRelayInfo(String snakeCompactId, int key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRelayInfoReceived(snakeCompactId, key);
            }
        });
    }

    public void establishedP2PConnection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onP2PConnectionEstablished();
            }
        });
    }

    public void turnSessionBinded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTurnSessionBound();
            }
        });
    }

    public void handleTurnError(int streamId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTurnError(streamId);
            }
        });
    }

    public void releaseByteBuffer(int bufferReadBytes) {
        // Hands the given value back to the process-wide BufferPool singleton.
        BufferPool.getInstance().release(bufferReadBytes);
    }

    public void frameReceivedByteArray(boolean isAudio, byte[] payload, long ssrc, int sessionId, int barcodeFormat, int utc_timestamp) {
        throw new RuntimeException("FIXME:: API not in use");
    }

    /**
     * Lets native code read the device's SDK level.
     */
    public int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * The connected argument is not used, and the int returned by the callback is discarded.
     */
    public void remoteVideoStartRequest(final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRemoteVideoStartRequested();
            }
        });
    }

    public void remoteVideoStopRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRemoteVideoStopRequested();
            }
        });
    }

    /**
     * Posted like the other native events, so onClockInitialized runs on the handler's thread.
     */
    public void clockInitialized() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onClockInitialized();
            }
        });
    }

}
