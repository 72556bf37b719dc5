// Stand-in for the values the app's native core library (libcoresdkinterface-jni) hands out on
// its own: S3 bucket and key names, the addresses of the stream and media servers, and the call
// media's bitrate limit and audio format. The shadows of the native classes read them here: a
// system property of the same name wins, else the test resource core-standin.properties; every
// address there points at this machine.
package com.selririx.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class CoreSettings {

    private static Properties file;

    private CoreSettings() {
    }

    static synchronized String get(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        if (file == null) {
            file = new Properties();
            try (InputStream in = CoreSettings.class.getResourceAsStream("/core-standin.properties")) {
                if (in != null) {
                    file.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("core-standin.properties unreadable", e);
            }
        }
        return file.getProperty(key);
    }
}
