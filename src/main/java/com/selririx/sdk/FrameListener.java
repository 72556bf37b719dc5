/*
 * Callbacks for reporting timestamps, size, format, rate, state and error changes, start and stop,
 * and each ready frame.
 */
package com.selririx.sdk;

public interface FrameListener
{
	void onTimestamp(long timestamp);

	void onSizeChanged(int width, int height);

	void onFormatChanged(int screenWidth, int screenHeight, int aspect);

	void onStart();

	void onStop();

	void onFrameReady(InputFrame inputFrame);

	void onRateChanged(double rate);

	void onStateChanged(int state);

	void onError(int e);
}
