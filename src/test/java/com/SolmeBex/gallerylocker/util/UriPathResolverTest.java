/*
 * Checks that UriPathResolver.getPath turns document URIs into file paths. An external storage
 * "primary:" id maps under the external storage directory, a downloads "raw:" id yields the path
 * after the prefix, and an unknown authority gives null. The helper registers each authority as a
 * documents provider so the platform treats the built URI as a document.
 */
package com.SolmeBex.gallerylocker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {
    @Test
    public void documentsStandForThePathsTheyName() {
        Context context = RuntimeEnvironment.getApplication();
        // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg".
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg",
                UriPathResolver.getPath(context, document("com.android.externalstorage.documents", "primary:DCIM/a.jpg")));
        assertEquals("/storage/Download/b.pdf",
                UriPathResolver.getPath(context, document("com.android.providers.downloads.documents", "raw:/storage/Download/b.pdf")));
        // The authority is registered as a provider, yet the resolver knows no mapping for it.
        assertNull(UriPathResolver.getPath(context, document("com.example.documents", "c")));
    }

    /** A document of a documents provider that the device has. */
    private static Uri document(String authority, String id) {
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = authority;
        // The package manager must report a provider answering the documents interface for this
        // authority.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        return DocumentsContract.buildDocumentUri(authority, id);
    }
}
