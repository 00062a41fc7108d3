package com.SolmeBex.gallerylocker;

import static com.SolmeBex.gallerylocker.TestVault.finishTasks;
import static com.SolmeBex.gallerylocker.TestVault.folder;
import static com.SolmeBex.gallerylocker.TestVault.open;
import static com.SolmeBex.gallerylocker.TestVault.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    @Test
    public void theImportedFileKeepsItsNameAndItsOriginalIsRemoved() throws IOException {
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        File original = write(new File(Environment.getExternalStorageDirectory(), "Download/c.jpg"));
        byte[] content = Files.readAllBytes(original.toPath());
        media.files.add(original);
        VaultActivity vault = open("Images");

        importFile(vault, Uri.parse("content://media/external/file/c.jpg"));
        File hidden = new File(folder("Images"), "c.jpg");
        assertArrayEquals(content, Files.readAllBytes(hidden.toPath()));
        assertFalse(original.exists());
        assertEquals(1, vault.gridView.getAdapter().getCount());
    }

    @Test
    public void aUriWithNoPathCopiesNothingAndKeepsTheOriginal() throws IOException {
        VaultActivity vault = open("Images");
        File original = write(new File(vault.getFilesDir(), "d.jpg"));
        importFile(vault, FileProvider.getUriForFile(vault, "com.SolmeBex.gallerylocker.provider", original));
        assertEquals(0, folder("Images").list().length);
        assertTrue(original.exists());
    }

    /** Opens the file picker from the vault's menu and returns the document to the vault. */
    private static void importFile(VaultActivity vault, Uri document) {
        shadowOf(vault).clickMenuItem(R.id.menu_import);
        IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(2001, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(document));
        finishTasks();
    }
}
