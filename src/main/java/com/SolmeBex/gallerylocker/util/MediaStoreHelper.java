package com.SolmeBex.gallerylocker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Removes the original of a file that has been copied into the vault.
 */
public class MediaStoreHelper {
    /**
     * A file Uri loses its file and its MediaStore row, a document Uri is deleted through its
     * documents provider, and any other content Uri through the content resolver.
     */
    public static void deleteOriginal(Context context, Uri uri) throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
            resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{uri.getPath()});
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            DocumentsContract.deleteDocument(resolver, uri);
        } else {
            resolver.delete(uri, null, null);
        }
    }
}
