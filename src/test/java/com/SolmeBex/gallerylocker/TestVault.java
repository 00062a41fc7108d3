package com.SolmeBex.gallerylocker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Opens vaults as the launcher does, and runs their background tasks when a test says so. */
class TestVault {
    private static final List<Runnable> background = new ArrayList<>();

    static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("content of " + file.getName()).getBytes());
        }
        return file;
    }

    static File folder(String type) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Vault/" + type);
    }

    static VaultActivity open(String type) {
        background.clear();
        // FileProvider keeps its roots in a static cache, and each test has a new files folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        folder("Images").mkdirs();
        folder("Videos").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VaultActivity.class).putExtra("Type", type);
        return Robolectric.buildActivity(VaultActivity.class, intent).setup().get();
    }

    /** Runs the tasks started so far, as a background thread would, then their results. */
    static void finishTasks() {
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(VaultActivity vault, int position) {
        vault.gridView.performItemClick(null, position, position);
    }

    static void longPress(VaultActivity vault, int position) {
        GridView grid = vault.gridView;
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }
}
