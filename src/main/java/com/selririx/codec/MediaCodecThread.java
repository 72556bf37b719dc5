/*
 * Wraps one MediaCodec encoder or decoder on its own Looper thread, which creates, configures,
 * starts, drains, flushes, restarts and finally stops the codec. Callers start it with
 * startAndWait and block on this object's monitor until the codec thread calls signal after a
 * start, flush or bitrate change. On that thread an output pump repeatedly drains one output
 * buffer, passes data, format and bitrate changes to the CodecCallback, then copies queued
 * InputFrames into free input buffers. Subclasses choose audio or video, configure flags, output
 * surface, sample flags and rendering; shutdown quits the Looper so run can free pending frames
 * and release the codec.
 */
package com.selririx.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.selririx.c.audio.aac.AacCodec;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

/*
 * Class that knows which type of encoder/decoder to 
 * be created and manages the lifecycle of Codec
 * shall manage everything from Creation, Configuring,
 * Starting, Stopping and Flushing.
 */
public abstract class MediaCodecThread extends Thread implements Runnable 
{

	/*
	 * Underlying encoder/decoder
	 */
	protected MediaCodec codec = null;

	/*
	 * Input Surface created for surface input encoders
	 */
	private Surface surface = null;
	
	/*
	 * Codec configuration
	 */
	protected MediaFormat format = new MediaFormat();

	/**
	 * Receives format changes, output data and measured bitrate from the output pump, always on
	 * the codec thread.
	 */
	private CodecCallback callback = null;
	
	//Will be associated with this thread
	private Handler outputHandler = null;
	
	/**
	 * Bound to the same Looper as outputHandler, but as a separate Handler its message codes do
	 * not clash with the pump's.
	 */
	private Handler inputHandler = null;
	
	/**
	 * Null until run creates them on the codec thread, so the public request methods depend on
	 * startAndWait having returned.
	 */
	private OutputPump outputPump = null;
	
	private InputFeeder inputFeeder = null;
	
	//MediaCodec Input Queue
	private ByteBuffer[] inputBuffers = null;
	
	//MediaCodec Output Queue
	private ByteBuffer[] outputBuffers = null;
	
	//Info of the last dequeued output buffer
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	
	/*
	 * Periodically updated by Output Callback
	 */
	private int deliveredBitrate = 0;
	
	/**
	 * True only for video codecs whose capabilities report adaptive playback, checked on KitKat
	 * and later.
	 */
	private boolean adaptivePlayback = false;
	
	private FileOutputStream outputDump = null;
	
	private FileOutputStream inputDump = null;
	
	/**
	 * Only names the thread and stores the callback; the codec itself is built later on the
	 * running thread.
	 */
	protected MediaCodecThread(String name, CodecCallback callback){
		
		setName(name);
		
		this.callback = callback;
	}
	
	/*
	 * Surface passed when configuring the codec,
	 * null when output is delivered through the callback
	 */
	protected abstract Surface getOutputSurface();

	/**
	 * Passed as the last argument of each encoder dataReceived call.
	 */
	protected abstract int getSampleFlags();

	/**
	 * Prepares a Looper and binds both handlers to it before starting the codec, so every codec
	 * call from the pump and feeder runs on this thread. Looper.loop returns only after shutdown
	 * quits it; pending frames are then freed and the codec stopped and released.
	 */
	@Override
    public void run() {
		
		Logger2.logInfo("************* Starting " + getName() + " ******************");
		
		Looper.prepare();
		Looper.myLooper();
		
		this.outputPump = new OutputPump();
		outputHandler = new Handler(outputPump);
		
		//Input buffers are fed on this same thread
		inputFeeder = new InputFeeder();
		inputHandler = new Handler(inputFeeder);
		
		// Configures and starts the codec, signals the waiting startAndWait caller, then schedules
		// the first drain 33 ms later.
		this.outputPump.startCodec();
		Looper.loop();

		inputFeeder.clearPending();
        outputPump.stopCodec();
        Logger2.logInfo("############## Stopped " + getName() + " ##################");
    }
	
