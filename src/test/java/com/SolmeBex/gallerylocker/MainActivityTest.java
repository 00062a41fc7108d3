package com.SolmeBex.gallerylocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startMakesTheFoldersAsksOnceAndOpensEachVault() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(new File(main.getFilesDir(), "Vault/Images").isDirectory());
        assertTrue(new File(main.getFilesDir(), "Vault/Videos").isDirectory());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("n", PreferenceManager.getDefaultSharedPreferences(main).getString("ads", ""));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        main.findViewById(R.id.btn_images).performClick();
        Intent images = shadowOf(main).getNextStartedActivity();
        assertEquals(VaultActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("Images", images.getStringExtra("Type"));
        main.findViewById(R.id.btn_videos).performClick();
        assertEquals("Videos", shadowOf(main).getNextStartedActivity().getStringExtra("Type"));
    }
}
