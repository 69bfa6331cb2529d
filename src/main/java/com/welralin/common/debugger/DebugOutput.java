/*
 * Forwards each call unchanged to Logger's static method of the same level, and adds a helper that
 * logs a Bundle's contents as one debug message.
 */
package com.welralin.common.debugger;

import android.content.Context;
import android.os.Bundle;

import com.welralin.common.logs.Logger;

/**
 * Thin wrappers over Logger, so each message also goes to the log file whenever logcat accepts it
 * and the "write logs" choice allows it.
 */
public class DebugOutput
{
    public void LogVerbose(Context context, String tag, String msg)
    {
        Logger.v(context, tag, msg);
    }

    public void LogDebug(Context context, String tag, String msg)
    {
        Logger.d(context, tag, msg);
    }

    public void LogInformation(Context context, String tag, String msg)
    {
        Logger.i(context, tag, msg);
    }

    public void LogWarning(Context context, String tag, String msg)
    {
        Logger.w(context, tag, msg);
    }

    public void LogError(Context context, String tag, String msg, Throwable cause)
    {
        // A null message drops the call entirely, so nothing reaches logcat or the file.
        if(msg != null)
        {
            Logger.e(context, tag, msg, cause);
        }
    }

    public void debugBundle(Context context, String tag, Bundle bundle)
    {
        if(bundle != null)
        {
            Logger.d(context, tag, "details=" + bundle2string(bundle));
        }
        else
        {
            Logger.d(context, tag, "details=bundle is null");
        }
    }

    private static String bundle2string(Bundle bundle)
    {
        // Example: a bundle with key id holding 5 gives "Bundle {\r id => 5;\r\r} Bundle", and an
        // empty bundle gives "Bundle {\r\r} Bundle".
        String string = "Bundle {\r";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";\r";
        }
        string += "\r} Bundle";
        return string;
    }
}
