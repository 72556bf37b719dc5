/*
 * Receives the result code, file name and URI when a profile upload finishes.
 */
package com.selririx.upload;

public interface ProfileUploadListener {
      public void uploadProfileToS3Done(int resultCode, String profileFileName, String profileURI);

}
