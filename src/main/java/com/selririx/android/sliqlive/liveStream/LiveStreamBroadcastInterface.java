/*
 * Connects an Android camera and audio capturer, and their encoders, to a native streaming core
 * reached through JNI. startPreview creates the capturer. initCapturerSliqLive blocks until a
 * capturer exists and then starts video capture. startCapturerSliqLive starts audio and capture
 * output, with this object as the frame, clock and codec listener. Encoded buffers come back
 * through dataReceived, which holds video codec config until the next keyframe, stores AAC config,
 * converts timestamps to a 90 kHz clock and passes every other buffer to native writeData. Native
 * events are posted to the constructing thread's Handler before they reach LiveStreamCallback, and
 * capturer creation, teardown and capture start/stop all run under this object's monitor.
 */
package com.selririx.android.sliqlive.liveStream;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;

import com.selririx.android.cliyp.CameraEventListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener.AspectRatioFlags;
import com.selririx.capture.ClockListener;
import com.selririx.capture.FrameListener;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.capture.video.VideoCapturer;
import com.selririx.codec.CodecCallback;
import com.selririx.c.audio.aac.AacCodec;
import com.selririx.c.audio.aac.AacDecoder;
import com.selririx.coresdk.ServerCapability;
import com.selririx.sdk.AudioInputFrame;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.VideoInputFrame;

import java.io.File;
import java.nio.ByteBuffer;

public class LiveStreamBroadcastInterface implements CameraEventListener, FrameListener, ClockListener, CodecCallback {

    /**
     * These native methods are bound to the libraries loaded in the static block. Within this
     * class, only writeData, handleAudioRoutingChange and setBaseClockForNativeAudioCapturer are
     * called.
     */
    public native long getLastSentTimestamp();
    public native int start(String serverUrl,int audioSamplngRate,int audioChannelCount,boolean isAudioSoftwareEnc, int codec, int width,int height, boolean isVideoSoftwareEncoding, int fps);
    public native int stop();
    public native boolean writeData(boolean isAudio,ByteBuffer inputData, boolean isIdr, int csd0Size, int csd1Size, int offset, int size, long timeStamp,int aspect_widht,int aspect_height,int widht,int height,int streamType, int lencryption);
    public native int handleAudioRoutingChange(int audioDevice);
    public native int setBaseClockForNativeAudioCapturer(long  baseClock);


    /**
     * Receives preview-size, connection, clock and flip events. Connection and clock events arrive
     * through handler, while preview-size and flip events are called on whatever thread reports
     * them.
     */
    private LiveStreamCallback callback;
    private Handler handler;

    static {
        // Runs once when the class is initialized, so the native methods are bound before any
        // instance can call them. If a library is missing, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        Logger2.logError("Loading live streaming server, Core SDK and supporting libraries");
        System.loadLibrary("crypto");
        System.loadLibrary("havadbg");
        System.loadLibrary("ssl");
        System.loadLibrary("coresdkinterface-jni");
    }

    /**
     * Created only by startPreview and cleared only by stopPreview, both under this object's
     * monitor. Methods that find it null either do nothing and return 0, -1 or false, or, in
     * enableFlash, isFlashSupported and setBaseClockHandler, dereference it directly.
     */
    private VideoCapturer capturer = null;


    private boolean frontCamera = false;
    private boolean initialized = false;

    /**
     * Created by createAudioEncoder and released by destroyAudioEncoder. queueToAudioEncoder needs
     * it to be non-null.
     */
    private AacDecoder aacEncoder = null;



    // stores the width * height aspect ration (i.e for 1280*800 (16:10) (8:5))
    private int mCameraPreviewWidthAspect = 0;
    /**
     * Both values are set by cameraParameterPreviewSizeChanged as the preview size divided by its
     * gcd, and are sent with every buffer in writeData. They stay 0 until the first size change.
     */
    private int mCameraPreviewHeightAspect = 0;
    
    /**
     * Filled from the last argument of cameraParameterPreviewSizeChanged and from
     * cameraOrientationChanged, then passed as the streamType argument of writeData.
     */
    private int mCameraPreviewOrientation = 0;
    private int mCameraCaptureWidth = 0;
    private int mCameraCaptureHeight = 0;

    /**
     * -1 means not yet set; startCapturerSliqLive records the first requested video bitrate here
     * in its original units.
     */
    private int initialVideoBitrate = -1;

