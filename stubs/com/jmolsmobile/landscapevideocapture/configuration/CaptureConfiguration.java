/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/** The recording settings; the app uses the defaults. */
public class CaptureConfiguration implements Parcelable {

    public CaptureConfiguration() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel source) {
            return new CaptureConfiguration();
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
