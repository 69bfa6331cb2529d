/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture.camera;

import android.hardware.Camera;

public class NativeCamera {

    public CameraReleaseCrashedInterface delegate;
    private Camera camera;

    public void openNativeCamera() {
        camera = Camera.open(backCameraId());
    }

    public Camera.Parameters getNativeCameraParameters() {
        return camera.getParameters();
    }

    public void releaseNativeCamera() {
        if (camera != null)
            camera.release();
        camera = null;
    }

    public void setDisplayOrientation(int degrees) {
        if (camera != null)
            camera.setDisplayOrientation(degrees);
    }

    /** The preview rotation for a display rotation given in quarter turns (may be negative). */
    public int getRotationCorrection(int displayRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (Camera.getNumberOfCameras() > 0)
            Camera.getCameraInfo(backCameraId(), info);
        return ((info.orientation - displayRotation * 90) % 360 + 360) % 360;
    }

    Camera getCamera() {
        return camera;
    }

    private static int backCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                return id;
        }
        return 0;
    }
}
