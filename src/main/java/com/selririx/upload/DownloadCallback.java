/*
 * Declares no methods; S3FileDownloadTask holds a field of this type set to null.
 */
package com.selririx.upload;

public interface DownloadCallback {
}
