/*
 * Callbacks from camera handling: a finished flip, new preview and JPEG sizes with format and
 * frame rate, and orientation changes.
 */
package com.selririx.android.cliyp;

public interface CameraEventListener {
	
	public void onFlipCameraCompletion();

	public void cameraParameterPreviewSizeChanged(int mPreviewWidth,
			int mPreviewHeight, int mPreviewBufferSize, int mPreviewFormat,
			int jpegWidth, int jpegHeight, int mDesiredFps,
			boolean mIsPreviewSizeChanged);

	public void cameraOrientationChanged(int newOrientation);
}
