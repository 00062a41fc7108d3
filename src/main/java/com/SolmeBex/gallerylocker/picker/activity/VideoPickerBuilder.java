package com.SolmeBex.gallerylocker.picker.activity;

import android.app.Activity;

/**
 * Sets up the picker for videos: it lists videos, and its camera tile records one.
 */
public class VideoPickerBuilder extends ImagePickerBuilder {
    private VideoPickerBuilder(Activity activity) {
        super(activity, true);
    }

    public static VideoPickerBuilder with(Activity activity) {
        return new VideoPickerBuilder(activity);
    }
}
