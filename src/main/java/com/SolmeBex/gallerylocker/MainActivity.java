package com.SolmeBex.gallerylocker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

/**
 * The launcher: makes both vault folders, asks for the storage permissions and whether ads may be
 * personalized, and opens the image or the video vault.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // VaultActivity lists its folder and expects it to exist.
        for (int folder : new int[]{R.string.image_directory, R.string.video_directory}) {
            new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + getString(folder)).mkdirs();
        }
        if (savedInstanceState == null && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("ads")) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ads_question)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putString("ads", "p").apply();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putString("ads", "n").apply();
                        }
                    })
                    .show();
        }
        findViewById(R.id.btn_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVault(R.string.image_directory);
            }
        });
        findViewById(R.id.btn_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVault(R.string.video_directory);
            }
        });
    }

    private void openVault(int type) {
        startActivity(new Intent(this, VaultActivity.class).putExtra("Type", getString(type)));
    }
}