    private AspectRatioFlags info = null;

    // Buffer to store the Codec Config params like SPS/PPS, which are sent
    // together with the next IDR
    private ByteBuffer keyFrameBuffer = ByteBuffer.allocateDirect(1024 * 1024);
    /**
     * Byte count of the stored video codec config in keyFrameBuffer. While it is non-zero, each
     * keyframe gets the config prepended. It is never reset in this class, so every later keyframe
     * is prefixed too.
     */
    private int codecParamSize = 0;


    public LiveStreamBroadcastInterface(LiveStreamCallback callback, boolean frontCamera, AspectRatioFlags info) {
        this.callback = callback;
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one. Native callbacks are re-posted to that thread.
        handler = new Handler();
        this.frontCamera = frontCamera;

        //Home path
        File homeDir = Environment.getExternalStorageDirectory();
        // The storage directory is only logged and is not kept.
        Logger2.logError("Environment.getExternalStorageDirectory() = " + homeDir.toString());
        this.info = info;
        Logger2.logInfo("Client initialized..");
    }

    public long getLastCapturedTimestamp()
    {
        // Returns the capturer's audio base clock, or 0 when no capturer has been created or it
        // has been stopped.
        long aclock = 0;

        if (capturer != null) {
            aclock = capturer.getAudioBaseClock();
        }
        return aclock;
    }

    public void startPreview(int requiredOrientation, SurfaceTexture st,  boolean needScaling, int textureWidth,int textureHeight) {

        // Creates and starts the capturer only if none exists. notifyAll runs either way, so a
        // thread waiting in initCapturerSliqLive wakes up once a capturer is available.
        synchronized (LiveStreamBroadcastInterface.this) {
            Logger2.logError("[KK] startPreview capturer = " + capturer);
            if (capturer == null) {
                capturer = new VideoCapturer(frontCamera, st, requiredOrientation,needScaling, textureWidth, textureHeight, this, info);
                capturer.start();
            }
            notifyAll();
        }
    }

    public void setCameraDisplayOrientation(int systemOrientation, int previewWidth, int previewHeight)
    {
        if (capturer != null) {
            // Does nothing when there is no capturer; the orientation and preview size are not
            // remembered for a later capturer.
            capturer.updateCaptureConfig(systemOrientation, previewWidth, previewHeight);
        }
    }

    public boolean checkCameraAvailability()
    {
        boolean result = false;
        if (capturer != null) {
            result = capturer.isCameraAvailable();
        }

        return result;
    }

    public void stopPreview() {
        // Stops the capturer and drops it, so a later startPreview builds a new one. Outputs added
        // with registerCameraListener belong to the old capturer and must be registered again.
        synchronized (LiveStreamBroadcastInterface.this) {
            if (capturer != null) {
                capturer.stop();
                capturer = null;
            }
        }
    }

    public void enableCapturer() {
        synchronized (LiveStreamBroadcastInterface.this) {
            if (capturer != null) {
                // Passes this object as the frame listener; does nothing without a capturer.
                capturer.enableCapture(this);
            }

        }
    }

    public void disableCapturer() {
        synchronized (LiveStreamBroadcastInterface.this) {
            if (capturer != null) {
                capturer.pauseCapture();
            }
        }
    }


    public void flipCamera() {
        // Toggles frontCamera only when a capturer exists, keeping the flag in step with the
        // camera actually in use. Completion is reported later through onFlipCameraCompletion.
        if(capturer != null) {
            frontCamera = !frontCamera;
            capturer.setFlipped(frontCamera);
        }
    }

    public void enableFlash(boolean mode)
    {
        // Requires a live capturer: it is called without a null check, so calling it before
        // startPreview or after stopPreview throws NullPointerException.
        capturer.setTorch(mode);
    }

    public boolean isFlashSupported()
    {
        // Same precondition as enableFlash, as the capturer is dereferenced without a null check.
        return capturer.isTorchSupported();
    }


