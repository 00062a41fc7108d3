package com.SolmeBex.gallerylocker.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image or video picked in the picker, by its file path.
 */
public class PickedMedia implements Parcelable {
    private final String path;

    public PickedMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<PickedMedia> CREATOR = new Creator<PickedMedia>() {
        @Override
        public PickedMedia createFromParcel(Parcel source) {
            return new PickedMedia(source.readString());
        }

        @Override
        public PickedMedia[] newArray(int size) {
            return new PickedMedia[size];
        }
    };
}
