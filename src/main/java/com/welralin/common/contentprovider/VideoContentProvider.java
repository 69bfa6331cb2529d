/*
 * Checks whether a video exists, either as a local path or as an HTTP URL that answers a HEAD
 * request with 200; the constructor only logs.
 */
package com.welralin.common.contentprovider;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoContentProvider
{
    private static final String TAG = VideoContentProvider.class.getSimpleName();

    public VideoContentProvider()
    {
        Log.i(TAG, "INITIALIZED");
    }

    /**
     * Never returns false: a missing path throws FileNotFoundException carrying the path.
     */
    public boolean checkFile(String filepath) throws FileNotFoundException
    {
        File file = new File(filepath);
        if(file.exists())
        {
            return true;
        }
        else
        {
            throw new FileNotFoundException(filepath);
        }
    }

    public boolean checkHTTPFile(String url)
    {
        try {
            // The flag is static, so it affects every later HttpURLConnection in the process, and
            // a redirect answer counts as absent.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
