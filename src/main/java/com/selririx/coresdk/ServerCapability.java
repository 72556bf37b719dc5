/*
 * Picks camera capture settings for one of four quality tiers by querying the platform camera's
 * recording profiles. Both static getters find the first camera facing the requested way and probe
 * which standard recording qualities it offers. They then read its highest-quality profile and
 * fill one new ServerCapability with resolutions, a bitrate window in kbps, frame rate and audio
 * settings, with isValid telling whether the tier suits the device. getProfile gates most tiers on
 * isHWEncodingSupported and fixed thresholds, while getProfileBroadcast ranks the device's own
 * profiles by bitrate and takes its audio profile from getAACAudioProfile. Both write the static
 * isCalling, which every call shares.
 */
package com.selririx.coresdk;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import com.selririx.sdk.Logger2;

/**
 * Holder of package-private fields that the static getters fill; a fresh instance has every number
 * at 0 and isValid false.
 */
public class ServerCapability {

    /**
     * Tier selectors passed as profileIndex to both getters; any other value yields a capability
     * whose isValid stays false.
     */
    public static final int e_Profile_Index_HD = 0;
    public static final int e_Profile_Index_HIGH = 1;
    public static final int e_Profile_Index_LOW = 2;
    public static final int e_Profile_Index_VERY_LOW = 3;

    /**
     * Broadcast-only bounds in kbps: getProfileBroadcast uses 100 as the LOW floor when the camera
     * has QCIF, and 1000 as the LOW ceiling for a QVGA/CIF source.
     */
    public static final int LOW_PROFILE_LOWER_THRESHOLD_BROADCAST = 100;
    public static final int LOW_PROFILE_UPPER_THRESHOLD_BROADCAST = 1000;

    /**
     * Floor of every valid HIGH result in getProfileBroadcast, whichever resolution is picked.
     */
    public static final int HIGH_PROFILE_LOWER_THRESHOLD_BROADCAST = 700;

    /**
     * Broadcast floor in kbps for LOW when the camera lacks QCIF, and the floor of broadcast
     * VERY_LOW.
     */
    public static final int VERY_LOW_PROFILE_LOWER_THRESHOLD_BROADCAST = 30;

    /**
     * Bounds in kbps, compared against the highest-quality profile after its bitrate is divided by
     * 1000. In getProfile the HD window runs from 1300 up to min(device kbps, 8000); the broadcast
     * path reuses 8000 as a ceiling when the camera lacks 480p.
     */
    public static final int HD_PROFILE_UPPER_THRESHOLD = 8000;
    public static final int HD_PROFILE_LOWER_THRESHOLD = 1300;

    /**
     * HIGH window in getProfile; when the camera offers HD, the device must reach at least 1500
     * kbps or getProfile throws.
     */
    public static final int HIGH_PROFILE_LOWER_THRESHOLD = 400;
    public static final int HIGH_PROFILE_UPPER_THRESHOLD = 1500;

    /**
     * LOW window in getProfile; with HD or 480p present the device must reach at least 500 kbps,
     * and 100 to 500 is used as given.
     */
    public static final int LOW_PROFILE_LOWER_THRESHOLD = 100;
    public static final int LOW_PROFILE_UPPER_THRESHOLD = 500;

    /**
     * VERY_LOW window in getProfile; the device must reach 150 kbps or the call throws.
     */
    public static final int VERY_LOW_PROFILE_LOWER_THRESHOLD = 10;
    public static final int VERY_LOW_PROFILE_UPPER_THRESHOLD = 150;




    // CIF Profile
    public static final int CIF_PROFILE_RESOLUTION_X = 320;
    /**
     * getProfile's VERY_LOW path falls back to this 320x240 size, or to half of it (160x120) when
     * the QCIF lookup fails.
     */
    public static final int CIF_PROFILE_RESOLUTION_Y = 240;

    // Bit flags for the supported input resolutions
    public static final int INPUT_480 = 0x01;
    public static final int INPUT_576 = 0x02;
    public static final int INPUT_720p = 0x04;
    public static final int INPUT_1080 = 0x08;
    /**
     * Combines the four bits into 0x0F; both getters set supportedInputs and supportedInputs2 to
     * it for every camera.
     */
    public static final int INPUT_ALL = INPUT_480 | INPUT_576 | INPUT_720p | INPUT_1080;

    /**
     * Written by both getters: 1 when getProfile gets advanced settings, otherwise 0, and always 0
     * from getProfileBroadcast. Static, so the latest call from any thread wins.
     */
    static int isCalling = -1;

