package com.lorvivan.exportit.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the MediaStore provider: a row inserted under a URI comes back from a query
 * of that URI, with the columns asked for (null where the row has none). Opening that URI's file
 * opens the last row's RELATIVE_PATH/DISPLAY_NAME under the external storage directory, which
 * its DATA column then names. Register it with
 * Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY).
 */
public class MediaStoreRows extends ContentProvider {

    /** Adds the row of a file to the MediaStore table of its kind (Files when the MIME type is no media). */
    public static void add(ContentResolver resolver, int id, File file, String mime) {
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        if (mime.startsWith("video/")) uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        else if (mime.startsWith("audio/")) uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        else if (mime.startsWith("image/")) uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        resolver.insert(uri, row);
    }

    private final Map<String, List<ContentValues>> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues values : rows.getOrDefault(uri.getPath(), new ArrayList<>())) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = values.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> list = rows.get(uri.getPath());
        ContentValues row = list.get(list.size() - 1);
        File file = new File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                + "/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
