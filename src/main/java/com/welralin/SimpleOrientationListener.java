/*
 * Turns the continuous angle reports of OrientationEventListener into quarter-turn rotations and
 * passes each new one to the subclass's onSimpleOrientationChanged, with lastRotation filtering
 * out repeats. getDeviceDefaultOrientation compares the display's rotation with the current
 * configuration to infer the device's natural orientation.
 */
package com.welralin;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Orientation listener that reports only coarse device rotations, 0, 90, 180 or 270 degrees, and
 * only when the rotation changes.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    private final Context context;
    /**
     * Starts at -1, a value no rotation can take, so the first known reading is always reported.
     */
    private int lastRotation = -1;

    public SimpleOrientationListener(Context context, int rate) {
        super(context, rate);
        this.context = context;
    }

    public abstract void onSimpleOrientationChanged(int deviceRotationDegrees);

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies flat; it is dropped without touching
        // lastRotation.
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        // Rounds to the nearest quarter turn: 44 gives 0, 45 gives 90 and 314 gives 270, while 315
        // through 359 give 4, which % 4 wraps back to 0.
        int rotation = ((orientation + 45) / 90 % 4) * 90;
        if (rotation != lastRotation) {
            lastRotation = rotation;
            onSimpleOrientationChanged(rotation);
        }
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) for a device whose natural orientation is portrait,
     * else Configuration.ORIENTATION_LANDSCAPE.
     */
    public int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean landscapeNow = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A tablet at ROTATION_0 in landscape has differing flags, so the result is LANDSCAPE; a
        // phone at ROTATION_90 in landscape has matching flags, so the result is PORTRAIT.
        return landscapeNow != rotated ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
