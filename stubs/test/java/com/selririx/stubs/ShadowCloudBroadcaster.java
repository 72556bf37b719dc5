// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as com.selririx.android.broadcast.CloudBroadcaster declares it: the
// FFmpeg push of a recorded broadcast. A Robolectric shadow: startFFMPEG reports success and, as
// the URL it streams to, the publish URL it was handed. The natives not written here (stopFFMPEG,
// the data and bitrate calls) return Robolectric's default (0).
package com.selririx.stubs;

import com.selririx.android.broadcast.CloudBroadcaster;
import com.selririx.android.broadcast.FfmpegParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CloudBroadcaster.class)
public class ShadowCloudBroadcaster {

    @Implementation
    protected void startFFMPEG(String sdpUrl, String path, FfmpegParams params) {
        params.errorCode = 0;
        params.urlChars = sdpUrl.toCharArray();
    }
}
