/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture.recorder;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.jmolsmobile.landscapevideocapture.CLog;
import com.jmolsmobile.landscapevideocapture.VideoFile;
import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.FileOutputStream;

public class VideoRecorder {

    private static final String TAG = "VideoRecorder";
    private final VideoRecorderInterface recorderInterface;
    private final VideoFile videoFile;
    private final CameraWrapper cameraWrapper;
    private boolean recording, released;
    private int rotationAtStart, orientationHint;
    private long startedAt;

    public VideoRecorder(VideoRecorderInterface recorderInterface, CaptureConfiguration configuration, VideoFile videoFile,
                         CameraWrapper cameraWrapper, SurfaceHolder previewHolder) {
        this.recorderInterface = recorderInterface;
        this.videoFile = videoFile;
        this.cameraWrapper = cameraWrapper;
        try {
            cameraWrapper.openCamera();
            Camera camera = cameraWrapper.getCamera();
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception e) {
            recorderInterface.onRecordingFailed("Unable to open camera: " + e.getMessage());
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** Starts recording when idle (true once started), stops it while recording. */
    public boolean toggleRecording() throws AlreadyUsedException {
        if (released)
            throw new AlreadyUsedException();
        if (recording) {
            stopRecording(null);
            return true;
        }
        videoFile.getFile().delete();
        rotationAtStart = cameraWrapper.getRotationDegrees();
        orientationHint = recorderInterface.getVideoHintRotationDegrees(rotationAtStart);
        startedAt = System.currentTimeMillis();
        recording = true;
        CLog.d(TAG, "recording to " + videoFile.getFullPath());
        recorderInterface.onRecordingStarted();
        return true;
    }

    public void stopRecording(String message) {
        if (!recording)
            return;
        recording = false;
        boolean written;
        try (FileOutputStream out = new FileOutputStream(videoFile.getFile())) {
            out.write(("stand-in recording: " + (System.currentTimeMillis() - startedAt) + " ms, orientation hint "
                    + orientationHint + "\n").getBytes("UTF-8"));
            written = true;
        } catch (Exception e) {
            written = false;
            recorderInterface.onRecordingFailed("Unable to write the recording: " + e.getMessage());
        }
        if (written)
            recorderInterface.onRecordingSuccess();
        recorderInterface.onRecordingStopped(message, cameraWrapper.getRotationDegrees(), rotationAtStart);
    }

    public void releaseAllResources() {
        try {
            Camera camera = cameraWrapper.getCamera();
            if (camera != null)
                camera.stopPreview();
        } catch (Exception ignored) {
        }
        cameraWrapper.releaseCamera();
        released = true;
    }
}
