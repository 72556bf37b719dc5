/*
 * Runs an Android legacy Camera on a dedicated looper thread and delivers its frames either to a
 * hardware encoder, by drawing the camera texture through EGL onto the encoder's input surface, or
 * to a software FrameListener, by copying NV21 preview bytes into pooled buffers. Public methods
 * post messages to a Handler whose callback is the inner CaptureHandler; several then block in
 * awaitNotify until the handler calls notifyWaiters. run creates that handler, so no public method
 * works before the thread has started. Camera, encoder config, listener and size state is mostly
 * changed on the looper thread. Frame timestamps are rebased to the first frame and throttled by
 * frameIntervalNs to about the encoder frame rate.
 */
package com.selririx.bufferpool;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaCodec;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.selririx.android.cliyp.CameraEventListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.capture.BaseCaptureThread;
import com.selririx.capture.ClockListener;
import com.selririx.capture.FrameListener;
import com.selririx.codec.MediaCodecThread;
import com.selririx.c.video.VideoCodec;
import com.selririx.opengl.egl.EglSurface;
import com.selririx.sdk.Logger2;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraCapturer extends BaseCaptureThread
        implements Camera.ErrorCallback {
    private final static Integer defaultPreviewFormat = ImageFormat.NV21;
    /**
     * NV21 uses 12 bits per pixel, so this is 1920 * 1080 * 12 / 8 = 3,110,400 bytes: one callback
     * buffer sized for 1080p whatever preview size is later chosen.
     */
    public final static int frameBufferSize = ((1920 * 1080 * ImageFormat.getBitsPerPixel(defaultPreviewFormat)) / 8);

    private Camera camera = null;
    private boolean frontFacing = false;
    private int width;
    private int height;
    private SurfaceTexture previewTexture = null;

    private Size previewSize = null;
    private boolean torchSupported = false;
    /**
     * -1 means no base yet; the first frame with a positive timestamp, from either the RENDER path
     * or onPreviewFrame, sets it, and later timestamps are measured from it.
     */
    private long baseTimestamp = -1;
    private boolean feedingEncoder = false;
    /**
     * Rebased timestamp, in nanoseconds, of the last frame actually passed on; it advances only
     * when a frame is delivered and is reset to 0 when feeding or encoding stops.
     */
    private long lastFrameClock = 0;
    private Handler handler = null;
    /**
     * The single buffer handed to the camera; onPreviewFrame copies out of it and re-queues it
     * after every callback.
     */
    private byte[] frameBuffer = new byte[frameBufferSize];
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Minimum rebased gap between delivered frames, set by applyEncoderUpdate from the frame rate;
     * while it is 0 every frame passes the throttle.
     */
    private double frameIntervalNs = 0;
    /**
     * -1 until applyEncoderUpdate snaps an explicit size to a supported preview size; reused later
     * when a restart passes -1 dimensions.
     */
    private int captureWidth = -1;
    private int captureHeight = -1;

    /**
     * Desired camera modes; configurePreview applies each only when the camera lists it as
     * supported.
     */
    private String antibandingMode = Camera.Parameters.ANTIBANDING_AUTO;
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    private String whiteBalanceMode = Camera.Parameters.WHITE_BALANCE_AUTO;
    private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
    /**
     * Display rotation supplied by the caller; applyDisplayOrientation turns it into
     * displayOrientation for the preview and frameRotation for the software frames.
     */
    private int degrees = 0;
    private int displayOrientation = -1;
    private int frameRotation = -1;
    private Integer previewFormat = defaultPreviewFormat;
    private FrameListener frameListener = null;

    public boolean hardwareEncoderEnabled = true;
    /**
     * Set by PAUSE_CAPTURE and cleared by HANDLE_CAM_ERROR.
     */
    public boolean pendingRestart = false;
    private PhoneModelsAspectRatioListener.AspectRatioFlags captureOptions = null;
    private CameraErrorListener cameraListener = null;
    private CaptureHandler captureHandler = null;
    private CameraEventListener eventListener = null;


    /**
     * Only stores settings; the camera is opened later in run, on the capture thread.
     */
    public CameraCapturer(boolean frontFacing, SurfaceTexture previewTexture,
                          boolean hardwareEncoderEnabled) {
        super(CameraCapturer.class.getName(), null);
        this.frontFacing = frontFacing;
        this.previewTexture = previewTexture;
        this.hardwareEncoderEnabled = hardwareEncoderEnabled;

    }

    /**
     * Adds the display rotation, the display size used to draw the preview, and a listener for
     * preview size, orientation and flip events.
     */
    public CameraCapturer(boolean frontFacing,
                          SurfaceTexture previewTexture, int degrees, int screenWidth, int screenHeight,
                          CameraEventListener listener, boolean hardwareEncoderEnabled) {
        this(frontFacing, previewTexture, hardwareEncoderEnabled);
        this.degrees = degrees;
        this.height = screenHeight;
        this.width = screenWidth;
        this.eventListener = listener;
    }

    /**
     * Drops any queued RESIZE so only the newest request is applied; it returns without waiting
     * for the resize to happen.
     */
    public final void resize(int width, int height, int frameRate, int bitrate,
                             FrameListener listener) {
        ResizeRequest request = new ResizeRequest(width, height, frameRate, bitrate, listener);
        handler.removeMessages(CaptureHandler.RESIZE);
        Message msg = handler.obtainMessage(CaptureHandler.RESIZE, request);
        handler.sendMessage(msg);
    }

    /**
     * Feed frames directly from camera (after preview) to encoder.
     */
    public final void startFeedingToEncoder(ClockListener clockListener,
                                            FrameListener frameListener) {
        synchronized (this) {
            Logger2.logError("startFeedingToEncoder enter " + config);
            handler.removeMessages(CaptureHandler.START_FEEDING);
            Message msg = handler.obtainMessage(
                    CaptureHandler.START_FEEDING, new EncoderRequest(
                    clockListener, frameListener, config));
            handler.sendMessage(msg);

        }
    }

    /**
     * Blocks until the STOP_ENCODING case has shut the encoder down and called notifyWaiters.
     */
    public final void stopEncoding() {
        synchronized (this) {
            handler.removeMessages(CaptureHandler.STOP_ENCODING);
            handler.sendEmptyMessage(CaptureHandler.STOP_ENCODING);
            awaitNotify();
        }
    }

    /**
     * Requests are not coalesced, so each on or off is applied in order on the capture thread.
     */
    public final void setTorch(boolean state) {
        Message msg = handler.obtainMessage(CaptureHandler.TORCH_ON_OFF, state);
        handler.sendMessage(msg);
    }

    public final boolean isTorchSupported() {
        synchronized (this) {
            return torchSupported;
        }
    }

    /**
     * Sends the current frameListener with the new facing so the handler can reapply it after
     * reopening the camera.
     */
    public final void switchCamera(boolean frontFacing) {
        handler.removeMessages(CaptureHandler.SWITCH_CAMERA);
        Message msg = handler.obtainMessage(CaptureHandler.SWITCH_CAMERA,
                new Object[]{frameListener, Boolean.valueOf(frontFacing)});
        handler.sendMessage(msg);
    }

    /**
     * Blocks until HANDLE_CAM_ERROR has tried to bring the camera back with the given facing; the
     * clock listener is armed so the next delivered frame reports a base clock.
     */
    public final void reopenCamera(ClockListener listener) {
        synchronized (this) {
            handler.removeMessages(CaptureHandler.HANDLE_CAM_ERROR);
            Message msg = handler.obtainMessage(CaptureHandler.HANDLE_CAM_ERROR,
                    new Object[]{frameListener, Boolean.valueOf(frontFacing), listener});
            handler.sendMessage(msg);
            awaitNotify();
        }
    }

    /**
     * Blocks until the camera and renderer have been released by PAUSE_CAPTURE.
     */
    public final void pauseCapture() {
        synchronized (this) {
            handler.removeMessages(CaptureHandler.PAUSE_CAPTURE);
            handler.sendEmptyMessage(CaptureHandler.PAUSE_CAPTURE);
            awaitNotify();
        }
    }

    public final void setBaseClockListener(ClockListener listener) {
        handler.removeMessages(CaptureHandler.SET_BASE_CLOCK);
        Message msg = handler.obtainMessage(
                CaptureHandler.SET_BASE_CLOCK, listener);
        handler.sendMessage(msg);
    }

    /**
     * Packs width into arg1 and height into arg2, with the rotation boxed as obj; the
     * CAPTURE_CONFIG case unpacks them in that order into updateCaptureConfig.
     */
    public final void postCaptureConfig(int deg, int width, int height) {
        Message msg = handler.obtainMessage(
                CaptureHandler.CAPTURE_CONFIG, width, height, deg);
        handler.sendMessage(msg);
    }

    /**
     * Runs OPEN_RETRY, which opens the camera if it is closed, waits for it, then reports whether
     * a camera is now held. A failed open leaves camera null, so this returns false.
     */
    public final boolean isCameraAvailable() {
        synchronized (this) {
            handler.removeMessages(CaptureHandler.OPEN_RETRY);
            Message msg = handler.obtainMessage(CaptureHandler.OPEN_RETRY);
            handler.sendMessage(msg);
            awaitNotify();

            return camera != null;
        }
    }

    public final int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Runs on the capture looper. It executes every queued command, turns frame-available signals
     * into RENDER messages for the hardware path, and receives byte-buffer preview callbacks for
     * the software path.
     */
    private final class CaptureHandler implements
            SurfaceTexture.OnFrameAvailableListener, PreviewCallback,
            Callback {
        private EglSurface feedEglSurface = null;
        private EglSurface previewEglSurface = null;
        private EglSurface.TextureRenderer textureRenderer = null;
        private ClockListener baseClockListener = null;
        /**
         * Counts the frames skipped before software delivery starts; it stops at 10 and is not
         * reset for the life of this handler.
         */
        private long warmupFrames = 0;
        private final static int RENDER = 0;
        private final static int START_ENCODING = 1;
        private final static int STOP_ENCODING = 2;
        private final static int SWITCH_CAMERA = 3;
        private final static int RESIZE = 4;
        private final static int SET_BASE_CLOCK = 5;
        private final static int CAPTURE_CONFIG = 6;
        private final static int TORCH_ON_OFF = 7;
        private final static int START_FEEDING = 8;
        private final static int STOP_FEEDING = 9;
        private final static int OPEN_RETRY = 10;
        private final static int HANDLE_CAM_ERROR = 11;
        private final static int PAUSE_CAPTURE = 12;
        private long previewTimestamp = 0;
        /**
         * startTime and frameCnt measure a one-second window for the frame rate log.
         */
        private long startTime = System.currentTimeMillis();
        private int frameCnt = 0;

        /**
         * Built in run after the camera may already be open. With the hardware encoder enabled it
         * wraps the app's preview texture in an EGL surface, makes it current and creates the
         * renderer. Because the renderer did not exist when the camera was opened, the camera is
         * then pointed at the renderer's texture and preview is started here. An IOException
         * becomes a RuntimeException with no cause attached.
         */
        public CaptureHandler() {
            super();

            try {

                if (hardwareEncoderEnabled) {
                    previewEglSurface = new EglSurface(new Surface(previewTexture), EGL14.EGL_NO_CONTEXT);
                    previewEglSurface.makeCurrent();
                    textureRenderer = new EglSurface.TextureRenderer(this);
                }
                baseTimestamp = -1;

                // camera is null here when openCamera failed in run; OPEN_RETRY can open it later.
                if (camera != null) {
                    camera.setPreviewTexture(getPreviewTexture());
                    camera.addCallbackBuffer(frameBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                    camera.startPreview();
                }
            } catch (IOException e) {
                Logger2.logException(e);
                throw new RuntimeException();
            }
        }

        /**
         * Returns true only for a RENDER that found a renderer; any unknown code throws.
         */
        @Override
        public final boolean handleMessage(Message msg) {

            boolean retVal = false;
            switch (msg.what) {
                // Hardware path: each frame updates the preview, is optionally drawn into the
                // encoder surface at a throttled rate, and is then drawn to the preview surface.
                case RENDER:
                    if (textureRenderer != null) {

                        frameCnt++;
                        long endTime2 = System.currentTimeMillis();

                        // When at least 1000 ms have passed, the count of frames since the window
                        // start is logged and the window restarts.
                        if (endTime2 - startTime >= 1000) {
                            Logger2.logInfo("Captured frame rate = "
                                    + frameCnt);
                            startTime = endTime2;
                            frameCnt = 0;
                        }
                        Logger2.logInfo("Captured frame rate = "
                                + frameCnt);

                        if (previewEglSurface != null) {
                            textureRenderer.updateFrame(previewEglSurface);
                        }
                        SurfaceTexture texture = textureRenderer.getSurfaceTexture();
                        // The encoder is fed only when no software listener is set, START_FEEDING
                        // has created the feed surface, and the texture has a positive timestamp.
                        if (frameListener == null && feedEglSurface != null && texture.getTimestamp() > 0) {
                            long timestamp = texture.getTimestamp();
                            if (baseTimestamp == -1) {
                                baseTimestamp = timestamp;
                            }

                            // Example: a first frame at 5,000,000,000 ns becomes the base, so a
                            // frame at 5,033,000,000 ns is drawn with timestamp 33,000,000.
                            timestamp -= baseTimestamp;

                            if (baseClockListener != null) {
                                Logger2.logInfo("render: pass base clock rander");
                                // Dividing by 1000 converts nanoseconds to microseconds; clearing
                                // the listener makes the base clock report once per arming.
                                baseClockListener.setBaseClock(timestamp / 1000);
                                baseClockListener = null;
                            }

                            double timeDelta = timestamp - lastFrameClock;

                            // With 15 fps, frameIntervalNs is 1e9/15 - 5e6, about 61,666,667 ns.
                            // Camera frames 33 ms apart give a delta of 33,000,000, which is
                            // skipped, and the next one at 66,000,000 is drawn. The first frame,
                            // with rebased timestamp 0, is always drawn.
                            if (timestamp == 0 || timeDelta >= frameIntervalNs) {
                                VideoCodec codec = (VideoCodec) config;
                                textureRenderer.drawFrame(feedEglSurface, timestamp,
                                        codec.getWidth(),
                                        codec.getHeight(), frontFacing);

                                lastFrameClock = timestamp;
                            }

                        }
                        // The preview is drawn for every frame, unthrottled and unmirrored, at the
                        // display size held in width and height.
                        if (texture.getTimestamp() > 0 && previewEglSurface != null) {
                            textureRenderer.drawFrame(previewEglSurface,
                                    texture.getTimestamp(), width, height, false);
                        }
                        retVal = true;
                    }
                    break;

                // Posted by setEncoder with null listeners. It installs the encoder as config and
                // applies its own size, rate and bitrate with inProgress false, so matching values
                // start no feed restart. It starts the encoder when hardware encoding is allowed,
                // then wakes setEncoder.
                case START_ENCODING:
                    EncoderRequest request = (EncoderRequest) msg.obj;
                    frameListener = request.frameListener;
                    config = request.encoder;
                    Logger2.logInfo("check12345 find here enter pass base clock startEncoder what");
                    baseClockListener = request.baseClockListener;
                    VideoCodec encoderConfig = (VideoCodec) config;
                    applyEncoderUpdate(encoderConfig.getWidth(), encoderConfig.getHeight(),
                            encoderConfig.getFrameRate(), encoderConfig.getBitrate(),
                            frameListener, false);
                    if (hardwareEncoderEnabled) {
                        config.startAndWait();
                    } else {
                        Logger2.logError("Hardware encoder is disabled");
                    }
                    notifyWaiters();
                    break;

                // Releases the feed surface first so nothing draws into the encoder while it shuts
                // down. When the vp8SwOnly option is set, preview restarts at the current
                // previewSize, which must be set by then. Encoder state is then cleared and
                // stopEncoding is woken.
                case STOP_ENCODING:
                    if (feedEglSurface != null) {
                        feedEglSurface.release(true);
                        feedEglSurface = null;
                    }

                    if (captureOptions != null && captureOptions.vp8SwOnly) {

                        restartPreview(previewSize.width, previewSize.height);
                    }

                    if (hardwareEncoderEnabled && config != null) {
                        config.shutdown();
                    }
                    config = null;
                    feedingEncoder = false;
                    lastFrameClock = 0;
                    frameListener = null;
                    notifyWaiters();
                    Logger2.logError("Encoder stopped...");
                    break;

                // Clearing previewSize makes configurePreview choose a size again for the new
                // camera, and frontFacing is set before the restart so openCamera picks the new
                // facing. When feeding, the camera reopens at the last capture size and the
                // encoder is reconfigured with -1 dimensions so that size is kept. restartPreview
                // does nothing when no camera is open.
                case SWITCH_CAMERA:
                    Logger2.logError("FLIPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
                    previewSize = null;
                    Object objs[] = (Object[]) msg.obj;
                    frameListener = ((FrameListener) objs[0]);
                    frontFacing = (Boolean) objs[1];
                    encoderConfig = (VideoCodec) config;
                    if (feedingEncoder) {
                        restartPreview(captureWidth, captureHeight);
                        applyEncoderUpdate(-1, -1, encoderConfig.getFrameRate(),
                                encoderConfig.getBitrate(), frameListener,
                                true);
                    } else {
                        restartPreview(-1, -1);
                    }
                    if (eventListener != null) {
                        eventListener.onFlipCameraCompletion();
                    }
                    Logger2.logError("FLIPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP COMPLETED");
                    break;

                // inProgress is true here, so a size that differs from the encoder's counts as a
                // resize.
                case RESIZE:
                    ResizeRequest req = (ResizeRequest) msg.obj;
                    applyEncoderUpdate(req.width, req.height,
                            req.frameRate, req.bitrate, req.frameListener, true);
                    break;

                case SET_BASE_CLOCK:
                    // Inside this class the name resolves to the handler's own setter, which only
                    // stores the listener, not to the outer method that would post another
                    // message.
                    setBaseClockListener((ClockListener) msg.obj);
                    break;

                case CAPTURE_CONFIG:
                    updateCaptureConfig((Integer) msg.obj, msg.arg1, msg.arg2);
                    break;

                // getFlashMode returning null is taken to mean the camera has no flash; otherwise
                // the first Parameters object is changed and written back.
                case TORCH_ON_OFF:
                    Boolean on = (Boolean) msg.obj;
                    if (camera != null) {
                        Parameters parameters = camera.getParameters();
                        String flashMode1 = camera.getParameters().getFlashMode();
                        if (flashMode1 == null) {
                            Logger2.logInfo("Flash mode is not supported in the camera");
                        } else {
                            if (on) {
                                Logger2.logInfo("intergration ON");
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(parameters);
                            } else {
                                Logger2.logInfo("intergration OFF");
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(parameters);
                            }
                        }
                    }
                    break;

                // The feed EGL surface wraps the encoder's input surface and shares the preview
                // surface's EGL context, so this needs the hardware path's previewEglSurface. With
                // a software listener no surface is made and frames go out through onPreviewFrame.
                // The caller is not woken.
                case START_FEEDING:
                    CameraCapturer.this.feedingEncoder = true;
                    request = (EncoderRequest) msg.obj;
                    frameListener = request.frameListener;
                    ClockListener clockListener = request.baseClockListener;
                    Logger2.logInfo("check12345 find here enter pass base clock startFeedingToEncoder what");
                    baseClockListener = clockListener;
                    if (frameListener == null) {
                        feedEglSurface = new EglSurface(config.getSurface(),
                                previewEglSurface.getEglContext());
                    }
                    break;

                // Teardown for stopCapture. textureRenderer is nulled before the queue is flushed
                // under the handler lock, and onFrameAvailable checks it under the same lock, so
                // no RENDER can be queued after the flush. The camera object itself is released
                // later in run, after the looper exits.
                case STOP_FEEDING:

                    if (hardwareEncoderEnabled && previewEglSurface != null) {
                        previewEglSurface.release(false);
                        previewEglSurface = null;
                    }
                    if (camera != null) {
                        camera.setPreviewCallbackWithBuffer(null);
                        camera.stopPreview();
                    }

                    if (hardwareEncoderEnabled && textureRenderer != null) {
                        textureRenderer.release();
                        textureRenderer = null;
                    }

                    synchronized (handler) {
                        Logger2.logError("Removing all messages in handler as we are cleaning up.");
                        handler.removeCallbacksAndMessages(null);
                    }

                    BufferPool.getInstance().clearInstance();
                    notifyWaiters();
                    Logger2.logError("Stop complete...");
                    break;

                // Releases the camera and the renderer; OPEN_RETRY or HANDLE_CAM_ERROR can open it
                // again.
                case PAUSE_CAPTURE:
                    pendingRestart = true;
                    releaseCamera();
                    notifyWaiters();
                    break;

                // Reopens only when no camera is held. The target size is the last capture size,
                // else the encoder size, else -1, which lets the camera pick. Any IOException or
                // RuntimeException releases whatever was opened, leaving camera null for
                // isCameraAvailable. The waiter is woken in every case.
                case OPEN_RETRY:
                    if(camera == null) {
                        try {
                            int width = -1;
                            int height = -1;

                            if (config != null) {
                                encoderConfig = (VideoCodec) config;
                                width = captureWidth != -1 ? captureWidth : encoderConfig.getWidth();
                                height = captureHeight != -1 ? captureHeight : encoderConfig.getHeight();
                            }


                            Logger2.logError("checkCameraAvailabilityLocal "+width+"X"+height);
                            openCamera(width, height);
                            // The renderer is rebuilt after releaseCamera dropped it, with the
                            // preview EGL surface made current first, as in the constructor.
                            if (hardwareEncoderEnabled && textureRenderer == null) {
                                if (previewEglSurface != null) {
                                    previewEglSurface.makeCurrent();
                                }
                                textureRenderer = new EglSurface.TextureRenderer(this);
                            }
                            camera.setPreviewTexture(getPreviewTexture());
                            camera.addCallbackBuffer(frameBuffer);
                            camera.setPreviewCallbackWithBuffer(this);
                            camera.startPreview();

                        } catch (IOException e) {
                            e.printStackTrace();
                            releaseCamera();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            releaseCamera();
                        }
                    }
                    notifyWaiters();
                    break;

                // Posted by reopenCamera. It forgets the preview size, takes the listener and
                // facing from the request and arms the base clock listener. startPreview opens
                // only when no camera is held; when feeding, the capture size and encoder settings
                // are reapplied. A failure releases the camera. The waiter is always woken.
                case HANDLE_CAM_ERROR:
                    previewSize = null;
                    pendingRestart = false;
                    Object[] cameraReqAPPRef = (Object[]) msg.obj;
                    frameListener = ((FrameListener) cameraReqAPPRef[0]);
                    frontFacing = (Boolean) cameraReqAPPRef[1];
                    encoderConfig = (VideoCodec) config;
                    setBaseClockListener((ClockListener) cameraReqAPPRef[2]);

                    try {
                        if (feedingEncoder) {
                            int width = captureWidth;
                            int height = captureHeight;
                            startPreview(width, height);
                            configurePreview(width, height);
                            applyEncoderUpdate(-1, -1, encoderConfig.getFrameRate(),
                                    encoderConfig.getBitrate(), frameListener,
                                    true);
                        } else {
                            startPreview(-1, -1);
                        }
                    } catch (RuntimeException e) {
                        Logger2.logException(e);
                        releaseCamera();
                    }
                    notifyWaiters();
                    break;

                default:
                    throw new RuntimeException("Invalid message received");
            }
            return retVal;
        }

        /**
         * Removing any queued RENDER first keeps at most one pending, so a backlog of frames
         * collapses to one draw of the latest image.
         */
        @Override
        public final void onFrameAvailable(SurfaceTexture surfaceTexture) {

            Logger2.logInfo("onFrameAvailable "
                    + "Captured frame rate = " + frameCnt);
            handler.removeMessages(CaptureHandler.RENDER);
            synchronized (handler) {
                if (textureRenderer != null) {
                    handler.sendEmptyMessage(CaptureHandler.RENDER);
                }
            }
        }

        /**
         * Stops drawing into the encoder without shutting it down; applyEncoderUpdate calls it
         * around setEncoderMode.
         */
        public final void stopFeeding() {
            if (feedEglSurface != null) {
                feedEglSurface.release(true);
                feedEglSurface = null;
            }

            if (captureOptions != null && captureOptions.vp8SwOnly) {
                // Same vp8SwOnly restart as STOP_ENCODING; previewSize must be set when the option
                // is on.
                restartPreview(previewSize.width, previewSize.height);
            }

            lastFrameClock = 0;
        }

        /**
         * Needs the hardware preview EGL surface and a config whose input surface is ready.
         */
        public final void startFeeding() {
            feedEglSurface = new EglSurface(config.getSurface(), previewEglSurface.getEglContext());
        }

        /**
         * Lets the outer class's applyEncoderUpdate restart the camera at a new preview size.
         */
        public final void restartCapture(int width, int height) {
            restartPreview(width, height);
        }

        /**
         * The renderer is released only when a camera was open, so calling this with no camera
         * changes nothing.
         */
        private void releaseCamera() {
            if (camera != null) {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                if (hardwareEncoderEnabled && textureRenderer != null) {
                    textureRenderer.release();
                    textureRenderer = null;
                }
            }
        }

        /**
         * Does nothing when a camera is already open. Otherwise it opens and configures one,
         * rebuilds the renderer in the preview EGL context when hardware encoding is on, and
         * attaches the texture and callback buffer before starting preview. IOException is
         * rethrown as a RuntimeException.
         */
        private void startPreview(int width, int height) {
            try {
                if (camera == null) {
                    openCamera(width, height);
                    if (hardwareEncoderEnabled) {
                        if (previewEglSurface != null) {
                            previewEglSurface.makeCurrent();
                        }
                        textureRenderer = new EglSurface.TextureRenderer(this);

                    }
                    camera.setPreviewTexture(getPreviewTexture());
                    camera.addCallbackBuffer(frameBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                    camera.startPreview();
                }
            } catch (IOException e) {
                Logger2.logException(e);
                throw new RuntimeException();
            }
        }

        /**
         * Without an open camera nothing is restarted; callers that need the camera opened anyway
         * use startPreview.
         */
        private void restartPreview(int width, int height) {
            if (camera != null) {
                Logger2.logError("Restart..." + width + "X"
                        + height);
                releaseCamera();
                startPreview(width, height);
                Logger2.logError("Restart complete... "
                        + width + "X" + height);
            }

        }

        /**
         * The renderer's texture when one exists, otherwise the texture passed to the constructor,
         * which is the case when hardware encoding is disabled.
         */
        private SurfaceTexture getPreviewTexture() {
            return (textureRenderer != null) ? textureRenderer.getSurfaceTexture() : previewTexture;
        }
        private void setBaseClockListener(ClockListener listener) {
            Logger2.logInfo("check12345 find here enter pass base clock setBaseClockHandler 123");
            baseClockListener = listener;
        }


        /**
         * Software path. The frame time comes from the preview texture's timestamp, and the same
         * base timestamp and throttle as the RENDER path are used. The callback buffer is
         * re-queued at the end for every callback, including skipped ones; without a queued buffer
         * the camera stops delivering preview frames.
         */
        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {

            previewTimestamp = getPreviewTexture().getTimestamp();

            if (frameListener != null && previewTimestamp > 0) {

                // skip the first frames before feeding the software encoder
                if (warmupFrames < 10) {
                    warmupFrames++;
                } else {
                    // baseTimestamp is shared with the RENDER path, so whichever path first sees a
                    // frame sets the base.
                    long timestamp = previewTimestamp;
                    if (baseTimestamp == -1) {
                        baseTimestamp = timestamp;
                    }

                    timestamp -= baseTimestamp;

                    if (baseClockListener != null) {
                        Logger2.logInfo("framePreviewed: pass base clock");
                        baseClockListener.setBaseClock(timestamp / 1000);
                        baseClockListener = null;
                    }

                    double timeDelta = timestamp - lastFrameClock;

                    if (timestamp == 0 || timeDelta >= frameIntervalNs) {

                        BufferPool.BufferSlot slot = BufferPool.getInstance().acquire();
                        if (slot != null) {

                            // The pooled slot must hold the preview frame, which is copied in
                            // from the camera buffer. When the pool is exhausted,
                            // acquire returns null, the frame is dropped, and lastFrameClock is
                            // not advanced.
                            ByteBuffer buffer = slot.buffer;
                            ((Buffer) buffer).clear();
                            // Example: a 640x480 NV21 preview gives 640 * 480 * 12 / 8 = 460,800
                            // bytes copied from the start of frameBuffer.
                            int frameSize = previewSize.width * previewSize.height
                                    * ImageFormat.getBitsPerPixel(previewFormat) / 8;
                            buffer.put(frameBuffer, 0, frameSize);
                            // The one bufferInfo object is reused: offset 0, the copied size,
                            // presentation time in microseconds, no flags.
                            bufferInfo.set(0, frameSize,
                                    timestamp / 1000, 0);

                            frameListener.frameReceived(false, buffer,
                                    slot.id, bufferInfo, frameRotation, previewSize.width,
                                    previewSize.height);

                            lastFrameClock = timestamp;

                        }
                    }
                }

            }

            CameraCapturer.this.camera.addCallbackBuffer(frameBuffer);
        }
    }

    /**
     * Chooses and applies all preview parameters in one setParameters call. A size is chosen only
     * while previewSize is null, so callers clear it to force a new choice. Passing -1 asks for
     * the camera's preferred video preview size; if there is none, the closest size to 1920x1080
     * is used. The event listener gets the chosen size with zeros for encoder values when no
     * encoder is set.
     */
    private void configurePreview(int width, int height) {

        VideoCodec videoEncoder = (VideoCodec) config;

        Parameters parameters = camera.getParameters();
        Logger2.logError("Before setting:: "
                + parameters.flatten());

        // Let camera choose the best preview size.
        if (width == -1 || height == -1) {
            previewSize = parameters.getPreferredPreviewSizeForVideo();
            if (previewSize == null) {
                // If for some reason we are not able to get it then fall back to 1080P
                width = 1920;
                height = 1080;
            }
        }

        if (previewSize == null) {
            Logger2.logError("Preferred preview size is null...choosing closest size");
            previewSize = findClosestSize(width, height, false);
        }

        Logger2.logError("Choosing Video Preview resolution "
                + previewSize.width + "x"
                + previewSize.height);

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        if (eventListener != null) {
            eventListener.cameraParameterPreviewSizeChanged(previewSize.width,
                    previewSize.height,
                    (videoEncoder != null) ? videoEncoder.getWidth() : 0,
                    (videoEncoder != null) ? videoEncoder.getHeight() : 0,
                    (videoEncoder != null) ? videoEncoder.getFrameRate() : 0,
                    (videoEncoder != null) ? videoEncoder.getBitrate() : 0,
                    displayOrientation, true);
        }

        // Narrowest supported frame rate range that contains 30 fps; see findClosestFpsRange.
        int[] range = findClosestFpsRange(parameters);
        Logger2.logInfo("Setting FPS range HIGH = " + range[0] + " Low = " + range[1]);
        parameters.setPreviewFpsRange(range[0], range[1]);

        // Largest supported video size that fits inside the preview size, written as the raw
        // "video-size" parameter; the preview size is used when the camera reports no video sizes.
        final Size videoSize = findClosestSize(previewSize.width, previewSize.height, true);

        if (videoSize != null) {
            Logger2.logError("Choosing Video resolution "
                    + videoSize.width + "x" + videoSize.height);
            parameters.set("video-size", videoSize.width + "x"
                    + videoSize.height);
        } else {
            Logger2.logError("Choosing Video resolution "
                    + previewSize.width + "x" + previewSize.height);
            parameters.set("video-size", previewSize.width + "x"
                    + previewSize.height);
        }

        // Example: 320x240 or larger sets the hint, while 176x144 fails both tests and clears it.
        boolean recordingHint = previewSize.width >= 320 ||
                previewSize.height >= 240;
        parameters.setRecordingHint(recordingHint);

        List<String> effects = parameters.getSupportedColorEffects();
        for (int i = 0; effects != null && i < effects.size(); i++) {
            if (effects.get(i).equalsIgnoreCase(colorEffect)) {
                Logger2.logError("Setting Color Effect to = " + colorEffect);
                parameters.setColorEffect(colorEffect);
                break;
            }
        }

        List<String> antibandingModels = parameters.getSupportedAntibanding();
        for (int i = 0; antibandingModels != null
                && i < antibandingModels.size(); i++) {
            if (antibandingModels.get(i).equalsIgnoreCase(antibandingMode)) {
                Logger2.logError("Setting Antibanding mode to = " + antibandingMode);
                parameters.setAntibanding(antibandingMode);
                break;
            }
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        for (int i = 0; flashModes != null && i < flashModes.size(); i++) {
            if (flashModes.get(i).equalsIgnoreCase(flashMode)) {
                Logger2.logError("Setting flash mode to = " + flashMode);
                parameters.setFlashMode(flashMode);
                break;
            }
        }

        // Recomputed on every configuration, since a different camera may have a different set of
        // flash modes.
        torchSupported = false;

        if (flashModes != null) {
            for (String flashMode : flashModes) {
                Logger2.logInfo("flashMode " + flashMode);
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    torchSupported = true;
                }
            }
        }

        List<String> focusModes = parameters.getSupportedFocusModes();
        for (int i = 0; focusModes != null && i < focusModes.size(); i++) {
            if (focusModes.get(i).equalsIgnoreCase(focusMode)) {
                Logger2.logError("Setting Focus mode to = " + focusMode);
                parameters.setFocusMode(focusMode);
                break;
            }
        }

        List<String> wbModes = parameters.getSupportedWhiteBalance();
        for (int i = 0; wbModes != null && i < wbModes.size(); i++) {
            if (wbModes.get(i).equalsIgnoreCase(whiteBalanceMode)) {
                Logger2.logError("Setting white balance mode = " + whiteBalanceMode);
                parameters.setWhiteBalance(whiteBalanceMode);
                break;
            }
        }

        List<String> sceneModes = parameters.getSupportedSceneModes();
        for (int i = 0; sceneModes != null && i < sceneModes.size(); i++) {
            if (sceneModes.get(i).equalsIgnoreCase(sceneMode)) {
                Logger2.logError("Setting Scene mode to = " + sceneMode);
                parameters.setSceneMode(sceneMode);
                break;
            }
        }

        // Format codes are boxed Integers, compared by value with the requested format.
        List supportedPreviewFormats = parameters.getSupportedPreviewFormats();
        for (int i = 0; (supportedPreviewFormats != null)
                && (i < supportedPreviewFormats.size()); i++) {
            Logger2.logError("looking Preview format = " + Integer.toHexString((Integer) supportedPreviewFormats.get(i)) + " index = " + i);
            if (((Integer) supportedPreviewFormats.get(i)).intValue() == previewFormat
                    .intValue()) {
                Logger2.logError("Setting Preview format to = " + Integer.toHexString(previewFormat));
                parameters.setPreviewFormat(previewFormat);
                break;
            }
        }

        // Both locks are turned off so white balance and exposure keep adjusting during capture.
        if (parameters.isAutoWhiteBalanceLockSupported()) {
            Logger2.logError("Auto white balance lock = false");
            parameters.setAutoWhiteBalanceLock(false);
        }

        if (parameters.isAutoExposureLockSupported()) {
            Logger2.logError("Auto Exposure lock = false");
            parameters.setAutoExposureLock(false);
        }

        if (parameters.isVideoStabilizationSupported()) {
            Logger2.logError("Video stabilization = true");
            parameters.setVideoStabilization(true);
        }

        // Exceptions from setParameters are not caught here and reach the caller, such as
        // openCamera or the handler cases that catch RuntimeException.
        camera.setParameters(parameters);
        Logger2.logError("After setting:: "
                + parameters.flatten());
    }

    /**
     * Picks the largest supported size that fits inside width by height, or the smallest size when
     * none fits; it returns null only when the camera gives no list. Example with sizes 1920x1080,
     * 1280x720, 640x480, 320x240 and a target of 1280x720: 1920x1080 does not fit, 1280x720 fits
     * and is kept, and 640x480 is not larger in both dimensions. A target of 100x100 fits nothing
     * and gives 320x240.
     */
    private Size findClosestSize(int width, int height, boolean video) {
        Parameters parms = camera.getParameters();
        List<Size> sizes;
        if (video) {
            sizes = parms.getSupportedVideoSizes();
        } else {
            sizes = parms.getSupportedPreviewSizes();
        }

        if (sizes == null)
            return null;

        int closestWidth = -1;
        int closestHeight = -1;

        int smallestWidth = sizes.get(0).width;
        int smallestHeight = sizes.get(0).height;

        for (Size size : sizes) {

            // Update the preview size based on available values
            if (size.width <= width && size.height <= height) {
                if (size.width >= closestWidth && size.height >= closestHeight) {
                    closestWidth = size.width;
                    closestHeight = size.height;
                }
            }
            // Also find the smallest size.
            if (size.width < smallestWidth && size.height < smallestHeight) {
                smallestWidth = size.width;
                smallestHeight = size.height;
            }
        }

        // if no one matches the width / height then just use smallest size found so far.
        if (closestWidth == -1) {
            closestWidth = smallestWidth;
            closestHeight = smallestHeight;
        }

        Logger2.logError("Find closest size() closestWidth = "
                + closestWidth + " closestHeight = " + closestHeight);

        // A new Size object built through the camera instance, not one taken from the list.
        return camera.new Size(closestWidth, closestHeight);
    }

    /**
     * Ranges are in frames per second times 1000. For a range that contains 30000, the score (high
     * - 30000) + (30000 - low) equals high - low, so the narrowest such range wins. Example: from
     * [15000,30000] with score 15000 and [30000,30000] with score 0, the second is returned. When
     * no range contains 30000, the first range is returned.
     */
    private static int[] findClosestFpsRange(Parameters parms) {

        List<int[]> ranges = parms.getSupportedPreviewFpsRange();

        int[] foundRange = ranges.get(0);

        int diff = 1000000;

        // pick the range containing 30 fps that is closest around it
        for (int[] range : ranges) {
            int high = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            int low = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];

            if (low <= 30000 && high >= 30000) {
                int newDiff = (high - 30000) + (30000 - low);
                if (newDiff < diff) {
                    diff = newDiff;
                    foundRange = range;
                }
            }
        }
        Logger2.logInfo("Found closest range: " + foundRange[0] + " - "
                + foundRange[1]);

        return foundRange;
    }

    /**
     * Must be called with no camera open. With zero cameras nothing matches and Camera.open() is
     * tried. With exactly one camera, index 0 is opened whatever its facing. Otherwise the first
     * camera whose facing matches frontFacing is used, falling back to Camera.open(). When it
     * succeeds it sets orientation, registers the error callback, configures preview and, when
     * feeding, reapplies the encoder settings.
     */
    private void openCamera(int width, int height) {
        if (camera != null) {
            throw new RuntimeException("camera already initialized");
        }
        CameraInfo info = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        switch (numberOfCameras) {
            case 0:
                break;
            case 1:
                camera = Camera.open(0);
                break;
            default:
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if ((frontFacing && info.facing == CameraInfo.CAMERA_FACING_FRONT)
                            || (!frontFacing && info.facing == CameraInfo.CAMERA_FACING_BACK)) {
                        camera = Camera.open(i);
                        break;
                    }
                }
                break;
        }

        if (camera == null) {
            Logger2.logInfo("No front-facing camera found; opening default");
            camera = Camera.open();
        }

        if (camera == null) {
            throw new RuntimeException("Unable to open any of camera available in device "
                    + numberOfCameras);
        }


        // info reflects the last camera queried, which may not be the one opened.
        // applyDisplayOrientation sets frameRotation again on the next line.
        frameRotation = info.orientation;

        applyDisplayOrientation(degrees);

        Logger2.logError("[EYES] displayOrientation = "
                + displayOrientation);

        // Camera errors arrive in onError, which passes them to the registered
        // CameraErrorListener.
        camera.setErrorCallback(this);

        configurePreview(width, height);

        // Reapplies the frame rate and bitrate with the capture size kept; config must be set
        // whenever feedingEncoder is true.
        if (feedingEncoder) {
            VideoCodec encoderConfig = (VideoCodec) config;
            applyEncoderUpdate(-1, -1, encoderConfig.getFrameRate(),
                    encoderConfig.getBitrate(), frameListener,
                    true);
        }
    }

    /**
     * Reached from CAPTURE_CONFIG on the capture thread. width and height are the display size
     * used to draw the preview, not the capture size. Orientation is applied only with an open
     * camera, and the encoder is reconfigured because a 90 or 270 degree change swaps the encoding
     * dimensions.
     */
    final void updateCaptureConfig(int deg, int width, int height) {
        degrees = deg;
        this.width = width;
        this.height = height;

        if (camera != null) {
            applyDisplayOrientation(degrees);
        }
        if (feedingEncoder) {
            VideoCodec encoderConfig = (VideoCodec) config;
            applyEncoderUpdate(-1, -1, encoderConfig.getFrameRate(),
                    encoderConfig.getBitrate(), frameListener,
                    true);
        }
        if (eventListener != null) {
            eventListener.cameraOrientationChanged(displayOrientation);
        }
    }

    /**
     * Finds the camera index for the current facing, defaulting to 0 when none matches. Front
     * example: sensor orientation 270 with degrees 0 gives 270 for frameRotation, and the mirror
     * step gives (360 - 270) % 360 = 90 for the display. Rear example: orientation 90 with degrees
     * 270 gives (90 - 270 + 360) % 360 = 180 for both.
     */
    private void applyDisplayOrientation(int degrees) {

        CameraInfo info = new CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();

        int cameraID = 0;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if ((frontFacing && info.facing == CameraInfo.CAMERA_FACING_FRONT)
                    || (!frontFacing && info.facing == CameraInfo.CAMERA_FACING_BACK)) {
                cameraID = i;
                break;
            }
        }

        Camera.getCameraInfo(cameraID, info);
        int result = 0;
        Logger2.logError("[EYES] [EYES]");

        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {

            result = ((info.orientation + degrees) % 360);
            Logger2.logError("[EYES] front camera " + "result = "
                    + result + " info.orientation = " + info.orientation + " degrees = " + degrees);

            frameRotation = result;
            result = ((360 - result) % 360); // compensate the mirror

        } else {

            result = (info.orientation - degrees + 360) % 360;
            Logger2.logError("[EYES] rear camera "
                    + "result = " + result + " info.orientation = " + info.orientation + " degrees = " + degrees);
            frameRotation = result;

        }

        displayOrientation = result;


        try {
            // Any failure becomes a RuntimeException carrying the computed angle and the sensor
            // orientation.
            camera.setDisplayOrientation(result);
        } catch (Exception e) {
            Logger2.logException(e);
            throw new RuntimeException("Unable to  camera.setDisplayOrientation: result " + result + "info.orientation " + info.orientation);
        }
    }

    /**
     * Message payload for RESIZE; -1 for width or height keeps the capture size, and -1 for
     * frameRate keeps the rate.
     */
    public final class ResizeRequest {
        public ResizeRequest(int width, int height, int frmrt, int bit,
                             FrameListener listener) {
            super();
            this.width = width;
            this.height = height;
            frameRate = frmrt;
            bitrate = bit;
            frameListener = listener;
        }

        public int width;
        public int height;
        public int frameRate;
        public int bitrate;
        public FrameListener frameListener;
    }

    /**
     * Message payload for START_ENCODING and START_FEEDING; null listeners select the hardware
     * path.
     */
    public final class EncoderRequest {
        public ClockListener baseClockListener;
        public FrameListener frameListener;
        public MediaCodecThread encoder;

        public EncoderRequest(ClockListener baseClockListener,
                              FrameListener frameListener, MediaCodecThread encoder) {
            super();
            this.baseClockListener = baseClockListener;
            this.frameListener = frameListener;
            this.encoder = encoder;
        }
    }

    /**
     * Runs on the capture thread and needs config to be set. It snaps the requested size to a
     * supported preview size and swaps it for portrait. It works out whether rate, bitrate or size
     * changed, sets the throttle interval and reconfigures the encoder. It restarts the camera
     * when the preview size must change, restarts or toggles encoder feeding, and stores the new
     * listener last. When feeding, a camera restart calls back in here through openCamera with -1
     * sizes; that inner call finds previewSize unchanged and does not restart again.
     */
    private void applyEncoderUpdate(int width, int height, int frameRate,
                                    int bitrate, FrameListener listener, boolean inProgress) {

        boolean frameRateChanged = false;
        boolean bitrateChanged = false;
        boolean bitrateChangedRestartSwEncoder = false;
        boolean bitrateChangedRestartHwEncoder = false;
        boolean resizeRequested = false;
        VideoCodec videoEncoder = (VideoCodec) config;
        Size closestSize = null;

        if (camera != null) {

            // An explicit size becomes the new capture size after snapping; without a camera
            // nothing is snapped and the raw values go to the encoder.
            if (width != -1 && height != -1) {

                closestSize = findClosestSize(width, height, false);
                width = closestSize.width;
                height = closestSize.height;
                captureWidth = width;
                captureHeight = height;

            } else {
                // Get the previously set preview size and encoding size.
                closestSize = previewSize;
                // With -1 sizes the current preview size and capture size are reused; they stay -1
                // if no size was ever chosen.
                width = captureWidth;
                height = captureHeight;
            }

            // The XOR steps swap the two values without a temporary: a 640x480 capture at 90
            // degrees encodes as 480x640, while closestSize keeps the landscape size for the
            // camera.
            if ((displayOrientation == 90) || (displayOrientation == 270)) {
                width ^= height;
                height ^= width;
                width ^= height;
            }

            Logger2.logError("Capturing resolution = "
                    + closestSize.width + "x" + closestSize.height + " Encoding resolution = " + width + "x" + height);
        }

        int oldBitrate = videoEncoder.getBitrate();

        if (frameRate != -1 && frameRate != videoEncoder.getFrameRate()) {
            frameRateChanged = true;
        }

        if (bitrate > 0 && bitrate != videoEncoder.getBitrate()) {
            bitrateChanged = true;
            // Crossing down below 100,000 marks a software restart, and crossing up to 150,000 or
            // more marks a hardware restart. Example: 200,000 to 90,000 sets the software flag,
            // 90,000 to 120,000 sets neither, and 120,000 to 160,000 sets the hardware flag.
            if (bitrate < 100000 && oldBitrate >= 100000) {
                bitrateChangedRestartSwEncoder = true;
            } else if (bitrate >= 150000 && oldBitrate < 150000) {
                bitrateChangedRestartHwEncoder = true;
            }
        }

        // A size difference counts as a resize only when inProgress is true; START_ENCODING passes
        // false.
        if (((width != -1 && width != videoEncoder.getWidth()) || (height != -1 && height != videoEncoder
                .getHeight())) && inProgress) {
            resizeRequested = true;
        }

        Logger2.logError("[TPS]VideoCapturer "
                + "width = " + width + "  height = " + height + "  videoEncoder.getWidth() = " + videoEncoder.getWidth()
                + " videoEncoder.getHeight() " + videoEncoder.getHeight() +
                " encoderInitialized = " + inProgress);

        // Lowering the bitrate is treated like a resolution change, so with the hardware encoder
        // it restarts feeding below.
        boolean resolutionChanged = resizeRequested || (bitrate > 0 && bitrate < videoEncoder.getBitrate());

        Logger2.logError("[TPS]VideoCapturer "
                + "resolutionChanged = " + resolutionChanged + " frameRateChanged = "
                + frameRateChanged +
                " bitrateChangedRestartSwEncoder = " + bitrateChangedRestartSwEncoder
                + " bitrateChangedRestartHwEncoder = " + bitrateChangedRestartHwEncoder);

        if (frameRate != -1) {
            // Example: 30 fps gives 1,000,000,000 / 30 - 5,000,000 = 28,333,333 ns, so frames
            // arriving up to 5 ms early still pass the throttle.
            frameIntervalNs = ((double) (1000000000) / (double) frameRate)
                    - 5000000;
        }

        // The encoder gets the final encoding size, the new frame rate and bitrate only when they
        // changed, and its existing key frame interval.
        videoEncoder.configure(width, height, -1, -1,
                (frameRateChanged ? frameRate : videoEncoder.getFrameRate()),
                videoEncoder.getKeyFrameInterval(),
                (bitrateChanged ? bitrate : videoEncoder.getBitrate()));

        // When the snapped size differs from the current preview, previewSize is cleared so
        // configurePreview takes it, and the camera restarts at that size; otherwise the listener
        // gets the unchanged sizes with the final flag false.
        if (closestSize != null) {
            if (closestSize.width != previewSize.width
                    || closestSize.height != previewSize.height) {
                previewSize = null;
                captureHandler.restartCapture(closestSize.width, closestSize.height);
            } else if (eventListener != null) {
                eventListener.cameraParameterPreviewSizeChanged(previewSize.width, previewSize.height,
                        videoEncoder.getWidth(),
                        videoEncoder.getHeight(),
                        videoEncoder.getFrameRate(),
                        videoEncoder.getBitrate(),
                        displayOrientation, false);
            }
        }

        // Both old and new listeners are null, so the hardware encoder keeps running. Feeding is
        // restarted around setEncoderMode for a size or frame rate change, or for a bitrate change
        // that crosses a threshold. Any other bitrate change is requested from the running
        // encoder.
        if (frameListener == null && listener == null) {
            Logger2.logInfo("Hardware encoder will continue to run");
            if (resolutionChanged || frameRateChanged) {
                if (captureHandler != null) {
                    Logger2.logError("Restarting hardware encoder");
                    captureHandler.stopFeeding();
                    config.setEncoderMode(bitrateChangedRestartSwEncoder);
                    captureHandler.startFeeding();
                }
            } else if (bitrateChanged) {
                if (bitrateChangedRestartSwEncoder || bitrateChangedRestartHwEncoder) {
                    if (captureHandler != null) {
                        Logger2.logError("Restarting Android encoder in hardware/software bitrateChangedRestartSwEncoder "
                                + bitrateChangedRestartSwEncoder + " bitrateChangedRestartHwEncoder " + bitrateChangedRestartHwEncoder);
                        captureHandler.stopFeeding();
                        config.setEncoderMode(bitrateChangedRestartSwEncoder);
                        captureHandler.startFeeding();
                    }
                } else {
                    ((VideoCodec) this.config).requestBitrateChange();
                }
            }
        } else {
            // one of them is null now
            if (frameListener == null || listener == null) {
                // switch between software and hardware encoders
                if (frameListener != null) {
                    Logger2.logInfo("Software encoder was running but now Hardware encoder will take over");
                    config.setEncoderMode(bitrateChangedRestartSwEncoder);
                    captureHandler.startFeeding();
                } else {
                    Logger2.logInfo("Hardware encoder was running but now software encoder will take over");
                    captureHandler.stopFeeding();
                }
            } else {
                // nothing has changed
                Logger2.logInfo("MARCO:: Software encoder will continue to run");
            }
        }

        // Stored only now so that every check above compares against the previous listener.
        frameListener = listener;
    }

    /**
     * Waits for STOP_FEEDING to tear down rendering, then stops the looper so run leaves
     * Looper.loop and releases the camera. On SDK 19 and above quitSafely still handles messages
     * already due; on older versions quit drops pending ones.
     */
    @Override
    public final void stopCapture() {
        synchronized (this) {
            handler.removeMessages(CaptureHandler.STOP_FEEDING);
            handler.sendEmptyMessage(CaptureHandler.STOP_FEEDING);
            awaitNotify();
        }
        if (Build.VERSION.SDK_INT >= 19)
            handler.getLooper().quitSafely();
        else
            handler.getLooper().quit();

        super.stopCapture();
    }

    /**
     * Body of the capture thread. Preparing a looper first gives the camera and handler this
     * thread's message queue. A failed first open at 320x240 is only logged, leaving camera null.
     * The handler is created before notifyWaiters, so callers woken here can post commands. After
     * the loop quits the camera, if still open, is released.
     */
    @Override
    public void run() {
        Logger2.logInfo(CameraCapturer.class.getName() + " started");
        Looper.prepare();
        Looper.myLooper();

        try {
            openCamera(320, 240);
        } catch (RuntimeException e) {
            Logger2.logError("Failed to initialize camera " + e.getMessage());
        }

        captureHandler = new CaptureHandler();

        handler = new Handler(captureHandler);

        notifyWaiters();

        Looper.loop();

        Logger2.logInfo("releasing camera");

        if (camera != null) {
            camera.release();
            camera = null;
        }
        Logger2.logInfo(CameraCapturer.class.getName() + " stopped");
    }

    /**
     * Returns 0 when no encoder is installed.
     */
    public final int getEncoderBitrate() {
        if (config != null) {
            return config.getDeliveredBitrate();
        }
        return 0;
    }

    /**
     * Blocks until START_ENCODING has installed and, when allowed, started the encoder.
     */
    public final void setEncoder(MediaCodecThread encoder) {
        synchronized (this) {
            handler.removeMessages(CaptureHandler.START_ENCODING);

            Message msg = handler.obtainMessage(
                    CaptureHandler.START_ENCODING, new EncoderRequest(null,
                            null, encoder));
            handler.sendMessage(msg);
            awaitNotify();
        }
    }

    /**
     * Stored directly rather than through the handler; read on the capture thread when encoding or
     * feeding stops.
     */
    public final void setOptions(PhoneModelsAspectRatioListener.AspectRatioFlags flags) {
        this.captureOptions = flags;
    }

    /**
     * Only forwards the error code; the camera is neither released nor reopened here.
     */
    @Override
    public void onError(int error, Camera camera) {
        Logger2.logError("CRITICAL:: Error callback from Camera, error = " + error);
        if (cameraListener != null) {
            cameraListener.onCameraError(error);
        } else {
            Logger2.logError("CRITICAL:: Error callback from Camera, not handling skipping, cameraListener = " + cameraListener);
        }
    }

    /**
     * Only the first listener is kept; later ones are ignored until it is removed.
     */
    public final void addCameraListener(CameraErrorListener listener) {
        if (cameraListener == null) {
            cameraListener = listener;
        }
    }

    /**
     * Clears the listener only when the same instance is passed.
     */
    public final void removeCameraListener(CameraErrorListener listener) {
        if (cameraListener == listener) {
            cameraListener = null;
        }
    }
}
