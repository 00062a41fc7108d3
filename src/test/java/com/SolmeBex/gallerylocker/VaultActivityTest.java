/*
 * Tests what VaultActivity shows when it opens: the toolbar title for each vault type and locale,
 * the grid or the empty placeholder, closing through the up button, and rereading the folder on
 * resume. It also checks how the stored "ads" preference picks the banner request, by reading the
 * log lines that AdView.loadAd writes under the tag "AdView".
 */
package com.SolmeBex.gallerylocker;

import static com.SolmeBex.gallerylocker.TestVault.folder;
import static com.SolmeBex.gallerylocker.TestVault.open;
import static com.SolmeBex.gallerylocker.TestVault.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VaultActivityTest {
    @Test
    public void opensEachVaultWithItsFilesOrThePlaceholderAndTheUpButtonCloses() throws IOException {
        write(new File(folder("Images"), "a.jpg"));
        VaultActivity images = open("Images");
        assertEquals("images", images.toolbar.getTitle());
        assertEquals(1, images.gridView.getAdapter().getCount());
        assertEquals(View.GONE, images.emptyView.getVisibility());
        // Clicking the home item stands for the up button, which must finish the activity.
        shadowOf(images).clickMenuItem(android.R.id.home);
        assertTrue(images.isFinishing());

        VaultActivity videos = open("Videos");
        assertEquals("video", videos.toolbar.getTitle());
        assertEquals(View.VISIBLE, videos.emptyView.getVisibility());
    }

    @Test
    public void theGridIsRereadOnResume() throws IOException {
        // A second activity is built from the intent that open used, after open has cleared the
        // task queue and created the vault folders.
        ActivityController<VaultActivity> controller = Robolectric.buildActivity(VaultActivity.class,
                open("Videos").getIntent()).setup();
        write(new File(folder("Videos"), "b.mp4"));
        // The file is written while the activity runs, so only the reread on resume can take the
        // count from 0 to 1.
        controller.pause().resume();
        assertEquals(1, controller.get().gridView.getAdapter().getCount());
        assertEquals(View.GONE, controller.get().emptyView.getVisibility());
    }

    /**
     * The "ar" qualifier makes the activity load its Arabic string resources.
     */
    @Test
    @Config(qualifiers = "ar")
    public void theTitlesAreArabicWhenTheDeviceIs() {
        assertEquals("الصور", open("Images").toolbar.getTitle());
        assertEquals("الفيديو", open("Videos").toolbar.getTitle());
    }

    @Test
    public void theStoredAnswerChoosesTheBanner() {
        open("Images");
        // With no stored answer, no ad is requested at all.
        assertTrue(ShadowLog.getLogsForTag("AdView").isEmpty());
        setAds("p");
        open("Images");
        // Log index 0 is the first request. AdView logs non-personalized only when the extras hold
        // "npa" set to "1", so the "n" answer must lead the app to add that extra, and its log is
        // at index 1.
        assertEquals("personalized ad requested", ShadowLog.getLogsForTag("AdView").get(0).msg);
        setAds("n");
        open("Images");
        assertEquals("non-personalized ad requested", ShadowLog.getLogsForTag("AdView").get(1).msg);
    }

    private static void setAds(String answer) {
        // commit writes synchronously, so the next open reads the new answer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ads", answer).commit();
    }
}
