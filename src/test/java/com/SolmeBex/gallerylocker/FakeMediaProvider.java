package com.SolmeBex.gallerylocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the device's media in the tests: a Uri that ends in one of its files' names is that
 * file, any other Uri lists them all.
 */
public class FakeMediaProvider extends ContentProvider {
    final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "bucket_display_name", "_size"});
        for (File file : files) {
            if (fileOf(uri) == null || fileOf(uri) == file) {
                cursor.addRow(new Object[]{file.getPath(), file.getParentFile().getName(), file.length()});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** With a _data argument removes that row, else the Uri's file and its row. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = selectionArgs == null ? fileOf(uri) : new File(selectionArgs[0]);
        return files.remove(file) && (selectionArgs != null || file.delete()) ? 1 : 0;
    }

    private File fileOf(Uri uri) {
        for (File file : files) {
            if (file.getName().equals(uri.getLastPathSegment())) {
                return file;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