    public InputFrame getFrame(boolean isAudio, long duration, int offset, boolean keyframe, boolean is_audio_aac_config, int frameSize, boolean paramsChangedFlag, int captureType, boolean voip, int origSampleRate, int sampleFormat, int channelFormat, int numFrames, int origTimeStamp, int paramVideoWidth, int paramVideoHeight) {
        // Builds an input frame for the caller. For audio, keyframe is always false, and only
        // duration, offset, frameSize, paramsChangedFlag, captureType and voip are used. Video
        // uses every argument except isAudio.
        InputFrame inputFrame = null;

        if (isAudio) {
            inputFrame = AudioInputFrame.getAudioFrameWithParameters(duration, offset, false, frameSize, paramsChangedFlag, captureType, voip);
        } else {
                inputFrame = VideoInputFrame.getVideoFrameWithParameters(duration, offset, keyframe, is_audio_aac_config, frameSize, paramsChangedFlag, captureType, voip, origSampleRate, sampleFormat, channelFormat, numFrames, origTimeStamp, paramVideoWidth, paramVideoHeight);
        }


        return inputFrame;
    }

    public int initCapturerSliqLive(int sampleRate, int channelCount, int audioBitRate, int profile, int width, int height, int fps, int keyFrameInterval, int videoBitRate, boolean enableHWAudioDecoder, boolean forceSoftwareVideoEncoder) {

        int res = -1;
        // The bitrate is scaled by 1000 before it reaches the capturer, for example 800 becomes
        // 800000.
        int videoBr = videoBitRate * 1000;
        synchronized (LiveStreamBroadcastInterface.this) {
            Logger2.logError("Init Capturer capturercapturercapturercapturercapturer = " + capturer);
            // If startPreview has not run yet, waits on this monitor, which wait releases, until
            // startPreview calls notifyAll. If the wait ends by interrupt or another notify while
            // capturer is still null, the method returns 0 without starting capture.
            if(capturer == null) {
                Logger2.logInfo("Init capturer going to wait for capturer to start");
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger2.logInfo("Init capturer came out of wait " + capturer);
            }
            res = (capturer == null) ? 0 : capturer.startVideoCapture(this, width, height, fps, keyFrameInterval, videoBr);
        }
        return res;
    }

    public int startCapturerSliqLive(int sampleRate, int channelCount, int audioBitRate, int profile, int width, int height, int fps, int keyFrameInterval, int videoBitRate, boolean enableHWAudioDecoder, boolean forceSoftwareVideoEncoder) {

        Logger2.logInfo("12345 samplingRate = " + sampleRate + " channelCount = " + channelCount + " audioBitRate = " + audioBitRate);
        int res = -1;
        // Both bitrates are scaled by 1000, for example audioBitRate 64 becomes 64000.
        int audioBr = audioBitRate * 1000;
        int videoBr = videoBitRate * 1000;

        synchronized (LiveStreamBroadcastInterface.this) {
            Logger2.logError("Start Capturer capturercapturercapturercapturercapturer = " + capturer);
            // Only the first call records a value: videoBr / 1000 gives back the caller's units,
            // and later calls leave it unchanged.
            if(initialVideoBitrate < 0) {
                initialVideoBitrate = videoBr / 1000;
            }
            // Software encoding is used when the caller forces it or the device reports no
            // hardware encoding support. In that case this object is passed as the encoder
            // callback; otherwise null is passed. The audio decoder callback is chosen the same
            // way from enableHWAudioDecoder.
            boolean useSoftEnc = forceSoftwareVideoEncoder || ServerCapability.isHWEncodingSupported() == false;
            res = (capturer == null) ? 0 : capturer.startCapturer(this, useSoftEnc ? this : null, sampleRate, channelCount, audioBr, profile, enableHWAudioDecoder ? this : null);
        }
        return res;
    }

    public int stopCapturerSliqLive() {
        int res = -1;
        synchronized (LiveStreamBroadcastInterface.this) {
            Logger2.logError("Stop Capturer capturercapturercapturercapturercapturer = " + capturer);
            // Returns 0 when there is no capturer; otherwise returns the capturer's result.
            res = (capturer == null) ? 0 : capturer.stopAllCapture();

        }
        return res;
    }


    public int updateVideoParams(int width, int height, int frameRate, int bitRate, boolean forceSoftwareVideoEncoder) {

        int res = -1;
        int videoBr = bitRate * 1000;

        synchronized (LiveStreamBroadcastInterface.this) {
            Logger2.logError("New Profile requested = " + width + "X" + height + "/" +frameRate+"/"+ videoBr + " capturercapturercapturer = " + capturer);
            boolean useSoftEnc = forceSoftwareVideoEncoder || ServerCapability.isHWEncodingSupported() == false;
            // Unlike the capture start methods, returns -1 rather than 0 when there is no
            // capturer. The encoder callback choice matches startCapturerSliqLive.
            res = (capturer == null) ? -1 : capturer.resize(width, height, frameRate, videoBr, useSoftEnc ? this : null);
        }

        return res;
    }


