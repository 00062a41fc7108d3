package com.SolmeBex.gallerylocker.picker.activity;

import android.app.Activity;
import android.content.Intent;

import com.SolmeBex.gallerylocker.R;
import com.SolmeBex.gallerylocker.picker.model.PickedMedia;

import java.util.ArrayList;

/**
 * Sets up the picker for images and opens it for result. A setting left unset (null) gets its
 * default from setDefaults, which start calls too.
 */
public class ImagePickerBuilder {
    private final Activity activity;
    private final boolean video;
    private Boolean showCamera, multiple;
    private Integer limit;
    private String folderTitle, tabTitle, cameraLabel;
    private ArrayList<PickedMedia> selected;

    ImagePickerBuilder(Activity activity, boolean video) {
        this.activity = activity;
        this.video = video;
    }

    public static ImagePickerBuilder with(Activity activity) {
        return new ImagePickerBuilder(activity, false);
    }

    public ImagePickerBuilder showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePickerBuilder setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
        return this;
    }

    public ImagePickerBuilder setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
        return this;
    }

    public ImagePickerBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePickerBuilder setMultiple(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    public ImagePickerBuilder setCameraLabel(String cameraLabel) {
        this.cameraLabel = cameraLabel;
        return this;
    }

    public ImagePickerBuilder setSelected(ArrayList<PickedMedia> selected) {
        this.selected = selected;
        return this;
    }

    /** Gives each setting that is still unset its default; what was set stays. */
    public ImagePickerBuilder setDefaults() {
        if (showCamera == null) showCamera = false;
        if (multiple == null) multiple = false;
        if (limit == null) limit = 1;
        if (folderTitle == null) folderTitle = activity.getString(R.string.folder);
        if (tabTitle == null) tabTitle = activity.getString(R.string.tab);
        if (cameraLabel == null) cameraLabel = "Camera";
        if (selected == null) selected = new ArrayList<>();
        return this;
    }

    public void start(int requestCode) {
        setDefaults();
        Intent intent = new Intent(activity, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_VIDEO, video)
                .putExtra(PickerActivity.EXTRA_CAMERA, showCamera)
                .putExtra(PickerActivity.EXTRA_MULTIPLE, multiple)
                .putExtra(PickerActivity.EXTRA_LIMIT, limit)
                .putExtra(PickerActivity.EXTRA_FOLDER_TITLE, folderTitle)
                .putExtra(PickerActivity.EXTRA_TAB_TITLE, tabTitle)
                .putExtra(PickerActivity.EXTRA_CAMERA_LABEL, cameraLabel)
                .putParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }
}
