/*
 * Callback pair that delivers a preferences model or signals that none came back.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.preferences.SHPreferenceModel;

public interface ISHPreferences
{
	void getPreferencesComplete(SHPreferenceModel json);
	void getPreferencesNull();
}
