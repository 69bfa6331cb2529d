/*
 * Acts as the system media store for the host. insert reserves a free file name in the public
 * folder given by RELATIVE_PATH and maps a new numeric id to it. openFile, query, update and
 * delete all find that file by the id at the end of the uri, so a caller must insert before any of
 * them. query reports the file's absolute path in the DATA column. delete removes both the mapping
 * and the file.
 */
package com.welralin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The system's media store for the host: each inserted item is a file in the public folder its
 * RELATIVE_PATH names, written through openFile, as on a device.
 */
public class MediaStoreHost extends ContentProvider {

    /**
     * Ids are handed out from 1 upward and are never reused, so a deleted id stays unknown to
     * every later call.
     */
    private final Map<Long, File> items = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The folder must exist so that openFile can later create the file inside it; the file
        // itself is not made here.
        folder.mkdirs();
        File file = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        String name = file.getName();
        // Skips names already on disk or already reserved by an earlier insert. For example, if
        // clip.mp4 is taken, the loop tries clip (1).mp4, then clip (2).mp4, and so on.
        for (int copy = 1; file.exists() || items.containsValue(file); copy++)
            file = new File(folder, name.replace(".mp4", " (" + copy + ").mp4"));
        items.put(nextId, file);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        File file = items.get(ContentUris.parseId(uri));
        if (file != null)
            cursor.addRow(new Object[]{file.getAbsolutePath()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is stored; the count only says whether the id is known.
        return items.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = items.remove(ContentUris.parseId(uri));
        if (file != null)
            file.delete();
        // Returns 1 when the id was known and 0 otherwise, whether or not the file was on disk.
        return file == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = items.get(ContentUris.parseId(uri));
        if (file == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
