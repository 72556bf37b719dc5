// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as com.selririx.android.broadcast.CloudBroadcaster declares it: the
// FFmpeg push of a recorded broadcast. A Robolectric shadow: startFFMPEG reports success and the
// stream URL, which is the setting core.stream.url (CoreSettings, on this machine) followed by the
// broadcaster's video id. The natives not written here (stopFFMPEG, the data and bitrate calls)
// return Robolectric's default (0).
package com.selririx.stubs;

import com.selririx.android.broadcast.CloudBroadcaster;
import com.selririx.android.broadcast.FfmpegParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CloudBroadcaster.class)
public class ShadowCloudBroadcaster {

    @RealObject
    private CloudBroadcaster broadcaster;

    @Implementation
    protected void startFFMPEG(String sdpUrl, String path, FfmpegParams params) {
        params.errorCode = 0;
        params.urlChars = (CoreSettings.get("core.stream.url") + "/" + broadcaster.getVideoId()).toCharArray();
    }
}
