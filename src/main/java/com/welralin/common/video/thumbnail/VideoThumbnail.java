package com.welralin.common.video.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class VideoThumbnail {

    private final Context _context;

    public VideoThumbnail(Context context) {
        _context = context;
    }

    // cache and return bitmap
    public Bitmap generateThumbnail(String uuid, String fileName) {
        // bitmap
        Bitmap bitMap = null;

        // generate bitmap
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Reads the video at <files dir>/<uuid>.mp4.
            mediaMetadataRetriever.setDataSource(_context.getFilesDir().getAbsolutePath()+"/"+uuid+".mp4");
            // Time is in microseconds, so this asks for the frame at 1 µs, effectively the first
            // frame.
            bitMap = mediaMetadataRetriever.getFrameAtTime(1L);
        } catch (Exception e) {
            // A failure is only logged, and the method then goes on with a null bitmap and returns
            // null.
            Log.i("generateThumbnail", "MediaMetadataRetriever exception:" + e);
        }
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            Log.i("generateThumbnail", "MediaMetadataRetriever release exception:" + e);
        }

        // save and return bitmap
        saveThumbnail(bitMap,uuid, fileName);
        return bitMap;
    }

    // return thumbnail file path
    public String getThumbnailPath(String uuid, String fileName) {
        // get cached files
        String cachedLocation = _context.getFilesDir().getAbsolutePath();
        // Same <files dir>/<uuid>.jpg path that saveThumbnail writes, so keep the two in step.
        String fullPath = cachedLocation + "/" + uuid + ".jpg";
        File thumbFile = new File(fullPath);
        return thumbFile.getAbsolutePath();
    }

    // save bitmap to files directory
    private void saveThumbnail(Bitmap photoBitmap, String uuid, String fileName) {
        // A frame that could not be grabbed leaves no file, and no stream open.
        if (photoBitmap == null) {
            return;
        }

        try {
            // get cached files
            String cachedLocation = _context.getFilesDir().getAbsolutePath();
            String fullPath = cachedLocation + "/" + uuid + ".jpg";
            File thumbFile = new File(fullPath);
            String photoPath = thumbFile.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(photoPath);
            // JPEG at quality 80 of 100. Any failure here is printed and swallowed, so the caller
            // still gets its bitmap.
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