	/*
	 * Considered to be called on thread owned by this
	 * created using Looper
	 */
	protected final void configureAndStart(Surface outputSurface, int mediaType, boolean encoderMode){
		
		/*
		 * Retry with the hardware encoder when the software
		 * encoder cannot provide an input surface.
		 */
		loop:
			while(true){
				
				// Encoder path: with encoderMode set, AVC prefers the named software H.264 encoder
				// when the device lists it; otherwise AVC and AAC use the platform encoder for the
				// MIME type.
				if(mediaType == MediaCodec.CONFIGURE_FLAG_ENCODE){
					try{
						if(encoderMode && format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_VIDEO_AVC)){
							if(isCodecAvailable("OMX.google.h264.encoder")){
								Logger2.logError("Using Soft AVCEncoder");
								codec = MediaCodec.createByCodecName("OMX.google.h264.encoder");
							}
							else{
								Logger2.logError("Soft AVCEncoder not supported, Using hardware AVCEncoder");
								codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
							}
						}
						else if(format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_VIDEO_AVC)){
							Logger2.logError("Using Hardware AVCEncoder");
							codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
						}
						else if(format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC)){
							Logger2.logError("Using Hardware AACEncoder");
							codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
						}
					}
					catch(Exception e){
						// Only AAC has a fallback here, to the listed software AAC encoder; any
						// other creation failure is rethrown as a RuntimeException.
						if(format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) 
								&& isCodecAvailable("OMX.google.aac.encoder")){
							try{
								Logger2.logError("Using Soft AACEncoder");
								codec = MediaCodec.createByCodecName("OMX.google.aac.encoder");
							}
							catch(Exception e1){
								Logger2.logException(e1);
								throw new RuntimeException("Unable to create Software Encoder " + format.toString());
							}
						}
						else{
							Logger2.logException(e);
							throw new RuntimeException("Unable to create Encoder " + format.toString());
						}
					}
					Logger2.logInfo("Starting codec with Parameter + " + format.toString());
					try{
						codec.configure(format, outputSurface, null, mediaType);
					}
					catch(Exception e){
						Logger2.logException(e);
						throw new RuntimeException("Unable to configure Encoder " + format.toString());
					}
					
					// Video encoders configured with the Surface color format take input through a
					// surface created between configure and start. If the software encoder cannot
					// create one, it is released and the loop repeats with encoderMode false, so
					// the platform AVC encoder is tried once; a second failure throws.
					if(!isAudio() && format.getInteger(MediaFormat.KEY_COLOR_FORMAT) == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface){
						try{
							surface = codec.createInputSurface();
						}
						catch(Exception e){
							Logger2.logException(e);
							
							Logger2.logError("codec.createInputSurface has thrown an expection. Software encoder " + encoderMode);
							
							if(encoderMode){
								
								Logger2.logError("Software codec was being tried. Forcibly trying hardware encoder");
								
								//Do cleanup of our old encoder
								codec.release();
								encoderMode = false;
								
								//Try again with the hardware encoder
								continue;
							}
							else{
								throw new RuntimeException("Unable to configure Encoder " + format.toString());
							}
						}
					}
					
					// The encoder is configured, so the decoder path below is skipped and the
					// codec is started.
					break loop;
				}
				// Decoder path: VP8 uses one of the two named software decoders when the model
				// info requires software-only VP8 and one is listed; AAC on one named manufacturer
				// with the listed profile values uses the software AAC decoder; all else gets the
				// platform decoder for the MIME type.
				try{
					
					String decoder = null;
					if(format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_VIDEO_VP8)
							&& XMPPClient.getInstanse().getModelSpecificInfo().vp8SwOnly){
						if(isCodecAvailable("OMX.google.vp8.decoder")){
							decoder = "OMX.google.vp8.decoder";
						}
						else if(isCodecAvailable("OMX.google.vpx.decoder")){
							decoder = "OMX.google.vpx.decoder";
						}
					}
					
					if(decoder != null){
						Logger2.logError("Using Soft VP8 " + decoder);
						codec = MediaCodec.createByCodecName(decoder);
					}
					else if(format.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && 
							Build.MANUFACTURER.equalsIgnoreCase("Samsung") && 
							(AacCodec.aacProfile == 39 || AacCodec.aacProfile == 2) &&
					   isCodecAvailable("OMX.google.aac.decoder")){
						Logger2.logError("Using Soft AACDecoder");
						codec = MediaCodec.createByCodecName("OMX.google.aac.decoder");
					}
					else{
						codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
					}
				}
				catch(Exception e){
					Logger2.logException(e);
					throw new RuntimeException("Unable to create Decoder " + format.toString());
				}
				
				// Adaptive playback is queried only for video, and only on KitKat and later.
				if(isAudio() == false){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						adaptivePlayback = codec.getCodecInfo().getCapabilitiesForType(format.getString(MediaFormat.KEY_MIME))
								.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
					}
					else{
						adaptivePlayback = false;
					}
				}
				Logger2.logInfo(getName() + "::Starting codec with Parameter + " + format.toString());
				try{
					codec.configure(format, outputSurface, null, mediaType);
				}
				catch(Exception e){
					Logger2.logException(e);
					throw new RuntimeException("Unable to configure Decoder " + format.toString());
				}
				break loop;
		}
		

        // On Lollipop and later a CodecException's diagnostic info and recoverable and transient
        // flags go into the thrown message, and IllegalStateException gets its own message.
        try{
            codec.start();
        }
        catch(Exception e){
            Logger2.logException(e);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                if(e instanceof  android.media.MediaCodec.CodecException){
                    android.media.MediaCodec.CodecException codecException =
                            (android.media.MediaCodec.CodecException)e;

                    throw new RuntimeException("Unable to start codec: "
                            + codecException.getDiagnosticInfo() +
                            " isRecoverable " + codecException.isRecoverable() +
                            " isTransient " + codecException.isTransient() +
                            " " + format.toString());
                }
                else if(e instanceof IllegalStateException){
                    throw new RuntimeException("Unable to start codec: IllegalStateException"
                    + format.toString());
                }
            }
            else{
                throw new RuntimeException("Unable to start codec: "
                        + format.toString());
            }
        }
        
        // Taken after start, as the platform requires; acquireInputBuffer, the feeder and the pump
        // index these cached arrays directly.
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        	Logger2.logWarning("Component started:: " + codec.getName());
        }
        
        //Notify
        signal();
	}
	
	/**
	 * Runs on the codec thread from run's cleanup or a restart; flushes, stops and releases, then
	 * nulls codec and inputBuffers, so configureAndStart must run again before further codec use.
	 */
	protected final void stopCodec(){
		
		Logger2.logInfo("Stopping codec " + getName() + " ID = " + Thread.currentThread().getId());
		codec.flush();
        codec.stop();
        inputBuffers = null;
        codec.release();
        codec = null;
        Logger2.logInfo("Stopped codec " + getName() + " ID = " + Thread.currentThread().getId());
	}

	/**
	 * Linear scan of the device codec list comparing names case-insensitively; true on the first
	 * match.
	 */
	private static boolean isCodecAvailable(String codecName){
		
		boolean foundCodec = false;
		
		int count = MediaCodecList.getCodecCount();
		
		for(int index = 0; index < count; index++){
			
			if(MediaCodecList.getCodecInfoAt(index).getName().equalsIgnoreCase(codecName)){
				foundCodec = true;
				break;
			}
		}
		
		return foundCodec;
	}
	
	protected abstract void logParameters(String mime);

	/*
	 * Stores the bitrate in the codec format,
	 * negative values are ignored
	 */
	protected final void setBitrate(int bitrate){
		
		// A zero bitrate is still stored.
		if(bitrate >= 0){
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		}
	}
	
	/*
	 * Public interface of the MediaCodec wrapper
	 */
	public final ByteBuffer[] getInputBuffers(){
		
		// Asks the codec again rather than returning the array cached at start.
		return this.codec.getInputBuffers();
	}
	
	/*
	 * Just wraps another method
	 */
	public final int dequeueInputBuffer(long timeoutUs){
		
		return this.codec.dequeueInputBuffer(timeoutUs);
	}
	
	/*
	 * Assumes offset 0
	 */
	public final void queueInputBuffer(int request_index, int size, long presentationTimeStampUs, int flags) {
	
        this.codec.queueInputBuffer(request_index, 0, size, presentationTimeStampUs, flags);
	}
	
	/*
	 * Gets underlying output buffers from codec
	 */
	public final ByteBuffer[] getOutputBuffers(){

		return this.codec.getOutputBuffers();
	}
	
	/**
	 * Non-blocking: a zero timeout returns at once, and on any negative result the CodecBuffer is
	 * marked empty with index -1 and a null buffer. On success the cached input buffer is cleared
	 * to full capacity at position 0 for the caller to fill.
	 */
	public final void acquireInputBuffer(CodecBuffer buffer){
		
        int inputBufferIndex = this.codec.dequeueInputBuffer(0);
        
        if(inputBufferIndex >= 0){
        	
        	buffer.setBufferIndex(inputBufferIndex);
        	buffer.setBuffer(inputBuffers[inputBufferIndex]);
        	buffer.getBuffer().clear();
        	buffer.getBuffer().position(0);
        }
        else{
        	buffer.setBufferIndex(-1);
        	buffer.setBuffer(null);
        }
	}
	
	/**
	 * Expects a CodecBuffer filled by acquireInputBuffer. End of stream is queued as an empty
	 * buffer with time 0, ignoring the stored size and time; otherwise size and presentation time
	 * are queued from offset 0.
	 */
	public final void submitInputBuffer(CodecBuffer inputBuffer) {

        if(inputBuffer.isEndOfStream()){
            codec.queueInputBuffer(inputBuffer.getBufferIndex(), 0, 0, 
            		0/*presentationTimeUs*/, 
            		MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        else{
            codec.queueInputBuffer(inputBuffer.getBufferIndex(), 0, inputBuffer.getSize(), 
            		inputBuffer.getPresentationTimeUs(), 0);
        }
        
        //Reset inputbuffercontent
        inputBuffer.setBufferIndex( -1);
    	// Leaves the CodecBuffer in the same empty state acquireInputBuffer sets when no slot is
    	// free.
    	inputBuffer.setBuffer(null);
	}	
	
	/*
	 * Returns the configured bitrate, or -1 if it is not set
	 */
	public final int getBitrate(){
		
			// MediaFormat.getInteger throws when the key is absent; the exception is swallowed so
			// -1 comes back.
			int bitrate = -1;
			
			try{
				bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
			}
			catch(Exception e){
			}
	
			return bitrate;

	}
	
	/**
	 * Set only by configureAndStart for Surface color format video encoders; null until then.
	 */
	public final Surface getSurface(){
		
		return this.surface;
	}

	/*
	 * Starts our Thread and waits for it. Obviously quickly returns
	 * but allows synchronous construction subsequently
	 */
	public final void startAndWait() {

		// The monitor is held across start, so the codec thread's signal cannot notify until wait
		// has released it; the wake-up therefore cannot be missed.
		synchronized (this) {
		    start();
		    awaitSignal();
	    }
	}

    /**
     * Posts a restart with the new mode to the codec thread and blocks until configureAndStart
     * signals that the restarted codec is running.
     */
    public void setEncoderMode(boolean encoderMode) {

		synchronized (this) {
			outputPump.setEncoderMode(encoderMode);
			awaitSignal();
		}
    }

	/**
	 * Applies the bitrate stored in format (see setBitrate) to the running encoder through
	 * setParameters on the codec thread, blocking until it signals. Removing a queued request
	 * first leaves at most one pending.
	 */
	public final void requestBitrateChange() {
	
		synchronized (this) {
			
			Logger2.logError("SATAN: Capturer blocking to set bitrate " + getBitrate());
			
			//Remove any queued messages
			outputHandler.removeMessages(OutputPump.CHANGE_BITRATE_MSG_ID);
			
			//Request the bitrate change on the codec thread
			outputHandler.sendEmptyMessage(OutputPump.CHANGE_BITRATE_MSG_ID);
			
			awaitSignal();
			
			Logger2.logError("SATAN: Capturer unblocked after setting bitrate " + getBitrate());
		}
	}

	/**
	 * quitSafely lets messages already due run before the loop ends, while quit drops them all;
	 * join then waits for run to free pending frames and release the codec. An interrupt is only
	 * logged, so shutdown can return before that cleanup.
	 */
	public final void shutdown() {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			outputHandler.getLooper().quitSafely();
		}
		else{
			outputHandler.getLooper().quit();
		}
		
		try {
			Logger2.logInfo(getName() + ":: Trying to join");
			join();
			Logger2.logInfo(getName() + ":: Joined");
			
		} catch (InterruptedException e) {
			
			Logger2.logException(e);
		}
	}

	/**
	 * A single wait with no condition check: it returns on the next notifyAll on this object, or
	 * on interrupt, which is logged. Callers already hold the monitor, which is reentrant.
	 */
	private void awaitSignal() {
		
		synchronized(this){
			try {
				wait();
			} catch (InterruptedException e) {
				Logger2.logException(e);
			}
		}
	}
	
	/**
	 * Wakes every thread waiting on this object, in awaitSignal or flushCodec.
	 */
	public final void signal(){
		
		synchronized(this){
			notifyAll();
		}
	}
	
    /**
     * Runs on the codec thread both as the repeating drain task and as the handler for restart
     * (0), flush (1) and bitrate (2) messages. Its counters are reset and read only there;
     * encoderMode is written by setEncoderMode before the restart is posted.
     */
    private final class OutputPump implements Handler.Callback, Runnable{


		//Values changed by output pump
		private long lastReportTimeUs = 0;
		
		//Values changed by output pump
		private int bytesDelivered = 0;
    	
        /**
         * Time of the last delivered encoder buffer, -1 until one arrives; used to stamp later
         * codec-config buffers.
         */
        private long lastPresentationTimeUs = -1;
		
		/*
		 * Set once the output format has changed
		 */
		private boolean formatChanged = false;
		
		private boolean encoderMode = false;

		/**
		 * Message codes for outputHandler; code 0 is the restart posted by setEncoderMode.
		 */
		public final static int FLUSH_CODEC_MSG_ID = 1;

		public final static int CHANGE_BITRATE_MSG_ID = 2;

		/**
		 * Drains at most one output buffer per pass, then feeds pending input and reposts itself:
		 * after a real buffer with no delay, otherwise after 33 ms, so empty polls and format or
		 * buffer-change events wait 33 ms.
		 */
		@Override
		public final void run() {

			String exception = null;

			//Drain one output buffer from the codec
			int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

			Logger2.logInfo("codec outputbuffer index = " + outputBufferIndex);

			long delay = 33;

			if(outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER){
				
				if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			    	
					Logger2.logWarning("Output format of " + getName() + " Changed to " + codec.getOutputFormat().toString());

					callback.formatChanged(isAudio(), codec.getOutputFormat());
					formatChanged = true;
			    }
			    else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Logger2.logWarning("Output buffers modified lets update ourself");
					// Refreshes the cached array that the branch below indexes by output index.
					outputBuffers = getOutputBuffers();
				}
				else if(outputBufferIndex >= 0){
					
					// Stays null until the first format change, after which each data buffer
					// carries the codec's current output format.
					MediaFormat mInputFormat = null;
					if (formatChanged) {
						
						mInputFormat = codec.getOutputFormat();
					}
					
					//Obtain the buffer
					ByteBuffer outBuffer = outputBuffers[outputBufferIndex];
					if(null != outBuffer) {
						
						// Position and limit frame exactly the valid bytes, e.g. offset 4 and size
						// 100 give position 4 and limit 104.
						outBuffer.position(bufferInfo.offset);
						outBuffer.limit(bufferInfo.offset + bufferInfo.size);
					}
					
					// Deliver the buffer
					if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
						
						if(getMediaType() == MediaCodec.CONFIGURE_FLAG_ENCODE){
							
							// Only buffers whose flags equal exactly the codec-config flag are
							// restamped, and only after a data buffer has set
							// lastPresentationTimeUs; they then carry the time of the previous
							// delivered buffer.
							if(bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG
									&& lastPresentationTimeUs != -1){
								
								//Stamp codec config buffers with the last presentation time
								bufferInfo.presentationTimeUs = lastPresentationTimeUs;
							}
							
								// Video width and height come from the stored output format,
								// rowStride is always 0, and the subclass supplies the sample
								// flags.
								callback.dataReceived(isAudio(), outBuffer, bufferInfo, mInputFormat
										,(isAudio() == false)?mInputFormat.getInteger(MediaFormat.KEY_WIDTH) : 0 
										,(isAudio() == false)?mInputFormat.getInteger(MediaFormat.KEY_HEIGHT): 0
										, 0, getSampleFlags());
							
							// Adds bits, not bytes: a 1250-byte buffer adds 10000.
							bytesDelivered += bufferInfo.size * 8;
							
							//How much have passed
							long deltaUs = bufferInfo.presentationTimeUs - lastReportTimeUs;
							
							// Once presentation time passes more than one second beyond the last
							// report, the bits counted in that window divided by 1000 give
							// kilobits, e.g. 1,000,000 bits over 1.02 s report 1000.
							// lastReportTimeUs starts at 0, so the first report comes once
							// timestamps pass one second.
							if(deltaUs > 1000000){
								
								Logger2.logError(((isAudio())?"Audio":"Video") + " Requested bitrate = " + getBitrate() + " Delivered = " + bytesDelivered);
								lastReportTimeUs = bufferInfo.presentationTimeUs;
								deliveredBitrate = bytesDelivered / 1000;
								callback.bitRateChanged(isAudio(), deliveredBitrate);
								
								bytesDelivered = 0;
							}
							
							if(lastPresentationTimeUs == -1){
								lastPresentationTimeUs = bufferInfo.presentationTimeUs;
							}
							
							lastPresentationTimeUs = bufferInfo.presentationTimeUs;
						}
						else if(getOutputSurface() == null){
							
							// Decoders hand buffers to the callback only when they have no output
							// surface; dimensions, stride and flags are passed as 0.
							callback.dataReceived(isAudio(), outBuffer, bufferInfo, mInputFormat, 0,0,0,0);
						}
					}
					else{
						
						Logger2.logInfo(getName() + " :: EOS received... must be breaking from loop");
					}

					// Every drained buffer is released; an end-of-stream buffer is never rendered,
					// and shouldRender decides for the rest.
					codec.releaseOutputBuffer(outputBufferIndex, 
							(bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && shouldRender(bufferInfo));
					// A real buffer was drained, so poll again at once in case more are ready.
					delay = 0;
				}
				else{
					// Any other negative index is reported through checkCondition.
					exception = getName() + ":: FIXME:: Failed to get Output buffer... Unlikely";
				}
			}
			Logger2.checkCondition(exception == null, exception);

			// Feeding from each pass means frames queued while the codec had no free input buffer
			// are retried at least every 33 ms.
			inputFeeder.feedInputBuffers();

			outputHandler.postDelayed(this, delay);
		}
		
		@Override
		public final boolean handleMessage(Message msg) {
			
			boolean result = true;
			
			switch(msg.what){
			
				//StopCodec
				case 0: {
					// Restarts the codec: stop, then startCodec configures, starts and signals.
					stopCodec();
					startCodec();
					break;
				}

				case 1: {
					//Issue codec flush here
					codec.flush();
					// Wakes the caller blocked in flushCodec.
					signal();
					break;
				}
				
				//Request Bitrate change
				case CHANGE_BITRATE_MSG_ID: {
					
					Logger2.logError("SEtting bitrate on encodder = " + getBitrate());
					
					Bundle bundle = new Bundle();
					bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, getBitrate());
					codec.setParameters(bundle);
					
					Logger2.logError("SEtting bitrate on encodder succeeded.. = " + getBitrate());

					//Notify back to whoever is waiting
					signal();
					result = false;
					break;
				}
				default: {
					// Unknown codes throw on the codec thread.
					throw new RuntimeException();
				}
			}
			
			return result;
		}

    	//Restarts the codec and the output pump
		public final void startCodec(){
			
			// Bitrate reporting starts afresh with each codec start or restart.
			lastReportTimeUs = 0;
			bytesDelivered = 0;
			
			// configureAndStart signals at its end, releasing whichever caller is waiting on the
			// monitor.
			configureAndStart(getOutputSurface(), getMediaType(), encoderMode);
			
			//Start yourself on this same thread
			outputHandler.postDelayed(this, 33);
		}
		
		public final void stopCodec(){
			MediaCodecThread.this.stopCodec();
		}
		
		/**
		 * Called on the caller's thread while it holds the monitor; a restart still queued is
		 * replaced, so the latest mode triggers one restart.
		 */
		public final void setEncoderMode(boolean encoderMode){
			outputHandler.removeMessages(0);
			this.encoderMode = encoderMode;
			outputHandler.sendEmptyMessage(0);
		}
    }
    
    /**
     * Collects InputFrames from any thread in a Vector, whose methods are synchronized, and copies
     * them into codec input buffers on the codec thread.
     */
    private final class InputFeeder implements Handler.Callback{
    	
    	private Vector<InputFrame> pendingFrames = new Vector<InputFrame>();

		@Override
		public final boolean handleMessage(Message msg) {
			
			switch(msg.what){

				case 0: {
					 feedInputBuffers();
					 break;
				}
				
				default: {
					 throw new RuntimeException();
				}
			}
			
			return false;
		}
		
		/**
		 * Copies frames in arrival order until the queue empties or the codec has no free input
		 * buffer, leaving the rest for the next pass. Each frame's size bytes from its offset go
		 * to the start of the buffer, are queued with the frame's pts and no flags, and the frame
		 * is then freed.
		 */
		public final void feedInputBuffers(){
			
			while(pendingFrames.isEmpty() == false){

				//Try dequeuing an Input Buffer
				int inputBufferIndex = codec.dequeueInputBuffer(0);
				
				if(inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER){
					break;
				}
				
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				
				inputBuffer.clear();
				inputBuffer.position(0);
				
				//Get topmost frame
				InputFrame frame = pendingFrames.remove(0);
				
				//Load it in
				inputBuffer.put(frame.inp_frame, frame.offset, frame.size);
				
				//Submit the frame to codec
				codec.queueInputBuffer(inputBufferIndex, 0, frame.size, frame.pts,  0);
				
				//Clean up entire frame
				frame.free();
			}
		}
		
		/**
		 * Runs on the producer's thread; removing a queued feed message before sending keeps at
		 * most one pending, since one feed pass takes every frame it can.
		 */
		public final void enqueue(InputFrame frame){
			
			//Remove previous request
			inputHandler.removeMessages(0);
			
			//Put at end of queue
			pendingFrames.add(frame);
			
			inputHandler.sendEmptyMessage(0);
		}
		
		/**
		 * Only called from run after the Looper stops, freeing frames that never reached the
		 * codec.
		 */
		public final void clearPending(){
			
			while(pendingFrames.isEmpty() == false){
				//Clean up entire frame
				pendingFrames.remove(0).free();
			}
		}
    }

	/*
	 * True for audio codecs
	 */
	protected abstract boolean isAudio();

	/*
	 * Configure flags passed to the codec,
	 * CONFIGURE_FLAG_ENCODE for encoders
	 */
	protected abstract int getMediaType();

	/*
	 * Whether an output buffer is rendered when released
	 */
	protected abstract boolean shouldRender(MediaCodec.BufferInfo info);

	/**
	 * Kilobits delivered over the last reporting window, written by the output pump.
	 */
	public final int getDeliveredBitrate(){
		
		return this.deliveredBitrate; 
	}

	/**
	 * Posts a flush to the codec thread and blocks until the handler signals after codec.flush
	 * returns.
	 */
	public final void flushCodec() {
		
		synchronized (this) {
		
			
			//Remove any messages
			outputHandler.removeMessages(OutputPump.FLUSH_CODEC_MSG_ID);
			
			//Send Flush to underlying codec
			outputHandler.sendEmptyMessage(OutputPump.FLUSH_CODEC_MSG_ID);
			
			try {
				wait();
			} catch (InterruptedException e) {
				Logger2.logException(e);
			}
		}
	}

	/**
	 * Only queues the frame; the feeder owns it from here and frees it after copying it into the
	 * codec or in run's cleanup.
	 */
	public final void queueFrame(InputFrame frame) {

		inputFeeder.enqueue(frame);
	}
}
