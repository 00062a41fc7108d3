package com.SolmeBex.gallerylocker;

import static com.SolmeBex.gallerylocker.TestVault.folder;
import static com.SolmeBex.gallerylocker.TestVault.open;
import static com.SolmeBex.gallerylocker.TestVault.tap;
import static com.SolmeBex.gallerylocker.TestVault.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    @Test
    public void tappingTheSecondImageShowsThatFile() throws IOException {
        write(new File(folder("Images"), "a.jpg"));
        write(new File(folder("Images"), "b.jpg"));
        VaultActivity vault = open("Images");
        tap(vault, 1);
        Intent intent = shadowOf(vault).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable();
        assertEquals(vault.files[1].getAbsolutePath(), shadowOf(shown.getBitmap()).getCreatedFromPath());
    }
}
