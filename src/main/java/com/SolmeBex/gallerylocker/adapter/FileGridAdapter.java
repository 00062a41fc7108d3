package com.SolmeBex.gallerylocker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * One square cell per file: a scaled-down picture, or a frame of a video. Selected cells are
 * tinted.
 */
public class FileGridAdapter extends BaseAdapter {
    private static final int THUMB_SIZE = 300;
    private final Context context;
    private final File[] files;
    private final String mediaType;
    private SparseBooleanArray selected = new SparseBooleanArray();

    public FileGridAdapter(Context context, File[] files, String mediaType) {
        this.context = context;
        this.files = files;
        this.mediaType = mediaType;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView == null ? new ImageView(context) : (ImageView) convertView;
        cell.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, THUMB_SIZE));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = files[position].getAbsolutePath();
        if (mediaType.equalsIgnoreCase("video")) {
            cell.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / THUMB_SIZE);
            options.inJustDecodeBounds = false;
            cell.setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
        cell.setColorFilter(selected.get(position) ? 0x990288D1 : Color.TRANSPARENT);
        return cell;
    }

    public void toggleSelection(int position) {
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** The keys are the selected positions. */
    public SparseBooleanArray getSelectedPositions() {
        return selected;
    }

    /** Starts a new array, so one handed out before stays as it was for its reader. */
    public void clearSelection() {
        selected = new SparseBooleanArray();
        notifyDataSetChanged();
    }
}
