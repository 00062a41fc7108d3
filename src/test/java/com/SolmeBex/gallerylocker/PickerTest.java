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
import android.widget.GridView;

import com.SolmeBex.gallerylocker.picker.activity.ImagePickerBuilder;
import com.SolmeBex.gallerylocker.picker.activity.PickerActivity;
import com.SolmeBex.gallerylocker.picker.model.PickedMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private FakeMediaProvider media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    private File onDevice(String path) throws IOException {
        File file = write(new File(Environment.getExternalStorageDirectory(), path));
        media.files.add(file);
        return file;
    }

    @Test
    public void twoPickedImagesAreHiddenAndTheirOriginalsRemoved() throws IOException {
        File a = onDevice("DCIM/a.jpg");
        File b = onDevice("DCIM/b.jpg");
        VaultActivity vault = open("Images");
        PickerActivity picker = openPicker(vault);
        assertEquals("Folders", picker.getTitle());
        tap(picker, 1);
        assertEquals("Pick", picker.getTitle());
        tap(picker, 0);
        tap(picker, 1);
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        returnToVault(vault, picker);

        assertArrayEquals(new String[]{"a.jpg", "b.jpg"}, sortedNames(folder("Images")));
        assertFalse(a.exists() || b.exists());
        assertTrue(media.files.isEmpty());
        assertEquals(2, vault.gridView.getAdapter().getCount());
    }

    @Test
    public void twoPickedImagesWithOneNameAreBothKept() throws IOException {
        onDevice("DCIM/a.jpg");
        onDevice("Pictures/a.jpg");
        VaultActivity vault = open("Images");
        PickerActivity picker = openPicker(vault);
        tap(picker, 1);
        tap(picker, 0);
        picker.onBackPressed();
        tap(picker, 2);
        tap(picker, 0);
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        returnToVault(vault, picker);
        assertEquals(2, folder("Images").list().length);
    }

    @Test
    public void oneTappedVideoIsHidden() throws IOException {
        File video = onDevice("Movies/v.mp4");
        VaultActivity vault = open("Videos");
        PickerActivity picker = openPicker(vault);
        tap(picker, 1);
        tap(picker, 0);
        assertTrue(picker.isFinishing());
        returnToVault(vault, picker);
        assertArrayEquals(new String[]{"v.mp4"}, sortedNames(folder("Videos")));
        assertFalse(video.exists());
    }

    @Test
    public void theCameraTilesNewPhotoIsHidden() throws IOException {
        VaultActivity vault = open("Images");
        PickerActivity picker = openPicker(vault);
        tap(picker, 0);
        IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        File photo = write(new File(picker.getFilesDir(), output.getLastPathSegment()));
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        returnToVault(vault, picker);
        assertArrayEquals(new String[]{photo.getName()}, sortedNames(folder("Images")));
        assertFalse(photo.exists());
    }

    @Test
    public void aPickBeyondTheLimitIsRefused() throws IOException {
        for (int i = 0; i < 21; i++) {
            onDevice("DCIM/" + i + ".jpg");
        }
        PickerActivity picker = openPicker(open("Images"));
        tap(picker, 1);
        for (int i = 0; i < 21; i++) {
            tap(picker, i);
        }
        assertEquals("No more can be picked", ShadowToast.getTextOfLatestToast());
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        ArrayList<PickedMedia> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedImages");
        assertEquals(20, picked.size());
    }

    @Test
    public void setDefaultsKeepsWhatWasSetAndPreselectedItemsStartChecked() throws IOException {
        File a = onDevice("DCIM/a.jpg");
        File b = onDevice("DCIM/b.jpg");
        VaultActivity vault = open("Images");
        ImagePickerBuilder.with(vault).setMultiple(true).setLimit(2).setDefaults()
                .setSelected(new ArrayList<>(Collections.singletonList(new PickedMedia(a.getPath())))).start(7);
        Intent request = shadowOf(vault).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request).setup().get();
        tap(picker, 0);
        tap(picker, 1);
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        ArrayList<PickedMedia> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedImages");
        assertEquals(2, picked.size());
        assertEquals(a.getPath(), picked.get(0).getPath());
        assertEquals(b.getPath(), picked.get(1).getPath());
    }

    private static PickerActivity openPicker(VaultActivity vault) {
        vault.fab.performClick();
        IntentForResult request = shadowOf(vault).peekNextStartedActivityForResult();
        assertEquals(2000, request.requestCode);
        return Robolectric.buildActivity(PickerActivity.class, request.intent).setup().get();
    }

    private static void tap(PickerActivity picker, int position) {
        GridView grid = picker.findViewById(R.id.picker_grid);
        grid.performItemClick(null, position, position);
    }

    private static void returnToVault(VaultActivity vault, PickerActivity picker) {
        Intent request = shadowOf(vault).getNextStartedActivityForResult().intent;
        shadowOf(vault).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        finishTasks();
    }

    private static String[] sortedNames(File folder) {
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        return names;
    }
}
