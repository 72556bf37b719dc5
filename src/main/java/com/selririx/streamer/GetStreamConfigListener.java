/*
 * Callbacks through which GetStreamConfig reports the parsed settings or a connect error code.
 */
package com.selririx.streamer;

public interface GetStreamConfigListener {

    void receivedStreamConfig(boolean result, int segmentDuration, int gopDuration, int fps, int aacprofile);
    void errorInGetStreamConfig(int error);
}
