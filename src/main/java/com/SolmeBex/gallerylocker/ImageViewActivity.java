package com.SolmeBex.gallerylocker;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows, full screen, the hidden image at the grid position passed as "CurrentPosition".
 */
public class ImageViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // Listed as VaultActivity lists it, so the position points at the same file.
        File currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + getString(R.string.image_directory));
        File[] files = currentDir.listFiles();
        ImageView image = findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(files[getIntent().getIntExtra("CurrentPosition", 0)].getAbsolutePath()));
    }
}
