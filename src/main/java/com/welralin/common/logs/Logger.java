/*
 * Mirrors Android's Log levels as static methods that take a Context so the message can also go to
 * a file. Each method calls the matching Log method first and uses its return value, the number of
 * bytes written, to decide whether to call logToFile. The Throwable overloads add a CRLF and the
 * stack trace to the file text. logToFile checks the preferences again and reopens the file for
 * every message, so nothing is kept between calls.
 */
package com.welralin.common.logs;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each method writes to logcat and, only when that reports bytes written and the "write logs"
 * choice allows it (see checkDevelopmentPrefs), appends the same text to welralin.txt in the app's
 * internal files directory.
 */
public class Logger
{
    public static void e(Context context, String tag, String msg)
    {
        int result = Log.e(tag, msg);
        if(result > 0)
        {
            logToFile(context, tag, msg);
        }
    }

    public static void e(Context context, String tag, String msg, Throwable cause)
    {
        int result = Log.e(tag, msg, cause);
        if(result > 0)
        {
            // The stack trace text holds its own line breaks, so this file entry spans several
            // lines.
            logToFile(context, tag, msg + "\r\n" + Log.getStackTraceString(cause));
        }
    }

    public static void d(Context context, String tag, String msg)
    {
        int result = Log.d(tag, msg);
        if(result > 0)
        {
            logToFile(context, tag, msg);
        }
    }

    public static void d(Context context, String tag, String msg, Throwable cause)
    {
        int result = Log.d(tag, msg, cause);
        if(result > 0)
        {
            logToFile(context, tag, msg + "\r\n" + Log.getStackTraceString(cause));
        }
    }

    public static void i(Context context, String tag, String msg)
    {
        int result = Log.i(tag, msg);
        if(result > 0)
        {
            logToFile(context, tag, msg);
        }
    }

    public static void i(Context context, String tag, String msg, Throwable cause)
    {
        int result = Log.i(tag, msg, cause);
        if(result > 0)
        {
            logToFile(context, tag, msg + "\r\n" + Log.getStackTraceString(cause));
        }
    }

    public static void w(Context context, String tag, String msg)
    {
        int result = Log.w(tag, msg);
        if(result > 0)
        {
            logToFile(context, tag, msg);
        }
    }

    public static void w(Context context, String tag, String msg, Throwable cause)
    {
        int result = Log.w(tag, msg, cause);
        if(result > 0)
        {
            logToFile(context, tag, msg + "\r\n" + Log.getStackTraceString(cause));
        }
    }

    public static void v(Context context, String tag, String msg)
    {
        int result = Log.v(tag, msg);
        if(result > 0)
        {
            logToFile(context, tag, msg);
        }
    }

    public static void v(Context context, String tag, String msg, Throwable cause)
    {
        int result = Log.v(tag, msg, cause);
        if(result > 0)
        {
            logToFile(context, tag, msg + "\r\n" + Log.getStackTraceString(cause));
        }
    }

    private static String getDateTimeStamp()
    {
        Date dateNow = Calendar.getInstance().getTime( );
        // Short date with full time style, always formatted in US locale regardless of the device
        // language.
        return DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.FULL, Locale.US ).format(dateNow);
    }

    /**
     * Returns "true" whenever DEV_DEVELOPEROPTIONS is "false" or unset, whatever DEV_WRITELOGS
     * holds; otherwise it returns DEV_WRITELOGS, which defaults to "true". Example: options "true"
     * and writeLogs "false" give "false", so logToFile skips the write, while options "false" and
     * writeLogs "false" still give "true".
     */
    private static String checkDevelopmentPrefs(Context context)
    {
        String developerOptions = PreferenceManager.getDefaultSharedPreferences(context).getString("DEV_DEVELOPEROPTIONS", "false");
        String writeLogs = PreferenceManager.getDefaultSharedPreferences(context).getString("DEV_WRITELOGS", "true");
        if(developerOptions.equalsIgnoreCase("false"))
            writeLogs = "true";
        return writeLogs;
    }

    private static void logToFile(Context context, String tag, String msg)
    {
        if (!checkDevelopmentPrefs(context).equalsIgnoreCase("true"))
            return;
        try {

            // The file sits in the app's internal files directory, so writing it needs no storage
            // permission.
            File logFile = new File(context.getFilesDir().getAbsolutePath(), "welralin.txt");

            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // Each entry is the stamp, the tag in brackets, a colon and the message, ended by
            // CRLF; the %1s-style widths are minimums of one character and add no padding to
            // non-empty values.
            buf.write(String.format("%1s [%2s]:%3s\r\n", getDateTimeStamp(), tag, msg));
            buf.close();
        }
        catch (IOException e)
        {
            // A failed write is reported only to logcat, without the message that was being
            // logged, and the caller never sees the error.
            Log.e("Logger", "Unable to log exception to file.");
        }
    }
}
