/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture.recorder;

public interface VideoRecorderInterface {
    void onRecordingStarted();

    void onRecordingSuccess();

    void onRecordingFailed(String message);

    void onRecordingStopped(String message, int rawRotation, int rotationFromLaunchInLandscape);

    int getVideoHintRotationDegrees(int rawRotation);
}
