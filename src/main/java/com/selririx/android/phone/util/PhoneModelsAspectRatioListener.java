/*
 * Declares the completion callback for the device-model settings request and the flags it reports.
 * Each flag stays false unless the reply lists this device's model.
 */
package com.selririx.android.phone.util;

public interface PhoneModelsAspectRatioListener {

	public void requestPhoneModelsAspectRatioIssueCompleted(int status, AspectRatioFlags stdOnlyAspectRatio, int requestCode);

	public static final class AspectRatioFlags {

		public boolean stdOnlyAspectRatio;
		public boolean camcorderMicSource;
		public boolean vp8SwOnly;

		public AspectRatioFlags() {
			this.stdOnlyAspectRatio = false;
			this.camcorderMicSource = false;
			this.vp8SwOnly = false;
		}
	}
}
