/*
 * Tests the multi-select mode of VaultActivity. Each test writes files into a vault folder, opens
 * the activity with the TestVault helpers, starts the mode with a long press and toggles items
 * with taps. It then fires an action-mode menu item and checks the files on disk, the grid and the
 * intents sent. The activity's actionMode field holds the mode while it runs and is null once it
 * ends. Unhide works through queued background tasks that run only when finishTasks is called, so
 * its checks follow that call, while delete and share are checked at once.
 */
package com.SolmeBex.gallerylocker;

import static com.SolmeBex.gallerylocker.TestVault.finishTasks;
import static com.SolmeBex.gallerylocker.TestVault.folder;
import static com.SolmeBex.gallerylocker.TestVault.longPress;
import static com.SolmeBex.gallerylocker.TestVault.open;
import static com.SolmeBex.gallerylocker.TestVault.tap;
import static com.SolmeBex.gallerylocker.TestVault.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    @Test
    public void aLongPressStartsTheModeAndTapsToggleUntilNoneIsLeft() throws IOException {
        write(new File(folder("Images"), "a.jpg"));
        write(new File(folder("Images"), "b.jpg"));
        VaultActivity vault = open("Images");
        // The long press both starts the mode and selects position 0, so the title already counts
        // one item.
        longPress(vault, 0);
        assertEquals("1 selected", vault.actionMode.getTitle());
        tap(vault, 1);
        assertEquals("2 selected", vault.actionMode.getTitle());
        // Unselecting both items brings the count to zero, and the mode then ends by itself rather
        // than staying open and empty.
        tap(vault, 0);
        tap(vault, 1);
        assertNull(vault.actionMode);
        assertEquals(0, vault.adapter.getSelectedCount());
    }

    @Test
    public void theSelectedFilesAreDeleted() throws IOException {
        write(new File(folder("Images"), "a.jpg"));
        write(new File(folder("Images"), "b.jpg"));
        write(new File(folder("Images"), "c.jpg"));
        VaultActivity vault = open("Images");
        // The file at position 1 is read before the deletion because positions 0 and 2 are the
        // ones selected, so it is the only file expected to survive.
        File kept = vault.files[1];
        longPress(vault, 0);
        tap(vault, 2);
        vault.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // Only the unselected file stays on disk, and the grid drops from 3 items to 1.
        assertArrayEquals(new File[]{kept}, folder("Images").listFiles());
        assertEquals(1, vault.gridView.getAdapter().getCount());
        assertNull(vault.actionMode);
    }

    @Test
    public void theSelectedFilesAreUnhiddenAfterTheModeEnds() throws IOException {
        write(new File(folder("Videos"), "a.mp4"));
        write(new File(folder("Videos"), "b.mp4"));
        VaultActivity vault = open("Videos");
        longPress(vault, 0);
        tap(vault, 1);
        vault.actionMode.getMenu().performIdentifierAction(R.id.menu_unhide, 0);
        // Runs the queued unhide task, then idles the main looper so its result updates the
        // activity.
        finishTasks();
        assertEquals(0, folder("Videos").listFiles().length);
        // Unhidden files go under the external storage directory at Vault/Videos and keep their
        // names.
        File restored = new File(Environment.getExternalStorageDirectory(), "Vault/Videos/b.mp4");
        assertTrue(restored.exists());
        assertTrue(new File(restored.getParentFile(), "a.mp4").exists());
        // Index 1 is the second broadcast sent, which must also be a media scan request.
        Intent scan = shadowOf(vault.getApplication()).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The vault folder is now empty, so the placeholder shows.
        assertEquals(View.VISIBLE, vault.emptyView.getVisibility());
    }

    @Test
    public void theSelectedFilesAreSharedInOneIntent() throws IOException {
        write(new File(folder("Images"), "a.jpg"));
        write(new File(folder("Images"), "b.jpg"));
        VaultActivity vault = open("Images");
        longPress(vault, 0);
        tap(vault, 1);
        vault.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // Both files go out in one multiple-send intent, as content URIs of the app's file
        // provider, and each file gets its own URI.
        Intent share = shadowOf(vault).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals("content", streams.get(0).getScheme());
        assertEquals("com.SolmeBex.gallerylocker.provider", streams.get(0).getAuthority());
        assertFalse(streams.get(0).equals(streams.get(1)));
    }
}