    /**
     * Not final; the broadcast HD tier adds HIGH_PROFILE_MAX_RANGE to the device's top kbps to get
     * its ceiling, so changing it moves that ceiling.
     */
    public static int HIGH_PROFILE_MIN_RANGE = 200;
    public static int HIGH_PROFILE_MAX_RANGE = 1000;

    public static int D1_PROFILE_MIN_RANGE = 200;
    public static int D1_PROFILE_MAX_RANGE = 1000;

    public static int LOW_PROFILE_MIN_RANGE = 50;
    public static int LOW_PROFILE_MAX_RANGE = 300;
    public static int VERY_LOW_PROFILE_MAX_RANGE = 100;


    /**
     * Primary capture size. width2/height2 hold a second size, which differs only in getProfile's
     * HD tier (1080p, then 720p) and its LOW tier without HD or 480p (CIF, then QVGA).
     */
    int width = 0;
    int height = 0;
    int supportedInputs = 0;    // variable used to specified which of the above definted resolutions are supported
    int width2 = 0;
    int height2 = 0;
    int supportedInputs2 = 0;
    int frameRate = 0;          // Max supported frame rate

    /**
     * Bitrate window in kbps chosen for the tier; both stay 0 when the tier is invalid.
     */
    int minBitrate = 0;
    int maxBitrate = 0;
    /**
     * Both getters leave this at 0.
     */
    int vfrThreshold = 0;

    int audioBitrate = 0;
    int audioSamplerate = 0;
    int audioChannels = 0;      // 1 mono
    int audioProfile = 0;       // 0 AAC-ELD, 1 AAC-LC

    boolean isValid = false;    // specifies the validity of a profile

    // Builds the capability for the given profile index using the front or back camera.
    public static ServerCapability getProfile(int profileIndex, boolean isFrontCamera, boolean isAdvancedSettings) {
        int cameraIdx = -1;
        int numCameras = 0;
        // Static state shared with getProfileBroadcast; records the advanced-settings flag of the
        // latest call.
        isCalling = isAdvancedSettings ? 1 : 0;
        CamcorderProfile highQuality = null;

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        numCameras = Camera.getNumberOfCameras();
        // A non-positive count would skip the camera search entirely, so two cameras are assumed
        // and probed.
        if (numCameras <= 0) {
            // Fall back to 2 cameras
            Logger2.logError("Forcing numCameras to 2 since Camera.getNumberOfCameras returned " + numCameras);
            numCameras = 2;
        }

        int i = 0;
        // Takes the first camera whose facing matches the request; on a miss the loop leaves i
        // equal to numCameras.
        for (i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, camInfo);
            if ((isFrontCamera && camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) || (!isFrontCamera && camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraIdx = i;
                break;
            }
        }

        // With no match, i - 1 is the highest index probed, e.g. numCameras 2 gives camera 1.
        // Because numCameras is at least 1 here, the index is never negative.
        if (cameraIdx == -1) {
            // Fall back to the last valid camera index
            cameraIdx = i - 1;
            Logger2.logError("Using the last valid camera Index because no match found. Index " + i);
        }

        // Returned even when no tier fits, so callers check isValid instead of testing for null.
        ServerCapability dummy = new ServerCapability();
        if (cameraIdx >= 0) {

             // Probes are per camera: HD means 1080p or 720p and CIF also accepts QVGA. These
             // flags steer both validity and which resolution is read below.
             boolean isHDSupported = CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_1080P)
                     || CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_720P);

