/*
 * Receives the saved file's local path and its remote URL, either possibly null.
 */
package com.selririx.g.upload;

public interface UploadListener
{
	public void onComplete(String localPath, String remoteUrl);
}
