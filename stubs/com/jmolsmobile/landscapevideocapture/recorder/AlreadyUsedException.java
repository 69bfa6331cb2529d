/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture.recorder;

/** Thrown when a recorder is used after its resources were released. */
public class AlreadyUsedException extends Exception {
    public AlreadyUsedException() {
        super("The recorder was released and can not be used again");
    }
}