             boolean isD1Supported = CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_480P);

             boolean isCIFSupported = (CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_CIF))
                     || (CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_QVGA));

             boolean isQCIFSupported = CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_QCIF);

             // Every tier reads the QUALITY_HIGH profile, so a camera without it aborts the whole
             // call with a RuntimeException, whatever profileIndex is.
             if (CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_HIGH))
                 highQuality = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_HIGH);
             else
                 throw new RuntimeException("Highest possible quality profile missing. Unlikely --- FIXME");

             Logger2.logInfo("Highest quality profile:: Resolution " + highQuality.videoFrameWidth + "x" + highQuality.videoFrameHeight + " Bitrate = "
                     + highQuality.videoBitRate + " Framerate = " + highQuality.videoFrameRate);
             Logger2.logInfo("isHDSupported = " + isHDSupported + " isD1Supported = " + isD1Supported + " isCIFSupported = " + isCIFSupported + " isQCIFSupported = " + isQCIFSupported);

             // By default, set all the capabilities here and update the profile specific fields
             // with values unique to those profiles
             dummy.supportedInputs = INPUT_ALL;
             dummy.supportedInputs2 = INPUT_ALL;

             // Defaults shared by all tiers: 24 fps, audio bitrate 16, mono, the highest profile's
             // audio sample rate and audio profile 0. VERY_LOW later lowers the frame rate to 8.
             dummy.frameRate = 24;
             dummy.audioBitrate = 16;
             dummy.audioChannels = 1;
             dummy.audioSamplerate = highQuality.audioSampleRate;
             dummy.audioProfile = 0;
             // Turns the profile's bits per second into kbps in place, e.g. 17000000 becomes
             // 17000. Every threshold check below compares against this kbps value, so this step
             // must run before them; the log line above still shows the raw bps.
             highQuality.videoBitRate = highQuality.videoBitRate / 1000;
             dummy.vfrThreshold = 0;

             // The HD tier needs 720p or 1080p and API level 19 or newer.
             if (profileIndex == e_Profile_Index_HD) {
         if (isHDSupported
                 && isHWEncodingSupported())
           dummy.isValid = true;
         else
           dummy.isValid = false;

         if (dummy.isValid) {
           // A device top rate below 1300 kbps throws instead of returning an invalid capability.
           if (HD_PROFILE_LOWER_THRESHOLD > highQuality.videoBitRate)
             throw new RuntimeException(
                 "HD profile LOWER threshold higher than Camcorder profile MAX BITRATE::FIXME");

           dummy.minBitrate = HD_PROFILE_LOWER_THRESHOLD;
           // Caps the ceiling at 8000: 17000 kbps gives 8000, while 5000 gives 5000.
           dummy.maxBitrate = (highQuality.videoBitRate <= HD_PROFILE_UPPER_THRESHOLD) ? highQuality.videoBitRate
               : HD_PROFILE_UPPER_THRESHOLD;
           CamcorderProfile hd1080Profile = null;
           CamcorderProfile hd720Profile = null;
           if (CamcorderProfile.hasProfile(cameraIdx,
               CamcorderProfile.QUALITY_1080P)) {
             hd1080Profile = CamcorderProfile.get(cameraIdx,
                 CamcorderProfile.QUALITY_1080P);
             Logger2.logInfo("HD 1080p Video bitrate = "
                 + hd1080Profile.videoBitRate);
           }
           if (CamcorderProfile.hasProfile(cameraIdx,
               CamcorderProfile.QUALITY_720P)) {
             hd720Profile = CamcorderProfile.get(cameraIdx,
                 CamcorderProfile.QUALITY_720P);
             Logger2.logInfo("HD 720p Video bitrate = "
                 + hd720Profile.videoBitRate);
           }
           // Two distinct sizes are reported only when both HD profiles exist; otherwise both
           // slots hold the highest-quality size.
           if (hd1080Profile != null && hd720Profile != null) {
             dummy.width = hd1080Profile.videoFrameWidth; // 1080p
             dummy.height = hd1080Profile.videoFrameHeight;
             dummy.width2 = hd720Profile.videoFrameWidth; // 720p
             dummy.height2 = hd720Profile.videoFrameHeight;
           } else {
             dummy.width = highQuality.videoFrameWidth;
             dummy.height = highQuality.videoFrameHeight;
             dummy.width2 = highQuality.videoFrameWidth;
             dummy.height2 = highQuality.videoFrameHeight;
           }
         }
             } else if (profileIndex == e_Profile_Index_HIGH) {
         // The HIGH tier accepts HD or 480p cameras that have hardware encoding.
         if ((isHDSupported || isD1Supported)
                 && isHWEncodingSupported())
           dummy.isValid = true;
         else
           dummy.isValid = false;

         if (dummy.isValid) {
           // With HD present, the window is fixed at 400-1500 kbps and the size is fixed at
           // 720x480 instead of being read from a profile.
           if (isHDSupported) {
             Logger2.logInfo("HIGH WITH HD SUPPORT");
             if (HIGH_PROFILE_UPPER_THRESHOLD > highQuality.videoBitRate)
               throw new RuntimeException(
                   "HD support true:: D1 profile UPPER threshold higher than Camcorder profile MAX BITRATE::FIXME");

             dummy.minBitrate = HIGH_PROFILE_LOWER_THRESHOLD;
             dummy.maxBitrate = HIGH_PROFILE_UPPER_THRESHOLD;
             dummy.width = 720;
             dummy.height = 480;
             dummy.width2 = 720;
             dummy.height2 = 480;
           } else {
             Logger2.logInfo("HIGH WITHout HD SUPPORT");
             // Without HD the ceiling follows the device, e.g. 1200 kbps gives 400-1200, and the
             // size comes from the highest-quality profile.
             if (HIGH_PROFILE_LOWER_THRESHOLD > highQuality.videoBitRate)
               throw new RuntimeException(
                   "HD support false:: D1 profile LOWER threshold higher than Camcorder profile MAX BITRATE::FIXME");
             dummy.minBitrate = HIGH_PROFILE_LOWER_THRESHOLD;
             dummy.maxBitrate = (highQuality.videoBitRate <= HIGH_PROFILE_UPPER_THRESHOLD) ? highQuality.videoBitRate
                 : HIGH_PROFILE_UPPER_THRESHOLD;

             dummy.width = highQuality.videoFrameWidth;
             dummy.height = highQuality.videoFrameHeight;
             dummy.width2 = highQuality.videoFrameWidth;
             dummy.height2 = highQuality.videoFrameHeight;
           }
         }
             } else if (profileIndex == e_Profile_Index_LOW) {
         // The LOW tier also accepts cameras that offer only CIF or QVGA.
         if ((isHDSupported || isD1Supported || isCIFSupported)
                 && isHWEncodingSupported())
           dummy.isValid = true;
         else
           dummy.isValid = false;

         if (dummy.isValid) {
           // Only CIF or QVGA is present: the window is 100 to min(device kbps, 500).
           if (!isHDSupported && !isD1Supported) {
             Logger2.logInfo("CIF WITHout HD/D1 SUPPORT");
             if (LOW_PROFILE_LOWER_THRESHOLD > highQuality.videoBitRate)
               throw new RuntimeException(
                   "HD and D1 support false:: CIF profile LOWER threshold higher than Camcorder profile::FIXME");

             dummy.minBitrate = LOW_PROFILE_LOWER_THRESHOLD;
             dummy.maxBitrate = (highQuality.videoBitRate <= LOW_PROFILE_UPPER_THRESHOLD) ? highQuality.videoBitRate
                 : LOW_PROFILE_UPPER_THRESHOLD;

             CamcorderProfile cifProfile = null;
             CamcorderProfile qvgaProfile = null;

             if (CamcorderProfile.hasProfile(cameraIdx,
                 CamcorderProfile.QUALITY_CIF)) {
               cifProfile = CamcorderProfile.get(cameraIdx,
                   CamcorderProfile.QUALITY_CIF);
               Logger2.logInfo("CIF Video bitrate = "
                   + cifProfile.videoBitRate);
             }

             if (CamcorderProfile.hasProfile(cameraIdx,
                 CamcorderProfile.QUALITY_QVGA)) {
               qvgaProfile = CamcorderProfile.get(cameraIdx,
                   CamcorderProfile.QUALITY_QVGA);
               Logger2.logInfo("QVGA Video bitrate = "
                   + qvgaProfile.videoBitRate);
             }

             // Two sizes are reported only when both the CIF and QVGA profiles exist; otherwise
             // the highest-quality size fills both slots.
             if (cifProfile != null && qvgaProfile != null) {
               dummy.width = cifProfile.videoFrameWidth;
               dummy.height = cifProfile.videoFrameHeight;
               dummy.width2 = qvgaProfile.videoFrameWidth;
               dummy.height2 = qvgaProfile.videoFrameHeight;
             } else {
               dummy.width = highQuality.videoFrameWidth;
               dummy.height = highQuality.videoFrameHeight;
               dummy.width2 = highQuality.videoFrameWidth;
               dummy.height2 = highQuality.videoFrameHeight;
             }
           } else {
             Logger2.logInfo("CIF WITH HD/D1 SUPPORT");
             // With HD or 480p the device must reach 500 kbps. The size is fixed at 320x240, and
             // the QVGA profile read below is logged, not stored.
             if (LOW_PROFILE_UPPER_THRESHOLD > highQuality.videoBitRate)
               throw new RuntimeException(
                   "HD or D1 support true:: CIF profile UPPER threshold higher than Camcorder profile MAX BITRATE::FIXME");
             CamcorderProfile qvgaProfile = null;
             if (CamcorderProfile.hasProfile(cameraIdx,
                 CamcorderProfile.QUALITY_QVGA)) {
               qvgaProfile = CamcorderProfile.get(cameraIdx,
                   CamcorderProfile.QUALITY_QVGA);
               Logger2
                   .logInfo("QVGA (Profile low) Video bitrate = "
                       + qvgaProfile.videoBitRate
                       + " Video Frane Rate = "
                       + qvgaProfile.videoFrameRate);
             }
             dummy.minBitrate = LOW_PROFILE_LOWER_THRESHOLD;
             dummy.maxBitrate = LOW_PROFILE_UPPER_THRESHOLD;
             dummy.width = 320;
             dummy.height = 240;
             dummy.width2 = 320;
             dummy.height2 = 240;
           }
         }
             } else if (profileIndex == e_Profile_Index_VERY_LOW) {
         // VERY_LOW needs no hardware encoding and accepts any probed size; a camera with none
         // throws rather than returning an invalid result.
         if ((isHDSupported || isD1Supported || isCIFSupported || isQCIFSupported))
           dummy.isValid = true;
         else
           dummy.isValid = false;

         if (!dummy.isValid)
           throw new RuntimeException(
               "Useless camera.. why user installed our APP");

         // Requires at least 150 kbps from the highest-quality profile.
         if (VERY_LOW_PROFILE_UPPER_THRESHOLD > highQuality.videoBitRate)
           throw new RuntimeException(
               "HD profile Upper threshold higher than Camcorder QCIF profile MAX BITRATE::FIXME");

         dummy.minBitrate = VERY_LOW_PROFILE_LOWER_THRESHOLD;
         dummy.maxBitrate = VERY_LOW_PROFILE_UPPER_THRESHOLD;
         // The frame rate drops from the shared 24 to 8 for this tier only.
         dummy.frameRate = 8;
         dummy.vfrThreshold = 0;
         // Falls back to the highest quality profile when no smaller one is picked
         CamcorderProfile profile = highQuality;
         // Size sources in priority order: QCIF when encoding is software-only, then CIF, then
         // 480p, otherwise the highest-quality profile. Each branch catches a failing lookup and
         // returns fixed sizes, keeping the bitrate and frame rate already set.
         if (!isHWEncodingSupported()
                 && isQCIFSupported) {
           try {
             profile = CamcorderProfile.get(cameraIdx,
                 CamcorderProfile.QUALITY_QCIF);
           } catch (RuntimeException e) {
             Logger2.logError("QCIF is supported but still gives exception - " + e.getMessage());
             // Half the CIF constants: 160x120.
             dummy.width = CIF_PROFILE_RESOLUTION_X / 2;
             dummy.height = CIF_PROFILE_RESOLUTION_Y / 2;
             dummy.width2 = CIF_PROFILE_RESOLUTION_X / 2;
             dummy.height2 = CIF_PROFILE_RESOLUTION_Y / 2;
             return dummy;
           }
         } else if (isCIFSupported) {
           try {
             profile = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_CIF);
           } catch (RuntimeException e) {
             Logger2.logError("CIF is supported but still gives exception - " + e.getMessage());
             // A failing CIF lookup falls through to QVGA before giving up.
             try {
               profile = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_QVGA);
             } catch (RuntimeException e2) {
               Logger2.logError("QVGA is supported but still gives exception - " + e2.getMessage());
               // Even QVGA profile does not work. Bail out to a default CIF profile
               dummy.width = CIF_PROFILE_RESOLUTION_X;
               dummy.height = CIF_PROFILE_RESOLUTION_Y;
               dummy.width2 = CIF_PROFILE_RESOLUTION_X;
               dummy.height2 = CIF_PROFILE_RESOLUTION_Y;
               return dummy;
             }
           }
         } else if (isD1Supported) {
           try {
             profile = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_480P);
           } catch (RuntimeException e) {
             Logger2.logError("D1 is supported but still gives exception - " + e.getMessage());
             dummy.width = 720;
             dummy.height = 480;
             dummy.width2 = 720;
             dummy.height2 = 480;
             return dummy;
           }
         }
         // Reached when a lookup succeeded or no branch applied; both slots get the one chosen
         // size.
         dummy.width = profile.videoFrameWidth;
         dummy.height = profile.videoFrameHeight;
         dummy.width2 = profile.videoFrameWidth;
         dummy.height2 = profile.videoFrameHeight;
             }
        }

        // For an unknown profileIndex the shared defaults are filled, but isValid stays false.
        return dummy;
    }

    /**
     * Ranks the device's own 480p and highest profiles by bitrate instead of using fixed minimums,
     * never consults isHWEncodingSupported, and takes the frame rate from the chosen profile. Each
     * profile it reads is converted to kbps once, right after lookup.
     */
    public static ServerCapability getProfileBroadcast(int profileIndex, boolean isFrontCamera) {
        boolean isHighSupported, isD1Supported, isCIFSupported, isQCIFSupported;
        int cameraIdx = -1;
        int numCameras = 0;
        // Always resets the shared flag to 0.
        isCalling = 0;

        CamcorderProfile highQuality = null;
        CamcorderProfile d1 = null;
        CamcorderProfile cif = null;
        CamcorderProfile qcif = null;

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        numCameras = Camera.getNumberOfCameras();
        if (numCameras <= 0) {
            // Fall back to 2 cameras
            Logger2.logError("Forcing numCameras to 2 since Camera.getNumberOfCameras returned " + numCameras);
            numCameras = 2;
        }

        int i = 0;
        // Same camera search and last-index fallback as getProfile.
        for (i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, camInfo);
            if ( (isFrontCamera && camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ||
                    (!isFrontCamera && camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                cameraIdx = i;
                break;
            }
        }

        if (cameraIdx == -1) {
            // Fall back to the last valid camera index
            cameraIdx = i - 1;
            Logger2.logError("Using the last valid camera Index because no match found. Index " + i);
        }

        ServerCapability dummy = new ServerCapability();
        if(cameraIdx >= 0) {

            isD1Supported = CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_480P);
            // CIF here means QVGA or CIF; the lookup below tries QVGA first.
            isCIFSupported = (CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_QVGA)) ||
                    (CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_CIF));

            isQCIFSupported = CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_QCIF);
            isHighSupported = CamcorderProfile.hasProfile(cameraIdx, CamcorderProfile.QUALITY_HIGH);

            // A missing QUALITY_HIGH throws, so every later use of highQuality has a profile.
            if (!isHighSupported) {
                throw new RuntimeException("Highest possible quality profile missing. Unlikely --- FIXME");
            }

            highQuality = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_HIGH);
            Logger2.logError("Highest quality profile:: Resolution " + highQuality.videoFrameWidth + "x" + highQuality.videoFrameHeight + " Bitrate = "
                    + highQuality.videoBitRate + " Framerate = " + highQuality.videoFrameRate);

            // Convert bps to kbps
            highQuality.videoBitRate = highQuality.videoBitRate / 1000;

            // d1 stays null unless 480p exists; the HD and HIGH cases read it only when
            // isD1Supported is true.
            if (isD1Supported) {
                d1 = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_480P);
                Logger2.logError("D1 profile:: Resolution " + d1.videoFrameWidth + "x" + d1.videoFrameHeight + " Bitrate = "
                        + d1.videoBitRate + " Framerate = " + d1.videoFrameRate);

                // Convert bps to kbps
                d1.videoBitRate = d1.videoBitRate / 1000;
            }

            // cif holds the QVGA profile when that lookup works, and the CIF profile only when it
            // throws. An exception from the CIF lookup is not caught here.
            if (isCIFSupported) {
                try {
                    cif = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_QVGA);
                } catch (RuntimeException e) {
                    Logger2.logError("CIF is not supported " + e.getMessage() + ". Setting CIF");
                    cif = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_CIF);
                }

                Logger2.logError("CIF profile:: Resolution " + cif.videoFrameWidth + "x" + cif.videoFrameHeight + " Bitrate = "
                        + cif.videoBitRate + " Framerate = " + cif.videoFrameRate);

                // Convert bps to kbps
                cif.videoBitRate = cif.videoBitRate / 1000;
            }

            // qcif is read only by the VERY_LOW case.
            if (isQCIFSupported) {
                qcif = CamcorderProfile.get(cameraIdx, CamcorderProfile.QUALITY_QCIF);
                Logger2.logError("QCIF profile:: Resolution " + qcif.videoFrameWidth + "x" + qcif.videoFrameHeight + " Bitrate = "
                        + qcif.videoBitRate + " Framerate = " + qcif.videoFrameRate);

                // Convert bps to kbps
                qcif.videoBitRate = qcif.videoBitRate / 1000;
            }

            if (!isHighSupported && !isD1Supported && !isCIFSupported && !isQCIFSupported) {
                throw new RuntimeException("Useless camera.. No capture resolution supported!");
            }

            Logger2.logError("isHighSupported = " + isHighSupported +
                    " isD1Supported = " + isD1Supported + " isCIFSupported = " + isCIFSupported +
                    " isQCIFSupported = " + isQCIFSupported);

            // By default, set all the capabilities here and update the profile specific fields
            // with values unique to those profiles
            dummy.supportedInputs = INPUT_ALL;
            dummy.supportedInputs2 = INPUT_ALL;
            dummy.audioBitrate = 16;
            dummy.audioChannels = 1;
            dummy.audioSamplerate = highQuality.audioSampleRate;
            // Unlike getProfile, the audio profile depends on API level and manufacturer.
            dummy.audioProfile = getAACAudioProfile();
            dummy.vfrThreshold = 0;

            // frameRate is set per case from the chosen profile; invalid results keep 0.
            switch (profileIndex) {
                case e_Profile_Index_HD:
                    // HD is valid only when the highest profile beats 480p in kbps, e.g. 17000
                    // against 5000. An equal or lower rate leaves the work to the HIGH case.
                    if ( isHighSupported) {
                        if ( isD1Supported) {
                            if ( highQuality.videoBitRate > d1.videoBitRate) {
                                dummy.isValid = true;

                                dummy.width = highQuality.videoFrameWidth; // highest
                                dummy.height = highQuality.videoFrameHeight;
                                dummy.width2 = highQuality.videoFrameWidth; // highest
                                dummy.height2 = highQuality.videoFrameHeight;
                                dummy.frameRate = highQuality.videoFrameRate;

                                // Recheck these threshold values
                                dummy.minBitrate = HD_PROFILE_LOWER_THRESHOLD;
                                // The ceiling is the device top plus HIGH_PROFILE_MAX_RANGE, e.g.
                                // 17000 + 1000 = 18000 kbps; the floor stays 1300.
                                dummy.maxBitrate = highQuality.videoBitRate + HIGH_PROFILE_MAX_RANGE;
                            } else {
                                // D1 profile settings will take care
                                dummy.isValid = false;
                                break;
                            }
                        } else {
                            dummy.isValid = false;
                            Logger2.logError("D1 profile note supported and high profile supported: D1 profile settings will take care");
                            break;
                        }
                    } else {
                        dummy.isValid = false;
                        Logger2.logError("FIXME: This condition should not occur!!!");
                        break;
                    }
                    break;

                case e_Profile_Index_HIGH:
                    // When 480p exists, HIGH takes the 480p size if the highest profile is faster,
                    // else the highest size. In both cases the window is 700-1500 kbps.
                    if ( isD1Supported) {
                        if ( isHighSupported) {
                            if ( highQuality.videoBitRate > d1.videoBitRate) {
                                dummy.minBitrate = HIGH_PROFILE_LOWER_THRESHOLD_BROADCAST;
                                dummy.maxBitrate = HIGH_PROFILE_UPPER_THRESHOLD;
                                dummy.width = dummy.width2 = d1.videoFrameWidth;
                                dummy.height = dummy.height2 = d1.videoFrameHeight;
                                dummy.frameRate = d1.videoFrameRate;
                            } else {
                                dummy.minBitrate = HIGH_PROFILE_LOWER_THRESHOLD_BROADCAST;
                                dummy.maxBitrate = HIGH_PROFILE_UPPER_THRESHOLD;
                                dummy.width = dummy.width2 = highQuality.videoFrameWidth;
                                dummy.height = dummy.height2 = highQuality.videoFrameHeight;
                                dummy.frameRate = highQuality.videoFrameRate;
                            }
                            dummy.isValid = true;
                        } else {
                            dummy.minBitrate = HIGH_PROFILE_LOWER_THRESHOLD_BROADCAST;
                            dummy.maxBitrate = HIGH_PROFILE_UPPER_THRESHOLD;
                            dummy.width = dummy.width2 = d1.videoFrameWidth;
                            dummy.height = dummy.height2 = d1.videoFrameHeight;
                            dummy.frameRate = d1.videoFrameRate;

                            dummy.isValid = true;
                        }
                    } else {
                        // Without 480p, the highest-quality size is used with a ceiling of 8000
                        // kbps.
                        if (isHighSupported ) {
                            dummy.minBitrate = HIGH_PROFILE_LOWER_THRESHOLD_BROADCAST;
                            dummy.maxBitrate = HD_PROFILE_UPPER_THRESHOLD;
                            dummy.width = dummy.width2 = highQuality.videoFrameWidth;
                            dummy.height = dummy.height2 = highQuality.videoFrameHeight;
                            dummy.frameRate = highQuality.videoFrameRate;

                            dummy.isValid = true;
                        }
                        else
                            dummy.isValid = false;
                    }

                    break;
                case e_Profile_Index_LOW:
                    // LOW prefers the QVGA/CIF profile, then 480p, then the highest, with ceilings
                    // of 1000, 1500 and 8000 kbps. The floor is 100 if QCIF exists, else 30.
                    if ( isCIFSupported) {
                        dummy.minBitrate = isQCIFSupported ? LOW_PROFILE_LOWER_THRESHOLD_BROADCAST : VERY_LOW_PROFILE_LOWER_THRESHOLD_BROADCAST;
                        dummy.maxBitrate = LOW_PROFILE_UPPER_THRESHOLD_BROADCAST;
                        dummy.width = dummy.width2 = cif.videoFrameWidth;
                        dummy.height = dummy.height2 = cif.videoFrameHeight;
                        dummy.frameRate = cif.videoFrameRate;
                        dummy.isValid = true;
                    } else if ( isD1Supported) {
                        dummy.minBitrate = isQCIFSupported ? LOW_PROFILE_LOWER_THRESHOLD_BROADCAST : VERY_LOW_PROFILE_LOWER_THRESHOLD_BROADCAST;
                        dummy.maxBitrate = HIGH_PROFILE_UPPER_THRESHOLD;
                        dummy.width = dummy.width2 = d1.videoFrameWidth;
                        dummy.height = dummy.height2 = d1.videoFrameHeight;
                        dummy.frameRate = d1.videoFrameRate;
                        dummy.isValid = true;
                    } else if (isHighSupported ) {
                        dummy.minBitrate = isQCIFSupported ? LOW_PROFILE_LOWER_THRESHOLD_BROADCAST : VERY_LOW_PROFILE_LOWER_THRESHOLD_BROADCAST;
                        dummy.maxBitrate = HD_PROFILE_UPPER_THRESHOLD;
                        dummy.width = dummy.width2 = highQuality.videoFrameWidth;
                        dummy.height = dummy.height2 = highQuality.videoFrameHeight;
                        dummy.frameRate = highQuality.videoFrameRate;
                        dummy.isValid = true;
                    } else {
                        dummy.isValid = false;
                    }
                    break;

                case e_Profile_Index_VERY_LOW:
                    // VERY_LOW needs QCIF and gives 30-150 kbps at the QCIF size and frame rate.
                    if(isQCIFSupported) {
                        dummy.minBitrate = VERY_LOW_PROFILE_LOWER_THRESHOLD_BROADCAST;
                        dummy.maxBitrate = 150;
                        dummy.width = dummy.width2 = qcif.videoFrameWidth;
                        dummy.height = dummy.height2 = qcif.videoFrameHeight;
                        dummy.frameRate = qcif.videoFrameRate;
                        dummy.isValid = true;
                    } else {
                        dummy.isValid = false;
                    }
                    break;

                // Unknown index: the shared fields are set but isValid stays false.
                default:
                    break;
            }
        }

        return dummy;
    }

    /**
     * Treats API level 19 and newer as having hardware encoding. getProfile gates its HD, HIGH and
     * LOW tiers and the VERY_LOW QCIF choice on this result.
     */
    public static boolean isHWEncodingSupported() {
        if(Build.VERSION.SDK_INT >= 19) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 only on API level 19 or newer for the two listed manufacturer names, matched
     * regardless of case; every other case returns 0. getProfileBroadcast stores the result in
     * audioProfile.
     */
    public static int getAACAudioProfile(){
        int profile = 0;
        if(Build.VERSION.SDK_INT >= 19){
            if(Build.MANUFACTURER.equalsIgnoreCase("Micromax") || Build.MANUFACTURER.equalsIgnoreCase("YU")){
                profile = 1;
                Logger2.logError("getAACAudioProfile returning AAC-LC for Micromax, non JB phone");
            } else {
                Logger2.logError("getAACAudioProfile returning AAC-ELD , phone model is " + Build.MANUFACTURER);
            }
        }else {
            Logger2.logError("getAACAudioProfile returning AAC-ELD , phone model is " + Build.MANUFACTURER);
        }
        return profile;
    }
}
