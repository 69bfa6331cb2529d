/*
 * Holds the API base address and version shared by the request classes that extend it, a debug
 * logger, and a status check that turns a non-success HTTP reply into an IOException. loadDevPrefs
 * must run before a request builds its URL, because both fields stay null until then.
 */
package com.welralin.sparkhireapilib;

import android.content.Context;
import android.preference.PreferenceManager;

import com.welralin.common.debugger.DebugOutput;

import org.apache.http.HttpResponse;

import java.io.IOException;

public class ApiBase {

    public String API_URL;
    public String API_VERSION;

    public DebugOutput debugOutput = new DebugOutput();

    public void loadDevPrefs(Context context)
    {
        String newApiUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("DEV_APIURL", "");
        String newApiVers = PreferenceManager.getDefaultSharedPreferences(context).getString("DEV_APIVERSION", "");

        // Both stored values must be non-empty to be used; if either is empty, both come from the
        // app's resources, so a stored address is never paired with the default version.
        if(!"".equals(newApiUrl) && !"".equals(newApiVers)) {
            this.API_URL = newApiUrl;
            this.API_VERSION = newApiVers;
        }
        else
        {
            this.API_URL = context.getResources().getString(R.string.constant_default_api_url);
            this.API_VERSION = context.getResources().getString(R.string.constant_default_api_version);
        }

    }

    /**
     * An answer other than 2xx is a failure, whatever its body says: it throws, so the request's
     * own failure path reports it.
     */
    protected static void failUnlessSuccessful(HttpResponse response) throws IOException {
        if (response.getStatusLine().getStatusCode() >= 300) {
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
        }
    }
}