    public void createAudioEncoder(int audioSampleRate, int audioChannelCount, int audioBitRate, int mode) {
        // Mode 0 fixes the bitrate at 16000 whatever audioBitRate is. Any other mode scales the
        // argument, for example 96 becomes 96000.
        int audioBr = mode == 0 ? (16 * 1000) : (audioBitRate * 1000);

        Logger2.logNotice("1. Creating AACEncoder in createAudioEncoder");
        // The encoder reports back to this object, so its output reaches dataReceived. The new
        // instance replaces any previous one without shutting it down.
        aacEncoder = new AacDecoder(this, audioSampleRate, audioChannelCount, audioBr, mode);
        aacEncoder.start();
    }



    /* Input for calcualting audio bitrate */
    public int updateAudioParams(int audioBitRate) {

        // The bitrate is passed unscaled, unlike createAudioEncoder. Nothing changes when there is
        // no encoder or when AacCodec.aacProfile is 39. The method always returns 0.
        if(null != aacEncoder && AacCodec.aacProfile != 39) {
            aacEncoder.setBitRate(audioBitRate);
            aacEncoder.setEncoderMode(false);
        }
        return 0;
    }

    public void startingCapturerSliqLive(){}

    public byte[] getByteArray(InputFrame inputFrame ) {
        // Returns the frame's own inp_frame array reference, so changes made by the caller are
        // visible through the frame.
        return inputFrame.inp_frame;
    }

    public void queueToAudioEncoder(InputFrame inputFrame){
        // Requires createAudioEncoder to have run; with no encoder this throws
        // NullPointerException.
        aacEncoder.queueFrame(inputFrame);
    }

    public void destroyAudioEncoder(){
        Logger2.logNotice("Stopping AAC encoder...");
        if (aacEncoder != null) {
            aacEncoder.shutdown();
        }
        aacEncoder=null;
        Logger2.logNotice("Stopped AAC encoder...");
        // Clears the AudioSpecificConfig that dataReceived stored. The next encoder's config
        // buffer sets it again.
        AacCodec.codecSpecificData = null;
    }



    public void setBaseClockHandler() {
        // Registers this object as the capturer's clock listener, so new base clocks reach native
        // code through setBaseClock. It requires a live capturer.
        capturer.setBaseClockHandler(this);
    }

    public void audioRoutingChanged(int audioDevice) {
        handleAudioRoutingChange(audioDevice);
    }

    public void setPriority(int priority) {
        // The priority argument is not used. The calling thread is always set to audio priority,
        // and the method throws if reading it back shows any other value.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        if(Process.getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_AUDIO)
        {
            throw new RuntimeException("Failed to set Priority of Audio thread Final set = " + Process.getThreadPriority(Process.myTid()));
        }
    }

    /** Registers the listener with the capturer **/
    public void registerCameraListener(BufferReleaseListener listener) {
        // Does nothing without a capturer, and the listener is not stored for a capturer created
        // later.
        if (capturer != null) {
            capturer.addOutput(listener);
        }
    }

    /** Un-registers the listener from the capturer **/
    public void unRegisterCameraListener(BufferReleaseListener listener) {
        if (capturer != null) {
            capturer.removeOutput(listener);
        }
    }

    public int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public boolean isFrontCamera () {
        return frontCamera;
    }

    //get the video profile details.
    public ServerCapability getProfile(int videoProfile)
    {
        Logger2.logError("SAMRRRRRRRRRRRRRRRRR:::: GETCAPS CALLED "+frontCamera);
        // Looks up the broadcast profile for the camera currently selected by frontCamera, so the
        // result can differ after flipCamera.
        return ServerCapability.getProfileBroadcast(videoProfile,frontCamera);
    }




    /** ---------------------------------- Interface for C++ code --------------- **/

