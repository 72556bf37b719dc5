/*
 * Wraps a decoder thread that subclasses assign: startCodec starts it and calls awaitSignal while
 * holding its monitor, and stopCodec shuts it down.
 */
package com.evnetia.audio;

import com.evnetia.codec.DecoderThread;

public class CodecThread extends Thread
{
    protected DecoderThread codec = null;

    public final DecoderThread getCodec()
    {
        return codec;
    }

    public void startCodec()
    {
        synchronized(codec)
        {
            codec.start();
            codec.awaitSignal();
        }
    }

    public void stopCodec()
    {
        codec.shutdown();
    }
}
