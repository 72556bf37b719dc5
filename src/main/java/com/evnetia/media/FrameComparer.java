package com.evnetia.media;

public final class FrameComparer {

	/*
	 * Does a full buffer compare of both frames.
	 */
	public static boolean compareFrames(Frame oldFrame, Frame newFrame) {
		
		/* Equality of object */
		if(oldFrame == null || newFrame == null
				|| oldFrame.data == null || newFrame.data == null 
				|| oldFrame.size != newFrame.size)
		{
			// Null frames, null buffers or differing sizes never compare equal, so two null frames
			// also give false.
			return false;
		}
		
		/* Byte comparison */
		for(int itr = 0; itr < oldFrame.size; itr++)
		{	
			if(oldFrame.data[itr] != newFrame.data[itr])
			{	
				// Only the first differing byte is logged, shown unsigned from 0 to 255.
				Logger.error("Old[" + itr + "] = " + (0xff & oldFrame.data[itr]));
				Logger.error("New[" + itr + "] = " + (0xff & newFrame.data[itr]));
				return false;
			}
		}
		
		return true;
	}
	
}
