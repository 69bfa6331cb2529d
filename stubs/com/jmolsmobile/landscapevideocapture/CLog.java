/*
 * Stand-in for the changed fork of the LandscapeVideoCamera library, which no registry here
 * serves. The camera is a device, so this is a plain stand-in that lets the recorder screen run:
 * it opens android.hardware.Camera, reports recording in the order the screen expects and writes
 * a placeholder recording at the VideoFile path, which the upload then sends.
 */
package com.jmolsmobile.landscapevideocapture;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class CLog {

    private static boolean enabled;

    /** Logging is on only for debuggable builds. */
    public static void toggleLogging(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (enabled)
            Log.d(tag, message);
    }
}
