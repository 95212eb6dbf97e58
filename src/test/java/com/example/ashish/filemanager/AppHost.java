package com.example.ashish.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The host's part of a run under Robolectric: a device-like storage root and the media provider. */
public final class AppHost {
    public static final File STORAGE = new File("/storage/emulated/0");

    private AppHost() {
    }

    /**
     * Points external storage at /storage/emulated/0 (created if missing, emptied of what an earlier
     * run left), gives it and the data
     * partition the sizes of the disk it lies on, and registers the media provider.
     */
    public static void setUp() {
        delete(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        registerDisk(Environment.getDataDirectory().getPath());
        registerDisk(STORAGE.getPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    static void registerDisk(String path) {
        long block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(path, (int) Math.min(Integer.MAX_VALUE, STORAGE.getTotalSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, STORAGE.getFreeSpace() / block),
                (int) Math.min(Integer.MAX_VALUE, STORAGE.getUsableSpace() / block));
    }

    /** The intent the launcher sends: the activity of the manifest's MAIN/LAUNCHER filter. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Host: Robolectric's context reports one external files dir whatever volumes ShadowEnvironment
     * has; as on a device, this one reports the primary's, then one on each added volume.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class StorageVolumes extends ShadowContextImpl {
        @RealObject
        private Context context;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            List<File> dirs = new ArrayList<>(Collections.singletonList(getExternalFilesDir(type)));
            for (File dir : Environment.buildExternalStorageAppFilesDirs(context.getPackageName())) {
                dir = type == null ? dir : new File(dir, type);
                dir.mkdirs();
                dirs.add(dir);
            }
            return dirs.toArray(new File[0]);
        }
    }
}
