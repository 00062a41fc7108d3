/*
 * Tests the options sheet that tapping a single video opens. The helper choose taps a grid
 * position, takes the latest dialog and clicks the sheet item whose menu id matches. The tests
 * check opening with another app (a view intent that grants reading, or a toast when no app takes
 * it), sharing a single stream, and unhiding and deleting the tapped video.
 */
package com.SolmeBex.gallerylocker;

import static com.SolmeBex.gallerylocker.TestVault.finishTasks;
import static com.SolmeBex.gallerylocker.TestVault.folder;
import static com.SolmeBex.gallerylocker.TestVault.open;
import static com.SolmeBex.gallerylocker.TestVault.tap;
import static com.SolmeBex.gallerylocker.TestVault.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsTest {
    @Test
    public void openWithAnotherAppGrantsReadingOrSaysNoAppTakesIt() throws IOException {
        write(new File(folder("Videos"), "a.mp4"));
        VaultActivity vault = open("Videos");
        // With activity checking on, starting an intent that no activity resolves fails, and the
        // app must answer with the noapp toast.
        shadowOf(vault.getApplication()).checkActivities(true);
        choose(vault, 0, R.id.menu_open);
        assertEquals(vault.getString(R.string.noapp), ShadowToast.getTextOfLatestToast());

        // With checking off, started intents are recorded and can be read back.
        shadowOf(vault.getApplication()).checkActivities(false);
        choose(vault, 0, R.id.menu_open);
        Intent view = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.SolmeBex.gallerylocker.provider", view.getData().getAuthority());
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        choose(vault, 0, R.id.menu_share);
        Intent share = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing must send the same content URI that the view intent carried.
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void unhideAndDeleteActOnTheTappedVideo() throws IOException {
        write(new File(folder("Videos"), "a.mp4"));
        write(new File(folder("Videos"), "b.mp4"));
        VaultActivity vault = open("Videos");
        // The file is read before unhiding because the list changes afterwards.
        File unhidden = vault.files[1];
        choose(vault, 1, R.id.menu_unhide);
        finishTasks();
        assertFalse(unhidden.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Vault/Videos/" + unhidden.getName()).exists());
        // A single video was unhidden, so the first broadcast is its media scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(vault.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(1, vault.gridView.getAdapter().getCount());

        // After the unhide, position 0 is the remaining video, and deleting it takes effect
        // without running any tasks.
        choose(vault, 0, R.id.menu_delete);
        assertEquals(0, folder("Videos").listFiles().length);
        assertEquals(0, vault.gridView.getAdapter().getCount());
    }

    /** Taps a video, then the item of the options sheet. */
    private static void choose(VaultActivity vault, int position, int itemId) {
        tap(vault, position);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet lays its items out in the bottom sheet library's own grid view.
        GridView items = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // Every item whose menu id matches is clicked, passing that id as the row id, so a
                // missing id clicks nothing and leaves the test to fail on its checks.
                items.performItemClick(null, i, itemId);
            }
        }
    }
}
