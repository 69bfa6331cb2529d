/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture;

import java.io.File;

public class VideoFile {

    private final String fullPath;

    public VideoFile(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    public File getFile() {
        return new File(fullPath);
    }
}