    // Native function to notify the connection state changed.
    void connectionStateChanged(final int status, final int state) {
        //notify the event on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only state is passed on; status is not forwarded. The Runnable runs on the
                // Looper thread captured in the constructor, not on the native caller's thread.
                callback.onConnectionStateChanged(state);
            }
        });
    }

    // Called from native; notifies the callback on the handler's thread.
    public void clockInitialized() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onClockInitialized();
            }
        });
    }

    @Override
    public void formatChanged(boolean isAudio, MediaFormat mediaFormat) {

    }

    private void addADTStoPacket(byte [] packet, int packetLen) {
        // Writes a seven-byte ADTS header at the start of packet, which must hold at least seven
        // bytes. packetLen is split across bytes 3 to 5. For example, packetLen 100 gives byte 3 =
        // 0x40 + (100 >> 11) = 0x40, byte 4 = (100 & 0x7FF) >> 3 = 12, and byte 5 = ((100 & 7) <<
        // 5) + 0x1F = 128 + 31 = 159.
        packet[0] = (byte)0xFF;
        packet[1] = (byte)0xF9;
        packet[2] = (byte)0x60;
        packet[3] = (byte)(0x40 + (packetLen>>11));
        packet[4] = (byte)((packetLen&0x7FF) >> 3);
        packet[5] = (byte)(((packetLen&7)<<5) + 0x1F);
        packet[6] = (byte)0xFC;
    }


    // Function called to signal the availability of data with callback.
    @Override
    public void dataReceived(boolean isAudio, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat, int frameHeight, int frameWidth, int frameRate, int encryptMode) {
        int csd0Size = 0;
        int csd1Size = 0;
        long timeStamp = 0;
        ByteBuffer dataBuffer = byteBuffer;
        // For video with encryptMode 0, a config buffer is stored and not sent. The next keyframe
        // is sent as config plus frame from offset 0, and other frames are sent as they are. With
        // encryptMode 1, every video buffer is copied into keyFrameBuffer and sent from there.
        // With any other mode, video is sent as it is.
        if(!isAudio) {

            if(encryptMode == 0) {
                // Codec config data is kept and sent together with the next IDR.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Logger2.logError("SPSPSSPS PPPS RECEVIDED IDR ?? = " + ((bufferInfo.flags&MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0));
                    } else {
                        Logger2.logError("SPSPSSPS PPPS RECEVIDED IDR ?? = " + ((bufferInfo.flags&MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0));
                    }
                    /** Store the codec config until the next IDR comes **/
                    keyFrameBuffer.clear();
                    // Copies from position 0. If the config or a later config-plus-keyframe
                    // exceeds the 1 MiB capacity, put throws BufferOverflowException.
                    keyFrameBuffer.put(byteBuffer);
                    codecParamSize = bufferInfo.size;
                    return;
                } else if (((bufferInfo.flags&MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || (bufferInfo.flags&MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) && codecParamSize != 0) {
                    Logger2.logError("IDR RECEVDEDDDDDDDDDDDDDDDDD codecParamSize = " + codecParamSize);
                    // Appends the keyframe right after the stored config and widens size to cover
                    // both. For example, a 30-byte config and a 5000-byte IDR are sent as 5030
                    // bytes starting at offset 0.
                    keyFrameBuffer.position(codecParamSize);
                    keyFrameBuffer.put(byteBuffer);
                    dataBuffer = keyFrameBuffer;
                    bufferInfo.size += codecParamSize;
                    bufferInfo.offset = 0;

                    // The csd sizes come from the output format, not from codecParamSize, and stay
                    // 0 when the format lacks csd-0 or csd-1.
                    ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
                    if (null != csd0) {
                        csd0Size = csd0.limit();
                    }

                    ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");
                    if (null != csd1) {
                        csd1Size = csd1.limit();
                    }
                    Logger2.logError("csd0Size = " + csd0Size + " csd1Size " + csd1Size);
                }
            } else if (encryptMode == 1) {
                keyFrameBuffer.clear();
                keyFrameBuffer.position(0);
                keyFrameBuffer.put(byteBuffer);
                dataBuffer = keyFrameBuffer;
            }
        } else{
            // Audio Buffer received. This buffer could be a AudioSpecificConfig for AAC
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0){
                // Copies exactly bufferInfo.size bytes of the AAC config into the shared AacCodec
                // field and returns without calling writeData.
                byte[] audioSpecificConfig = new byte[bufferInfo.size];
                byteBuffer.get(audioSpecificConfig);

                AacCodec.codecSpecificData = audioSpecificConfig;
                Logger2.logError("Setting AACCodec.AAC_CONFIG in dataReceived");
                return;
            }
        }

        // Timestamp converted from microseconds to the 90 kHz clock.
        timeStamp = bufferInfo.presentationTimeUs;
        // Multiplying before dividing keeps precision, for example 1,000,000 µs gives 90,000
        // ticks. The keyframe flag is tested again here, so frames in encryptMode 1 or other modes
        // also carry it.
        timeStamp=(timeStamp*90)/1000;
        writeData(isAudio, dataBuffer,  (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || (bufferInfo.flags&MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0, csd0Size, csd1Size, bufferInfo.offset, bufferInfo.size, timeStamp, mCameraPreviewWidthAspect, mCameraPreviewHeightAspect, frameHeight, frameWidth, mCameraPreviewOrientation, encryptMode);
    }

    @Override
    public void bitRateChanged(boolean isAudio, int bitRate) {
    }

    @Override
    public void frameReceived(boolean isAudio, ByteBuffer byteBuffer, int blockInfo, MediaCodec.BufferInfo bufferInfo, int streamType, int height, int width) {
        // Only logs; no data is forwarded from this path.
        Logger2.logError("frameReceived should not be called in case of Live boradcast since video encoding is not in native");
    }


    public void frameReceivedByteArray(boolean isAudio, byte[] bytes, long timeStamp, int size, int blockInfo, int streamType){
        // Always throws, whatever the arguments.
        throw new RuntimeException("FIXME:: API not in use");
    }

    // Function called to notify that new base clock received. The new base clock is passed to the native audio capturer.
    @Override
    public void setBaseClock(long newClock) {
        // Forwards each new clock straight to native code on the caller's thread.
        setBaseClockForNativeAudioCapturer(newClock);
    }


    int gcd(int a, int b)
    {
        // Euclid's algorithm by recursion. For example, gcd(1280, 720) goes through (720, 560),
        // (560, 160) and (160, 80) to (80, 0) and returns 80. gcd(0, 0) returns 0.
        return (b != 0) ? gcd(b, a % b) : a;
    }

    @Override
    public void cameraParameterPreviewSizeChanged(int previewWidth, int previewHeight, int frameRate, int a, int b, int c, int d, boolean flipped) {

        Logger2.logError("[EYES] cameraParameterPreviewSizeChanged width = " + previewWidth + " height = " + previewHeight);

        // With 1280x720 the gcd is 80, so the aspect becomes 16:9; 1280x800 gives 160 and so 8:5.
        // If both sizes are 0, the gcd is 0 and the divisions below throw ArithmeticException.
        int gcd = gcd(previewWidth, previewHeight);

        mCameraCaptureWidth = previewWidth;
        mCameraCaptureHeight= previewHeight;

        // The last argument is taken as the orientation. Arguments a, b and c and flipped are not
        // used.
        mCameraPreviewOrientation = d;
        Logger2.logError("[EYES] cameraParameterPreviewSizeChanged orientation = " + mCameraPreviewOrientation);


        mCameraPreviewWidthAspect = previewWidth / gcd;

        mCameraPreviewHeightAspect = previewHeight / gcd;

        Logger2.logError("[EYES] cameraParameterPreviewSizeChanged mCameraPreviewWidthAspect = " + mCameraPreviewWidthAspect + " mCameraPreviewHeightAspect = " + mCameraPreviewHeightAspect);

        // Notify the application of the new capture size.
        callback.onPreviewSizeChanged(mCameraCaptureWidth, mCameraCaptureHeight);
    }

    // Called when the camera orientation changes.
    @Override
    public void cameraOrientationChanged(int value) {

        // Only the orientation changes, and the next writeData call picks it up; the aspect values
        // stay as last computed.
        mCameraPreviewOrientation = value;
        Logger2.logError("cameraOrientationChanged.... mCameraPreviewWidthAspect = " + mCameraPreviewWidthAspect + " mCameraPreviewHeightAspect = " + mCameraPreviewHeightAspect);
    }

    @Override
    public void onFlipCameraCompletion() {
        // Called directly on the reporting thread, unlike connection and clock events, which go
        // through handler.
        callback.onFlipCameraCompleted();
    }


    /**
     * Implemented by the application. onConnectionStateChanged and onClockInitialized run on the
     * constructor's Looper thread, while the other two run on the thread that reports them.
     */
    public interface LiveStreamCallback {
        void onPreviewSizeChanged(final int previewWidth, final int previewHeight);
        void onConnectionStateChanged(int state);
        void onClockInitialized();
        void onFlipCameraCompleted();
    }
}
