package com.selririx.c.video;

import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.codec.CodecCallback;
import com.selririx.codec.MediaCodecThread;
import com.selririx.audio.FrameScheduler;
import com.selririx.sdk.Logger2;

/**
 * A VideoCodec MediaCodec wrapper.
 */
public abstract class VideoCodec extends MediaCodecThread {

    /**
     * The output surface. It is null for codecs that do not render to one.
     */
    public Surface surface;
    /**
     * Read by shouldRender in the surface codecs. It may be null where shouldRender never uses it.
     */
    public FrameScheduler frameSink;

    /**
     * Class Constructor
     *
     * @param name
     * @param cb
     * @param fSink
     * @param oSurface
     * @param initWidth
     * @param initHeight
     * @param initMaxWidth
     * @param initMaxHeight
     * @param initFrameRate
     * @param initFrameInterval
     * @param initBitRate
     */
    protected VideoCodec(String name, CodecCallback cb, FrameScheduler fSink,
                         Surface oSurface,
                         int initWidth, int initHeight,
                         int initMaxWidth, int initMaxHeight,
                         int initFrameRate, int initFrameInterval,
                         int initBitRate) {
        super(name, cb);

        surface = oSurface;
        frameSink = fSink;

        // configure runs from this constructor, so subclass constructors add the MIME type and
        // other keys only after it.
        configure(initWidth, initHeight,
                initMaxWidth, initMaxHeight,
                initFrameRate, initFrameInterval, initBitRate);
    }

    /**
     * Configure the codec format. Max sizes are only set when positive,
     * frame rate and key frame interval only when not negative.
     *
     * @param initWidth
     * @param initHeight
     * @param initMaxWidth
     * @param initMaxHeight
     * @param initFrameRate
     * @param initFrameInterval
     * @param initBitRate
     */
    public final void configure(int initWidth, int initHeight,
                                int initMaxWidth, int initMaxHeight,
                                int initFrameRate, int initFrameInterval,
                                int initBitRate) {
        // Log the parameters before the change
        logParameters("Old");

        // On the first call from the constructor the keys are not set yet, so the "Old" log throws
        // inside logParameters and is skipped.
        Logger2.logDebug(getName() + ":: Video Parameter Requested:: Width = " + initWidth + " Height = " + initHeight + " maxWidth = " + initMaxWidth + " maxHeight = " + initMaxHeight + " frameRate = " + initFrameRate + " Key frame interval = " + initFrameInterval + " Bit Rate = " + initBitRate);
        this.setBitrate(initBitRate);
        format.setInteger(MediaFormat.KEY_WIDTH, initWidth);
        format.setInteger(MediaFormat.KEY_HEIGHT, initHeight);
        if (initMaxWidth > 0) {
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, initMaxWidth);
        }
        if (initMaxHeight > 0) {
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, initMaxHeight);
        }
        // A negative value leaves any earlier frame rate or interval in place, or leaves the key
        // absent on the first call. The surface codecs pass -1 for both.
        if (initFrameRate >= 0) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE,
                    initFrameRate);
        }
        if (initFrameInterval >= 0) {
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                    initFrameInterval);
        }

        //
        // Set the priority of the codec to realtime
        //
        Logger2.logError("Setting KEY_PRIORITY to indicate output is immediate");
        format.setInteger(MediaFormat.KEY_PRIORITY, 0 /*realtime*/);

        // Log the parameters after the change
        logParameters("New");
    }

    /**
     * Get WIDTH of the codec
     *
     * @return
     */
    public final int getWidth() {
        return format.getInteger(MediaFormat.KEY_WIDTH);
    }

    /**
     * Get HEIGHT of the codec
     *
     * @return
     */
    public final int getHeight() {
        return format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /**
     * Get FRAME RATE of the codec
     *
     * @return frame rate
     */
    public final int getFrameRate() {
        // This throws if the key was never set, as for codecs configured with a negative frame
        // rate. logParameters catches that.
        return format.getInteger(MediaFormat.KEY_FRAME_RATE);
    }

    /**
     * Get KEY FRAME INTERVAL of the codec
     *
     * @return key frame interval
     */
    public final int getKeyFrameInterval() {
        return format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
    }

    /**
     * Logs the current video parameters with the given prefix.
     *
     * @param which log prefix
     */
    @Override
    protected final void logParameters(final String which) {
        // Any missing key aborts the whole log line, not just that field.
        try {
            Logger2.logInfo(
                    which
                            + " Video Parameter:: Width = "
                            + getWidth()
                            + " Height = "
                            + getHeight()
                            + " FPS = " + getFrameRate()
                            + " Key frame interval = "
                            + getKeyFrameInterval()
                            + " Bitrate = " + getBitrate());
        } catch (Exception e) {
        }
    }

    /**
     * @param shouldSkipRendering
     */
    @Override
    public final void setEncoderMode(boolean shouldSkipRendering) {
        // Final here so subclasses cannot change it. The behaviour is the superclass's.
        super.setEncoderMode(shouldSkipRendering);
    }

}
