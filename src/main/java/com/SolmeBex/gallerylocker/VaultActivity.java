/*
 * Shows one media folder of the app's private storage as a grid, chosen by the "Type" extra as
 * images or videos, and moves files into and out of it. Files come in through the bundled image or
 * video pickers (request code 2000) or the system document picker (request code 2001). Each result
 * starts a background task that copies the file into filesDir/root/folder under a free name, shows
 * progress in the shared progressDialog and then asks MediaStoreHelper to delete the original.
 * Long-press selection starts a contextual action mode for bulk delete, restore and share; a tap
 * opens an image viewer or, for videos, a bottom sheet. Restoring copies a file to the same root
 * and folder names on external storage, deletes the private copy and requests a media scan. After
 * each change the grid reloads by listing the folder again into the shared files array, whose
 * indexes are the grid positions.
 */
package com.SolmeBex.gallerylocker;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.SolmeBex.gallerylocker.adapter.FileGridAdapter;
import com.SolmeBex.gallerylocker.util.MediaStoreHelper;
import com.SolmeBex.gallerylocker.util.UriPathResolver;
import com.SolmeBex.gallerylocker.picker.activity.ImagePickerBuilder;
import com.SolmeBex.gallerylocker.picker.activity.VideoPickerBuilder;
import com.SolmeBex.gallerylocker.picker.model.PickedMedia;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class VaultActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * intentType starts empty so the equalsIgnoreCase checks in onCreate still run when the "Type"
     * extra is missing; folderName names the private subfolder and exportFolder the external one,
     * and onCreate sets both from the same resource string.
     */
    String title, intentType = "", mediaType, folderName, exportFolder;
    SharedPreferences prefs;
    ActionMode actionMode;
    FloatingActionButton fab;
    /**
     * Grid position of the last tapped item; the bottom sheet listener reads it because its own
     * click argument holds a menu id, not a position.
     */
    int selectedIndex = 0;
    /**
     * Media returned by the picker; it is handed back to the picker as the preselection and
     * cleared once SelectedHideTask finishes.
     */
    private ArrayList<PickedMedia> selectedImages = new ArrayList<>();
    FileGridAdapter adapter;
    File currentDir;
    /**
     * Listing of currentDir in the order given to the adapter, so index i is grid position i;
     * delete, open, share and restore all look up files by position here, and every refresh
     * replaces it together with the adapter.
     */
    File[] files;
    GridView gridView;
    RelativeLayout emptyView;
    ProgressDialog progressDialog;
    boolean modernApi = false;

    /**
     * Flips one grid position and keeps the action mode in step with the selection count: the
     * first selected item starts it, deselecting the last one finishes it, and its title shows the
     * count, so three items give "3 " followed by the selected string.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + getString(R.string.selected));
    }

    /**
     * Extras for the AdMob adapter; "npa" set to "1" is the flag the AdMob SDK reads as a request
     * for non-personalized ads.
     */
    public Bundle createAdExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return bundle;
    }

    /**
     * Loads the banner with the non-personalized extras from createAdExtras.
     */
    private void loadNonPersonalizedAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, createAdExtras())
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads the banner with a plain request and no extras.
     */
    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column of its first row; when the
     * query gives no row, the Uri's own path part is returned instead. It is called only from the
     * pre-KitKat branch of onActivityResult, whose result is copied as a plain file by
     * FileHideTask.
     */
    public String getPathFromUri(Uri contentUri) {
        Cursor cursor;
        // The six-argument query, with a null cancellation signal, exists from Jelly Bean on;
        // older releases need the five-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cursor = getContentResolver().query(contentUri, null, null, null, null, null);} else {
            cursor = getContentResolver().query(contentUri, null, null, null, null);
        }
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return contentUri.getPath();
        }
    }

    /**
     * Returns the file of that name in the folder, or, when the name is taken there, the first free
     * one of "1_" + name, "2_" + name and so on, so that no file already there is replaced.
     */
    private static File freeFile(String directory, String fileName) {
        // The directory must end with a separator, since it is joined to the name by plain
        // concatenation. Example: with a.jpg and 1_a.jpg already present, the loop tries 1_a.jpg
        // and stops at 2_a.jpg.
        File file = new File(directory + fileName);
        for (int i = 1; file.exists(); i++) {
            file = new File(directory + i + "_" + fileName);
        }
        return file;
    }

    /**
     * Closes a stream left open when a copy fails part way; null means it was never opened, and a
     * failed close is ignored so the finally blocks that call it cannot throw. The copy loops also
     * close their streams after a full copy, so this can run on an already closed stream.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2000 is used by both bundled pickers and 2001 by the document picker
        // started from the options menu; cancelled results or ones without data are ignored.
        switch (requestCode) {

            case 2000:
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns its choice under "selectedImages"; this same list object
                    // goes to SelectedHideTask, which reads it from its field, so the empty String
                    // array only satisfies execute.
                    selectedImages = data.getParcelableArrayListExtra("selectedImages");
                    new SelectedHideTask(selectedImages).execute(new String[0]);
                }
                break;

            case 2001:
                if (resultCode == RESULT_OK && data != null) {
                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    // From KitKat on, the document is copied through a content stream; older
                    // releases resolve it to a file path and copy that file instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The persistable grant keeps access to the document past this callback
                        // while UriImportTask reads it and MediaStoreHelper is asked to delete the
                        // original.
                        grantUriPermission(this.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        new UriImportTask().execute(new Uri[]{uri});
                    } else {
                        String path = getPathFromUri(uri);
                        new FileHideTask().execute(new String[]{path});
                    }
                }
                break;

            default:

                break;
        }
    }

    /**
     * Opens the image picker for up to 20 items with the camera shown, preselecting whatever is
     * still in selectedImages; its result comes back under request code 2000.
     */
    public void launchImagePicker() {
        ImagePickerBuilder.with(this)
                .showCamera(true)
                .setFolderTitle(getString(R.string.folder))
                .setTabTitle(getString(R.string.tab))
                .setDefaults()
                .setLimit(20)
                .setMultiple(true)
                .setCameraLabel("Camera")
                .setSelected(selectedImages)
                .start(2000);
    }

    /**
     * Opens the video picker in single-choice mode, also under request code 2000, so both pickers
     * share the same hide path in onActivityResult.
     */
    public void launchVideoPicker() {
        VideoPickerBuilder.with(this)
                .showCamera(true)
                .setFolderTitle(getString(R.string.folder))
                .setTabTitle(getString(R.string.tab))
                .setDefaults()
                .setMultiple(false)
                .setLimit(20)
                .setSelected(selectedImages)
                .start(2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // requestFeature must run before any content is added to the window, so the no-title and
        // full-screen settings come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vault);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            modernApi = true;
        }
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build();
        // The "ads" preference picks the banner request: "p" loads a plain one, "n" a
        // non-personalized one, and any other value, including a missing one, loads nothing.
        if (prefs.getString("ads", "").equals("p")) {
            loadBannerAd();
        } else if (prefs.getString("ads", "").equals("n")) {
            loadNonPersonalizedAd();
        }

        if (getIntent().hasExtra("Type")) {
            intentType = getIntent().getStringExtra("Type");
        }
        // The extra is matched against the folder resource strings without regard to case; it
        // picks the private and export folder, the mediaType used by the adapter and pickers, and
        // the toolbar title.
        if (intentType.equalsIgnoreCase(getString(R.string.image_directory))) {
            folderName = getString(R.string.image_directory);
            exportFolder = getString(R.string.image_directory);
            mediaType = "image";
            // The title is chosen by comparing the default locale's display language name with a
            // fixed name; any other language gets the English title.
            if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                title = "الصور";
            } else {
                title = "images";
            }
        } else if (intentType.equalsIgnoreCase(getString(R.string.video_directory))) {
            folderName = getString(R.string.video_directory);
            exportFolder = getString(R.string.video_directory);
            mediaType = "video";
            if (Locale.getDefault().getDisplayLanguage().equals("العربية")) {
                title = "الفيديو";
            } else {
                title = "video";
            }
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        fab = findViewById(R.id.fab);
        gridView = findViewById(R.id.gridview);
        emptyView = findViewById(R.id.lout_no_files);


        // The private folder is filesDir/root/folderName, with root from the root_directory
        // string; the same path is rebuilt after each change so the grid shows what is on disk.
        currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
        files = currentDir.listFiles();
        adapter = new FileGridAdapter(this, files, mediaType);
        gridView.setAdapter(adapter);

        // Returning true consumes the long press, so the plain click listener does not also fire
        // for the same touch.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
                return true;
            }
        });

        // The empty-folder layout is shown only when the listing has no entries; every refresh
        // repeats this check.
        if (files.length <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Outside selection mode a tap opens the item; once the action mode runs, a tap
                // only adds or removes the item from the selection.
                if (actionMode == null) {
                    selectedIndex = position;
                    if (mediaType.equalsIgnoreCase("image")) {
                        Intent intent = new Intent(VaultActivity.this, ImageViewActivity.class);
                        intent.putExtra("CurrentPosition", selectedIndex);
                        startActivity(intent);
                    } else {
                        // Videos get a bottom sheet built from action_menu instead of a viewer.
                        new com.cocosw.bottomsheet.BottomSheet.Builder(VaultActivity.this).title(getString(R.string.options)).sheet(R.menu.action_menu).listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                switch (position) {
                                    case R.id.menu_delete:
                                        // After deleting, the folder is listed again and a new
                                        // adapter is set so positions in files match the grid once
                                        // more.
                                        files[selectedIndex].delete();
                                        currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
                                        files = currentDir.listFiles();
                                        adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
                                        gridView.setAdapter(adapter);

                                        if (files.length <= 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }

                                        break;
                                    case R.id.menu_open:
                                        // Files in private storage are handed out through
                                        // FileProvider under the package name plus ".provider";
                                        // the read flag lets the chosen viewer open the content
                                        // Uri.
                                        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[selectedIndex]);
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                                        } else {
                                            intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                                        }
                                        // When no installed app can handle the intent,
                                        // startActivity throws, and a toast is shown instead.
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(VaultActivity.this, getString(R.string.noapp), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case R.id.menu_share:
                                        // Shares the one tapped file, typed by the MIME type the
                                        // provider reports for its Uri.
                                        Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[selectedIndex]);
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType(getContentResolver().getType(shareUri));
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        try {
                                            startActivity(sendIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(VaultActivity.this, getString(R.string.noapp), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case R.id.menu_unhide:
                                        // Restores the tapped file by its absolute path;
                                        // FileUnhideTask refreshes the grid when it ends.
                                        new FileUnhideTask().execute(new String[]{files[selectedIndex].getAbsolutePath()});
                                        break;
                                }

                            }
                        }).show();
                    }
                } else {
                    toggleSelection(position);
                }
            }
        });

        // The button opens the picker matching the folder's media type; any other type does
        // nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaType.equalsIgnoreCase("image")) {
                    launchImagePicker();
                } else if (mediaType.equalsIgnoreCase("video")) {
                    launchVideoPicker();
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single import entry that opens the system document picker.
        menu.add(Menu.NONE, R.id.menu_import, Menu.NONE, R.string.hidefile);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            // The toolbar's up arrow simply closes the activity.
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_import:
                // The system file picker; its document comes back under request code 2001.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mediaType + "/*"), 2001);
                break;

            default:
                // Items not handled here go to the default handling, and its answer is returned.
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }


    @Override
    protected void onResume() {
        // Rebuilds the listing and adapter each time the activity comes back to the front, so
        // changes made while it was hidden show up in the grid.
        super.onResume();
        currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
        files = currentDir.listFiles();
        adapter = new FileGridAdapter(this, files, mediaType);
        gridView.setAdapter(adapter);

        if (files.length <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Only drops the reference; toggleSelection relies on it being null to start a new action mode
     * on the next selection.
     */
    public void clearActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    /**
     * Drives the contextual bar shown while items are selected; each of delete, restore and share
     * ends the mode, and ending it clears the adapter's selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_image, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu needs no update on each prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {

                case R.id.menu_delete:
                    // retrieve selected items and delete them out
                    SparseBooleanArray selected = adapter.getSelectedPositions();
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        // Keys of the adapter's selection are grid positions and so index files
                        // directly; files is not rebuilt until after the loop, so each key still
                        // names the selected file.
                        files[selected.keyAt(i)].delete();
                    }
                    currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
                    files = currentDir.listFiles();
                    adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
                    gridView.setAdapter(adapter);

                    if (files.length <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }


                    // Finishing the mode calls onDestroyActionMode, which clears the selection and
                    // the actionMode field.
                    mode.finish();
                    clearActionMode();
                    break;

                case R.id.menu_unhide:
                    // retrieve selected items and unhide them out
                    SparseBooleanArray selectedPos = adapter.getSelectedPositions();
                    // The selection is handed to the task, which resolves positions through files
                    // on its background thread, so the listing must stay as it was until the
                    // task's own refresh.
                    new SelectedUnhideTask(selectedPos).execute(new String[0]);
                    mode.finish();
                    clearActionMode();
                    break;

                case R.id.menu_share:
                    ArrayList<Uri> filesToSend = new ArrayList<>();
                    SparseBooleanArray selectedPositions = adapter.getSelectedPositions();
                    // Builds one provider Uri per selected file and sends them together with
                    // ACTION_SEND_MULTIPLE.
                    for (int i = (selectedPositions.size() - 1); i >= 0; i--) {
                        filesToSend.add(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files[selectedPositions.keyAt(i)]));
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.by) + " " + getString(R.string.app_name) + " " + getString(R.string.androidapp));
                    if (mediaType.equalsIgnoreCase("image")) {
                        shareIntent.setType("image/*");
                    } else if (mediaType.equalsIgnoreCase("video")) {
                        shareIntent.setType("video/*");
                    } else if (mediaType.equalsIgnoreCase("audio")) {
                        shareIntent.setType("audio/*");
                    } else {
                        shareIntent.setType("*/*");
                    }

                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
                    startActivity(shareIntent);
                    mode.finish();
                    clearActionMode();
                    break;

                default:
                    // Unknown items are left unhandled so the framework may deal with them.
                    clearActionMode();
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including the back button, so the grid never keeps
            // checked items without a visible action bar.
            adapter.clearSelection();
            clearActionMode();
        }


    }

    /**
     * Copies a document picked through the system picker into the private folder, with a 0 to 100
     * progress bar, then asks for the original to be deleted and refreshes the grid.
     */
    private class UriImportTask extends AsyncTask {

        /**
         * Each task stores its dialog in the activity's shared progressDialog field, which its
         * progress and finish methods then use; the dialog cannot be cancelled while the copy
         * runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.hidefile));
            progressDialog.setMessage(getString(R.string.hidefileprogress));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // execute gets a Uri array as its varargs, so the runtime array really is Uri[] and
            // this cast holds.
            return copyUriToVault((Uri[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onImportFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // publishProgress is always given a String array, so values is String[] here.
            updateProgress((String[]) values);
        }

        /**
         * Opens the document's stream, reads its name and size, and copies it in 1024-byte chunks
         * to a free name in the vault. A missing document ends the task before any file is made; a
         * null name skips the copy. It always returns null.
         */
        protected String copyUriToVault(Uri... params) {
            Uri uri = params[0];
            InputStream is = null;
            OutputStream output = null;
            try {
                is = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            // Stays 0 when the provider has no size, which turns off progress reports below.
            long fileSize = 0;
            String destination = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName + File.separator;
            String fileName = null;
            // The copy sits inside this check; it is met on every path that starts this task from
            // onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Cursor returnCursor = getContentResolver().query(uri, null, null, null, null, null);
                try {
                    if (returnCursor != null && returnCursor.moveToFirst()) {
                        // The name comes from the path UriPathResolver finds for the Uri, not from
                        // the cursor's display name column.
                        fileName = UriPathResolver.getPath(getApplicationContext(), uri);
                        if (fileName != null) {
                            // Only the last path segment is kept, so "/storage/DCIM/a.jpg" becomes
                            // "a.jpg". A name taken in the vault gets a number in front.
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        }
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        // OpenableColumns.SIZE may be null for providers that do not know the
                        // length.
                        if (!returnCursor.isNull(sizeIndex)) {
                            String size = returnCursor.getString(sizeIndex);
                            fileSize = Long.parseLong(size);
                        } else {
                            fileSize = 0;
                        }

                    }
                } finally {
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
                if (fileName != null) {
                    File directory = new File(destination);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    try {
                        output = new FileOutputStream(freeFile(destination, fileName));
                        byte[] buffer = new byte[1024];
                        int size;
                        long progress = 0;
                        while ((size = is.read(buffer)) != -1) {
                            progress += size;
                            // the provider may not report a size
                            if (fileSize > 0) {
                                // Percent of bytes copied: with fileSize 4096, two full chunks
                                // give progress 2048 and (2048 * 100) / 4096 = 50.
                                publishProgress(new String[]{String.valueOf((int) ((progress * 100) / fileSize))});
                            }
                            output.write(buffer, 0, size);
                        }
                        output.flush();
                        output.close();
                        is.close();
                        // The original is removed only after the whole copy is written and both
                        // streams are closed; any exception in the copy skips this line and leaves
                        // the original in place.
                        MediaStoreHelper.deleteOriginal(getApplicationContext(), uri);

                    } catch (FileNotFoundException e) {
                        Log.e("tag", "" + e.getMessage());
                    } catch (Exception e) {
                        Log.e("tag", "" + e.getMessage());
                    }
                }
            }
            // Releases whatever the copy left open, including the input stream when no name was
            // found.
            closeQuietly(is);
            closeQuietly(output);
            return null;
        }


        /**
         * Runs on the main thread after the copy; the base onPostExecute does nothing, and the
         * grid is rebuilt from a fresh listing.
         */
        protected void onImportFinished(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
            files = currentDir.listFiles();
            adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
            gridView.setAdapter(adapter);


            if (files.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            // The value is a whole percent from 0 to 100, within the dialog's max of 100.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Copies one file, given by its file path, into the vault on releases before KitKat, and
     * otherwise follows the same steps as UriImportTask.
     */
    private class FileHideTask extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.hide) + intentType);
            progressDialog.setMessage(getString(R.string.hide) + intentType + getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return hideFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onHideFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        /**
         * Reads the file at params[0], writes it to a free name in the vault, then asks for the
         * original to be deleted; the result is always null.
         */
        protected String hideFile(String... params) {

            String filePath = params[0];
            String destination = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName + File.separator;
            // Splits the path at the last slash into a folder ending in "/" and a file name, so
            // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/" and "a.jpg". The file keeps its name in
            // the vault, with a number in front when that name is taken there.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String oldFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);

            InputStream in = null;
            OutputStream out = null;
            try {
                File directory = new File(destination);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The size is taken before the copy and is the divisor for the progress percent.
                long inFileSize = new File(params[0]).length();
                in = new FileInputStream(oldFilePath + fileName);
                out = new FileOutputStream(freeFile(destination, fileName));

                byte[] buffer = new byte[1024];
                int length;
                long progress = 0;
                while ((length = in.read(buffer)) != -1) {
                    progress += length;
                    // Example: a 10240-byte file reports 10, 20, and so on up to 100 after each
                    // 1024-byte chunk.
                    publishProgress(new String[]{String.valueOf((int) ((progress * 100) / inFileSize))});
                    out.write(buffer, 0, length);
                }
                out.flush();
                out.close();
                in.close();
                // The original is handed to MediaStoreHelper as a file Uri, and only after the
                // copy has fully succeeded.
                MediaStoreHelper.deleteOriginal(getApplicationContext(), Uri.fromFile(new File(oldFilePath + fileName)));

            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
            return null;
        }

        /**
         * Closes the dialog and reloads the grid so the newly hidden file appears.
         */
        protected void onHideFinished(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
            files = currentDir.listFiles();
            adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
            gridView.setAdapter(adapter);


            if (files.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Hides every item returned by the picker, one after another, in a single task with one
     * dialog.
     */
    private class SelectedHideTask extends AsyncTask {
        private ArrayList<PickedMedia> pickedItems = new ArrayList<>();

        /**
         * The list passed in is the activity's selectedImages, so clearing one clears the other.
         */
        public SelectedHideTask(ArrayList<PickedMedia> pickedItems) {
            this.pickedItems = pickedItems;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.hide) + intentType);
            progressDialog.setMessage(getString(R.string.hide) + intentType + getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return hideImages((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onHideSelectedFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        /**
         * Each item is copied and its original deleted on its own, so a failure on one item is
         * logged and the loop goes on with the next.
         */
        protected String hideImages(String... params) {

            for (int i = 0, l = pickedItems.size(); i < l; i++) {
                String filePath = pickedItems.get(i).getPath();
                String destination = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName + File.separator;
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                String oldFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);

                InputStream in = null;
                OutputStream out = null;
                try {
                    File directory = new File(destination);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    long inFileSize = new File(pickedItems.get(i).getPath()).length();

                    in = new FileInputStream(oldFilePath + fileName);
                    out = new FileOutputStream(freeFile(destination, fileName));

                    byte[] buffer = new byte[1024];
                    int length;
                    long progress = 0;
                    while ((length = in.read(buffer)) != -1) {
                        progress += length;
                        // Progress is per file: the bar runs from 0 to 100 for each item in turn,
                        // not once for the whole batch.
                        publishProgress(new String[]{String.valueOf((int) ((progress * 100) / inFileSize))});
                        out.write(buffer, 0, length);
                    }
                    out.flush();
                    out.close();
                    in.close();

                    // As in the single-file task, the original is deleted only when its copy
                    // finished without an exception.
                    MediaStoreHelper.deleteOriginal(getApplicationContext(), Uri.fromFile(new File(oldFilePath + fileName)));

                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }

            return null;
        }

        /**
         * Clears the picked list so the next picker launch starts with nothing preselected, then
         * reloads the grid.
         */
        protected void onHideSelectedFinished(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            pickedItems.clear();
            selectedImages.clear();
            currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
            files = currentDir.listFiles();
            adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
            gridView.setAdapter(adapter);


            if (files.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Restores one vault file to external storage and removes it from the vault.
     */
    private class FileUnhideTask extends AsyncTask {
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.unhidetit) + intentType);
            progressDialog.setMessage(getString(R.string.unhidetit) + intentType + getString(R.string.wait));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return unhideFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUnhideFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        /**
         * Copies the file at params[0] to a free name in the external folder, then deletes the
         * vault copy and requests a media scan of the new file; the result is always null.
         */
        protected String unhideFile(String... params) {

            String filePath = params[0];
            // Restored files go to a fixed folder on external storage under the same root and type
            // names. They keep their vault name, with a number in front when it is taken there.
            String destinationDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + exportFolder + File.separator;
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String oldFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            InputStream in = null;
            OutputStream out = null;
            try {
                File directory = new File(destinationDir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Size of the vault file, used as the divisor for the progress percent.
                long inFileSize = new File(params[0]).length();
                in = new FileInputStream(oldFilePath + fileName);
                File exported = freeFile(destinationDir, fileName);
                out = new FileOutputStream(exported);

                byte[] buffer = new byte[1024];
                int length;
                long progress = 0;
                while ((length = in.read(buffer)) != -1) {
                    progress += length;
                    publishProgress(new String[]{String.valueOf((int) ((progress * 100) / inFileSize))});
                    out.write(buffer, 0, length);
                }
                out.flush();
                out.close();
                in.close();

                // Deleting the vault copy and broadcasting the scan happen only after a complete
                // copy; on an exception both are skipped and the file stays in the vault.
                new File(oldFilePath + fileName).delete();
                // The scan request lets the device's media index, and so gallery apps, pick up the
                // restored file.
                sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(exported))
                );
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
            return null;
        }

        /**
         * Closes the dialog and reloads the grid without the restored file.
         */
        protected void onUnhideFinished(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
            files = currentDir.listFiles();
            adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
            gridView.setAdapter(adapter);


            if (files.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Restores all selected vault files in one background pass with one dialog.
     */
    private class SelectedUnhideTask extends AsyncTask {
        /**
         * Selected grid positions, read as indexes into files.
         */
        SparseBooleanArray selection;

        public SelectedUnhideTask(SparseBooleanArray selection) {
            this.selection = selection;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(VaultActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.unhidetit) + intentType);
            progressDialog.setMessage(getString(R.string.unhidetit) + intentType + getString(R.string.unhideprogress));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return unhideSelected((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUnhideSelectedFinished((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }

        protected String unhideSelected(String... params) {
            // Walks the selection from its last key to its first; files is not replaced during the
            // loop, so each key still points at the file that was selected.
            for (int i = (selection.size() - 1); i >= 0; i--) {
                String filePath = files[selection.keyAt(i)].getAbsolutePath();
                String destinationDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + exportFolder + File.separator;
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                String oldFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);

                InputStream in = null;
                OutputStream out = null;
                try {
                    File directory = new File(destinationDir);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    // Size taken from the vault file itself; the bar restarts from 0 for each
                    // file.
                    long inFileSize = files[selection.keyAt(i)].length();
                    in = new FileInputStream(oldFilePath + fileName);
                    File exported = freeFile(destinationDir, fileName);
                    out = new FileOutputStream(exported);

                    byte[] buffer = new byte[1024];
                    int length;
                    long progress = 0;
                    while ((length = in.read(buffer)) != -1) {
                        progress += length;
                        publishProgress(new String[]{String.valueOf((int) ((progress * 100) / inFileSize))});
                        out.write(buffer, 0, length);
                    }
                    out.flush();
                    out.close();
                    in.close();

                    // The vault copy is removed and the scan requested only after that file's copy
                    // completed; a failure leaves it in the vault and the loop continues.
                    new File(oldFilePath + fileName).delete();
                    sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(exported))
                    );
                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
            return null;
        }

        /**
         * Closes the dialog and lists the folder again, which also drops the old positions the
         * selection referred to.
         */
        protected void onUnhideSelectedFinished(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            currentDir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.root_directory) + File.separator + folderName);
            files = currentDir.listFiles();
            adapter = new FileGridAdapter(VaultActivity.this, files, mediaType);
            gridView.setAdapter(adapter);


            if (files.length <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }

}
