/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture.camera;

import android.content.Context;
import android.hardware.Camera;

public class CameraWrapper {

    private final NativeCamera nativeCamera;
    private final int displayRotation;

    public CameraWrapper(Context context, NativeCamera nativeCamera, int displayRotation) {
        this.nativeCamera = nativeCamera;
        this.displayRotation = displayRotation;
    }

    public void openCamera() {
        nativeCamera.openNativeCamera();
        nativeCamera.setDisplayOrientation(nativeCamera.getRotationCorrection(displayRotation));
    }

    public Camera getCamera() {
        return nativeCamera.getCamera();
    }

    public void releaseCamera() {
        nativeCamera.releaseNativeCamera();
    }

    /** The display rotation in degrees, 0 to 270. */
    public int getRotationDegrees() {
        return ((displayRotation * 90) % 360 + 360) % 360;
    }
}
