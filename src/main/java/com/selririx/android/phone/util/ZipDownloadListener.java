package com.selririx.android.phone.util;

/**
 * Told by ZipDownloadTask when a zip file has been downloaded and unpacked. result is 0 on
 * success and -1 on failure; message is the version the task was given.
 */
public interface ZipDownloadListener {
	void zipDownloadedAndUnZipedCompleted(int result, Object message);

	void ZipDownloaderDecoderCompletedDone(int result, int type, Object message);
}
