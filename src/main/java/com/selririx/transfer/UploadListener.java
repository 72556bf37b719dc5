package com.selririx.transfer;

/**
 * Interface to notify file upload success or failure
 */

public interface UploadListener {
    /**
     * mediaUrl is null when the upload failed.
     */
    void uploadMediaFileCreated(Object tag, String fileName, String mediaUrl);
}
