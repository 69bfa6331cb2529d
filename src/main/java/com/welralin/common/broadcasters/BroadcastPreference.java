package com.welralin.common.broadcasters;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain preference row of the settings screen that stores nothing: the screen sets its summary
 * and reacts to clicks on it.
 */
public class BroadcastPreference extends Preference {

    public BroadcastPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
