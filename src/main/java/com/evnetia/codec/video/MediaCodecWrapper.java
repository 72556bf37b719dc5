/*
 * Base for video codec threads that keeps width, height and maximum size in the shared
 * MediaFormat. updateFormat changes them and logs the values before and after through onStatus.
 */
package com.evnetia.codec.video;

import android.media.MediaFormat;

import com.evnetia.codec.DecoderThread;
import com.evnetia.codec.FrameListener;
import com.evnetia.media.Logger;

public abstract class MediaCodecWrapper extends DecoderThread {
    protected MediaCodecWrapper(String threadTag, FrameListener frameQueue, int frameWidth, int frameHeight) {
        super(threadTag, frameQueue);
        updateFormat(frameWidth, frameHeight, 1980, 1080);
    }

    public final void updateFormat(int width, int height, int maxWidth, int maxHeight) {
        onStatus("Old");
        Logger.debug(getName() + ":: Video Parameter Requested:: Width = " + width + " Height = "
                + height + " maxWidth = " + maxWidth + " maxHeight = " + maxHeight
                + " frameRate = " + "-1" + " Key frame interval = " + "-1" + " Bit Rate = " + "-1");
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        // The maximum size keys are only written for positive values, so passing 0 or less leaves
        // any earlier maximum in place.
        if (maxWidth>0)
        format.setInteger(MediaFormat.KEY_MAX_WIDTH, maxWidth);
        if (maxHeight >0)
        format.setInteger(MediaFormat.KEY_MAX_HEIGHT, maxHeight);
        onStatus("New");
    }
    public final int getWidth() {
        return format.getInteger(MediaFormat.KEY_WIDTH);
    }

    public final int getHeight() {
        return format.getInteger(MediaFormat.KEY_HEIGHT);
    }
    @Override
    protected final void onStatus(String msg) {
        // Frame rate and key frame interval are not set in this class, so reading them can throw;
        // the exception is swallowed and that status line is skipped.
        try {
            Logger.info(msg + " Video Parameter:: Width = " + getWidth() + " Height = " + getHeight() + " FPS = " + format.getInteger(MediaFormat.KEY_FRAME_RATE) +
                    " Key frame interval = " + format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL) + " Bitrate = " + getBitrate());
        } catch (Exception e) {

        }
    }
}
